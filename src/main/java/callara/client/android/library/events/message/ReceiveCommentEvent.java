/*
 * Wraps a ReceiveUnReadMessageCountRequestBody reference; ReceiveLikeEvent wraps the same body
 * type, so only the event class tells the two apart.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

public class ReceiveCommentEvent {

    public ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveCommentEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}
