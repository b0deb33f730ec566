/*
 * Holds one chat message: the @Expose fields mirror the fourteen-argument constructor and are the
 * only ones toJsonString writes, while the unexposed bean fields are parsed views of msg, user,
 * attachment and attachmentBackUp. Each getXxxBean method builds its bean on the first call and
 * then returns the cached instance. Only the voice, image and video beans have reload methods, so
 * after changing msg or the attachments a caller must reload those or see stale values; the other
 * beans cannot be refreshed. getResendSocketMessage turns the stored fields into a send request,
 * checking that media already has remote URLs.
 */
package callara.client.android.library.db.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.NewsMessage;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.PictureTextMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.support.GsonUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.Map;

public class MessageModel {

    /**
     * Stored in isSend; only IS_SEND is tested by isSend(), isMessageSending() and
     * isMessageSendFail().
     */
    public static final int IS_RECEIVE = 0;
    public static final int IS_SEND = 1;

    /**
     * Type codes are stored in type and choose the branch taken in getResendSocketMessage and
     * which bean getter applies.
     */
    public static final int TYPE_TEXT = 1;

    /**
     * These statuses for received messages reuse the numbers 0 and 1 of the sent-message statuses
     * below, so status must always be read together with isSend.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READED = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VOICE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_LOCATION = 5;
    public static final int TYPE_NEWS = 6;
    public static final int TYPE_PET_CARD = 7;
    public static final int TYPE_PICTURE_TEXT = 8;
    public static final int TYPE_STICKER_FACE = 9;
    public static final int TYPE_SHARE = 10;
    public static final int TYPE_GIFT = 11;
    public static final int TYPE_LOCAL_VIDEO = 12;
    public static final int TYPE_INSIDE_SHARE = 13;
    public static final int TYPE_DYNAMIC_TYPE = 14;

    //用户发送的消息: 发送中
    public static final int STATUS_SENDING = 0;

    //用户发送的消息: 已送达
    public static final int STATUS_SENDED = 1;

    //用户发送的消息: 已读
    public static final int STATUS_SENDED_READED = 2;

    //用户发送的消息: 等待应答
    public static final int STATUS_SENDED_WAIT_RESPONSE = 3;

    //用户发送的消息: 发送中带进度
    public static final int STATUS_SEND_PROGRESS = 4;

    //用户发送的消息: 发送失败
    public static final int STATUS_SEND_FAIL = -1;

    //用户发送的消息: 由于拉黑关系发送失败
    public static final int STATUS_SENDED_BLACK = 5;
    /**
     * Counted as a failure by isMessageSendFail, together with STATUS_SEND_FAIL and
     * STATUS_SENDED_BLACK.
     */
    public static final int STATUS_SENDED_SAY_HELLO_EXCEED = 6;


    /**
     * Stored in targetType, which getResendSocketMessage sends as msgtype.
     */
    public static final int TARGET_TYPE_PRIVATE_MESSAGE = 1;

    public static final String USER_IS_MYSELF = "ME";

    private NewsMessage newsMessage;
    private VoiceMessage voiceMessage;
    private VideoMessage videoMessage;
    private ImageMessage imageMessage;
    private PetCardMessage petCardMessage;
    private PictureTextMessage pictureTextMessage;
    private MapFaceMessage mapFaceMessage;
    private GiftMessage giftMessage;
    private ShareBean shareBean;
    private LocationMessage locationMessage;
    private UserBean userBean;
    private InsideShareBean insideShareBean;
    private DynamicBean dynamicBean;


    /**
     * Null until the message has a database id; getIdValue maps null to -1, and equals compares
     * only this field.
     */
    @Expose
    private Long _id;
    @Expose
    private long messageId;
    @Expose
    private long flag;
    @Expose
    private int isSend;
    @Expose
    private int type;
    @Expose
    private String msg;
    @Expose
    private long time;
    @Expose
    private int status;
    @Expose
    private long targetId;
    @Expose
    private int targetType;
    @Expose
    private String user;
    @Expose
    private String attachment;
    @Expose
    private String attachmentBackUp;
    /**
     * A value of 1 is read by isVoiceReaded as the voice message having been played.
     */
    @Expose
    private int tag1;

    public MessageModel() {
    }

    public MessageModel(Long _id) {
        this._id = _id;
    }

    public MessageModel(Long _id, long messageId, long flag, int isSend, int type, String msg, long time, int status, long targetId, int targetType, String user, String attachment,String attachmentBackUp, int tag1) {
        this._id = _id;
        this.messageId = messageId;
        this.flag = flag;
        this.isSend = isSend;
        this.type = type;
        this.msg = msg;
        this.time = time;
        this.status = status;
        this.targetId = targetId;
        this.targetType = targetType;
        this.user = user;
        this.attachment = attachment;
        this.attachmentBackUp = attachmentBackUp;
        this.tag1 = tag1;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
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

    public boolean isMessageSending(){
        // True only for sent messages in status 0, 4 or 3; a received message with status 0
        // (unread) returns false.
        return isSend == MessageModel.IS_SEND && (status == MessageModel.STATUS_SENDING || status == MessageModel.STATUS_SEND_PROGRESS || status == MessageModel.STATUS_SENDED_WAIT_RESPONSE);
    }

    public boolean isMessageSendFail(){
        // True for sent messages in status -1, 5 or 6; statuses 1 and 2 are neither sending nor
        // failed.
        return isSend == MessageModel.IS_SEND && (status == MessageModel.STATUS_SEND_FAIL || status == MessageModel.STATUS_SENDED_BLACK || status == MessageModel.STATUS_SENDED_SAY_HELLO_EXCEED);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getAttachmentBackUp() {
        return attachmentBackUp;
    }

    public void setAttachmentBackUp(String attachmentBackUp) {
        this.attachmentBackUp = attachmentBackUp;
    }

    public int getTag1() {
        return tag1;
    }

    public void setTag1(int tag1) {
        this.tag1 = tag1;
    }

    public long getIdValue() {
        // -1 is returned when _id is null.
        return this._id == null ? -1 : this._id;
    }

    public boolean isSend(){
        return isSend == MessageModel.IS_SEND;
    }

    public boolean isVoiceReaded(){
        return this.tag1 == 1;
    }

    public UserBean getUserBean(){
        if(userBean == null){
            // user holds JSON for a UserBean; once parsed, later calls to setUser do not change
            // the cached bean.
            userBean = GsonUtils.getInstance().parseIfNull(UserBean.class, user);
        }
        return userBean;
    }

    public NewsMessage getNewsMessageBean(){
        if(newsMessage == null){
            newsMessage = GsonUtils.getInstance().parseIfNull(NewsMessage.class, msg);
        }
        return newsMessage;
    }

    public VoiceMessage getVoiceMessageBean(){
        if(this.voiceMessage == null){
            reloadVoiceMessageBean();
        }
        return this.voiceMessage;
    }

    public void reloadVoiceMessageBean(){
        // Always replaces the cached bean; the duration comes from msg via MessageUtils, and both
        // URIs come from the attachment columns.
        this.voiceMessage = new VoiceMessage();
        this.voiceMessage.voiceUri = UriUtils.parseUri(this.attachment);
        this.voiceMessage.voiceUriBackup = UriUtils.parseUri(this.attachmentBackUp);
        this.voiceMessage.time = MessageUtils.getVoiceMessageTime(this.msg);
    }

    public ImageMessage getImageMessageBean(Context context){
        if(this.imageMessage == null){
            reloadImageMessageBean(context);
        }
        return this.imageMessage;
    }

    public void reloadImageMessageBean(Context context) {
        imageMessage = new ImageMessage();

        // The utility fills width, height, source width and source height from msg; any entry that
        // is not positive falls back to 100, so {0, 240, 0, 480} gives 100, 240, 100, 480.
        int[] rect = new int[4];
        MessageUtils.getImageMessageThumbWidthAndHeight(context, rect, msg);
        imageMessage.width = rect[0] > 0 ? rect[0] : 100;
        imageMessage.height = rect[1] > 0 ? rect[1] : 100;
        imageMessage.sourceWidth = rect[2] > 0 ? rect[2] : 100;
        imageMessage.sourceHeight = rect[3] > 0 ? rect[3] : 100;

        if(!TextUtils.isEmpty(this.attachment)){
            // attachment is comma-separated; with one entry or with two entries URIs are filled,
            // and any other count leaves every URI unset.
            String[] arr = this.attachment.split(",");
            if(arr.length == 1){
                // A single remote URL is the source, and its thumbnail URL is derived by
                // getSS300PicUrl; no backup URIs are set here.
                if(ResourceUtils.isHttpScheme(arr[0])){
                    imageMessage.srcImageUri = UriUtils.parseUri(arr[0]);
                    imageMessage.thumbImageUri= UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(arr[0]));
                }else if(ResourceUtils.isFileScheme(arr[0])){
                    imageMessage.srcImageUri = UriUtils.parseUri(arr[0]);
                    imageMessage.thumbImageUri = UriUtils.parseUri(arr[0]);
                    imageMessage.srcImageUriBackup = UriUtils.parseUri(this.attachmentBackUp);
                    imageMessage.thumbImageUriBackup = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(this.attachmentBackUp));

                    if(imageMessage.srcImageUri != null){
                        // If the local file fails FileUtils.checkFile, the source falls back to
                        // the backup URL.
                        if(!FileUtils.checkFile(new File(imageMessage.srcImageUri.getPath()))){
                            imageMessage.srcImageUri = UriUtils.parseUri(this.attachmentBackUp);
                        }
                    }

                    if(imageMessage.thumbImageUri != null){
                        if(!FileUtils.checkFile(new File(imageMessage.thumbImageUri.getPath()))){
                            // A missing local thumbnail falls back to the backup's derived
                            // thumbnail URL.
                            imageMessage.thumbImageUri= UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(this.attachmentBackUp));
                        }
                    }
                }
            }else if(arr.length == 2){
                // Two entries are read as source then thumbnail, with the same backup fallback as
                // the single-file case.
                imageMessage.srcImageUri = UriUtils.parseUri(arr[0]);
                imageMessage.thumbImageUri = UriUtils.parseUri(arr[1]);
                imageMessage.srcImageUriBackup = UriUtils.parseUri(this.attachmentBackUp);
                imageMessage.thumbImageUriBackup = UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(this.attachmentBackUp));
                if(imageMessage.srcImageUri != null){
                    if(!FileUtils.checkFile(new File(imageMessage.srcImageUri.getPath()))){
                        imageMessage.srcImageUri = UriUtils.parseUri(this.attachmentBackUp);
                    }
                }

                if(imageMessage.thumbImageUri != null){
                    if(!FileUtils.checkFile(new File(imageMessage.thumbImageUri.getPath()))){
                        imageMessage.thumbImageUri= UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(this.attachmentBackUp));
                    }
                }
            }
        }
    }

    public VideoMessage getVideoMessageBean(){
        if(this.videoMessage == null){
            reloadVideoMessageBean();
        }
        return this.videoMessage;
    }

    public void reloadVideoMessageBean(){
        // If msg does not parse, an empty VideoMessage is used so the thumbnail fields can still
        // be set from the attachment columns.
        this.videoMessage = GsonUtils.getInstance().parseIfNull(VideoMessage.class, msg);
        if(this.videoMessage == null){
            this.videoMessage = new VideoMessage();
        }
        this.videoMessage.thumb = attachment;
        this.videoMessage.thumbBackup = attachmentBackUp;
    }

    public LocationMessage getLocationMessageBean(){
        if(this.locationMessage == null){
            this.locationMessage = GsonUtils.getInstance().parseIfNull(LocationMessage.class, msg);
        }
        return this.locationMessage;
    }

    public PetCardMessage getPetCardMessageBean(){
        if(this.petCardMessage == null){
            this.petCardMessage = GsonUtils.getInstance().parseIfNull(PetCardMessage.class, msg);
        }
        return this.petCardMessage;
    }

    public MapFaceMessage getMapFaceMessageBean(){
        if(this.mapFaceMessage == null){
            this.mapFaceMessage = GsonUtils.getInstance().parseIfNull(MapFaceMessage.class, msg);
        }
        return this.mapFaceMessage;
    }

    public GiftMessage getGiftMessageBean(){
        if(this.giftMessage == null){
            this.giftMessage = GsonUtils.getInstance().parseIfNull(GiftMessage.class, msg);
        }
        return this.giftMessage;
    }

    public PictureTextMessage getPictureTextMessageBean() {
        if(this.pictureTextMessage == null){
            this.pictureTextMessage = GsonUtils.getInstance().parseIfNull(PictureTextMessage.class, msg);
        }
        return this.pictureTextMessage;
    }

    public ShareBean getShareBean(){
        if(this.shareBean == null){
            this.shareBean = GsonUtils.getInstance().parseIfNull(ShareBean.class, msg);
        }
        return this.shareBean;
    }

    public DynamicBean getDynamicBean(){
        if(this.dynamicBean == null){
            this.dynamicBean = GsonUtils.getInstance().parseIfNull(DynamicBean.class, msg);
        }
        return this.dynamicBean;
    }

    public InsideShareBean getInsideShareBean(){
        if(this.insideShareBean == null){
            this.insideShareBean = GsonUtils.getInstance().parseIfNull(InsideShareBean.class, msg);
        }
        return this.insideShareBean;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null && o instanceof MessageModel){
            MessageModel messageModel = (MessageModel)o;
            // Equality depends only on _id, so two messages that both have a null _id are equal.
            return this._id == null ? messageModel._id == null : this._id.equals(messageModel._id);
        }
        return false;
    }

    public SocketMessage getResendSocketMessage() {
        // Any exception inside, including the ClientException checks below or a failure while
        // reading a parsed bean, is swallowed and null is returned, so callers must treat null as
        // unable to resend.
        try {
            SendMessageRequestBody sendMessageRequestBody = new SendMessageRequestBody();
            sendMessageRequestBody.flag = this.getFlag();
            sendMessageRequestBody.msgtype = this.getTargetType();
            sendMessageRequestBody.targetid = this.getTargetId();
            sendMessageRequestBody.type = this.getType();
            // content defaults to the raw msg; some types below replace it with a map.
            sendMessageRequestBody.content = this.getMsg();
            switch (this.getType()) {
                case MessageModel.TYPE_TEXT:
                    //DO NOTHING.
                    break;
                case MessageModel.TYPE_IMAGE:
                    // Images and voice can only be resent once attachmentBackUp is an http URL and
                    // msg is present; otherwise the request is abandoned.
                    sendMessageRequestBody.attachment = this.getAttachmentBackUp();
                    if (ResourceUtils.isHttpScheme(sendMessageRequestBody.attachment)
                            && sendMessageRequestBody.content != null) {

                    } else {
                        throw new ClientException();
                    }
                    break;
                case MessageModel.TYPE_VOICE:
                    sendMessageRequestBody.attachment = this.getAttachmentBackUp();
                    if (ResourceUtils.isHttpScheme(sendMessageRequestBody.attachment)
                            && sendMessageRequestBody.content != null) {

                    } else {
                        throw new ClientException();
                    }
                    break;
                case MessageModel.TYPE_VIDEO:

                    // For video, content becomes a map holding only the backup video URL from the
                    // parsed bean, and the backup thumbnail must also be remote.
                    String urlbackup = this.getVideoMessageBean().urlBackup;
                    if (ResourceUtils.isHttpScheme(urlbackup)) {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("url", urlbackup);
                        sendMessageRequestBody.content = map;
                    } else {
                        throw new ClientException();
                    }

                    sendMessageRequestBody.attachment = this.getAttachmentBackUp();
                    if (ResourceUtils.isHttpScheme(sendMessageRequestBody.attachment)) {

                    } else {
                        throw new ClientException();
                    }
                    break;
                case MessageModel.TYPE_PET_CARD:
                    // A pet card is resent with only its id, taken from the parsed bean.
                    Map<String, Object> pets = new ArrayMap<>();
                    pets.put("petId", this.getPetCardMessageBean().id);
                    sendMessageRequestBody.content = pets;
                    break;
                case MessageModel.TYPE_NEWS:
                    // News, picture-text, share, gift, local-video and dynamic messages, and any
                    // type not listed, are sent with msg unchanged and no attachment.
                    break;
                case MessageModel.TYPE_LOCATION:
                    // Location content is rebuilt from the bean parsed from msg.
                    Map<String, Object> map = new ArrayMap<>();
                    map.put("lat", this.getLocationMessageBean().lat);
                    map.put("lng", this.getLocationMessageBean().lng);
                    map.put("address", this.getLocationMessageBean().address);
                    sendMessageRequestBody.content = map;
                    break;
                case MessageModel.TYPE_PICTURE_TEXT:
                    break;
                case MessageModel.TYPE_STICKER_FACE:
                    // Sticker faces are resent by their ids and name, taken from the bean parsed
                    // from msg.
                    Map<String, Object> m = new ArrayMap<>();
                    m.put("mapsId", this.getMapFaceMessageBean().mapsId);
                    m.put("picId", this.getMapFaceMessageBean().picId);
                    m.put("name", this.getMapFaceMessageBean().name);
                    sendMessageRequestBody.content = m;
                    break;
                case MessageModel.TYPE_INSIDE_SHARE:
                    // Inside shares are rebuilt field by field from the bean parsed from msg.
                    Map<String, Object> s = new ArrayMap<>();
                    s.put("title", this.getInsideShareBean().title);
                    s.put("content", this.getInsideShareBean().content);
                    s.put("url", this.getInsideShareBean().url);
                    s.put("imageUrl", this.getInsideShareBean().imageUrl);
                    s.put("petLink", this.getInsideShareBean().petLink);
                    sendMessageRequestBody.content = s;
                    break;
                case MessageModel.TYPE_SHARE:
                    break;
                case MessageModel.TYPE_GIFT:
                    break;
                case MessageModel.TYPE_LOCAL_VIDEO:
                    break;
                case MessageModel.TYPE_DYNAMIC_TYPE:
                    break;
            }

            return SocketMessage.getSendRequestMessage(sendMessageRequestBody);
        } catch (Exception e) {
        }
        return null;
    }

    public String toJsonString(){
        // A new Gson is built on each call; it writes only @Expose fields, includes nulls and
        // pretty-prints the output.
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
