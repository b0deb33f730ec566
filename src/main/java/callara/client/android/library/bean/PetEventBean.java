package callara.client.android.library.bean;

/**
 * An event that can be recorded for a pet.
 */
public class PetEventBean {

    public long id;
    public String name;
    public String icon;
    /**
     * Text of the record made from this event.
     */
    public String content;
    /**
     * Greater than 0 when recording the event also sets a care notice.
     */
    public int noticeType;
}
