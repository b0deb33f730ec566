/*
 * Holds one long count, unlike BasePageBean, whose count is an int.
 */
package callara.client.android.library.http.bean;

public class CountBean {
    public long count;
}
