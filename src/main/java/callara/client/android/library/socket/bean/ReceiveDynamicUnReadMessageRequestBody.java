package callara.client.android.library.socket.bean;

/**
 * Body of message 81029: the number of unread posts in the followed feed.
 */
public class ReceiveDynamicUnReadMessageRequestBody {
    public long value;
}
