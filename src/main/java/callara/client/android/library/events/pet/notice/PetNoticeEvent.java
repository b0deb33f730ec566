/*
 * Holds a displayType code, a pet id, a type code and content text; the two int codes are stored
 * as given and never checked against any range.
 */
package callara.client.android.library.events.pet.notice;

/**
 * A care reminder pushed by the server.
 */
public class PetNoticeEvent {

    public int displayType;
    public long petId;
    public int type;
    public String content;

    public PetNoticeEvent(int displayType, long petId, int type, String content) {
        this.displayType = displayType;
        this.petId = petId;
        this.type = type;
        this.content = content;
    }
}
