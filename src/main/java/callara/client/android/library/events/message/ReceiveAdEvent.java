/*
 * Carries only an int adsType, the same code ShowTipWindowAdEvent holds.
 */
package callara.client.android.library.events.message;

public class ReceiveAdEvent {

    public int adsType;

    public ReceiveAdEvent(int adsType) {
        this.adsType = adsType;
    }
}
