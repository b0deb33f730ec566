/*
 * Carries one adopt id, stored by its sole constructor.
 */
package callara.client.android.library.events;

public class AdoptDetailUpdateEvent {

    public long adoptId;

    public AdoptDetailUpdateEvent(long adoptId) {
        this.adoptId = adoptId;
    }
}
