/*
 * Receives callbacks from the XG push SDK. On registration, the device token is uploaded for the
 * logged-in account through UserController with value 1, and the outcome is logged. On a text
 * message, the custom JSON payload is read for p1 to p5. The message is then checked against
 * PushReceiverUtils by its content text and, when new, recorded and posted as a
 * ReceivePushMessageEvent on the message event bus. The exception is a positive p2 while
 * MessageReceiverImpl reports a login, which posts nothing. The remaining callbacks do nothing.
 */
package callara.client.android.library.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.push.ReceivePushMessageEvent;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.utils.FileLogUtils;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.LogUtils;

import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {
    private static final String TAG = "XGPushReceiver";

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        // The token is uploaded with value 1, whereas the MiPush receiver passes 2 for its regId.
        final String token = message.getToken();
        Account account = AccountManager.getInstance().getLoginAccount();
        UserController.getInstance().updatePushToken(account, token, 1, new Listener<Boolean>() {
            // Both outcomes are only logged; the listener does not retry the upload.
            @Override
            public void onNext(Controller controller, Boolean object) {
                if (object) {
                    log("提交信鸽Push token成功:" + token);
                } else {
                    log("提交信鸽Push token失败");
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                log("提交信鸽Push token失败:" + e.getDetail());
            }
        });
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        log("onTextMessage");
        // A null context or message ends the callback without posting anything.
        if (context != null && message != null) {
            String title = message.getTitle();
            String content = message.getContent();
            String customContent = message.getCustomContent();

            log("title ->" + title);
            log("content ->" + content);
            log("customContent ->" + customContent);

            // These start as null and stay null if the payload is absent or not a JSON object.
            // Since all three parse the same string, either all are set or none are, and optString
            // gives an empty string for a missing key.
            String p3 = null;
            String p4 = null;
            String p5 = null;
            try {
                p3 = new JSONObject(customContent).optString("p3");
                p4 = new JSONObject(customContent).optString("p4");
                p5 = new JSONObject(customContent).optString("p5");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The payload is parsed again so that p1 and p2 drive the decision. A parse failure
            // here falls to the catch block, which still posts the message with p1 null.
            try {
                String p1 = new JSONObject(customContent).optString("p1");
                // optInt yields 0 when p2 is missing or not numeric, which sends the message to
                // the else branch below.
                int p2 = new JSONObject(customContent).optInt("p2");
                // A positive p2 is suppressed while MessageReceiverImpl reports a login. Example:
                // p2=3 with isLogin() true only logs and posts no event.
                if (p2 > 0) {
                    if (MessageReceiverImpl.getInstance().isLogin()) {
                        log("MessageReceiverImpl isLogin true");
                    } else {
                        log("MessageReceiverImpl isLogin false");
                        // Deduplication is keyed on the visible content text, so two distinct
                        // pushes with identical text yield one event until
                        // PushReceiverUtils.clear() runs.
                        if (PushReceiverUtils.getInstance().isShowed(content)) {
                            log("PushReceiverUtils isShowed true");
                        } else {
                            log("PushReceiverUtils isShowed false");
                            PushReceiverUtils.getInstance().showed(content);
                            // The event carries title, content, p1, p3, p4 and p5; p2 only steers
                            // the decision above.
                            EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, p1, p3, p4, p5));
                        }
                    }
                } else {
                    // A p2 of zero or below, including a missing key, skips the login check and
                    // goes straight to the duplicate check.
                    if (PushReceiverUtils.getInstance().isShowed(content)) {
                        log("PushReceiverUtils isShowed true");
                    } else {
                        log("PushReceiverUtils isShowed false");
                        PushReceiverUtils.getInstance().showed(content);
                        EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, p1, p3, p4, p5));
                    }
                }
            } catch (Exception e) {
                // Unparsable or absent custom content lands here. The message is still
                // deduplicated and posted, with p1 null and p3 to p5 as left by the first parse.
                if (PushReceiverUtils.getInstance().isShowed(content)) {
                    log("PushReceiverUtils isShowed true");
                } else {
                    log("PushReceiverUtils isShowed false");
                    PushReceiverUtils.getInstance().showed(content);
                    EventBusUtil.getInstance().getMessageEventBus().post(new ReceivePushMessageEvent(title, content, null, p3, p4, p5));
                }
            }
        }
    }

    /**
     * Click, shown, tag and unregister results from the SDK are accepted and ignored.
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
    }

    @Override
    public void onSetTagResult(Context context, int i, String s) {
    }

    @Override
    public void onDeleteTagResult(Context context, int i, String s) {
    }

    @Override
    public void onUnregisterResult(Context context, int i) {
    }

    /**
     * Each line goes both to LogUtils at debug level and to FileLogUtils.wtf.
     */
    private static void log(String message) {
        LogUtils.d(TAG, message);
        FileLogUtils.wtf(TAG, message);
    }
}
