/*
 * Empty event type with no fields or methods; an instance carries meaning only through its class.
 */
package callara.client.android.sso;

public class SsoEvent {
}
