package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * 广告 / banner
 */
public class AdBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    /**
     * 广告位置
     */
    public int placeType;
    /**
     * 1: in-app web view, 2: app command, 3: external browser
     */
    public int openType;
    public String redirectUrl;
    public String imageUrl;
    public String content;
}
