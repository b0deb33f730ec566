/*
 * Pairs a pet id with a PetRecordBean; PetRecordAddEvent has identical fields, so only the class
 * marks delete versus add.
 */
package callara.client.android.library.events.pet;

import callara.client.android.library.bean.PetRecordBean;

public class PetRecordDelEvent {

    public long petId;
    public PetRecordBean petRecordBean;

    public PetRecordDelEvent(long petId, PetRecordBean petRecordBean) {
        this.petId = petId;
        this.petRecordBean = petRecordBean;
    }
}
