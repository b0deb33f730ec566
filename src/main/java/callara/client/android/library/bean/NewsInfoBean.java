package callara.client.android.library.bean;

import java.util.List;

/**
 * A news item with its picture pages (picture news), also used in favorites and news messages.
 */
public class NewsInfoBean {

    public long newsId;
    /**
     * 1: article, 2: picture set, 3/4: video, 5: full-screen web page, others: web page
     */
    public int showType;
    public String title;
    public String summary;
    public String image;
    public String htmlUrl;
    public String redirectUrl;
    public int reviewNum;
    /**
     * 1: collected, 2: not collected
     */
    public int isCollect;
    public List<PictureNewBean> pictureNews;
}
