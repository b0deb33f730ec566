/*
 * Wraps a ReceiveUnReadMessageCountRequestBody reference exactly like ReceiveCommentEvent; a
 * receiver tells them apart by class, not by content.
 */
package callara.client.android.library.events.message;

import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;

public class ReceiveLikeEvent {

    public ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody;

    public ReceiveLikeEvent(ReceiveUnReadMessageCountRequestBody receiveUnReadMessageCountRequestBody) {
        this.receiveUnReadMessageCountRequestBody = receiveUnReadMessageCountRequestBody;
    }
}
