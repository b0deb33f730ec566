/*
 * Holds a long id and an int cell; ReviewPartyBean has the same two fields.
 */
package callara.client.android.library.http.bean;

public class ReviewHelpBean {
    public long id;
    public int cell;
}
