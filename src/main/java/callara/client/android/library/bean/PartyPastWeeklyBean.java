package callara.client.android.library.bean;

/**
 * A past weekly party.
 */
public class PartyPastWeeklyBean {

    public long id;
    public String title;
    public String coverImage;
}
