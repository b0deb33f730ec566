/*
 * Wraps a list of country dialling code entries in one field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class CounrtyCodeListResultBean {
    public List<CountryCodeInfoBean> CounrtyCodeBeans;
}
