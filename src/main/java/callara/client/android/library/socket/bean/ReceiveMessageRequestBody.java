package callara.client.android.library.socket.bean;

import callara.client.android.library.bean.UserBean;

/**
 * Body of message 81003 (and each entry of 81010): a chat message from another user.
 */
public class ReceiveMessageRequestBody {
    /**
     * Server id of the message, sent back in the receipt (81009).
     */
    public long msgid;
    /**
     * Target type, 1 for a private message.
     */
    public int msgtype;
    /**
     * Message type, one of MessageModel.TYPE_*.
     */
    public int type;
    /**
     * Text for types 1 to 3, otherwise a JSON object.
     */
    public Object content;
    public String attachment;
    /**
     * Server time of sending, in ms.
     */
    public long datetime;
    /**
     * The sender.
     */
    public UserBean user;
}
