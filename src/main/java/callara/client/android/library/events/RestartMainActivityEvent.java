/*
 * Declares no members, so the class itself is the whole signal.
 */
package callara.client.android.library.events;

public class RestartMainActivityEvent {
}
