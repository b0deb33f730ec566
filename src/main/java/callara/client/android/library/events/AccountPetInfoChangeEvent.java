/*
 * Carries one flag, isAddpet, which the no-argument constructor leaves false.
 */
package callara.client.android.library.events;

public class AccountPetInfoChangeEvent {

    public boolean isAddpet;

    public AccountPetInfoChangeEvent() {
    }

    public AccountPetInfoChangeEvent(boolean isAddpet) {
        this.isAddpet = isAddpet;
    }
}
