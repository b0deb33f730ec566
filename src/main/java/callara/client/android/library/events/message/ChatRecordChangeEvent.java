/*
 * Holds an unread count; the no-argument constructor leaves it at the Java default of 0.
 */
package callara.client.android.library.events.message;

public class ChatRecordChangeEvent {

    public int unReadCount;

    public ChatRecordChangeEvent() {
    }

    public ChatRecordChangeEvent(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
