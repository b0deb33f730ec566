/*
 * Carries one content string, stored as given, null included.
 */
package callara.client.android.library.events.message;

public class AdminKickEvent {

    public String content;

    public AdminKickEvent(String content) {
        this.content = content;
    }
}
