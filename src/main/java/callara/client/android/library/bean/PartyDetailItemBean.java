package callara.client.android.library.bean;

/**
 * One option of a vote or one side of a debate.
 */
public class PartyDetailItemBean {

    public long id;
    public String content;
    public String icon;
    /**
     * Number of supporters.
     */
    public int count;
    /**
     * 1 or 2: which side of a debate this item stands for.
     */
    public int itemType;
}
