package callara.client.android.library.entity;

/**
 * A built-in pet care reminder kind (deworming, vaccination, ...) for dogs or cats.
 */
public class NoticeBean {
    /**
     * 1: dog, 2: cat.
     */
    public int breedId;
    public int noticeType;
    public String noticeName;
    /**
     * Suggested care plan text; lines are separated by "\n".
     */
    public String scheme;
    /**
     * Usual interval in days, 0 when there is none.
     */
    public int cycleDays;
    public int remindDays;
    public String tips;

    public NoticeBean(int breedId, int noticeType, String noticeName, String scheme, int cycleDays, int remindDays, String tips) {
        this.breedId = breedId;
        this.noticeType = noticeType;
        this.noticeName = noticeName;
        this.scheme = scheme;
        this.cycleDays = cycleDays;
        this.remindDays = remindDays;
        this.tips = tips;
    }
}
