package callara.client.android.library.bean;

import java.util.List;

/**
 * The party (vote, debate, text or weekly) a party list card points at.
 */
public class PartyCardCommonBean {

    public long id;
    public String title;
    public String icon;
    /**
     * The options of a vote or the two sides of a debate.
     */
    public List<PartyDetailItemBean> items;
    /**
     * Id of the option the user supported, 0 when none.
     */
    public int supported;
    /**
     * The first reviews of a text party.
     */
    public List<PartyReviewBean> reviews;
    /**
     * 1: the party has ended
     */
    public int isEnd;

    public boolean isPartyEnd() {
        return isEnd == 1;
    }
}
