/*
 * Holds one user's profile fields and derives display names, relation state and privilege checks
 * from their numeric codes. The follow checks and getVipLevel also ask the UserController
 * singleton whether the uid is a special user. isMe reads the logged-in account from
 * AccountManager. Because of this, these answers depend on app-wide state as well as on the bean.
 * Equality and hashing use uid alone, so two copies of the same user loaded separately compare
 * equal.
 */
package callara.client.android.library.bean;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.BitUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;
import java.util.List;

import dravidor.client.android.controller.R;

public class UserBean implements Serializable {

    private static final long serialVersionUID = -7777805041407328486L;

    public long uid;
    public String nickName;
    public String address;
    public String icon;
    public String note;
    public String signText;
    public int authUserType;// 0: 普通用户，1－达人，2-热心人士
    public int professionalType;//0：普通用户 1：认证专家 2：专业机构

    public int chatPrivacy;

    public int gender;
    public long birthday;
    public String cityName;
    public int cityId;

    /**
     * Codes read below: 0 no relation, 2 followed, 3 fan, 4 friend (a followed fan); setAttention
     * also yields 1 when a plain follow is dropped.
     */
    public int relation;
    public int vip;
    public int level;

    public int mediaType;// 是否为自媒体 0:否 1：已认证自媒体 2：待认证自媒体

    public String authExplain;

    public List<PetBean> pets;

    /**
     * 1：专属，2：非专属
     */
    private int isSpecial;

    /**
     * 只处理专属为true
     */
    public boolean isSpecialAttention() {
        // The default 0, before any setter call, counts as not special, just like 2.
        return isSpecial == 1;
    }

    /**
     * 只处理专属 和 非属
     * @param special
     */
    public void setSpecialAttention(boolean special) {
        // Only ever writes 1 or 2, so once set the field cannot return to its unset 0.
        isSpecial = (special ? 1:2);
    }

    public boolean isStarAuth() {
        return authUserType == 1;
    }

    public boolean isHotAuth() {
        return authUserType == 2;
    }

    public boolean isProfessional() {
        return professionalType == 1 || professionalType == 2;
    }

    public void setProfessionalType(int professionalType) {
        this.professionalType = professionalType;
    }

    public boolean isShowMessageNotice() {
        // chatPrivacy is split into bytes by Helper, and notices show only when BitUtils reports
        // bit 0 of the fourth byte as not set.
        byte[] bytes = Helper.int2Bytes(chatPrivacy);
        return !BitUtils.checkBitValue(bytes[3], 0);
    }

    public boolean isBoy() {
        return gender == 1;
    }

    public boolean isNoRelation() {
        return relation == 0;
    }

    public boolean isAttentionOrFriend() {
        // A special user counts as followed whatever relation holds, so this can change without
        // the bean changing.
        boolean isSpecial = UserController.getInstance().isSpecialUser(uid);
        return isSpecial || relation == 2 || relation == 4;
    }

    public boolean isAttention() {
        boolean isSpecial = UserController.getInstance().isSpecialUser(uid);
        return isSpecial || relation == 2;
    }

    public boolean isFans() {
        return relation == 3;
    }

    public boolean isFriend() {
        return relation == 4;
    }

    /**
     * Transitions: unfollow turns 4 into 3 and 2 into 1; follow turns 0 or 1 into 2 and 3 into 4.
     * Other values stay as they are, for example following when already at 2.
     */
    public void setAttention(boolean attention) {
        if(!attention) {
            if(relation == 4) {
                relation = 3;
            } else if(relation == 2) {
                relation = 1;
            }
        } else {
            if(relation == 1 || relation == 0) {
                relation = 2;
            } else if(relation == 3) {
                relation = 4;
            }
        }
    }

    public boolean isCanBeChat() {
        // Needs a positive uid and a display name: with note empty and nickName null,
        // getDisplayName returns null and this is false.
        return uid > 0 && !TextUtils.isEmpty(getDisplayName());
    }

    public boolean isMe() {
        return AccountManager.getInstance().getLoginAccount().getUid() == uid;
    }
    
    public String getDisplayName() {
        // A non-empty note wins over nickName, so a note of "" falls back to the nickname.
        if(TextUtils.isEmpty(note)) {
            return nickName;
        }
        return note;
    }

    public String toJsonString() {
        return GsonUtils.getInstance().parseIfNull(this);
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and returns false.
        if(o instanceof UserBean) {
            UserBean user = (UserBean)o;
            return user.uid == uid;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // XORs the high and low 32 bits of uid; for uid 10001 the high half is zero, so the hash
        // is 10001.
        return (int) (uid ^ (uid >>> 32));
    }

    public static UserBean makeDraviDorHelper() {
        // Builds a fixed helper profile with uid 10001 and a nickname read from string resources;
        // relation and other codes stay at their defaults.
        UserBean user = new UserBean();
        user.setIcon("http://p1.cdn.example/sysicon/pet_help.jpg");
        user.uid = 10001;
        user.nickName = PetStringUtil.getString(R.string.dravidor_helper_nickname);
        return user;
    }

    public Uri getSmallIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getS60PicUrl(icon));
        // Falls back to Uri.EMPTY when parsing fails, so image loaders never receive null.
        if(uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        if(uri == null) {
            uri = Uri.EMPTY;
        }
        return uri;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void updateUserNote(UserBean user) {
        // Both fields are overwritten, even when the incoming values are null or empty.
        nickName = user.nickName;
        note = user.note;
    }

    //0普通；1官方；2专属；3网红视频号；4网红微信号；5热心人士 6科普人士；7专业人士；
    public int getVipLevel() {
        // The first match wins, so the order sets precedence: a user with authUserType 1 and
        // mediaType 1 gets 1, not 4.
        if(isStarAuth()) {
            return 1;
        }
        if(UserController.getInstance().isSpecialUser(uid)) {
            return 2;
        }
        if(mediaType == 2) {
            return 3;
        }
        if(mediaType == 1) {
            return 4;
        }
        if(isHotAuth()) {
            return 5;
        }
        if(professionalType == 2) {
            return 6;
        }
        if(professionalType == 1) {
            return 7;
        }
        return 0;
    }

    public boolean hasArticlePermission() {
        //5热心人士 6科普人士；7专业人士 专家 3网红视频号
        return isHotAuth() || professionalType == 2 || professionalType == 1
                || mediaType == 1 || mediaType == 2;
    }

    public boolean isMediaType() {
        return mediaType == 1 || mediaType == 2;
    }
}
