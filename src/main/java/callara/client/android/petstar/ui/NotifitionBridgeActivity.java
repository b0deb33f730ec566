/*
 * Routes a notification or link tap to the right screen. Static builders aim an intent at this
 * activity carrying a target class name (optional extras bundle and activity key) or a link plus
 * push metadata. onSafeCreate registers a MobLink scene listener and starts the launcher when
 * MainActivity is not alive. After a delay it reads the intent: without a class name it reports a
 * push_click statistic and runs the link through DraviDorCommandHandlers or opens the launcher;
 * with one it closes down to a matching live instance or starts a new one. onSafeResume clears the
 * intent and onSafeDestroy unregisters the listener.
 */
package callara.client.android.petstar.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.mob.moblink.MobLink;
import com.mob.moblink.RestoreSceneListener;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.login.LauncherActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送打开中转Activity
 */
public class NotifitionBridgeActivity extends PetstarActivity {
    /**
     * Extra keys written by the static builders and read back in onSafeCreate; both sides must use
     * these same constants.
     */
    public static final String CLASS_NAME = "className";
    public static final String BUNDLES = "bundles";
    /**
     * Compared with getActivityKey() of a live BaseActivity to decide whether that instance is
     * reused or a new one is started.
     */
    public static final String ACTIVITY_KEY = "activityKey";
    public static final String PET_LINK = "petLink";
    public static final String TYPE = "type";
    public static final String SENDER = "sender";
    public static final String MSG_ID = "msgId";

    /**
     * className must be a fully qualified activity name in this package, because routing calls
     * setClassName(getPackageName(), className).
     */
    public static Intent getLauncherIntent(Context context, String className) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        // Only contexts that are not an Activity get
        // FLAG_ACTIVITY_NEW_TASK. All the builders below follow the same rule.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        return intent;
    }

    public static Intent getLauncherIntent(Context context, String className, String activityKey) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        intent.putExtra(ACTIVITY_KEY, activityKey);
        return intent;
    }

    /**
     * A null bundle is skipped, and the target is then started without extras.
     */
    public static Intent getLauncherIntent(Context context, String className, Bundle bundles) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        if (bundles != null) {
            intent.putExtra(BUNDLES, bundles);
        }
        return intent;
    }

    public static Intent getLauncherIntent(Context context, String className, Bundle bundles, String activityKey) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(CLASS_NAME, className);
        if (bundles != null) {
            intent.putExtra(BUNDLES, bundles);
        }
        intent.putExtra(ACTIVITY_KEY, activityKey);
        return intent;
    }

    /**
     * Leaves CLASS_NAME unset, so routing takes the link branch. A non-empty type also sends a
     * push_click statistic carrying type, sender and msgId.
     */
    public static Intent getDraviDorIntent(Context context, String petLink, String type, String sender, String msgId) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PET_LINK, petLink);
        intent.putExtra(TYPE, type);
        intent.putExtra(SENDER, sender);
        intent.putExtra(MSG_ID,msgId);
        return intent;
    }

    /**
     * Sets no type, so routing sends no push_click statistic.
     */
    public static Intent getDraviDorIntent(Context context, String petLink) {
        Intent intent = new Intent(context, NotifitionBridgeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PET_LINK, petLink);
        return intent;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The returned instance is discarded, so only the side effects of getInstance matter here.
        ShareUtils.getInstance(getContext());
        MobLink.setRestoreSceneListener(new RestoreSceneListener() {
            @Override
            public void onBeginCheckScene() {

            }

            @Override
            public boolean onReturnSceneIntent(String s, Intent intent) {
                return true;
            }

            @Override
            public void onReturnSceneData(Activity activity, HashMap<String, Object> hashMap) {
                HashMap<String,Object> params=(HashMap<String,Object>)hashMap.get("params");
                // String.valueOf turns a missing link into the text "null", which the next check
                // treats like an empty link.
                String petLink= String.valueOf(params.get("link"));
                if (TextUtils.isEmpty(petLink) || "null".equals(petLink)) {
                    // Without a live MainActivity the whole stack is closed and the app starts
                    // over from the launcher. Otherwise MainActivity is launched and every other
                    // activity is closed.
                    if (!ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
                        ActivitiesHelper.getInstance().closeAll();
                        LauncherActivity.launch(getActivity());
                    } else {
                        MainActivity.launch(getActivity());
                        ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                    }
                    return;
                }
                DraviDorCommandHandlers draviDorCommandHandlers = new DraviDorCommandHandlers(getActivity());
                draviDorCommandHandlers.executeCommand(petLink);
            }

            @Override
            public void onFinishCheckScene() {

            }
        });
        boolean restart = false;
        BaseApplication.setNeedRestartMainActivityEvent(false);
        final Intent intent = getIntent();
        if (intent != null) {
            LogUtils.d("NotifitionBridgeActivity","intent != null");
            // Starting the launcher first means the target must open after it, so routing waits.
            // For example, a tap when MainActivity is absent gives a delayTime of 500 ms; a tap
            // while it is alive gives 0.
            if (!ActivitiesHelper.getInstance().hasActivity(MainActivity.class)) {
                LauncherActivity.launch(getActivity());
                restart = true;
            }
            long delayTime = restart ? 500 : 0;

            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only the stored bundle and class name are copied into this new intent, so
                    // flags and other extras of the incoming intent are not passed on.
                    final Intent intent2 = new Intent();
                    String className = intent.getStringExtra(CLASS_NAME);
                    LogUtils.d("NotifitionBridgeActivity","className--->"+className);
                    if (TextUtils.isEmpty(className)) {
                        //sender = push发送ID
                        //msgId = 推送内容ID
                        try {
                            // The statistic is best-effort: any exception while building or
                            // sending it is printed, and routing carries on.
                            String type = intent.getStringExtra(TYPE);
                            String sender = intent.getStringExtra(SENDER);
                            String msgId = intent.getStringExtra(MSG_ID);
                            if(!TextUtils.isEmpty(type)){
                                Map<String, Object> params = new ArrayMap<String, Object>();
                                params.put("type", type);
                                params.put("sender",sender);
                                params.put("msgId",msgId);

                                StatisticsController.getInstance().onStatisticsEvent(
                                        YcStatistics.newCommonStatistics(
                                                "push_click", params));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String petLink = intent.getStringExtra(PET_LINK);
                        LogUtils.d("NotifitionBridgeActivity","petLink--->"+petLink);
                        // With neither a class name nor a link, the tap falls back to the launcher
                        // screen.
                        if (TextUtils.isEmpty(petLink)) {
                            String launcherActivityName = LauncherActivity.class.getName();

                            intent2.setClassName(getPackageName(), launcherActivityName);
                            startActivity(intent2);
                            finish();
                        } else {
                            DraviDorCommandHandlers draviDorCommandHandlers = new DraviDorCommandHandlers(getActivity());
                            draviDorCommandHandlers.executeCommand(petLink);
                            finish();
                        }
                    } else {
                        // When no live instance of className exists, a new one is started with the
                        // stored extras.
                        Activity targetActivity = ActivitiesHelper.getInstance().getTopTargetActivity(className);
                        if (targetActivity == null) {
                            Bundle bundles = intent.getBundleExtra(BUNDLES);
                            if (bundles != null) {
                                intent2.putExtras(bundles);
                            }
                            intent2.setClassName(getPackageName(), className);
                            startActivity(intent2);
                            finish();
                        } else {
                            String activityKey = intent.getStringExtra(ACTIVITY_KEY);
                            // Without a key, any live instance of the class counts as the target,
                            // and the stack is closed down to it.
                            if (TextUtils.isEmpty(activityKey)) {
                                ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                            } else {
                                // With a key, an instance is reused only if it is a BaseActivity
                                // whose own key matches. A different key or a non-BaseActivity
                                // instance leads to a new instance instead.
                                if (targetActivity instanceof BaseActivity &&
                                        activityKey.equals(
                                                ((BaseActivity) targetActivity).getActivityKey())) {
                                    ActivitiesHelper.getInstance().closeToTarget(targetActivity);
                                } else {
                                    Bundle bundles = intent.getBundleExtra(BUNDLES);
                                    if (bundles != null) {
                                        intent2.putExtras(bundles);
                                    }
                                    intent2.setClassName(getPackageName(), className);
                                    startActivity(intent2);
                                    finish();
                                }
                            }
                        }
                    }
                }
            }, delayTime);
        } else {
            // With no intent there is nothing to route, so the bridge just closes.
            LogUtils.d("NotifitionBridgeActivity","intent == null");
            finish();
        }
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Later getIntent() calls return null. The delayed runnable captured its own reference
        // earlier, so routing that is still pending is unaffected.
        setIntent(null);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // Clears the static MobLink listener so it no longer refers to this destroyed activity.
        MobLink.setRestoreSceneListener(null);
    }

    @Override
    public void startActivity(Intent intent) {
        // Starting a target by class name can throw, for example ActivityNotFoundException when
        // className names no declared activity. The exception is printed, and the caller still
        // reaches finish().
        try {
            super.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
