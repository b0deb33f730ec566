/*
 * Identifies a target by an int type and a long id, both stored as given.
 */
package callara.client.android.library.events.message;

public class ClearUserMessageEvent {

    public int targetType;
    public long targetId;

    public ClearUserMessageEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
