/*
 * Declares no members, so its type is the only information.
 */
package callara.client.android.library.events.message;

public class DynamicStickersRedDotMsgChangeEvent {
}
