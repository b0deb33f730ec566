/*
 * Carries only the payKey of the payment that succeeded, set once by the constructor.
 */
package callara.client.android.pay.event;

public class PaySuccessEvent {

    public long payKey;

    public PaySuccessEvent(long payKey) {
        this.payKey = payKey;
    }
}
