package callara.client.android.library.bean;

/**
 * When content was last published in a place, and when the user last looked there.
 */
public class RedDotPublishTmeBean {

    public int placeType;
    /**
     * Time of the latest publish.
     */
    public long beginTime;
    /**
     * Time the user last checked the place.
     */
    public long checkTime;
}
