package callara.client.android.library.socket.bean;

/**
 * Body of message 81002: a chat message sent by the user. The server answers with 82002 or 83002
 * carrying the same flag.
 */
public class SendMessageRequestBody extends SocketMessageBody {
    /**
     * Local key of the message (MessageModel.flag).
     */
    public long flag;
    /**
     * Target type, 1 for a private message.
     */
    public int msgtype;
    /**
     * Receiving user.
     */
    public long targetid;
    /**
     * Message type, one of MessageModel.TYPE_*.
     */
    public int type;
    /**
     * Text, or a map of the type's fields.
     */
    public Object content;
    /**
     * Remote URL of an uploaded file, if any.
     */
    public String attachment;
}
