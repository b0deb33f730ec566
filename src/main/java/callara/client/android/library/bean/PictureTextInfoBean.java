package callara.client.android.library.bean;

/**
 * One article of a picture-text message.
 */
public class PictureTextInfoBean {

    public String title;
    public String icon;
    public int openType;
    public String url;
}
