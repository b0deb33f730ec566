package callara.client.android.library.socket.bean;

/**
 * Body of message 81017: the account was kicked off by an administrator.
 */
public class AdminkickMessageRequestBody {
    /**
     * Text shown to the user.
     */
    public String content;
}
