package callara.client.android.library.socket.bean;

/**
 * Body of message 81009: the receipt for received chat messages.
 */
public class ReceiveMessageResponseBody extends SocketMessageBody {
    /**
     * Id of the (last) message received.
     */
    public long msgid;
    /**
     * 1 for a single message (81003), 2 for a batch (81010).
     */
    public int type;
}
