/*
 * Holds an expert's profile as received. Helpers turn the int answer flag into a boolean, copy the
 * identity fields into a UserBean, and build image Uris from ImageDisplayer size variants.
 */
package callara.client.android.library.bean;

import android.net.Uri;

import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.java.UriUtils;

import java.io.Serializable;

public class ProfessionalBean implements Serializable {

    private static final long serialVersionUID = -3318777635408918500L;

    public static final int TYPE_DOYEN = 1;// 泰斗
    public static final int TYPE_EXPERT = 2;// 专家

    public long uid;
    public String name;
    public String title;
    public String icon;
    public String introduction;
    public String specialty;
    public String raceType;
    public String companyName;
    public String companyIntroduction;
    /**
     * Stored as an int. isAnswer() treats only 1 as true, so 0 or any other value reads false.
     */
    private int isAnswer;
    public int acceptedCount;
    public int answerCount;
    public int professionalType;// 专业身份类型:1/泰斗,2/专家
    public int businessId;
    public String businessImage;
    public String companyHtmlIntro;

    public boolean isAnswer() {
        return isAnswer == 1;
    }

    /**
     * Copies only uid, name, icon and professionalType; other UserBean fields keep their defaults.
     */
    public UserBean makeUserBean() {
        UserBean userBean = new UserBean();
        userBean.uid = uid;
        userBean.nickName = name;
        userBean.setIcon(icon);
        userBean.professionalType = professionalType;
        return userBean;
    }

    /**
     * Never returns null: when UriUtils.parseUri gives null the result is Uri.EMPTY, so callers
     * can pass it on without a check. getBusinessImgUri follows the same rule with the unsized
     * WebP URL.
     */
    public Uri getBigIconUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(icon));
        return uri == null ? Uri.EMPTY : uri;
    }

    public Uri getBusinessImgUri() {
        Uri uri = UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(businessImage));
        return uri == null ? Uri.EMPTY : uri;
    }
}
