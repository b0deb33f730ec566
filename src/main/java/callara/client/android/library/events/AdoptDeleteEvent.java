/*
 * Carries a single adopt id, set by the only constructor.
 */
package callara.client.android.library.events;

public class AdoptDeleteEvent {

    public long adoptId;

    public AdoptDeleteEvent(long adoptId) {
        this.adoptId = adoptId;
    }
}
