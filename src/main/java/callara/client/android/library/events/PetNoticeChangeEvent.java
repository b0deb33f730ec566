package callara.client.android.library.events;

/**
 * changeType is the change code the notice controller posts (1, 2 or 3).
 */
public class PetNoticeChangeEvent {

    public int changeType;
    public long petId;
    public int noticeType;
    public long nextTime;

    public PetNoticeChangeEvent(int changeType, long petId, int noticeType, long nextTime) {
        this.changeType = changeType;
        this.petId = petId;
        this.noticeType = noticeType;
        this.nextTime = nextTime;
    }
}
