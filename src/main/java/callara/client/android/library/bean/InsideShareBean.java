package callara.client.android.library.bean;

import callara.client.android.support.GsonUtils;

/**
 * A link shared inside the app into a chat
 */
public class InsideShareBean {
    public String title;
    public String content;
    public String url;
    public String imageUrl;
    /**
     * In-app link run by the command handlers
     */
    public String petLink;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
