/*
 * Holds a single long coin value, defaulting to 0.
 */
package callara.client.android.library.http.bean;

public class ExchangeBean {
    public long coin;
}
