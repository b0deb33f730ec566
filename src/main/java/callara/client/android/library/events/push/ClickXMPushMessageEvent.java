package callara.client.android.library.events.push;

/**
 * A clicked Xiaomi push; customContent is its p1 value, or null.
 */
public class ClickXMPushMessageEvent {

    public String title;
    public String content;
    public String customContent;

    public ClickXMPushMessageEvent(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }
}
