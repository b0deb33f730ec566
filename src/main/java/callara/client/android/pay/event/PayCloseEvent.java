/*
 * Has no fields, so a receiver learns everything from its type.
 */
package callara.client.android.pay.event;

public class PayCloseEvent {
}
