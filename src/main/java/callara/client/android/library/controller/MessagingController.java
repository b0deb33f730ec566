package callara.client.android.library.controller;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;

import callara.client.android.audio.AudioRecorder;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GiftBean;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.db.dao.ChatModel;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.GiftMessage;
import callara.client.android.library.entity.ImageMessage;
import callara.client.android.library.entity.Location;
import callara.client.android.library.entity.LocationMessage;
import callara.client.android.library.entity.MapFace;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.entity.PetCard;
import callara.client.android.library.entity.PetCardMessage;
import callara.client.android.library.entity.VideoMessage;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.library.events.message.ChatAttachmentUploadEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.message.ClearUserMessageEvent;
import callara.client.android.library.events.message.SaveMessageEvent;
import callara.client.android.library.events.message.SendMessageEvent;
import callara.client.android.library.events.message.UpdateMessageEvent;
import callara.client.android.library.message.MessageSenderImpl;
import callara.client.android.library.socket.bean.ReceiveUnReadMessageCountRequestBody;
import callara.client.android.library.socket.bean.SendMessageRequestBody;
import callara.client.android.library.socket.bean.SocketMessage;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.library.utils.MessageUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.FileUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import dravidor.client.android.camera.utils.FFmpegUtils;
import dravidor.client.android.imagecompress.ImageCompress;

public class MessagingController extends BaseControllers {

    /**
     * The holder class is initialized on the first getInstance call. Class initialization
     * guarantees the instance is created once, even across threads.
     */
    private static class SingletonHolder {
        public static final MessagingController INSTANCE = new MessagingController();
    }

    public static MessagingController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private MessagingController() {
    }

    /**
     * Returns true once the task is queued. The real outcome arrives only through SendMessageEvent
     * and the other message-bus events. Message types 1, 2, 3, 4, 5, 7 and 9 are rebuilt from the
     * stored model, and any other type is reported as unsupported.
     */
    public boolean resendMessage(final Account account, final UserBean targetUser, final MessageModel messageModel) {
        if (account == null || messageModel == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                // Only outgoing rows (isSend 1) can be resent. Received messages are marked failed
                // through sendFail instead.
                if (messageModel.getIsSend() != MessageModel.IS_SEND) {
                    sendFail(account, messageModel, new ClientException("message is not send"));
                    return;
                }
                try {
                    // The old row is deleted before the new send starts. The resent message gets a
                    // new flag, a new server time and a new row, so it moves to the end of the
                    // conversation.
                    account.getDBStoreManager().getMessageDBStore().deleteMessageByModelId(messageModel.getIdValue());
                    if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                        sendTextMessageToUser(account, targetUser, messageModel.getMsg());
                    } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                        ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
                        if (imageMessage != null) {
                            // Prefers the backup URI over the local one. The scheme of whichever
                            // URI is chosen decides the path: a file URI is compressed and
                            // uploaded again, an http URI is sent as it is with its stored width
                            // and height.
                            Uri uri = imageMessage.srcImageUriBackup == null ? imageMessage.srcImageUri : imageMessage.srcImageUriBackup;
                            sendImageMessageToUser(account, targetUser, uri, imageMessage.sourceWidth, imageMessage.sourceHeight);
                        } else {
                            sendFail(account, messageModel, new ClientException("ImageMessage is not find"));
                        }
                    } else if (messageModel.getType() == MessageModel.TYPE_VOICE) {
                        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
                        if (voiceMessage != null) {
                            // For voice the local URI comes first and the backup second, the
                            // reverse of the image branch above. sendVoiceMessageToUser only
                            // accepts file URIs ending in .tmp or .mp3 that still exist on disk.
                            Uri uri = voiceMessage.voiceUri == null ? voiceMessage.voiceUriBackup : voiceMessage.voiceUri;
                            // Multiplies by 1000 because sendVoiceMessageToUser takes milliseconds
                            // and stores whole seconds (time / 1000). For example, a 7500 ms clip
                            // was stored as "7" and is resent as 7000, so the fraction of a second
                            // is lost on each round trip.
                            sendVoiceMessageToUser(account, targetUser, uri, 1000 * voiceMessage.time);
                        } else {
                            sendFail(account, messageModel, new ClientException("VoiceMessage is not find"));
                        }
                    } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                        VideoMessage videoMessage = messageModel.getVideoMessageBean();
                        if (videoMessage != null) {
                            // Prefers the local url and falls back to urlBackup only when the
                            // local one is empty. forwardMessage uses the opposite order.
                            String url = TextUtils.isEmpty(videoMessage.url) ? videoMessage.urlBackup : videoMessage.url;
                            String thumb = TextUtils.isEmpty(videoMessage.thumb) ? videoMessage.thumbBackup : videoMessage.thumb;
                            sendVideoMessageToUser(account, targetUser, UriUtils.parseUri(url), UriUtils.parseUri(thumb));
                        } else {
                            sendFail(account, messageModel, new ClientException("VideoMessage is not find"));
                        }
                    } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
                        PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                        if (petCardMessage != null) {
                            PetCard petCard = new PetCard();
                            petCard.pet = petCardMessage;
                            sendPetCardMessageToUser(account, targetUser, petCard);
                        } else {
                            sendFail(account, messageModel, new ClientException("PetCardMessage is not find"));
                        }
                    } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                        LocationMessage locationMessage = messageModel.getLocationMessageBean();
                        if (locationMessage != null) {
                            Location location = new Location();
                            location.address = locationMessage.address;
                            location.lat = locationMessage.lat;
                            location.lng = locationMessage.lng;
                            sendLocationMessageToUser(account, targetUser, location);
                        } else {
                            sendFail(account, messageModel, new ClientException("LocationMessage is not find"));
                        }
                    } else if (messageModel.getType() == MessageModel.TYPE_STICKER_FACE) {
                        MapFaceMessage mapFaceMessage = messageModel.getMapFaceMessageBean();
                        if (mapFaceMessage != null) {
                            MapFace mapFace = new MapFace();
                            mapFace.mapsId = mapFaceMessage.mapsId;
                            mapFace.picId = mapFaceMessage.picId;
                            mapFace.attachmentUri = messageModel.getAttachment();
                            mapFace.name = mapFaceMessage.name;
                            sendStickerFaceMessageToUser(account, targetUser, mapFace);
                        } else {
                            sendFail(account, messageModel, new ClientException("MapFaceMessage is not find"));
                        }
                    } else {
                        sendFail(account, messageModel, new ClientException("not support message type"));
                    }
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * Only types 1, 2, 4, 5 and 7 can be forwarded. Voice (3) and sticker (9) messages end up in
     * the unsupported branch. The source row is left in place and the copy is sent as a new
     * message.
     */
    public boolean forwardMessage(final Account account, final UserBean targetUser, final long messageModelId) {
        if (account == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                MessageModel messageModel = account.getDBStoreManager().getMessageDBStore().getMessageByModelId(messageModelId);
                if (messageModel != null) {
                    try {
                        if (messageModel.getType() == MessageModel.TYPE_TEXT) {
                            sendTextMessageToUser(account, targetUser, messageModel.getMsg());
                        } else if (messageModel.getType() == MessageModel.TYPE_IMAGE) {
                            ImageMessage imageMessage = messageModel.getImageMessageBean(BaseApplication.app);
                            if (imageMessage != null) {
                                Uri uri = imageMessage.srcImageUriBackup == null ? imageMessage.srcImageUri : imageMessage.srcImageUriBackup;
                                sendImageMessageToUser(account, targetUser, uri, imageMessage.sourceWidth, imageMessage.sourceHeight);
                            } else {
                                sendFail(account, messageModel, new ClientException("ImageMessage is not find"));
                            }
                        } else if (messageModel.getType() == MessageModel.TYPE_VIDEO) {
                            VideoMessage videoMessage = messageModel.getVideoMessageBean();
                            if (videoMessage != null) {
                                // Forwarding prefers the uploaded copy (urlBackup), so an http
                                // video is reposted without uploading it again. The local url is
                                // used only when no backup is recorded.
                                String url = TextUtils.isEmpty(videoMessage.urlBackup) ? videoMessage.url : videoMessage.urlBackup;
                                String thumb = TextUtils.isEmpty(videoMessage.thumbBackup) ? videoMessage.thumb : videoMessage.thumbBackup;
                                sendVideoMessageToUser(account, targetUser, UriUtils.parseUri(url), UriUtils.parseUri(thumb));
                            } else {
                                sendFail(account, messageModel, new ClientException("VideoMessage is not find"));
                            }
                        } else if (messageModel.getType() == MessageModel.TYPE_PET_CARD) {
                            PetCardMessage petCardMessage = messageModel.getPetCardMessageBean();
                            if (petCardMessage != null) {
                                PetCard petCard = new PetCard();
                                petCard.pet = petCardMessage;
                                sendPetCardMessageToUser(account, targetUser, petCard);
                            } else {
                                sendFail(account, messageModel, new ClientException("PetCardMessage is not find"));
                            }
                        } else if (messageModel.getType() == MessageModel.TYPE_LOCATION) {
                            LocationMessage locationMessage = messageModel.getLocationMessageBean();
                            if (locationMessage != null) {
                                Location location = new Location();
                                location.address = locationMessage.address;
                                location.lat = locationMessage.lat;
                                location.lng = locationMessage.lng;
                                sendLocationMessageToUser(account, targetUser, location);
                            } else {
                                sendFail(account, messageModel, new ClientException("LocationMessage is not find"));
                            }
                        } else {
                            // Failures here pass the source message to sendFail, so it is the
                            // forwarded original that gets status -1.
                            sendFail(account, messageModel, new ClientException("not support message type"));
                        }
                    } catch (Exception e) {
                        sendFail(account, messageModel, new ClientException(e));
                    }
                } else {
                    // messageModel is null on this branch, and sendFail returns at once for a null
                    // model, so nothing is written or posted.
                    sendFail(account, messageModel, new ClientException("message not exist"));
                }
            }
        });
        return true;
    }

    /**
     * Runs on the DB queue itself. A failure raised inside a DB task is therefore applied after
     * that task has finished. Status -1 is the failed state that resetSendingMessageStatus also
     * uses.
     */
    private void sendFail(final Account account, final MessageModel messageModel, final ClientException error) {
        if (account == null || messageModel == null) {
            return;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                EventBusUtil.getInstance().getMessageEventBus().post(new SendMessageEvent(messageModel, error));

                // Only an existing chat row of type 1 gets its preview changed to the failed
                // message. No chat row is created here.
                ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, messageModel.getTargetId());
                if (chatModel != null) {
                    chatModel.setLastMsg(messageModel.toJsonString());
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                }
            }
        });
    }

    /**
     * Returns false only for a null account or user. Everything after that happens on the DB queue
     * and is reported through message-bus events.
     */
    public boolean sendTextMessageToUser(final Account account, final UserBean user, final String message) {
        if (account == null || user == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                // The flag is the key that ties the row, the upload progress events and
                // MessageSenderImpl's send together. Every send path takes it from
                // System.nanoTime.
                long flag = System.nanoTime();

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setMsg(message);
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_TEXT);
                messageModel.setTargetId(user.uid);
                try {
                    // The row and the chat preview are written before anything goes to the socket.
                    // A failure at any later step therefore still has a row for sendFail to mark.
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    // The chat row is fetched or created, and the peer's name, icon and body are
                    // refreshed from the UserBean on every send. Its preview and time follow the
                    // new message.
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = messageModel.getMsg();

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException("send error"));
                }
            }
        });
        return true;
    }

    /**
     * account and user are not checked here. Each queued task returns early through
     * sendImageMessageToUser if either is null.
     */
    public boolean sendImagesMessageToUser(final Account account, final UserBean user, final Uri... uris) {
        if (uris == null) {
            return false;
        }
        for (int i = 0; i < uris.length; i++) {
            final int position = i;
            // Each image gets its own task, spaced by i * 200 on the queue (0, 200, 400 for three
            // images). Width and height are passed as 0, which only matters for http URIs.
            runToAsyncCommandQueue(new Runnable() {

                @Override
                public void run() {
                    sendImageMessageToUser(account, user, uris[position], 0, 0);
                }
            }, i * 200);
        }
        return true;
    }

    public boolean sendImageMessageToUser(final Account account, final UserBean user, final Uri uri,
            final int imageWidth, final int imageHeight) {
        if (account == null || user == null || uri == null) {
            return false;
        }
        // A file URI must point to an existing file and is measured again later, so the width and
        // height passed in are ignored on this path.
        if (ResourceUtils.isFileScheme(uri) && FileUtils.checkFile(new File(uri.getPath()))) {
            return sendFileImageMessageToUser(account, user, uri);
        } else if (ResourceUtils.isHttpScheme(uri)) {
            return sendHttpImageMessageToUser(account, user, uri, imageWidth, imageHeight);
        }
        // Any URI that is neither an existing file nor http is rejected without a failure event.
        return false;
    }

    public boolean sendImageTextMessageToUser(final Account account, final UserBean user, final String title, final String content,
            final String imageUrl, final String url, final String petLink, final String message, final Listener listener) {
        if (account == null || user == null) {
            return false;
        }
        // Only an http imageUrl is accepted. Any optional text is queued as a separate text
        // message after the share message's task.
        if (ResourceUtils.isHttpScheme(imageUrl)) {
            if (sendImageTextMessage(account, user, title, content, imageUrl, url, petLink, listener)) {
                if (!TextUtils.isEmpty(message)) {
                    MessagingController.getInstance().sendTextMessageToUser(account, user, message);
                }
                return true;
            }
        }
        return false;
    }

    private boolean sendImageTextMessage(final Account account, final UserBean user, final String title, final String content,
            final String imageUrl, final String url, final String petLink, final Listener listener) {
        if (account == null || user == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_INSIDE_SHARE);
                messageModel.setTargetId(user.uid);
                try {
                    InsideShareBean insideShareBean = new InsideShareBean();
                    insideShareBean.title = title;
                    insideShareBean.content = content;
                    insideShareBean.url = url;
                    insideShareBean.imageUrl = imageUrl;
                    insideShareBean.petLink = petLink;
                    messageModel.setMsg(insideShareBean.toJsonString());
                    messageModel.setAttachment(imageUrl);
                    messageModel.setAttachmentBackUp(imageUrl);
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    // The image is already remote, so there is nothing to upload and progress is
                    // posted as complete before the send.
                    EventBusUtil.getInstance().getMessageEventBus().post(
                            new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0F));

                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map.put("title", title);
                    map.put("content", content);
                    map.put("url", url);
                    map.put("imageUrl", imageUrl);
                    map.put("petLink", petLink);

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = map;
                    requestBody.attachment = messageModel.getAttachment();

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                    // listener is called without a null check here and in both catch blocks, so
                    // callers must pass one.
                    listener.onNext(null, "Dravidor inside share");
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                    listener.onError(null, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                    listener.onError(null, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * Works in two stages. The DB queue first saves a placeholder holding the original size. The
     * IO queue then builds the thumbnail and the compressed copy, updates the row and uploads.
     * Only the compressed copy is uploaded, and the thumbnail stays local.
     */
    private boolean sendFileImageMessageToUser(final Account account, final UserBean user, final Uri uri) {
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                final File sourceFile = new File(uri.getPath());

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_IMAGE);
                messageModel.setTargetId(user.uid);
                try {
                    // This is the size of the original file. It is shown until the compressed copy
                    // replaces it below.
                    int[] sourceWH = BitmapUtils.getBitmapSize(sourceFile);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("size", sourceWH[0] + "," + sourceWH[1]);
                    messageModel.setMsg(jsonObject.toString());
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    // Compression runs on the IO queue so that image decoding does not hold up the
                    // DB queue.
                    runToAsyncCommandQueueWithIO(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                int[] thumbWH = new int[2];
                                MessageUtils.getImageMessageThumbWidthAndHeight(BaseApplication.app, thumbWH,
                                        sourceWH[0], sourceWH[1]);

                                // The thumbnail bounds come from MessageUtils and are based on the
                                // original size.
                                File thumbFile = getSampleImageFile(account, uri.getPath(), thumbWH[0], thumbWH[1]);
                                File sampleFile = getSampleImageFile(account, uri.getPath());

                                if (FileUtils.checkFile(sampleFile) && FileUtils.checkFile(thumbFile)) {

                                    // The "size" field is rewritten with the dimensions of the
                                    // compressed copy, because that is the file the receiver
                                    // downloads.
                                    int[] imageSize = BitmapUtils.getBitmapSize(sampleFile);

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("size", imageSize[0] + "," + imageSize[1]);
                                    messageModel.setMsg(jsonObject.toString());
                                    // Attachment holds the compressed image and its thumbnail, comma separated
                                    messageModel.setAttachment(Uri.fromFile(sampleFile).toString() + "," + Uri.fromFile(thumbFile).toString());
                                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                    messageModel.reloadImageMessageBean(BaseApplication.app);
                                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                    // The upload is tagged with the message flag, so its progress
                                    // events can be matched to this bubble.
                                    UploadController.getInstance().uploadFile(account, 1, 1, sampleFile.getAbsolutePath(), messageModel.getFlag(),
                                            new Listener<UploadFileResultBean>() {
                                                @Override
                                                public void onNext(Controller controller, final UploadFileResultBean result) {

                                                    runToAsyncCommandQueueWithDB(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // attachmentBackUp keeps the remote URL while
                                                                // attachment keeps the local "sample,thumb" pair.
                                                                // The socket message carries only the remote URL.
                                                                messageModel.setAttachmentBackUp(result.url);
                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                                        new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0F));

                                                                SendMessageRequestBody requestBody = new SendMessageRequestBody();
                                                                requestBody.flag = messageModel.getFlag();
                                                                requestBody.msgtype = messageModel.getTargetType();
                                                                requestBody.targetid = messageModel.getTargetId();
                                                                requestBody.type = messageModel.getType();
                                                                requestBody.content = messageModel.getMsg();
                                                                requestBody.attachment = result.url;

                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                                                            } catch (ClientException e) {
                                                                sendFail(account, messageModel, e);
                                                            } catch (Exception e) {
                                                                sendFail(account, messageModel, new ClientException(e));
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Controller controller,
                                                        ClientException e) {
                                                    sendFail(account, messageModel, e);
                                                }
                                            }, new ProgressListener() {

                                                @Override
                                                public void onProgress(Controller controller,
                                                        float progress) {
                                                    EventBusUtil.getInstance().getMessageEventBus().post(
                                                            new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), progress));
                                                }
                                            });
                                } else {
                                    sendFail(account, messageModel, new ClientException("resendMessage fail, attachment is null"));
                                }
                            } catch (ClientException e) {
                                sendFail(account, messageModel, e);
                            } catch (Exception e) {
                                sendFail(account, messageModel, new ClientException(e));
                            }
                        }
                    });

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    private boolean sendHttpImageMessageToUser(final Account account, final UserBean user, final Uri uri,
            final int imageWidth, final int imageHeight) {
        if (account == null || user == null || uri == null) {
            return false;
        }

        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                String url = uri.toString();
                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_IMAGE);
                messageModel.setTargetId(user.uid);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // For http images the caller's width and height are stored as given.
                    // sendImagesMessageToUser passes 0,0, which gives "0,0".
                    jsonObject.put("size", imageWidth + "," + imageHeight);
                    messageModel.setMsg(jsonObject.toString());
                    messageModel.setAttachment(url);
                    messageModel.setAttachmentBackUp(url);
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    // Both the attachment and the backup are the remote URL, so no upload is
                    // needed and progress is reported as complete at once.
                    EventBusUtil.getInstance().getMessageEventBus().post(
                            new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0F));

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = messageModel.getMsg();
                    requestBody.attachment = messageModel.getAttachment();

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    public boolean sendVoiceMessageToUser(final Account account, final UserBean user, final Uri uri, final long time) {
        if (account == null || user == null || uri == null) {
            return false;
        }
        if (ResourceUtils.isFileScheme(uri)) {
            // The suffix of the whole URI string picks the handler. ".tmp" is treated as raw PCM
            // to convert, ".mp3" is uploaded as it is, and anything else returns false.
            if (uri.toString().endsWith(".tmp")) {
                if (FileUtils.checkFile(new File(uri.getPath()))) {
                    return sendPCMVoiceMessageToUser(account, user, uri, time);
                }
            } else if (uri.toString().endsWith(".mp3")) {
                if (FileUtils.checkFile(new File(uri.getPath()))) {
                    return sendMP3VoiceMessageToUser(account, user, uri, time);
                }
            }
        }
        return false;
    }

    /**
     * The .tmp file is consumed: it is converted to MP3 and then deleted. The stored "time" is
     * whole seconds, for example 3999 ms becomes "3".
     */
    public boolean sendPCMVoiceMessageToUser(final Account account, final UserBean user, final Uri uri, final long time) {
        if (account == null || user == null || uri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                final File voiceFile = new File(uri.getPath());

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_VOICE);
                messageModel.setAttachment(uri.toString());
                messageModel.setTargetId(user.uid);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", String.valueOf(time / 1000));
                    messageModel.setMsg(jsonObject.toString());
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    runToAsyncCommandQueueWithIO(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                File pcmFile = voiceFile;
                                // The MP3 is written next to the PCM file with the same base name.
                                // For example, a.tmp becomes a.mp3. Any old a.mp3 is deleted first
                                // so a leftover from an earlier attempt cannot pass the checkFile
                                // test below.
                                File mp3VoiceFile = new File(pcmFile.getParentFile(), Helper.getFileNameNoExtension(pcmFile.getName()) + ".mp3");
                                mp3VoiceFile.delete();
                                AudioRecorder.converToMp3(pcmFile, mp3VoiceFile);
                                // The PCM source is deleted only after the conversion returns. If
                                // converToMp3 throws, the catch below marks the message failed and
                                // the .tmp file stays.
                                voiceFile.delete();

                                // The attachment is switched from the .tmp URI to the MP3 URI
                                // before the upload, so a later resend finds a file ending in
                                // .mp3.
                                messageModel.setAttachment(Uri.fromFile(mp3VoiceFile).toString());
                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                                messageModel.reloadVoiceMessageBean();
                                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                                if (FileUtils.checkFile(mp3VoiceFile)) {
                                    // Voice uploads pass no flag and no progress listener, so no
                                    // ChatAttachmentUploadEvent is posted for voice messages.
                                    UploadController.getInstance().uploadFile(account, 2, 1, mp3VoiceFile.getAbsolutePath(),
                                            new Listener<UploadFileResultBean>() {
                                                @Override
                                                public void onNext(Controller controller, final UploadFileResultBean result) {

                                                    runToAsyncCommandQueueWithDB(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            try {

                                                                messageModel.setAttachmentBackUp(result.url);
                                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                                SendMessageRequestBody requestBody = new SendMessageRequestBody();
                                                                requestBody.flag = messageModel.getFlag();
                                                                requestBody.msgtype = messageModel.getTargetType();
                                                                requestBody.targetid = messageModel.getTargetId();
                                                                requestBody.type = messageModel.getType();
                                                                requestBody.content = messageModel.getMsg();
                                                                requestBody.attachment = result.url;

                                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                                                            } catch (ClientException e) {
                                                                sendFail(account, messageModel, e);
                                                            }
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Controller controller,
                                                        ClientException e) {
                                                    sendFail(account, messageModel, e);
                                                }
                                            });

                                } else {
                                    sendFail(account, messageModel, new ClientException("attachment error"));
                                }
                            } catch (ClientException e) {
                                sendFail(account, messageModel, e);
                            } catch (Exception e) {
                                sendFail(account, messageModel, new ClientException(e));
                            }
                        }
                    });

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * The MP3 file is uploaded unchanged and never deleted here. The stored "time" is whole
     * seconds, as in the PCM path.
     */
    public boolean sendMP3VoiceMessageToUser(final Account account, final UserBean user, final Uri attachmentUri, final long time) {
        if (account == null || user == null || attachmentUri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_VOICE);
                messageModel.setAttachment(attachmentUri.toString());
                messageModel.setTargetId(user.uid);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("time", String.valueOf(time / 1000));
                    messageModel.setMsg(jsonObject.toString());
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    File mp3VoiceFile = new File(attachmentUri.getPath());
                    UploadController.getInstance().uploadFile(account, 2, 1, mp3VoiceFile.getAbsolutePath(),
                            new Listener<UploadFileResultBean>() {
                                @Override
                                public void onNext(Controller controller, final UploadFileResultBean result) {

                                    runToAsyncCommandQueueWithDB(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {

                                                messageModel.setAttachmentBackUp(result.url);
                                                account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                SendMessageRequestBody requestBody = new SendMessageRequestBody();
                                                requestBody.flag = messageModel.getFlag();
                                                requestBody.msgtype = messageModel.getTargetType();
                                                requestBody.targetid = messageModel.getTargetId();
                                                requestBody.type = messageModel.getType();
                                                requestBody.content = messageModel.getMsg();
                                                requestBody.attachment = result.url;

                                                SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                                                MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                                            } catch (ClientException e) {
                                                sendFail(account, messageModel, e);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Controller controller,
                                        ClientException e) {
                                    sendFail(account, messageModel, e);
                                }
                            });

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * A file video must exist and end in ".mp4". In that case thumbUri is ignored and a thumbnail
     * is generated. An http video is sent without any upload.
     */
    public boolean sendVideoMessageToUser(final Account account, final UserBean user, final Uri videoUri, final Uri thumbUri) {
        if (account == null || user == null || videoUri == null) {
            return false;
        }
        if (ResourceUtils.isFileScheme(videoUri)) {
            if (FileUtils.checkFile(new File(videoUri.getPath()))) {
                if (videoUri.toString().endsWith(".mp4")) {
                    return sendMP4VideoMessageToUser(account, user, videoUri);
                } else {
                    return false;
                }
            }
        } else if (ResourceUtils.isHttpScheme(videoUri)) {
            return sendHttpVideoMessageToUser(account, user, videoUri, thumbUri);
        }
        return false;
    }

    private boolean sendMP4VideoMessageToUser(final Account account, final UserBean user, final Uri videoUri) {
        if (account == null || user == null || videoUri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(System.nanoTime());
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_VIDEO);
                messageModel.setTargetId(user.uid);
                try {
                    Map<String, Object> msgMap = new ArrayMap<String, Object>();
                    msgMap.put("url", videoUri.toString());
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(msgMap));
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    File videoFile = new File(videoUri.getPath());
                    // The thumbnail name comes from nanoTime and the file sits in the image
                    // processing cache directory.
                    File thumbFile = new File(account.getFileStoreManager().getImageProcessCacheDir(), System.nanoTime() + ".jpg");

                    // FFmpeg is tried first at 320x240. The platform video thumbnail at the same
                    // size is the fallback. If both fail, no thumbnail file exists and the branch
                    // further down that checks checkFile handles that case.
                    if (!FFmpegUtils.captureThumbnail(videoFile, thumbFile, 320 + "x" + 240)) {
                        Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoFile.getAbsolutePath(), 320, 240);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            BitmapUtils.saveBitmap(thumbFile, bitmap);
                            bitmap.recycle();
                        }
                    }
                    // The stored url is normalized to Uri.fromFile of the same path, replacing the
                    // caller's URI string saved before.
                    Map<String, Object> localMsgMap = new ArrayMap<String, Object>();
                    localMsgMap.put("url", Uri.fromFile(videoFile).toString());
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(localMsgMap));
                    messageModel.setAttachment(Uri.fromFile(thumbFile).toString());
                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                    messageModel.reloadVideoMessageBean();
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));

                    // The video upload reports the first half of the progress, the thumbnail upload the second half
                    UploadController.getInstance().uploadFile(account, 3, 1, videoFile.getAbsolutePath(), messageModel.getFlag(),
                            new Listener<UploadFileResultBean>() {
                                @Override
                                public void onNext(Controller controller, final UploadFileResultBean videoUrl) {

                                    // The thumbnail is uploaded only if it was actually written.
                                    // Without it the message is still sent, with an empty
                                    // attachment.
                                    if (FileUtils.checkFile(thumbFile)) {
                                        UploadController.getInstance().uploadFile(account, 1, 1, thumbFile.getAbsolutePath(), messageModel.getFlag(), new Listener<UploadFileResultBean>() {

                                            @Override
                                            public void onNext(Controller controller, final UploadFileResultBean thumbUrl) {

                                                runToAsyncCommandQueueWithDB(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Map<String, Object> msgMap = new ArrayMap<String, Object>();
                                                            // The stored msg keeps the local url and adds the
                                                            // remote one as urlBackup. The server receives only
                                                            // the remote url in content, with the thumbnail URL
                                                            // as the attachment.
                                                            msgMap.put("url", Uri.fromFile(videoFile).toString());
                                                            msgMap.put("urlBackup", videoUrl.url);
                                                            messageModel.setMsg(GsonUtils.getInstance().parseIfNull(msgMap));
                                                            messageModel.setAttachmentBackUp(thumbUrl.url);
                                                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                            EventBusUtil.getInstance().getMessageEventBus().post(
                                                                    new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0F));

                                                            Map<String, Object> contentMap = new ArrayMap<String, Object>();
                                                            contentMap.put("url", videoUrl.url);

                                                            SendMessageRequestBody requestBody = new SendMessageRequestBody();
                                                            requestBody.flag = messageModel.getFlag();
                                                            requestBody.msgtype = messageModel.getTargetType();
                                                            requestBody.targetid = messageModel.getTargetId();
                                                            requestBody.type = messageModel.getType();
                                                            requestBody.content = contentMap;
                                                            requestBody.attachment = thumbUrl.url;

                                                            SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                                                            MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                                                        } catch (ClientException e) {
                                                            sendFail(account, messageModel, e);
                                                        } catch (Exception e) {
                                                            sendFail(account, messageModel, new ClientException(e));
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Controller controller,
                                                    ClientException e) {
                                                sendFail(account, messageModel, e);
                                            }
                                        }, new ProgressListener() {

                                            @Override
                                            public void onProgress(
                                                    Controller controller, float progress) {
                                                // Scales the thumbnail upload into the second half
                                                // of the bar. For example, a thumbnail at 0.4 shows
                                                // as 0.5 + 0.2 = 0.7. It starts only after the video
                                                // upload has succeeded.
                                                EventBusUtil.getInstance().getMessageEventBus().post(
                                                        new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 0.5F + progress / 2));

                                            }
                                        });
                                    } else {
                                        runToAsyncCommandQueueWithDB(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    Map<String, Object> msgMap = new ArrayMap<String, Object>();
                                                    // On this branch the local url is stored as empty
                                                    // and only urlBackup keeps the video. resendMessage
                                                    // then falls back to urlBackup.
                                                    msgMap.put("url", "");
                                                    msgMap.put("urlBackup", videoUrl.url);
                                                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(msgMap));
                                                    messageModel.setAttachmentBackUp("");
                                                    account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);

                                                    EventBusUtil.getInstance().getMessageEventBus().post(
                                                            new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), 1.0F));

                                                    Map<String, Object> contentMap = new ArrayMap<String, Object>();
                                                    contentMap.put("url", videoUrl.url);

                                                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                                                    requestBody.flag = messageModel.getFlag();
                                                    requestBody.msgtype = messageModel.getTargetType();
                                                    requestBody.targetid = messageModel.getTargetId();
                                                    requestBody.type = messageModel.getType();
                                                    requestBody.content = contentMap;
                                                    requestBody.attachment = "";

                                                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                                                    MessageSenderImpl.getInstance().sendChatMessage(account, messageModel.getFlag(), socketMessage);

                                                } catch (ClientException e) {
                                                    sendFail(account, messageModel, e);
                                                } catch (Exception e) {
                                                    sendFail(account, messageModel, new ClientException(e));
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(Controller controller,
                                        ClientException e) {
                                    sendFail(account, messageModel, e);
                                }
                            }, new ProgressListener() {

                                @Override
                                public void onProgress(Controller controller,
                                        float progress) {
                                    // Scales the video upload into the first half of the bar. For
                                    // example, a video at 0.6 shows as 0.3.
                                    EventBusUtil.getInstance().getMessageEventBus().post(
                                            new ChatAttachmentUploadEvent(1, user.uid, messageModel.getFlag(), progress / 2));
                                }
                            });

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    private boolean sendHttpVideoMessageToUser(final Account account, final UserBean user, final Uri videoUri, final Uri thumbUri) {
        if (account == null || user == null || videoUri == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                long flag = System.nanoTime();

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setUser("ME");
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_VIDEO);
                messageModel.setTargetId(user.uid);

                // A thumbnail is attached only if it is an http URI. Otherwise the attachment
                // stays unset and the request sends whatever getAttachment returns.
                if (ResourceUtils.isHttpScheme(thumbUri)) {
                    messageModel.setAttachment(thumbUri.toString());
                    messageModel.setAttachmentBackUp(thumbUri.toString());
                }
                try {

                    Map<String, Object> msgMap = new ArrayMap<String, Object>();
                    msgMap.put("url", videoUri.toString());
                    // url and urlBackup are both set to the remote address, so both resend and
                    // forward reach the same URL. The whole map, including urlBackup, goes out as
                    // content.
                    msgMap.put("urlBackup", videoUri.toString());
                    messageModel.setMsg(GsonUtils.getInstance().parseIfNull(msgMap));

                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    // Nothing has to be uploaded, so progress is reported as complete straight
                    // away.
                    EventBusUtil.getInstance().getMessageEventBus().post(
                            new ChatAttachmentUploadEvent(1, user.uid, flag, 1.0F));

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = msgMap;
                    requestBody.attachment = messageModel.getAttachment();

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    public boolean sendPetCardMessageToUser(final Account account, final UserBean user, final PetCard petCard) {
        if (account == null || user == null || petCard == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                long flag = System.nanoTime();

                MessageModel messageModel = new MessageModel();
                // This sets uid on the caller's PetCard object in place, not on a copy.
                petCard.pet.uid = account.getUid();
                messageModel.setFlag(flag);
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_PET_CARD);
                // The row stores the full pet JSON, but the server is sent only petId.
                messageModel.setMsg(petCard.pet.toJsonString());
                messageModel.setTargetId(user.uid);
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    // Only the pet id goes over the socket. The receiver has to resolve the pet
                    // details from that id.
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map.put("petId", petCard.pet.id);

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = map;

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    public boolean sendLocationMessageToUser(final Account account, final UserBean user, final Location location) {
        if (account == null || user == null || location == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                long flag = System.nanoTime();

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_LOCATION);
                messageModel.setTargetId(user.uid);

                // The same map is stored as the msg JSON and sent as content, so both sides hold
                // the same fields.
                Map<String, Object> map = new ArrayMap<String, Object>();
                map.put("lat", location.lat);
                map.put("lng", location.lng);
                map.put("address", location.address);
                messageModel.setMsg(GsonUtils.getInstance().parseIfNull(map));

                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = map;

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    public boolean sendStickerFaceMessageToUser(final Account account, final UserBean user, final MapFace mapFace) {
        if (account == null || user == null || mapFace == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                long flag = System.nanoTime();

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SEND_PROGRESS);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_STICKER_FACE);
                // The full MapFace JSON is stored locally, and its attachmentUri becomes the
                // attachment. resendMessage rebuilds the face from those two fields.
                messageModel.setMsg(mapFace.toJsonString());
                messageModel.setAttachment(mapFace.attachmentUri);
                messageModel.setTargetId(user.uid);
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    // Only mapsId, picId and name are sent as content. The attachment travels
                    // separately.
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map.put("mapsId", mapFace.mapsId);
                    map.put("picId", mapFace.picId);
                    map.put("name", mapFace.name);

                    SendMessageRequestBody requestBody = new SendMessageRequestBody();
                    requestBody.flag = messageModel.getFlag();
                    requestBody.msgtype = messageModel.getTargetType();
                    requestBody.attachment = messageModel.getAttachment();
                    requestBody.targetid = messageModel.getTargetId();
                    requestBody.type = messageModel.getType();
                    requestBody.content = map;

                    SocketMessage socketMessage = SocketMessage.getSendRequestMessage(requestBody);

                    MessageSenderImpl.getInstance().sendChatMessage(account, flag, socketMessage);

                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * Gifts are only recorded locally with status 1. Nothing is sent over the socket here. A
     * storage failure still goes through sendFail and sets -1.
     */
    public boolean insertGiftMessageToDB(final Account account, final UserBean user, final GiftBean giftBean, final int sendCount) {
        if (account == null || user == null || giftBean == null) {
            return false;
        }
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {

                long flag = System.nanoTime();

                MessageModel messageModel = new MessageModel();
                messageModel.setFlag(flag);
                messageModel.setIsSend(MessageModel.IS_SEND);
                messageModel.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
                messageModel.setStatus(MessageModel.STATUS_SENDED);
                messageModel.setUser("ME");
                messageModel.setTime(BaseApplication.getServerTime());
                messageModel.setType(MessageModel.TYPE_GIFT);
                GiftMessage giftMessage = new GiftMessage();
                giftMessage.giftId = giftBean.giftId;
                giftMessage.giftName = giftBean.giftName;
                giftMessage.giftCount = sendCount;
                giftMessage.charmValue = giftBean.charmValue;
                giftMessage.icon = giftBean.icon;
                messageModel.setMsg(giftMessage.toJsonString());
                messageModel.setTargetId(user.uid);
                try {
                    if (account.getDBStoreManager().getMessageDBStore().saveMessage(messageModel) < 0) {
                        sendFail(account, messageModel, new ClientException("saveMessage error"));
                        return;
                    }
                    EventBusUtil.getInstance().getMessageEventBus().post(new SaveMessageEvent(messageModel));

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_PRIVATE, user.uid);
                    if (chatModel == null) {
                        chatModel = new ChatModel();
                        chatModel.setChaterType(ChatModel.CHAT_TYPE_PRIVATE);
                        chatModel.setChaterId(user.uid);
                    }
                    chatModel.setChaterName(user.getDisplayName());
                    chatModel.setChaterIcon(user.getIcon());
                    chatModel.setChaterBody(user.toJsonString());
                    chatModel.setChaterType(messageModel.getTargetType());
                    chatModel.setLastMsg(messageModel.toJsonString());
                    chatModel.setTime(messageModel.getTime());
                    if (!account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel)) {
                        sendFail(account, messageModel, new ClientException("saveChat error"));
                        return;
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                } catch (ClientException e) {
                    sendFail(account, messageModel, e);
                } catch (Exception e) {
                    sendFail(account, messageModel, new ClientException(e));
                }
            }
        });
        return true;
    }

    /**
     * messageModel must not be null, and its voice bean must have a non-null voiceUri, because
     * both are dereferenced without a check. UpdateMessageEvent is posted on every outcome so a
     * waiting voice bubble can refresh.
     */
    public Controller downloadVoiceMessage(final Account account, final MessageModel messageModel, final Listener<File> listener) {
        final Controller controller = new Controller(account, listener);
        VoiceMessage voiceMessage = messageModel.getVoiceMessageBean();
        if (voiceMessage == null) {
            callStart(controller);
            callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
            return controller;
        }

        // The cache file path comes from the video cache proxy, keyed by the voice URL.
        String url = voiceMessage.voiceUri.toString();
        File file = BaseApplication.appLike.getVideoCacheProxy().getCacheFile(url);
        final File videoCacheFile = file;
        // The download goes to a ".tmp" sibling and is renamed only when it completes, so the
        // cache path never holds a partial file. Both files are deleted first so every download
        // starts from empty.
        final File videoCacheTmpFile = new File(videoCacheFile.getParentFile(), videoCacheFile.getName() + ".tmp");
        videoCacheFile.delete();
        videoCacheTmpFile.delete();
        DownloadController.getInstance().download(url, videoCacheTmpFile, new DownloadController.BaseDownloadListener() {

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // callStart fires only when the download reports pending. The early-exit path
                // above calls it itself before callError, so listeners always see a start first.
                callStart(controller);
            }

            @Override
            public void completed(BaseDownloadTask task) {
                // The target is removed before the rename because File.renameTo with an existing
                // target behaves differently across platforms.
                videoCacheFile.delete();
                if (videoCacheTmpFile.renameTo(videoCacheFile)) {
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callNext(controller, videoCacheFile);
                    callComplete(controller);
                } else {
                    videoCacheFile.delete();
                    videoCacheTmpFile.delete();
                    EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                    callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
                }
            }

            // A paused download counts as a failure and both files are removed. The next call
            // starts over from the beginning.
            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                videoCacheFile.delete();
                videoCacheTmpFile.delete();
                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                videoCacheFile.delete();
                videoCacheTmpFile.delete();
                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
            }

            // A warn ends the call with an error but leaves the files on disk.
            @Override
            public void warn(BaseDownloadTask task) {
                EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                callError(controller, new ClientException(PetStringUtil.getString(dravidor.client.android.controller.R.string.pet_text_2281)));
            }
        });
        return controller;
    }

    /**
     * targetUser must not be null. The chat type is fixed at 1. offset and limit are passed
     * through to the store unchanged.
     */
    public Controller getMessagesForUser(final Account account, final UserBean targetUser, final int offset, final int limit, Listener<List<MessageModel>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    List<MessageModel> messages = account.getDBStoreManager().getMessageDBStore().getMessages(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, targetUser.uid, offset, limit);
                    if (messages != null) {
                        callNext(controller, messages);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    // The store's exception is replaced with an empty ClientException, so the
                    // caller gets no reason. Other exception types are not caught here.
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller getUnReadVoiceMessageForUser(final Account account, final UserBean targetUser, final long id, Listener<MessageModel> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // 3 matches the voice message type that the send paths use.
                    MessageModel messageModel = account.getDBStoreManager().getMessageDBStore()
                            .getReceiveMessageWithSomeArgs(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, targetUser.uid, MessageModel.TYPE_VOICE, id, 0);
                    if (messageModel != null) {
                        callNext(controller, messageModel);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller setReadedVoiceMessageForUser(final Account account, final UserBean targetUser, final long targetMessageId, Listener<MessageModel> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().setMessageForUserWithTag1(targetMessageId, 1);
                    // Without a listener the store update still runs, but no callback is made.
                    if (listener != null) {
                        callNext(controller, true);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Every outgoing message still in status 4 (the status each send starts with) or status 0 is
     * set to -1. Any send still in progress when this runs will show as failed.
     */
    public Controller resetSendingMessageStatus(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each reset row gets its own UpdateMessageEvent. One ChatRecordChangeEvent
                    // follows after both passes.
                    List<MessageModel> messages = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SEND_PROGRESS);
                    for (MessageModel messageModel : messages) {
                        if (messageModel != null) {
                            messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    }

                    messages = account.getDBStoreManager().getMessageDBStore().getSendMessagesWithStatus(MessageModel.STATUS_SENDING);
                    for (MessageModel messageModel : messages) {
                        if (messageModel != null) {
                            messageModel.setStatus(MessageModel.STATUS_SEND_FAIL);
                            account.getDBStoreManager().getMessageDBStore().updateMessage(messageModel);
                            EventBusUtil.getInstance().getMessageEventBus().post(new UpdateMessageEvent(messageModel));
                        }
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller updatePetCardMessagePetInfo(final Account account, final PetBean pet, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // Every pet-card message for this pet id gets the new pet JSON. The callback
                    // reports false when no such message exists.
                    List<MessageModel> messageModels = account.getDBStoreManager().getMessageDBStore().getPetCardMessageByPet(pet.id);
                    if (messageModels != null && !messageModels.isEmpty()) {
                        for (MessageModel messageModel : messageModels) {
                            messageModel.setMsg(pet.toJsonString());
                        }
                        account.getDBStoreManager().getMessageDBStore().updateMessages(messageModels);
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callNext(controller, false);
                        callComplete(controller);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callError(controller, new ClientException(e));
                }
            }
        });
        return controller;
    }

    public Controller deleteMessageById(final Account account, final int targetType, final long targetId, final long id, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().deleteMessageByModelId(id);

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                    // The preview is recomputed only when the deleted message is the one the chat
                    // currently shows.
                    if (chatModel != null && chatModel.getMessageModel() != null && chatModel.getMessageModel().getIdValue() == id) {
                        MessageModel lastMessageModel = account.getDBStoreManager().getMessageDBStore().getLastMessage(targetType, targetId);
                        if (lastMessageModel != null) {
                            chatModel.setLastMsg(lastMessageModel.toJsonString());
                            chatModel.setTime(lastMessageModel.getTime());
                        } else {
                            chatModel.setLastMsg("");
                            // An empty chat takes the device clock here, while messages use server
                            // time.
                            chatModel.setTime(System.currentTimeMillis());
                        }
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    }

                    callNext(controller, true);
                    callComplete(controller);

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller deleteMessagesByTarget(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    account.getDBStoreManager().getMessageDBStore().deleteMessagesByTarget(targetType, targetId);

                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(targetType, targetId);
                    // The chat row is kept with an empty preview. It is not deleted with the
                    // messages.
                    if (chatModel != null && chatModel.getMessageModel() != null) {
                        chatModel.setLastMsg("");
                        chatModel.setTime(System.currentTimeMillis());
                        account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ClearUserMessageEvent(targetType, targetId));

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller getUnReadedCount(final Account account, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // The total is built in five steps: all unread messages, plus the comment
                    // count, plus the like count, plus unread notices, minus unread news. For
                    // example 5 + 2 + 3 + 1 − 4 gives 7.
                    long unreadedCount = account.getDBStoreManager().getMessageDBStore().getAllUnReadedCount();

                    // Comment notifications
                    ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -999L);
                    // A stored chat row holding a count body takes precedence. The preference
                    // store is read only when that row or its body is missing, so the count is
                    // never added twice. setReadedCommentSync zeroes the same two places in the
                    // same order.
                    if (chatModel != null && chatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                        unreadedCount += chatModel.getReceiveUnReadMessageCountRequestBody().num;
                    } else {
                        ReceiveUnReadMessageCountRequestBody messageCount = ChatPreferencesStore.getUnReadCommentCountBean(account);
                        if (messageCount != null) {
                            unreadedCount += messageCount.num;
                        }
                    }

                    // Like notifications
                    chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -1000L);
                    // This applies the same precedence as the comment count: the chat row first,
                    // and the preference store only as a fallback. setReadedLikeSync clears the
                    // same two places.
                    if (chatModel != null && chatModel.getReceiveUnReadMessageCountRequestBody() != null) {
                        unreadedCount += chatModel.getReceiveUnReadMessageCountRequestBody().num;
                    } else {
                        ReceiveUnReadMessageCountRequestBody messageCount = ChatPreferencesStore.getUnReadLikeCountBean(account);
                        if (messageCount != null) {
                            unreadedCount += messageCount.num;
                        }
                    }

                    unreadedCount += account.getDBStoreManager().getMessageDBStore().getUnReadedNoticeCount();

                    // News is subtracted, not left out of the query, so getAllUnReadedCount must
                    // include news for this to balance. getUnReadedCountNotIncludeNews depends on
                    // the same assumption.
                    unreadedCount -= account.getDBStoreManager().getMessageDBStore().getNewsUnReadedCount();

                    callNext(controller, unreadedCount);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller getUnReadedCount(final Account account, final long targetId, final int targetType, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    long unreadedCount = account.getDBStoreManager().getMessageDBStore().getUnReadedCountWithTarget(targetId, targetType);
                    callNext(controller, unreadedCount);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * Like getUnReadedCount, but without the comment, like and notice terms. For example 5 − 4 =
     * 1.
     */
    public Controller getUnReadedCountNotIncludeNews(final Account account, Listener<Long> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    long unreadedCount = account.getDBStoreManager().getMessageDBStore().getAllUnReadedCount();
                    unreadedCount -= account.getDBStoreManager().getMessageDBStore().getNewsUnReadedCount();
                    callNext(controller, unreadedCount);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller setReadedWithId(final Account account, final long id, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedWithModelId(id)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller setReadedAll(final Account account, final int targetType, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // The steps run in order: messages, then notices, then likes and comments.
                    // Processing stops at the first false. The results of the like and comment
                    // steps are not checked.
                    if (account.getDBStoreManager().getMessageDBStore().setReadedForAll()) {
                        if (account.getDBStoreManager().getMessageDBStore().setNoticeAllReaded()) {
                            setReadedLikeSync(account);
                            setReadedCommentSync(account);

                            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent(0));
                            callNext(controller, true);
                            callComplete(controller);
                        } else {
                            callError(controller, new ClientException(""));
                        }
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                } catch (Exception e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller setReadedAllMessage(final Account account, final int targetType, final long targetId, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setReadedWithTarget(targetType, targetId)) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller setReadedUnAttention(final Account account, final List<ChatModel> unAttentionChats, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    // Each chat is marked read as chater type 1. Per-chat results are ignored, and
                    // unAttentionChats must not be null.
                    for (ChatModel chatModel : unAttentionChats) {
                        if (chatModel != null) {
                            account.getDBStoreManager().getMessageDBStore().setReadedWithTarget(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, chatModel.getChaterId());
                        }
                    }

                    EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
                    callNext(controller, true);
                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    public Controller setReadedLike(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                if (setReadedLikeSync(account)) {
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * When the chat row exists, its count is set to 0 and written back as the preview, with the
     * body's createTime as the time. A row without a body is left as it is. The preference store
     * is cleared only when there is no row. An event is posted in every case.
     */
    private boolean setReadedLikeSync(Account account) {
        try {
            ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -1000L);
            if (chatModel != null) {
                ReceiveUnReadMessageCountRequestBody countRequestBody = chatModel.getReceiveUnReadMessageCountRequestBody();
                if (countRequestBody != null) {
                    countRequestBody.num = 0;
                    chatModel.setLastMsg(countRequestBody.toJsonString());
                    chatModel.setTime(countRequestBody.createTime);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                }
            } else {
                ChatPreferencesStore.clearUnReadLikeCountBean(account);
            }

            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

            return true;
        } catch (ClientException e) {
            return false;
        }
    }

    public Controller setReadedComment(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                if (setReadedCommentSync(account)) {
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * This mirrors setReadedLikeSync, using the comment chat row (0, -999L) and the comment count
     * in the preference store.
     */
    private boolean setReadedCommentSync(Account account) {
        try {
            ChatModel chatModel = account.getDBStoreManager().getChatDBStore().getChatByChaterId(ChatModel.CHAT_TYPE_SPECIAL, -999L);
            if (chatModel != null) {
                ReceiveUnReadMessageCountRequestBody countRequestBody = chatModel.getReceiveUnReadMessageCountRequestBody();
                if (countRequestBody != null) {
                    countRequestBody.num = 0;
                    chatModel.setLastMsg(countRequestBody.toJsonString());
                    chatModel.setTime(countRequestBody.createTime);
                    account.getDBStoreManager().getChatDBStore().updateOrInsertChat(chatModel);
                }
            } else {
                ChatPreferencesStore.clearUnReadCommentCountBean(account);
            }

            EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

            return true;
        } catch (ClientException e) {
            return false;
        }
    }

    public Controller getNotices(final Account account, Listener<List<NoticeModel>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                List<NoticeModel> messageModels = account.getDBStoreManager().getMessageDBStore().getNotices();

                if (messageModels != null) {
                    callNext(controller, messageModels);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("获取失败"));
                }
            }
        });
        return controller;
    }

    public Controller setNoticeAllReaded(final Account account, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {

            @Override
            public void run() {
                try {
                    if (account.getDBStoreManager().getMessageDBStore().setNoticeAllReaded()) {
                        EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());

                        callNext(controller, true);
                        callComplete(controller);
                    } else {
                        callError(controller, new ClientException(""));
                    }
                } catch (ClientException e) {
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }

    /**
     * A null result from the compressor is turned into a ClientException, so the caller's catch
     * marks the message failed instead of sending a null path.
     */
    private File getSampleImageFile(final Account account, String path) throws ClientException {
        ImageCompress imageCompress = ImageCompress.get(account.getFileStoreManager().getImageProcessCacheDir());
        File resultFile = imageCompress.load(new File(path)).putGear(3).launchSync();
        if (resultFile == null) {
            throw new ClientException();
        }
        return resultFile;
    }

    /**
     * Returns the original file untouched when it already fits within both bounds, or when
     * decoding or saving fails. For example, 4000x3000 against 400x300 is decoded and saved again,
     * while 300x200 is returned as the source file itself.
     */
    private File getSampleImageFile(final Account account, String path, int maxSizeX, int maxSizeY) {
        File authorFile = new File(path);
        Bitmap bitmap = null;
        int[] imageSize = BitmapUtils.getBitmapSize(authorFile);
        // Either dimension over its bound triggers resampling.
        if (imageSize[0] > maxSizeX || imageSize[1] > maxSizeY) {
            try {
                bitmap = BitmapUtils.decodeSampledBitmapFromFile(authorFile, maxSizeX, maxSizeY);
                if (bitmap != null && !bitmap.isRecycled()) {
                    File newFile = PictureController.getInstance().savePicToTmpDirSync(account, bitmap, 100);
                    if (newFile != null) {
                        authorFile = newFile;
                    }
                }
            } finally {
                // The bitmap is recycled in every case, including after a successful save, so the
                // decoded copy never outlives this call.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return authorFile;
    }
}
