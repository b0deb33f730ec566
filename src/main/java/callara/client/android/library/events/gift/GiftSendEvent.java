/*
 * Event carrying a single user id, uid, for a sent gift.
 */
package callara.client.android.library.events.gift;

public class GiftSendEvent {
    public long uid;
    
    public GiftSendEvent(long uid) {
        this.uid = uid;
    }
}
