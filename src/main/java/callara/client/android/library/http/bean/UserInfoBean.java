/*
 * Holds a user's profile page data: the base UserBean, coded personal fields, activity and coin
 * counters, and lists of pets and breeds. Helpers read the coded flags and the user's relation.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.support.GsonUtils;

import java.io.Serializable;
import java.util.List;

public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 763292057520889093L;
    public UserBean user;
    /**
     * 星座
     */
    public int horoscope;
    /**
     * 宠物生活 1-养宠 2-正在寻找 3-未养宠
     */
    public int petLife;
    /**
     * 感情状态 1：未婚 2：已婚 3：恋爱中 4：同居中
     */
    public int affective;
    /**
     * 兴趣爱好:【“兴趣1”，“兴趣2”】
     */
    public String interest;
    /**
     * 职业
     */
    public long occupation;
    /**
     * 认证说明
     */
    public String authExplain;
    /**
     * 用户自我介绍
     */
    public String code;
    /**
     * 常出没地点
     */
    public String haunts;
    /**
     * 个人主页背景封面
     */
    public String cover;
    /**
     * 如果不为2则标识公开，反之如果等于2未公开
     */
    public int openAge;
    /**
     * 人缘：获得的关注数量
     */
    public int charmValue;
    /**
     * 活跃度：点赞、评论、发帖、签到等行为的活跃天数，每项行为每天只计一次数
     */
    public int activeDay;
    /**
     * 今日活跃度
     */
    public int todayActive;
    /**
     * 用户资料完成度--10分内
     */
    public int completeness;
    /**
     * 完成资料的铲屎币
     */
    public int completenessCoin;
    /**
     * 用户的铲屎币
     */
    public int coin;
    /**
     * 是否拉黑 1：是 2：否
     */
    public int isBlack;
    /**
     * 点赞数量
     */
    public int likeNum;
    /**
     * 关注数量
     */
    public int attNum;
    /**
     * 粉丝数量
     */
    public int fansNum;
    /**
     * 分享得铲屎币的次数
     */
    public int shareCount;

    /**
     * 宠物
     */
    public List<PetBean> pets;
    /**
     * 宠物生活
     */
    public List<PetLifeBean> petLifes;
    /**
     * 擅长
     */
    public List<PetBreedBean> wantBreeds;

    /**
     * Only the code 2 hides age, so 0 or any other value counts as public.
     */
    public boolean isOpenAge() {
        return openAge != 2;
    }

    /**
     * Returns false when user is null; otherwise relies on the user's attention-or-friend check.
     */
    public boolean isAttention() {
        return user != null && user.isAttentionOrFriend();
    }

    public boolean isBlack() {
        return isBlack == 1;
    }

    /**
     * Blocking also clears special attention and sets relation to 0, so user must be non-null when
     * passing true. Unblocking only writes 2 and leaves the relation unchanged.
     */
    public void setBlack(boolean isBlack) {
        if (isBlack) {
            this.isBlack = 1;
            this.user.setSpecialAttention(false);
            this.user.relation = 0;
        } else {
            this.isBlack = 2;
        }
    }

    /**
     * Serializes this object through the shared GsonUtils instance.
     */
    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    /**
     * Requires user to be non-null and delegates to it.
     */
    public boolean isMe() {
        return user.isMe();
    }

}
