package callara.client.android.library.bean;

/**
 * The reward of one sign-in day.
 */
public class SignRewardBean {

    public int rewardType;
    public String rewardName;
    public int rewardCount;
    public String icon;
    /**
     * 0: not signed yet
     */
    public int status;
}
