package callara.client.android.library.bean;

/**
 * Type-specific part of a system notice.
 */
public class NoticeSystemUserBean {

    public String content;
    public String imageUrl;
    /**
     * 1: web page, 2: in-app command, 3: external browser
     */
    public int openType;
    public String redirectUrl;
}
