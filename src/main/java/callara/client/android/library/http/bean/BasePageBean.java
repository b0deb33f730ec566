package callara.client.android.library.http.bean;

/**
 * Common part of paged results: the total count on the server and the cursor for the next page.
 */
public class BasePageBean {
    /**
     * Total number of items on the server.
     */
    public int count;
    /**
     * Cursor of the next page (the time of the page's last item), used when pages are not
     * numbered.
     */
    public long time;
}
