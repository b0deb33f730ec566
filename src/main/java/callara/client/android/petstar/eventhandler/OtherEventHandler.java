/*
 * Subscribes to app-wide events on the main thread and turns each one into navigation, a
 * status-bar notification, a dialog or a log upload. Each handler reads shared app state to choose
 * its path: the current login account, the activity stack, or whether the app is in the
 * background. Visitor accounts are ignored by the restart and log handlers and are sent to the
 * launcher by the push-click handlers. Activities are started from the top activity when a live
 * one exists, and otherwise from the stored Application with FLAG_ACTIVITY_NEW_TASK. Notifications
 * pass through the reflective builder tweak before being posted under fixed ids.
 */
package callara.client.android.petstar.eventhandler;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.util.LogUtils;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.events.RestartMainActivityEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.message.UploadFileLogEvent;
import callara.client.android.library.events.pet.notice.PetNoticeEvent;
import callara.client.android.library.events.push.ClickMeizuPushMessageEvent;
import callara.client.android.library.events.push.ClickXMPushMessageEvent;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.NotifitionBridgeActivity;
import callara.client.android.petstar.ui.event.JumpToChoiceSharesEvent;
import callara.client.android.petstar.ui.event.JumpToShowEvent;
import callara.client.android.petstar.ui.event.RefreshChoiceSharesEvent;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.io.File;
import java.lang.reflect.Method;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no state besides the Application taken at construction; as an EventBus subscriber it
 * receives events only after it has been registered with the bus that posts them.
 */
public class OtherEventHandler {

    /**
     * Application context used to start activities and to get the NotificationManager; it is not
     * an Activity, so every start made through it needs FLAG_ACTIVITY_NEW_TASK.
     */
    private Application mPetstarApplication;

    public OtherEventHandler(ProxyApplication app) {
        mPetstarApplication = app.getApplication();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RestartMainActivityEvent event) {
        // Only a real login gets past this check; for a visitor account the event is silently
        // dropped.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor()) {
            // When a MainActivity is already in the stack, the handler closes back down to it
            // instead of creating a new one, then asks it through the common bus to switch to its
            // show and choice-shares content and to refresh.
            Activity mainActivity = ActivitiesHelper.getInstance().getTopTargetActivity(MainActivity.class);
            if (mainActivity != null) {
                ActivitiesHelper.getInstance().closeToTarget(mainActivity);
                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToShowEvent());
                EventBusUtil.getInstance().getCommonEventBus().post(new JumpToChoiceSharesEvent());
                EventBusUtil.getInstance().getCommonEventBus().post(new RefreshChoiceSharesEvent());
            } else {
                // There is no MainActivity but some activity is on top, so MainActivity is
                // launched from it and every other activity is closed, leaving MainActivity alone.
                Activity top = ActivitiesHelper.getInstance().getTopActivity();
                if (top != null) {
                    MainActivity.launch(top);
                    ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                } else {
                    // 重启动
                    Intent intent = BaseApplication.app.getPackageManager().getLaunchIntentForPackage(BaseApplication.app.getPackageName());
                    // With no activity at all, the handler falls back to the package's launch
                    // intent, which can be null; in that case nothing is started.
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BaseApplication.app.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 上传log文件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadFileLogEvent event) {
        // Any failure while zipping or uploading is caught and only printed, so the handler never
        // throws back into the bus.
        try {
            Account account = AccountManager.getInstance().getLoginAccount();
            if (!account.isVistor()) {
                // The whole log directory is zipped into log.zip in its parent folder. A previous
                // archive is deleted first so that the new file holds only the current logs.
                File logExport = new File(LogUtils.genDirPath("yclog"));
                File logTarget = new File(logExport.getParentFile(), "log.zip");
                if (logTarget.exists()) {
                    logTarget.delete();
                }
                ZipFile zFile = new ZipFile(logTarget.getAbsolutePath());
                ZipParameters zParamaters = new ZipParameters();
                // These deflate settings apply to every file added from the folder; no encryption
                // is set.
                zParamaters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zParamaters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                zFile.addFolder(logExport, zParamaters);
                // Runs only after addFolder has returned and the archive is written, and it passes
                // the archive's absolute path.
                UploadController.getInstance().uploadFile(account, 9, 0, logTarget.getAbsolutePath(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米推送，有状态栏消息的推送事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickXMPushMessageEvent event) {
        // Custom data is used only for logged-in non-visitor accounts. A visitor, or a
        // customContent that is null or zero-length (TextUtils.isEmpty covers both), opens the
        // launcher instead.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor() && !TextUtils.isEmpty(event.customContent)) {
            //有自定义数据的推送
            Intent intent = NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, event.customContent);
            // Started from the Application context, so Android requires NEW_TASK here and in the
            // launcher branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        } else {
            //无自定义数据的推送
            Intent intent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LauncherActivity.class.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        }
    }

    /**
     * 魅族推送，有状态栏消息的推送事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickMeizuPushMessageEvent event) {
        // Same decision as the ClickXMPushMessageEvent handler: bridge intent with the custom
        // content for real accounts with data, launcher otherwise.
        Account account = AccountManager.getInstance().getLoginAccount();
        if (!account.isVistor() && !TextUtils.isEmpty(event.customContent)) {
            //有自定义数据的推送
            Intent intent = NotifitionBridgeActivity.getDraviDorIntent(mPetstarApplication, event.customContent);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        } else {
            //无自定义数据的推送
            Intent intent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, LauncherActivity.class.getName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        }
    }

    /**
     * 短时间显示的状态栏通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShowNotifycationEvent event) {
        // Posts a notification and removes it shortly afterwards, so it acts as a brief
        // ticker-style message.
        NotificationManager mNotificationManager = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                .setSmallIcon(R.drawable.logo)
                .setTicker(event.ticker)
                .setContentTitle(event.contentTitle)
                .setContentText(event.contentText)
                .setAutoCancel(true);
        fixedNotifucationBuilder(builder);
        Notification notification = builder.build();
        // Id 2201 lets the delayed task cancel exactly this notification. If a second event
        // arrives 1000 ms after the first, it replaces the shown notification, and the first
        // pending cancel at 1500 ms then removes the new one after only 500 ms.
        mNotificationManager.notify(2201, notification);
        // The runnable fetches the NotificationManager again instead of capturing the outer one,
        // and runs on the main thread after 1500 ms.
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager mNotificationManager = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(2201);
            }
        }, 1500L);
    }

    /**
     * 宠物通知，在app前台或后台时展现
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final PetNoticeEvent event) {
        // In the background, a status-bar notification is posted whose tap target depends on
        // displayType; in the foreground, a dialog is shown on the top activity instead.
        if (BaseApplication.isBackground()) {
            //在后台，使用状态栏通知
            NotificationManager mNotificationManager = (NotificationManager) mPetstarApplication.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mPetstarApplication)
                    .setContentTitle(mPetstarApplication.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            builder.setContentText(event.content);
            fixedNotifucationBuilder(builder);
            //定义点击状态栏跳转界面
            if (event.displayType == 1) {
                // displayType 1 targets DisplayNoticeActivity with the petId and notice type, and
                // 2 targets UserMessageActivity with the helper user. Any other value leaves the
                // notification with no content intent, so tapping it does nothing.
                Bundle bundle = new Bundle();
                bundle.putLong("petId", event.petId);
                bundle.putInt("notice_type", event.type);
                Intent intent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, DisplayNoticeActivity.class.getName(), bundle);
                // Both branches use request code 2400 with FLAG_UPDATE_CURRENT, so a later notice
                // whose intent matches an existing PendingIntent overwrites its extras instead of
                // creating a new one.
                PendingIntent contentIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), 2400, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
            } else if (event.displayType == 2) {
                UserBean userBean = UserBean.makeDraviDorHelper();
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", userBean);
                bundle.putLong("uid", userBean.uid);
                Intent intent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, UserMessageActivity.class.getName(), bundle);
                PendingIntent contentIntent = PendingIntent.getActivity(mPetstarApplication.getApplicationContext(), 2400, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(contentIntent);
            }
            Notification notification = builder.build();
            // Fixed id 2400 makes each new pet notice replace the one already shown rather than
            // stack beside it.
            mNotificationManager.notify(2400, notification);
        } else {
            //在前台，弹出dialog显示详细内容
            BaseActivity top = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
            // In the foreground, the notice is dropped if there is no top activity or if that
            // activity is already destroyed.
            if (top != null && !top.isDestroyedActivity()) {
                new DraviDorDialogBuilder(top)
                        .content(event.content)
                        .positiveText(PetStringUtil.getString(R.string.pet_text_518))
                        .negativeText(PetStringUtil.getString(R.string.pet_text_508))
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The event is final so this callback can read it at click time.
                                // The target intent is built only when the user confirms, using
                                // the same extras as the notification branch, and the negative
                                // button has no callback.
                                if (event.displayType == 1) {
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("petId", event.petId);
                                    bundle.putInt("notice_type", event.type);
                                    Intent intent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, DisplayNoticeActivity.class.getName(), bundle);
                                    // launchStartActivity reads the top activity again, because it
                                    // may have changed between showing the dialog and the click.
                                    launchStartActivity(intent);
                                } else if (event.displayType == 2) {
                                    UserBean userBean = UserBean.makeDraviDorHelper();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user", userBean);
                                    bundle.putLong("uid", userBean.uid);
                                    Intent intent = NotifitionBridgeActivity.getLauncherIntent(mPetstarApplication, UserMessageActivity.class.getName(), bundle);
                                    launchStartActivity(intent);
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Prefers starting from the current top activity so the new screen joins its task. Only when
     * there is no top activity, or it is destroyed, does it fall back to the Application with
     * NEW_TASK.
     */
    private void launchStartActivity(Intent intent) {
        BaseActivity top = (BaseActivity) ActivitiesHelper.getInstance().getTopActivity();
        if (top != null && !top.isDestroyedActivity()) {
            top.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPetstarApplication.startActivity(intent);
        }
    }

    // Reflectively calls Notification.Builder#setInternalApp(1) on the builder; failures are only logged.
    private static void fixedNotifucationBuilder(NotificationCompat.Builder builder) {
        try {
            Class<?> c = Class.forName("android.app.Notification$Builder");
            Method m = c.getDeclaredMethod("setInternalApp", Integer.TYPE);
            m.invoke(builder, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
