package callara.client.android.library.bean;

import java.util.List;

public class InviteFriendsBean {
    /**
     * Contacts who already use the app
     */
    public List<ContactUserBean> invited;
    public List<ContactUserBean> unInvite;
}
