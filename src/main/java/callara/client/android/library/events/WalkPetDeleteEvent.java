/*
 * Carries only a walk id, stored by the constructor.
 */
package callara.client.android.library.events;

public class WalkPetDeleteEvent {

    public long walkId;

    public WalkPetDeleteEvent(long walkId) {
        this.walkId = walkId;
    }
}
