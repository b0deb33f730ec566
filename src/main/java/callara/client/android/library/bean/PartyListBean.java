package callara.client.android.library.bean;

import java.util.List;

/**
 * One row of the party list, holding one or more parties.
 */
public class PartyListBean {

    public List<PartyMainDetailBean> activities;
}
