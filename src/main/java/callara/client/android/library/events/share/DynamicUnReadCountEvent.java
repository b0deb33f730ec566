/*
 * Has no state; only the class distinguishes this signal from others.
 */
package callara.client.android.library.events.share;

public class DynamicUnReadCountEvent {
}
