/*
 * Has no fields; only its type tells a receiver anything.
 */
package callara.client.android.petstar.ui.event;

public class LoginEvent {
}
