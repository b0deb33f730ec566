package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A banner at the top of a news category list.
 */
public class NewsCateBannerBean implements Serializable {

    public long newsId;
    /**
     * 1: article, 2: picture set, 3/4: video, 5: full-screen web page, others: web page
     */
    public int showType;
    public String title;
    public String icon;
    public String redirectUrl;
}
