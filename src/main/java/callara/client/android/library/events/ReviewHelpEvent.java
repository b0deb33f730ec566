/*
 * Carries a single help id, stored unchanged by the constructor.
 */
package callara.client.android.library.events;

public class ReviewHelpEvent {

    public long helpId;

    public ReviewHelpEvent(long helpId) {
        this.helpId = helpId;
    }
}
