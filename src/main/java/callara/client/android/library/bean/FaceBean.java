package callara.client.android.library.bean;

/**
 * 表情包
 */
public class FaceBean {
    public long id;
    public String name;
    public String icon;
    public String image;
    public String content;
    /**
     * 2: animated
     */
    public int type;
    /**
     * 0 none, 1 new, 2 hot
     */
    public int status;
    /**
     * 价格（金币）, 0 for free
     */
    public int gold;
    /**
     * 原价
     */
    public int oldGold;
    /**
     * 1 bought, 0 not
     */
    public int buyStatus;
    public long buyTime;
    /**
     * 1 downloaded
     */
    public int download;
    /**
     * The zip of the package
     */
    public String downloadUrl;
    public String authorName;
    public String authorIcon;
    public String authorContent;
}
