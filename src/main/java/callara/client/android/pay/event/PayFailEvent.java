/*
 * Carries only the payKey of the payment that failed, set once by the constructor.
 */
package callara.client.android.pay.event;

public class PayFailEvent {

    public long payKey;

    public PayFailEvent(long payKey) {
        this.payKey = payKey;
    }
}
