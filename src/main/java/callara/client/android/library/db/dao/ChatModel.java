/*
 * Holds one chat list entry as stored in the chats table by ChatModelDao, plus transient state
 * kept only in memory. The @Expose fields are the persisted ones and the only ones written by
 * toJsonString. chaterBody and lastMsg hold JSON strings that the getter methods below parse on
 * demand into a user, or into a message, notice or unread-count body. isTop holds a timestamp
 * rather than a flag: a nonzero value marks a pinned chat and records when it was pinned.
 */
package callara.client.android.library.db.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.ChatDraft;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.support.GsonUtils;

public class ChatModel {
    /**
     * Values for chaterType; ChatModelDao stores the int as is.
     */
    public static final int CHAT_TYPE_SPECIAL = 0;
    public static final int CHAT_TYPE_PRIVATE = 1;

    public static final long CHATER_ID_LIKE = -1000;
    public static final long CHATER_ID_NOTICE = -1001;
    public static final long CHATER_ID_COMMENT = -999;
    public static final long CHATER_ID_UNATTENTION = -2000;

    public boolean isSending;
    public boolean isSendFail;
    public long unReadCount = 0;
    public ChatDraft draft;

    @Expose
    private Long _id;
    @Expose
    private int chaterType;
    @Expose
    private long chaterId;
    @Expose
    private String chaterIcon;
    @Expose
    private String chaterName;
    @Expose
    private String chaterBody;
    @Expose
    private String lastMsg;
    @Expose
    private long time;
    @Expose
    private long isTop;

    public ChatModel() {}

    public ChatModel(Long _id) {
        this._id = _id;
    }

    public ChatModel(Long _id, int chaterType, long chaterId, String chaterIcon, String chaterName, String chaterBody, String lastMsg, long time, long isTop) {
        this._id = _id;
        this.chaterType = chaterType;
        this.chaterId = chaterId;
        this.chaterIcon = chaterIcon;
        this.chaterName = chaterName;
        this.chaterBody = chaterBody;
        this.lastMsg = lastMsg;
        this.time = time;
        this.isTop = isTop;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getChaterType() {
        return chaterType;
    }

    public void setChaterType(int chaterType) {
        this.chaterType = chaterType;
    }

    public long getChaterId() {
        return chaterId;
    }

    public void setChaterId(long chaterId) {
        this.chaterId = chaterId;
    }

    public String getChaterIcon() {
        return chaterIcon;
    }

    public void setChaterIcon(String chaterIcon) {
        this.chaterIcon = chaterIcon;
    }

    public String getChaterName() {
        return chaterName;
    }

    public void setChaterName(String chaterName) {
        this.chaterName = chaterName;
    }

    public String getChaterBody() {
        return chaterBody;
    }

    public void setChaterBody(String chaterBody) {
        this.chaterBody = chaterBody;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getIsTop() {
        return isTop;
    }

    public void setIsTop(long isTop) {
        this.isTop = isTop;
    }

    /**
     * Returns -1 for an entity not yet inserted, whose _id is still null.
     */
    public long getIdValue(){
        return _id==null?-1:_id;
    }

    public boolean isTop(){
        return isTop>0;
    }

    /**
     * Pinning stores System.currentTimeMillis(), so a later pin gives a larger value. Unpinning
     * stores 0, which isTop() reads as false.
     */
    public void setTop(boolean isTop) {
        this.isTop = isTop?System.currentTimeMillis():0;
    }

    public UserBean getChaterBean(){
        return GsonUtils.getInstance().parseIfNull(UserBean.class, chaterBody);
    }

    /**
     * lastMsg can hold several JSON shapes, so the caller picks the parser that matches what was
     * stored.
     */
    public MessageModel getMessageModel(){
        return GsonUtils.getInstance().parseIfNull(MessageModel.class, lastMsg);
    }

    public NoticeModel getNoticeModel(){
        return GsonUtils.getInstance().parseIfNull(NoticeModel.class, lastMsg);
    }

    public ReceiveUnReadMessageCountRequestBody getReceiveUnReadMessageCountRequestBody() {
        return GsonUtils.getInstance().parseIfNull(ReceiveUnReadMessageCountRequestBody.class, lastMsg);
    }

    public String toJsonString() {
        return getGson().toJson(this);
    }

    private Gson getGson(){
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
    }
}
