package callara.client.android.library.socket.bean;

/**
 * Body of message 81021: a pet care reminder is due.
 */
public class ReceivePetNoticeRequestBody {
    public int displayType;
    public long petId;
    public int type;
    public String content;
}
