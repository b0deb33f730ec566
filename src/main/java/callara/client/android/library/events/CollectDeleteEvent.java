/*
 * Carries an int type plus a target id, both set by the constructor.
 */
package callara.client.android.library.events;

public class CollectDeleteEvent {

    public int type;
    public long targetId;

    public CollectDeleteEvent(int type, long targetId) {
        this.type = type;
        this.targetId = targetId;
    }
}
