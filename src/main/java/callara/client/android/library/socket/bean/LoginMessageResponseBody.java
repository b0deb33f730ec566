package callara.client.android.library.socket.bean;

/**
 * Body of message 82001: the socket login succeeded.
 */
public class LoginMessageResponseBody {
    /**
     * Sent back with the next socket login (81001).
     */
    public long loginSessionTime;
}
