package callara.client.android.library.events.message;

/**
 * Upload progress (0 to 1) of the attachment of the message with the given flag.
 */
public class ChatAttachmentUploadEvent {

    public int targetType;
    public long targetId;
    public long messageFlag;
    public float progress;

    public ChatAttachmentUploadEvent(int targetType, long targetId, long messageFlag, float progress) {
        this.targetType = targetType;
        this.targetId = targetId;
        this.messageFlag = messageFlag;
        this.progress = progress;
    }
}
