package callara.client.android.library.socket.bean;

/**
 * Body of message 81018: the receipt for received user notices.
 */
public class ReceiveNoticeMessageResponseBody extends SocketMessageBody {
    /**
     * Id of the last notice received.
     */
    public long msgid;
    /**
     * Type of that notice.
     */
    public int type;
}
