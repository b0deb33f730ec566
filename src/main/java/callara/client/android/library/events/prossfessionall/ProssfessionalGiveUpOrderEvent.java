/*
 * Carries a help id, the same field that ReviewHelpEvent holds.
 */
package callara.client.android.library.events.prossfessionall;

public class ProssfessionalGiveUpOrderEvent {

    public long helpId;

    public ProssfessionalGiveUpOrderEvent(long helpId) {
        this.helpId = helpId;
    }
}
