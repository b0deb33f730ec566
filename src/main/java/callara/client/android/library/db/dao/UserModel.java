/*
 * Holds one row of the users table for UserModelDao, keeping the user and userinfo columns both as
 * raw JSON text and as lazily parsed beans. A getter of the raw text serializes the cached bean
 * when one exists, and a setter of the text drops the cache. Through this pair, the string that
 * bindValues writes always reflects the bean a caller may have edited.
 */
package callara.client.android.library.db.dao;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.support.GsonUtils;

/**
 * A cached user row keyed by uid. user and userinfo hold the UserBean and UserInfoBean as JSON.
 * The beans handed out by getUserBean and getUserInfoBean are kept, and changes made to them are
 * written back by the next insert or update.
 */
public class UserModel {

    private Long _id;
    private long uid;
    private String nickName;
    private String note;
    private int relation;
    /**
     * Raw column text; once userBean is cached it may be out of date, which is why getUser does
     * not return it directly.
     */
    private String user;
    private String userinfo;

    /**
     * Stays null until getUserBean parses user; once set, getUser serializes it instead of
     * returning the stored string.
     */
    private UserBean userBean;
    private UserInfoBean userInfoBean;

    public UserModel() {
    }

    public UserModel(Long _id) {
        this._id = _id;
    }

    public UserModel(Long _id, long uid, String nickName, String note, int relation, String user, String userinfo) {
        this._id = _id;
        this.uid = uid;
        this.nickName = nickName;
        this.note = note;
        this.relation = relation;
        this.user = user;
        this.userinfo = userinfo;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getUser() {
        return userBean != null ? userBean.toJsonString() : user;
    }

    public void setUser(String user) {
        // Dropping the cache makes the next getUserBean parse the new string, so getUser stops
        // returning the old bean.
        this.user = user;
        this.userBean = null;
    }

    public String getUserinfo() {
        return userInfoBean != null ? userInfoBean.toJsonString() : userinfo;
    }

    public void setUserinfo(String userinfo) {
        this.userinfo = userinfo;
        this.userInfoBean = null;
    }

    /**
     * Parses only on the first call after construction or setUser; later calls return the same
     * instance, so edits to it are kept.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            userBean = GsonUtils.getInstance().parseIfNull(UserBean.class, user);
        }
        return userBean;
    }

    public UserInfoBean getUserInfoBean() {
        if (userInfoBean == null) {
            // Same lazy parse for userinfo, cached until setUserinfo clears it.
            userInfoBean = GsonUtils.getInstance().parseIfNull(UserInfoBean.class, userinfo);
        }
        return userInfoBean;
    }
}
