package callara.client.android.library.bean;

/**
 * A party related to a weekly party.
 */
public class PartyWeekDetailOtherBean {

    public String title;
    public String content;
    /**
     * Banner image.
     */
    public String banner;
    /**
     * Text of the button that opens the party.
     */
    public String btnName;
    /**
     * 1: web page, 2: in-app command, 3: external browser
     */
    public int openType;
    public String redirectUrl;
}
