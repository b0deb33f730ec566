/*
 * Holds a video news item's detail with its video part; isCollected is true only when isCollect
 * equals 1.
 */
package callara.client.android.library.bean;

/**
 * Detail of a video news item.
 */
public class NewsVideoInfoBean {

    public long newsId;
    public String title;
    public String summary;
    public String icon;
    public String htmlUrl;
    public int reviewNum;
    public NewsVideoBean video;
    /**
     * 1: collected
     */
    public int isCollect;

    public boolean isCollected() {
        return isCollect == 1;
    }
}
