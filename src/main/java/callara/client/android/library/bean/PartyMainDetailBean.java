package callara.client.android.library.bean;

/**
 * A party in the party list.
 */
public class PartyMainDetailBean {

    public PartyCardCommonBean targetObject;
}
