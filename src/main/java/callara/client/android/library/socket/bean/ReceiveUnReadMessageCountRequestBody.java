package callara.client.android.library.socket.bean;

import callara.client.android.support.GsonUtils;

/**
 * Body of messages 81014 (comments) and 81015 (likes): how many arrived unread, with the latest
 * one's text and time. It is also stored as the last message of the summary chat rows.
 */
public class ReceiveUnReadMessageCountRequestBody {
    public int num;
    public String content;
    public long createTime;

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }
}
