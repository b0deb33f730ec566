/*
 * Wraps a single BusinessInfoBean in the businessInfo field.
 */
package callara.client.android.library.http.bean;

public class CityBusinessInfoBean {
    public BusinessInfoBean businessInfo;
}
