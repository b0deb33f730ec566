/*
 * Base activity for the app that locks the screen to portrait, routes every lifecycle callback
 * through an overridable onSafe* hook, and catches any exception from a hook, reports it through
 * ExceptionLogUtils and finishes the activity instead of crashing. Hooks run in the order
 * onSafeCreate, onSafePostCreate (first onStart only), onSafeStart, onSafeResume, onSafePostResume
 * (first onResume only) and then onSafeCheckData. Shared state covers visibility, window focus,
 * queued runnables, the last known network status and lazily created controller bookkeeping.
 * finish releases the controllers and resets the one-shot flags. Helper methods run work on the UI
 * thread or on background executors, and that work is skipped once the activity is destroyed.
 */
package callara.client.android.library;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lotuseed.android.Lotuseed;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.push.PushReceiverUtils;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must implement onSafeCreate; the platform callbacks are final, so subclass logic goes
 * into the onSafe* hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Tag passed to ExceptionLogUtils for every caught exception in this class.
     */
    private static final String SAFETAG = "Safe";
    /**
     * Created on the first registController call and set back to null in finish.
     */
    private ControllerUtils mControllerUtils;
    /**
     * Runnables handed to runOnFocusedWindow while the window lacks focus; they are drained the
     * next time focus is gained.
     */
    private List<Runnable> mFocusedRunnable = new ArrayList<Runnable>();
    private boolean hasFocus;
    /**
     * True from onResume until onPause; onSafeCheckData is only triggered while this is set.
     */
    private boolean isVisible;
    /**
     * One-shot flags so the post-create and post-resume hooks run once per activity; finish clears
     * them.
     */
    private boolean mCalledOnPostCreate;
    private boolean mCalledOnPostResume;
    /**
     * Last seen network availability, so the receiver reacts only to an offline-to-online change.
     */
    private boolean mLastNetworkStatus;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Baseline for the first connectivity broadcast to compare against.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        // Registers this activity with ActivitiesHelper; finish removes it.
        ActivitiesHelper.getInstance().addActivity(this);
        try {
            onSafeCreate(savedInstanceState);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onCreate Error!!!!!!", e);
            this.finish();
        }
    }

    /**
     * Only calls super; the post-resume hook runs from onResume instead.
     */
    @Override
    protected final void onPostResume() {
        super.onPostResume();
	}
    
    /**
     * Each setContentView overload turns an exception thrown while setting the content view into a
     * logged error plus finish.
     */
    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            this.finish();
        }
    }

    @Override
    public void setContentView(View view) {
        try {
            super.setContentView(view);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            this.finish();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        try {
            super.setContentView(view, params);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " setContentView Error!!!!!!", e);
            this.finish();
        }
    }

    /**
     * Called on every onResume and paired with unregisterNetworkReceiver in onPause, so the
     * receiver is live only while the activity is in the foreground; each call builds a new
     * receiver instance.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
            intentFilter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions thrown by unregisterReceiver are printed and ignored.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        try {
            // For example, the first onStart runs onSafePostCreate and then onSafeStart, while a
            // later onStart after returning from another screen runs only onSafeStart.
            if(!mCalledOnPostCreate){
                mCalledOnPostCreate = true;
                onSafePostCreate();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostCreate Error!!!!!!", e);
            this.finish();
        }
        try {
            onSafeStart();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStart Error!!!!!!", e);
            this.finish();
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Set before the hooks run so that checkData called from inside onSafeResume is not
        // ignored.
        isVisible = true;
        // Opening any screen clears PushReceiverUtils' state and every notification this app has
        // posted, including those from the push client.
        PushReceiverUtils.getInstance().clear();
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);  
        notificationManager.cancelAll();
        MiPushClient.clearNotification(getContext());
        // Analytics page and session tracking; onPause makes the matching end calls.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - display - onResume");
        Lotuseed.onPageViewBegin(getClass().getSimpleName());
        Lotuseed.onResume(this);
        registerNetworkReceiver();
        try {
            onSafeResume();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onResume Error!!!!!!", e);
            this.finish();
        }
        try {
            if(!mCalledOnPostResume){
                mCalledOnPostResume = true;
                onSafePostResume();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostResume Error!!!!!!", e);
            this.finish();
        }
        try {
            // onSafeCheckData runs on every resume, after onSafeResume and the one-shot
            // post-resume hook.
            if(isVisible){
                onSafeCheckData();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeCheckData Error!!!!!!", e);
            this.finish();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Recorded so runOnFocusedWindow knows whether to queue a runnable or run it.
        this.hasFocus = hasFocus;
        if (hasFocus) {
            try {
                onSafeGetWindowFocus();
            } catch (Exception e) {
                ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeWindowFocusChanged Error!!!!!!", e);
                this.finish();
            }
        }
        // Queued runnables run in insertion order, and each is removed after it runs even if it
        // threw. A throwing runnable finishes the activity, but the rest of the queue still runs.
        if (hasFocus) {
            Iterator<Runnable> iterator = mFocusedRunnable.iterator();
            while (iterator.hasNext()) {
                Runnable runnable = iterator.next();
                try {
                    runnable.run();
                } catch (Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onWindowFocusChanged run runnable Error!!!!!!", e);
                    this.finish();
                }
                iterator.remove();
            }
        }
    }
    
    /**
     * Lets other code request a data refresh; it does nothing while the activity is not visible.
     */
    public void checkData() {
        try {
            if(isVisible){
                onSafeCheckData();
            }
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " checkData Error!!!!!!", e);
            this.finish();
        }
    }

    public boolean isVisibleToUser() {
        return isVisible;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onSafeActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onActivityResult Error!!!!!!", e);
            this.finish();
        }
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Cleared first so that network changes or checkData calls made while paused do not
        // trigger onSafeCheckData.
        isVisible = false;
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - hidden - onPause");
        Lotuseed.onPageViewEnd(getClass().getSimpleName());
        Lotuseed.onPause(this);
        // Hides the soft keyboard before the screen goes to the background.
        KeyBoardUtils.hideSoftInput(this);
        unregisterNetworkReceiver();
        try {
            onSafePause();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onPause Error!!!!!!", e);
            // On failures during pause and stop, finish is skipped if the activity is already
            // destroyed.
            if(!isDestroyedActivity()){
                this.finish();
            }
        }
    }
    
    /**
     * Any error handler above can end up here, so finish and onSafeRelease may run more than once.
     * Controller listeners are cleared and the one-shot flags are reset before onSafeRelease is
     * called.
     */
    @Override
    public void finish() {
        KeyBoardUtils.hideSoftInput(this);
        super.finish();
        ActivitiesHelper.getInstance().removeActivity(this);
        try {
            clearAllControllerListener();
            mCalledOnPostCreate = false;
            mCalledOnPostResume = false;
            onSafeRelease();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " finish Error!!!!!!", e);
            e.printStackTrace();
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        try {
            onSafeStop();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStop Error!!!!!!", e);
            if(!isDestroyedActivity()){
                this.finish();
            }
        }
    }

    @Override
    protected final void onDestroy() {
        // Unlike the other callbacks, an error here is only logged because the activity is already
        // being torn down.
        super.onDestroy();
        try {
            onSafeDestroy();
        } catch (Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDestroy Error!!!!!!", e);
        }
    }

    /**
     * Default hooks are empty; subclasses override only the ones they need.
     */
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    protected abstract void onSafeCreate(Bundle savedInstanceState);

    protected void onSafeStart() {

    }

    protected void onSafeResume() {

    }

    /**
     * Reached from onResume, from checkData and from the network receiver on reconnect, each time
     * only while visible.
     */
    protected void onSafeCheckData() {

    }

    protected void onSafeGetWindowFocus() {
        
    }

    protected void onSafePause() {

    }

    protected void onSafeStop() {

    }

    protected void onSafeDestroy() {

    }

    protected void onSafePostResume() {
        
    }
    
    protected void onSafePostCreate() {
        
    }

    /**
     * Called from finish rather than onDestroy, so it runs as soon as finishing starts.
     */
    protected void onSafeRelease() {

    }

    /**
     * On the queued background executor, clears the in-memory caches of both image cache managers
     * of the logged-in account and requests a GC; nothing happens if the activity is already
     * destroyed when the task runs.
     */
    public void systemGC() {
        runOnBackgroundThread(new Runnable() {
            
            @Override
            public void run() {
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().clearAllMemoryCache();
                getLoginAccount().getImageCacheManager().getImageLoaderCacheManager().clearAllMemoryCache();
                System.gc();
            }
        });
    }

    public final boolean isDestroyedActivity() {
        return Helper.isDestroyedActivity(this);
    }

    /**
     * Returns the application context, not this activity; use getActivity when an Activity is
     * required.
     */
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * On every call, sets the shared Resources configuration's locale from LanguageUtil: "en"
     * gives English, "zh-tw" gives Traditional Chinese, and any other value, including null, gives
     * Simplified Chinese. Any exception is ignored and the resources are returned unchanged.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        try {
            Configuration config = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();
            String currentLanguage = LanguageUtil.getCurrentLanguage();
            if ("en".equals(currentLanguage)) {
                config.locale = Locale.ENGLISH;
            } else if ("zh-tw".equals(currentLanguage)) {
                config.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                config.locale = Locale.SIMPLIFIED_CHINESE;
            }
            res.updateConfiguration(config, dm);
        } catch (Exception e) {
        }
        return res;
    }
    
    /**
     * With focus, the action goes to runOnUiThread; without focus, it waits in mFocusedRunnable
     * until onWindowFocusChanged(true) runs it.
     */
    public final void runOnFocusedWindow(Runnable action) {
        if (hasFocus) {
            runOnUiThread(action);
        } else {
            mFocusedRunnable.add(action);
        }
    }

    /**
     * Focus is checked when the delay expires. For example, with 500 ms, a window that lost focus
     * during that time gets the action queued rather than run.
     */
    public final void runOnFocusedWindow(final Runnable action, long delayMillis) {
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {

            @Override
            public void run() {
                runOnFocusedWindow(action);
            }
        }, delayMillis);
    }

    /**
     * A null action is ignored. The delayed task returns early if the activity is destroyed by
     * then, and exceptions are logged without finishing the activity.
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if (action != null) {
            MainThreadExecutor.getInstance().executeDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
                        ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Same wrapping as the UI variant, but the work runs on the shared AsyncQueueExecutor; the
     * delayed overload below uses its executeDelayed.
     */
    public final void runOnBackgroundThread(final Runnable action) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
                        ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                    }
                }
            });
        }
    }

    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if (action != null) {
            AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
                        ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Same destroyed check and logging as the other helpers, on the shared AsyncExecutor instance.
     */
    public final void runOnAsyncThread(final Runnable action) {
        if (action != null) {
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
                        ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                    }
                }
            });
        }
    }

    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if (action != null) {
            AsyncExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    try {
                        action.run();
                    } catch (Exception e) {
                        ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * The current login account from AccountManager; systemGC reads its image caches through this.
     */
    public final Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * A null controller is ignored.
     */
    public final void cancelController(Controller controller) {
        if (controller != null) {
            controller.cancelController();
        }
    }

    /**
     * Creates the ControllerUtils on first use, including after finish has discarded the previous
     * one, and returns whatever its registController returns.
     */
    public final Controller registController(Controller controller) {
        if (mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        return mControllerUtils.registController(controller);
    }

    /**
     * After clearing, the field is set to null so that a later registration starts with fresh
     * bookkeeping.
     */
    private void clearAllControllerListener() {
        if(mControllerUtils != null){
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    /**
     * Null or already recycled bitmaps are skipped, so calling this twice is harmless.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * Does nothing unless layoutId is positive, the fragment is non-null and the tag is non-empty.
     * An existing fragment with the same tag is removed first, then the container is replaced,
     * with commits allowed after state has been saved.
     */
    protected void addFragment(int layoutId, Fragment fragment, String tag) {
        if(layoutId > 0 && fragment != null && !TextUtils.isEmpty(tag)){
            Fragment temp = getSupportFragmentManager().findFragmentByTag(tag);
            if(temp != null){
                removeFragment(temp);
            }
            getSupportFragmentManager().beginTransaction().replace(layoutId, fragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * A null fragment is ignored; the commit is allowed after state has been saved.
     */
    protected void removeFragment(Fragment fragment) {
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns this activity itself, in contrast to getContext.
     */
    protected Activity getActivity() {
        return this;
    }

    /**
     * Defaults to null; subclasses may return their own key.
     */
    public String getActivityKey() {
        return null;
    }

    /**
     * Listens only while the activity is resumed; see registerNetworkReceiver.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
                // For example, going from offline to online while visible triggers
                // onSafeCheckData, but a broadcast while already online, or while not visible,
                // does not.
                if (!mLastNetworkStatus && isNetworkAvailable && isVisible) {
                    try {
                        onSafeCheckData();
                    } catch (Exception e) {
                        ExceptionLogUtils.postCatchedException(SAFETAG, BaseActivity.this.getClass().getSimpleName() + " onSafeCheckData Error!!!!!!", e);
                        BaseActivity.this.finish();
                    }
                }
                // Updated on every connectivity broadcast, whether or not the check ran.
                mLastNetworkStatus = isNetworkAvailable;
            }
        }
    }
}
