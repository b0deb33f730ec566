package callara.client.android.library.bean;

/**
 * A care notice of a pet: when it was last done and when it is due.
 */
public class PetNoticeHistoryBean {

    /**
     * Notice type, 0 or less when there is no notice.
     */
    public int type;
    public long petId;
    public long lastTime;
    public long nextTime;
    /**
     * Days between two notices.
     */
    public int noticeDay;
}
