package callara.client.android.library.bean;

/**
 * 插在动态 / 贴子列表中的广告
 */
public class AdsBean {
    public long id;
    public String title;
    public String icon;
    /**
     * Index in the list page where the ad is inserted
     */
    public int position;
    /**
     * 1: in-app web view, 2: app command, 3: external browser
     */
    public int openType;
    public String redirectUrl;
}
