package callara.client.android.library.socket.bean;

/**
 * Body of message 81016: coins were credited.
 */
public class ReceiveCoinRequestBody {
    /**
     * Text of the toast.
     */
    public String message;
    /**
     * Coins credited.
     */
    public int score;
}
