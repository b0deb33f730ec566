/*
 * Carries a single help id, set by the constructor.
 */
package callara.client.android.library.events;

public class ExpertHelpDeleteEvent {

    public long helpId;

    public ExpertHelpDeleteEvent(long helpId) {
        this.helpId = helpId;
    }
}
