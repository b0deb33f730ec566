/*
 * Turns message, notice, like, comment, push, coin and HUD events from an EventBus into user
 * feedback on the main thread. Chat messages play a beep or vibration first; they get a system
 * notification only if the app is in the background once the unread count comes back. Every system
 * notification goes through showMessageNotification, which builds it after a 600 ms delay and
 * sends visitor accounts to the login screen. The chat and push handlers share one lazily created
 * beep manager. A batch of chat messages is handled as a single event for its last message.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.InsideShareBean;
import callara.client.android.library.bean.NoticeSystemUserBean;
import callara.client.android.library.bean.PictureTextInfoBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;
import callara.client.android.library.entity.MapFaceMessage;
import callara.client.android.library.events.ReceiveCoinEvent;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.events.message.ReceiveCommentEvent;
import callara.client.android.library.events.message.ReceiveLikeEvent;
import callara.client.android.library.events.message.ReceiveMessageEvent;
import callara.client.android.library.events.message.ReceiveMessagesEvent;
import callara.client.android.library.events.message.ReceiveNoticeEvent;
import callara.client.android.library.events.push.ReceiveHudEvent;
import callara.client.android.library.events.push.ReceivePushMessageEvent;
import callara.client.android.library.socket.bean.ReceiveCoinRequestBody;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.message.NoticeMessagesActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.AddCoinToast;
import callara.client.android.uilibrary.widget.HudView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.BeepManagerUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageEventHandler {

    /**
     * Application context used for system services, the beep manager, intents and pending intents.
     */
    private Application mPetstarApplication;
    /**
     * Created lazily by whichever of the chat or push handlers runs first, then reused by both.
     */
    private BeepManagerUtils mMessageBeepManagerUtils;
    /**
     * Kept so the push handler can call setupMessageReadThreadPre on it after every push event.
     */
    private ProxyApplication mProxyApplicationLike;

    public MessageEventHandler(ProxyApplication proxyApplicationLike){
        this.mProxyApplicationLike = proxyApplicationLike;
        mPetstarApplication = proxyApplicationLike.getApplication();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessagesEvent event){
        // Only the newest (last) model of a batch triggers feedback, so a batch of three alerts
        // once, for index 2. A null or empty list does nothing.
        if (event.messageModels != null && !event.messageModels.isEmpty()) {
            MessageModel message = event.messageModels.get(event.messageModels.size() - 1);
            if (message != null) {
                onEventMainThread(new ReceiveMessageEvent(message));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveMessageEvent event){
        // Built on first use so the sound resource is only loaded once a chat or push event
        // arrives.
        if (mMessageBeepManagerUtils == null) {
            mMessageBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.message_beep);
        }
        final Account account = AccountManager.getInstance().getLoginAccount();
        // Returns with no sound and no notification if the account has notices off, the message or
        // its sender is missing, or the sender is muted for message notices.
        if (!account.isShowNotice() || event.messageModel == null || event.messageModel.getUserBean() == null || !event.messageModel.getUserBean().isShowMessageNotice()) {//用户是否设置了消息不提醒
            return;
        }
        // In the foreground, only the case of chatting with the sender differs. Every other branch
        // makes the same beep call as the background branch.
        if (!BaseApplication.isBackground()) {
            Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity != null && topActivity instanceof BaseActivity && !((BaseActivity) topActivity).isDestroyedActivity()) {
                if (topActivity instanceof UserMessageActivity) {
                    // The open chat is with this sender, so the sound argument is fixed at -1 and
                    // only the vibration setting applies. Voice messages in that chat get no beep
                    // call at all.
                    if (((UserMessageActivity) topActivity).getUid() == event.messageModel.getUserBean().uid) {// 正在与该用户聊天时只振动，不响铃
                        if (event.messageModel != null && event.messageModel.getType() != MessageModel.TYPE_VOICE) {
                            mMessageBeepManagerUtils.playBeepSoundAndVibrate(-1, !account.isShowNoticeHasVibrate() ? -1 : 500);
                        }
                    } else {
                        // The sound argument is 0 when the account's sound setting is on and -1
                        // when it is off. The vibration argument is 500 or -1 in the same way.
                        mMessageBeepManagerUtils.playBeepSoundAndVibrate(!account.isShowNoticeHasSound() ? -1 : 0, !account.isShowNoticeHasVibrate() ? -1 : 500);
                    }
                } else {
                    mMessageBeepManagerUtils.playBeepSoundAndVibrate(!account.isShowNoticeHasSound() ? -1 : 0, !account.isShowNoticeHasVibrate() ? -1 : 500);
                }
            } else {
                mMessageBeepManagerUtils.playBeepSoundAndVibrate(!account.isShowNoticeHasSound() ? -1 : 0, !account.isShowNoticeHasVibrate() ? -1 : 500);
            }
        } else {
            // Background case: same sound and vibration arguments as the foreground branches
            // above.
            mMessageBeepManagerUtils.playBeepSoundAndVibrate(!account.isShowNoticeHasSound() ? -1 : 0, !account.isShowNoticeHasVibrate() ? -1 : 500);
        }
        // The unread count for this conversation arrives asynchronously, and the notification text
        // depends on it, so the notification is built in the callback.
        MessagingController.getInstance().getUnReadedCount(account, event.messageModel.getTargetId(), event.messageModel.getTargetType(), new Listener<Long>() {

            @Override
            public void onNext(Controller controller, Long data) {
                // The background state is checked again here because the app may have come to the
                // foreground while the count was loading.
                if (BaseApplication.isBackground()) {// 应用程序在后台时显示通知
                    try {
                        // A null count is treated as 1, and 1 adds no count prefix in
                        // getNotifycationLastMsg.
                        String lastMsg = getNotifycationLastMsg(account, data == null ? 1 : data.intValue(), event.messageModel);
                        // The ID comes from the conversation's target type and id, so each
                        // conversation keeps one notification that later messages replace.
                        showMessageNotification(createNoticeId(event.messageModel.getTargetType(), event.messageModel.getTargetId()), lastMsg, NotifitionBridgeActivity
                                .getLauncherIntent(mPetstarApplication, MessageChatsActivity.class.getName()));
                    } catch (Exception e) {
                        // Any failure while building the text or notification is printed and
                        // dropped, so the event handler itself never throws.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveNoticeEvent event) {
        // Notices raise a notification only while the app is in the background and the account
        // allows notices.
        if (BaseApplication.isBackground()) {
            if (AccountManager.getInstance().getLoginAccount().isShowNotice()) {
                try {
                    // A single notice is first offered to isPartyNotice, which posts its own
                    // notification under ID 2048. A true result skips the generic one.
                    if (event.noticeModels.size() == 1) {
                        if (!isPartyNotice(event.noticeModels.get(event.noticeModels.size() - 1))) {
                            showMessageNotification(2304, event.noticeModels.get(event.noticeModels.size() - 1).getContent(),
                                    NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, NoticeMessagesActivity.class.getName()));
                        }
                    } else {
                        // A batch always shows the content of its last notice. Both paths use ID
                        // 2304, so a newer notice replaces the older notification.
                        showMessageNotification(2304, event.noticeModels.get(event.noticeModels.size() - 1).getContent(),
                                NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, NoticeMessagesActivity.class.getName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only for a type-4 notice with openType 2 whose redirectUrl has authority
     * "activity", path "/info" and a positive activityId. On that path it also posts the
     * notification itself. Example: a redirect with authority activity, path /info and query
     * activityId=12 gives id 12, notifies under 2048 and returns true.
     */
    private boolean isPartyNotice(NoticeModel noticeModel) {
        if (noticeModel.getType() == 4) {
            NoticeSystemUserBean systemUserNoticeBean = noticeModel.getSystemUserNoticeBean();
            if (systemUserNoticeBean != null && systemUserNoticeBean.openType == 2) {
                Uri uri = Uri.parse(systemUserNoticeBean.redirectUrl);
                if ("activity".equals(uri.getAuthority()) && "/info".equals(uri.getPath())) {
                    Set<String> names = uri.getQueryParameterNames();
                    if (names != null && !names.isEmpty()) {
                        // Declared outside the loop, so a positive id found on one parameter name
                        // is still seen by the check on later names.
                        long id = 0;
                        for (String name : names) {
                            if ("activityId".equals(name)) {
                                String value = uri.getQueryParameter(name);
                                if (value == null) {
                                    value = null;
                                } else {
                                    // The value is URL-encoded before parsing. A non-numeric value
                                    // makes Long.valueOf throw, which the try block in the
                                    // ReceiveNoticeEvent handler catches.
                                    value = URLEncoder.encode(value);
                                }
                                if (!TextUtils.isEmpty(value)) {
                                    id = Long.valueOf(value);
                                }
                            }
                            // Checked after every parameter name, so the method returns as soon as
                            // activityId has produced a positive id.
                            if (id > 0) {
                                showMessageNotification(2048, noticeModel.getContent(),
                                        NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, systemUserNoticeBean.redirectUrl));
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Every other notice falls through to here, and the caller then shows it as a generic
        // notice.
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveLikeEvent event) {
        // Like the comment handler below: background only, notices enabled, text taken from the
        // request body. Fixed ID 2305 keeps only the latest like notification.
        if (BaseApplication.isBackground()) {
            if (AccountManager.getInstance().getLoginAccount().isShowNotice()) {
                try {
                    showMessageNotification(2305, event.receiveUnReadMessageCountRequestBody.content,
                            NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LikeUserListActivity.class.getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCommentEvent event) {
        // Same pattern as likes, but with ID 2306 and the comment list as the target screen.
        if (BaseApplication.isBackground()) {
            if (AccountManager.getInstance().getLoginAccount().isShowNotice()) {
                try {
                    showMessageNotification(2306, event.receiveUnReadMessageCountRequestBody.content,
                            NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, CommentMessagesActivity.class.getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushMessageEvent event) {
        // Background pushes beep and notify under ID 2320 with the push's own title and custom
        // content. The read-thread setup after this block runs for every push event, whatever the
        // app state.
        if (BaseApplication.isBackground()) {
            final Account account = AccountManager.getInstance().getLoginAccount();
            if (account.isShowNotice()) {
                if (mMessageBeepManagerUtils == null) {
                    mMessageBeepManagerUtils = new BeepManagerUtils(mPetstarApplication, R.raw.message_beep);
                }

                // This overload takes the sound setting as a third argument instead of encoding it
                // as -1 in the first.
                mMessageBeepManagerUtils.playBeepSoundAndVibrate(0, 500, account.isShowNoticeHasSound());
                showMessageNotification(event.title, 2320, event.content,
                        NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, event.customContent));
            }
        }
        //start read messages thread
        mProxyApplicationLike.setupMessageReadThreadPre();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveCoinEvent event) {
        ReceiveCoinRequestBody message = event.message;
        // The coin toast appears only in the foreground and only with a non-null body.
        if (!BaseApplication.isBackground()) {
            if (message != null) {
                AddCoinToast addCoinToast = new AddCoinToast();
                addCoinToast.show(message.message, message.score);
            }
        }
        // A SynTaskEvent is posted on the common bus for every coin event, whatever the foreground
        // state or body.
        EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
    }

    /**
     * Builds the notification text. A count above 1 adds a prefix formatted from pet_text_916, and
     * with details on a per-type part is appended to it. Example: count 3 and a text message "hi"
     * from Ann gives the prefix for 3 followed by "Ann:hi". With details off, only pet_text_345
     * formatted with the count is used, clamped at 0.
     */
    public static String getNotifycationLastMsg(Account account, int messageCount, MessageModel message) {
        String lastMsg = messageCount <= 1 ? ""
                : String.format(PetStringUtil.getString(R.string.pet_text_916), messageCount);
        if (account.isShowNoticeDetail()) {//是否显示通知详情
            if (message.getType() == MessageModel.TYPE_TEXT) {//文本消息
                lastMsg += message.getUserBean().getDisplayName() + ":" + message.getMsg();
            } else if (message.getType() == MessageModel.TYPE_IMAGE) {
                lastMsg += message.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_950);
            } else if (message.getType() == MessageModel.TYPE_VOICE) {
                lastMsg += message.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_599);
            } else if (message.getType() == MessageModel.TYPE_VIDEO) {
                lastMsg += message.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_1037);
            } else if (message.getType() == MessageModel.TYPE_LOCATION) {
                lastMsg += message.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_1077);
            } else if (message.getType() == MessageModel.TYPE_NEWS) {
                // News messages replace the whole text, dropping the count prefix, with the first
                // news title or a fallback string.
                lastMsg = message.getNewsMessageBean() != null && message.getNewsMessageBean().newsList != null && !message.getNewsMessageBean().newsList.isEmpty()
                        ? message.getNewsMessageBean().newsList.get(0).title
                        : PetStringUtil.getString(R.string.pet_text_709);
            } else if (message.getType() == MessageModel.TYPE_PET_CARD) {
                lastMsg += message.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.pet_text_156);
            } else if (message.getType() == MessageModel.TYPE_STICKER_FACE) {
                // Stickers appear as the sticker name in square brackets after the sender.
                MapFaceMessage mapFaceMessage = message.getMapFaceMessageBean();
                lastMsg += message.getUserBean().getDisplayName() + ":" + "[" + mapFaceMessage.name + "]";
            } else if (message.getType() == MessageModel.TYPE_PICTURE_TEXT) {
                // Picture-text also replaces the prefix: the first article title, or a fallback
                // string when there are no articles.
                List<PictureTextInfoBean> pictureTextList = message.getPictureTextMessageBean().articles;
                lastMsg = pictureTextList != null && !pictureTextList.isEmpty() ? pictureTextList.get(0).title : PetStringUtil.getString(R.string.pet_text_1108);
            } else if (message.getType() == MessageModel.TYPE_SHARE) {
                // Share and gift texts join the sender name directly to the resource string, with
                // no colon.
                lastMsg += message.getUserBean().getDisplayName() + PetStringUtil.getString(R.string.pet_text_745);
            } else if (message.getType() == MessageModel.TYPE_GIFT) {
                lastMsg += message.getUserBean().getDisplayName() + PetStringUtil.getString(R.string.message_chat_gift_title);
            } else if (message.getType() == MessageModel.TYPE_INSIDE_SHARE) {
                InsideShareBean insideShareBean = message.getInsideShareBean();
                // Inside shares show the share title after a fixed label, without the sender name.
                lastMsg += PetStringUtil.getString(R.string.message_chat_inside_title) + insideShareBean.title;
            } else if (message.getType() == MessageModel.TYPE_DYNAMIC_TYPE) {
                lastMsg += message.getUserBean().getDisplayName() + ":" + PetStringUtil.getString(R.string.message_chat_item_dynamic_text);
            } else {
                // The fallback for unknown types is the only branch that allows a null sender: it
                // then omits the name.
                lastMsg += message.getUserBean() != null ? message.getUserBean().getDisplayName() + ":" : "";
                lastMsg += PetStringUtil.getString(R.string.pet_text_331);
            }
        } else {
            lastMsg = String.format(PetStringUtil.getString(R.string.pet_text_345), Math.max(0, messageCount));
        }
        return lastMsg;
    }

    /**
     * The "x" separator keeps different pairs apart before hashing. Type 1 with target 23 gives
     * "1x23", while type 12 with target 3 gives "12x3", whereas plain joining would give "123" for
     * both.
     */
    private int createNoticeId(int type, long targetId) {
        return (type + "x" + targetId).hashCode();
    }

    private void showMessageNotification(int noticeId, String content, Intent intent) {
        // Uses the app name as the title for every notification except pushes.
        showMessageNotification(PetStringUtil.getString(R.string.app_name), noticeId, content, intent);
    }

    private void showMessageNotification(final String title, final int noticeId, final String lastMessage, final Intent intent) {
        // Posts the build to the main thread 600 ms later. All arguments are final so the Runnable
        // can capture them.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                // 得到NotificationManager
                NotificationManager notificationManager = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);
                // 构建Notification
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                builder.setContentText(lastMessage);

                // Must run before build() so any change it makes is part of the notification.
                fixedNotifucationBuilder(builder);

                final Intent mIntent;
                // The account is read when the Runnable runs, after the delay. A visitor always
                // gets the login screen, whatever intent the caller passed.
                if (AccountManager.getInstance().getLoginAccount().isVistor()) {
                    mIntent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LoginActivity.class.getName());
                } else {
                    mIntent = intent;
                }

                // With a null intent, the notification is posted without a tap action.
                if (mIntent != null) {
                    // Using noticeId as the request code gives each notification its own
                    // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when the same ID
                    // posts again.
                    builder.setContentIntent(PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), noticeId, mIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
                Notification notification = builder.build();
                // Posting with an ID that is already shown replaces that notification instead of
                // adding a new one.
                notificationManager.notify(noticeId, notification);
            }
        }, 600L);
    }

    /**
     * Looks up setInternalApp on the platform Notification.Builder by reflection and invokes it
     * with 1 on the given builder. Any exception from the lookup or the call is printed and
     * ignored, so the notification is still built.
     */
    private static void fixedNotifucationBuilder(NotificationCompat.Builder builder) {
        try {
            Class className = Class.forName("android.app.Notification$Builder");
            Method method = className.getDeclaredMethod("setInternalApp", int.class);
            method.invoke(builder, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceiveHudEvent event) {
        if (event.data != null) {
            // HUD data is shown only in the foreground, on a live BaseActivity at the top of the
            // stack. Otherwise the event is dropped without any notification.
            if (!BaseApplication.isBackground()) {
                Activity topActivity = ActivitiesHelper.
                        getInstance().getTopActivity();
                if (topActivity != null && topActivity instanceof BaseActivity && !((BaseActivity) topActivity).isDestroyedActivity()) {
                    // The dialog is attached to the top activity's fragment manager, using the
                    // event's title, content and redirect URL.
                    HudView.createBuilder(topActivity, ((BaseActivity) topActivity).getSupportFragmentManager())
                            .setContent(event.data.content).setTitle(event.data.title).setRedirectUrl(event.data.redirectUrl).show();
                }
            }
        }
    }
}
