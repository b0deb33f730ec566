/*
 * Holds one int field, timeInterval, and nothing else.
 */
package callara.client.android.library.http.bean;

public class WalkOpenResultBean {
    public int timeInterval;
}
