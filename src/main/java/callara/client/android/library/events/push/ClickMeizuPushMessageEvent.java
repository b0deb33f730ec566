/*
 * Has one customContent string and no constructor, so it stays null until assigned.
 */
package callara.client.android.library.events.push;

public class ClickMeizuPushMessageEvent {

    public String customContent;
}
