package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of an article (news or study school).
 */
public class NewsDetailInfoBean implements Serializable {

    public long newsId;
    public String title;
    public String summary;
    public String author;
    public long publishTime;
    /**
     * HTML body; its image placeholders are looked up in images by ref.
     */
    public String body;
    public List<WebImageBean> images;
    public List<String> keywordList;
    public String icon;
    public String htmlUrl;
    public int reviewNum;
    /**
     * 1: collected
     */
    public int isCollect;

    public boolean isCollected() {
        return isCollect == 1;
    }
}
