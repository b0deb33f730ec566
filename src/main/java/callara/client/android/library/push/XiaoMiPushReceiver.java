/*
 * Handles callbacks from the MiPush SDK. A successful register result binds the logged-in user's
 * uid as the alias and uploads the regId through UserController with value 2. When a notification
 * arrives, a positive p2 in its JSON payload serves as the notification ID. That notification is
 * cleared if MessageReceiverImpl reports a login or if PushReceiverUtils already holds the same
 * payload; otherwise the payload is recorded. A click reports a push_click statistic and posts a
 * ClickXMPushMessageEvent on the message event bus.
 */
package callara.client.android.library.push;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.push.ClickXMPushMessageEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class XiaoMiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaoMiPushReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        // Only the register command with result code 0 is handled; other commands and failed
        // registrations are dropped without logging.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                Account account = AccountManager.getInstance().getLoginAccount();
                // The alias is the uid of the current login account, so this branch expects an
                // account to be logged in when registration completes.
                MiPushClient.setAlias(BaseApplication.app, String.valueOf(account.getUid()), null);
                // The regId is read back from MiPushClient rather than from the command message,
                // and uploaded with value 2 where the XG receiver uses 1.
                final String regId = MiPushClient.getRegId(BaseApplication.app);
                UserController.getInstance().updatePushToken(account, regId, 2, new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        if (object) {
                            log("提交小米Push token成功:" + regId);
                        } else {
                            log("提交小米Push token失败");
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        log("提交小米Push token失败:" + e.getDetail());
                    }
                });
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        int p2 = 0;
        // For MiPush, getContent() holds the custom JSON payload. That whole payload string is the
        // deduplication key in PushReceiverUtils, unlike the XG receiver, which keys on the
        // visible text.
        String customContent = message.getContent();
        try {
            // A missing or non-numeric p2 gives 0, so nothing is cleared or recorded. A payload
            // that is not JSON is swallowed by the empty catch.
            p2 = new JSONObject(customContent).optInt("p2");
            // p2 doubles as the notification ID for clearNotification. Example: p2=7 while logged
            // in clears notification 7, and clearNotification(7) is called again if the payload
            // was already seen.
            if (p2 > 0) {
                if (MessageReceiverImpl.getInstance().isLogin()) {
                    log("MessageReceiverImpl isLogin true");
                    MiPushClient.clearNotification(context, p2);
                } else {
                    log("MessageReceiverImpl isLogin false");
                }
                // The duplicate check runs whether or not the login branch already cleared the
                // notification, so a first-seen payload is recorded even while logged in.
                if (PushReceiverUtils.getInstance().isShowed(customContent)) {
                    log("PushReceiverUtils isShowed true");
                    MiPushClient.clearNotification(context, p2);
                } else {
                    log("PushReceiverUtils isShowed false");
                    PushReceiverUtils.getInstance().showed(customContent);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        String title = message.getTitle();
        // Here the description is the shown text, while getContent() carries the custom JSON
        // payload.
        String content = message.getDescription();
        String customContent = message.getContent();

        LogUtils.d(TAG, "title ->" + title);
        LogUtils.d(TAG, "content ->" + content);
        LogUtils.d(TAG, "customContent ->" + customContent);
        // The restart-main-activity flag on BaseApplication is set to false on every click, before
        // the payload is inspected.
        BaseApplication.setNeedRestartMainActivityEvent(false);

        try {
            // p3, p4 and p5 feed the push_click statistic as type, sender and msgId. An empty or
            // absent p3 skips the statistic, and a parse failure is printed and ignored.
            String p3 = new JSONObject(customContent).optString("p3");
            String p4 = new JSONObject(customContent).optString("p4");
            String p5 = new JSONObject(customContent).optString("p5");
            if (!TextUtils.isEmpty(p3)) {
                Map<String, Object> args = new ArrayMap<>();
                args.put("type", p3);
                args.put("sender", p4);
                args.put("msgId", p5);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("push_click", args));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The payload is parsed again in its own try so that an exception from the statistics
            // call above does not prevent the event.
            String p1 = new JSONObject(customContent).optString("p1");
            // Valid JSON without p1 posts nothing, whereas a payload that fails to parse still
            // posts the event with a null p1 in the catch below.
            if (!TextUtils.isEmpty(p1)) {
                log("post ClickXMPushMessageEvent");
                EventBusUtil.getInstance().getMessageEventBus().post(new ClickXMPushMessageEvent(title, content, p1));
            }
        } catch (Exception e) {
            log("post ClickXMPushMessageEvent");
            EventBusUtil.getInstance().getMessageEventBus().post(new ClickXMPushMessageEvent(title, content, null));
        }
    }

    /**
     * Each line goes both to LogUtils at debug level and to FileLogUtils.wtf.
     */
    private static void log(String message) {
        LogUtils.d(TAG, message);
        FileLogUtils.wtf(TAG, message);
    }
}
