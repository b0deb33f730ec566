package callara.client.android.library.socket.bean;

import java.util.List;

/**
 * Body of message 81010: several chat messages at once, acknowledged together.
 */
public class ReceiveMessageArrayRequestBody {
    public List<ReceiveMessageRequestBody> messages;
}
