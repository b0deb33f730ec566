package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * The video part of a news item.
 */
public class NewsVideoBean implements Serializable {

    public String videoUrl;
    public String videoThumb;
    public String videoContent;
    public long videoTime;
    public int videoPlayTimes;
    /**
     * 2: old video
     */
    public int videoType;
}
