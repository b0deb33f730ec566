package callara.client.android.library.socket.bean;

/**
 * Body of message 81019: the number of unread party messages.
 */
public class ReceiveUnReadPartyMessageRequestBody {
    public int num;
}
