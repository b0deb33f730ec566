/*
 * Carries one mate id, set by the only constructor.
 */
package callara.client.android.library.events;

public class MateDeleteEvent {

    public long mateId;

    public MateDeleteEvent(long mateId) {
        this.mateId = mateId;
    }
}
