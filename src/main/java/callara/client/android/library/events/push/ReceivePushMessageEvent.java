package callara.client.android.library.events.push;

/**
 * A received push: customContent is its p1 value, type, sender and msgId its p3, p4 and p5.
 */
public class ReceivePushMessageEvent {

    public String title;
    public String content;
    public String customContent;
    public String type;
    public String sender;
    public String msgId;

    public ReceivePushMessageEvent(String title, String content, String customContent, String type, String sender, String msgId) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.type = type;
        this.sender = sender;
        this.msgId = msgId;
    }
}
