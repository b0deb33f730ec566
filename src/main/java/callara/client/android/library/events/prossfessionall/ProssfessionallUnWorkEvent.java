/*
 * Has no fields; an instance is distinguished only by its class.
 */
package callara.client.android.library.events.prossfessionall;

public class ProssfessionallUnWorkEvent {
}
