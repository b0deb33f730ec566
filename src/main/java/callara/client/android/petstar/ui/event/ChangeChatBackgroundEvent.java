package callara.client.android.petstar.ui.event;

/**
 * A chat background change; without arguments (target 0) it is the common background of all chats.
 */
public class ChangeChatBackgroundEvent {

    public int targetType;
    public long targetId;

    public ChangeChatBackgroundEvent() {
    }

    public ChangeChatBackgroundEvent(int targetType, long targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }
}
