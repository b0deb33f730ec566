/*
 * Holds a long id and an int cell, the same fields as ReviewHelpBean.
 */
package callara.client.android.library.http.bean;

public class ReviewPartyBean {
    public long id;
    public int cell;
}
