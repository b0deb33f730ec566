package callara.client.android.library.socket.bean;

/**
 * Body of messages 82002 (sent) and 83002 (failed): the answer to a SendMessageRequestBody.
 */
public class SendMessageResponseBody {
    /**
     * The flag of the request.
     */
    public long flag;
    /**
     * Server id given to the message.
     */
    public long msgid;
    /**
     * -300: refused because of blocking; -400: too many greetings to a stranger.
     */
    public int code;
    public String error;
}
