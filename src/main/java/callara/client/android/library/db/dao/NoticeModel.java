/*
 * Holds one notice row as NoticeModelDao stores and loads it, with plain getters and setters over
 * eight fields. getUserBean and the get*NoticeBean methods parse a stored JSON string into a bean
 * on every call. toJsonString writes the whole object back out as JSON.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.NoticeAddFriendBean;
import callara.client.android.library.bean.NoticeMaintainBean;
import callara.client.android.library.bean.NoticeReviewHelpBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.support.GsonUtils;

/**
 * A user notice row. content is the notice text, user the sender's UserBean JSON and common the
 * JSON of the type-specific part, read by the get*NoticeBean methods.
 */
public class NoticeModel {

    @Expose
    private Long _id;
    @Expose
    private long noticeId;
    @Expose
    private int type;
    @Expose
    private String content;
    @Expose
    private long time;
    @Expose
    private int status;
    @Expose
    private String user;
    @Expose
    private String common;

    public NoticeModel() {
    }

    /**
     * A null _id marks a row not yet inserted. NoticeModelDao then lets SQLite pick the key and
     * writes it back here.
     */
    public NoticeModel(Long _id) {
        this._id = _id;
    }

    public NoticeModel(Long _id, long noticeId, int type, String content, long time, int status, String user, String common) {
        this._id = _id;
        this.noticeId = noticeId;
        this.type = type;
        this.content = content;
        this.time = time;
        this.status = status;
        this.user = user;
        this.common = common;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public UserBean getUserBean() {
        return GsonUtils.getInstance().parseIfNull(UserBean.class, user);
    }

    /**
     * Nothing here checks type, so the caller must pick the getter that fits the notice. All four
     * getters parse the same common string anew each time.
     */
    public NoticeAddFriendBean getAddFriendNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeAddFriendBean.class, common);
    }

    public NoticeMaintainBean getMaintainNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeMaintainBean.class, common);
    }

    public NoticeReviewHelpBean getReviewHelpNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeReviewHelpBean.class, common);
    }

    public NoticeSystemUserBean getSystemUserNoticeBean() {
        return GsonUtils.getInstance().parseIfNull(NoticeSystemUserBean.class, common);
    }

    /**
     * Builds a new Gson per call. Because of serializeNulls, a null content, user or common is
     * written as a key with null rather than dropped, so the output always carries all eight keys.
     */
    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .create();
    }
}
