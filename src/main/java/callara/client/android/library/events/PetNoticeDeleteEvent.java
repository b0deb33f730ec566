/*
 * Carries only the id of a pet, stored by the constructor.
 */
package callara.client.android.library.events;

public class PetNoticeDeleteEvent {

    public long petId;

    public PetNoticeDeleteEvent(long petId) {
        this.petId = petId;
    }
}
