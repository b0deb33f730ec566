/*
 * Wraps every support-library Fragment lifecycle callback in a final method that forwards to an
 * overridable onSafe* hook, catches any exception it throws, logs it through ExceptionLogUtils and
 * finishes the host activity. A network receiver is registered in onResume and unregistered in
 * onPause; it calls onSafeCheckData when connectivity comes back while the fragment is visible.
 * Visibility is tracked in isVisible from both onResume/onPause and setUserVisibleHint through
 * onSafeVisibilityChanged, which also reports page start and end to MobclickAgent. Helper methods
 * post work to the UI, queued or async executors and drop it once the host BaseActivity is
 * destroyed. Controllers registered here lose their listeners in onDestroy.
 */
package callara.client.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerUtils;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.MainThreadExecutor;

public abstract class BaseFragment extends Fragment {

    /**
     * Action string of the system connectivity broadcast; the receiver checks incoming intents
     * against it.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Tag passed to ExceptionLogUtils for every exception caught around a hook.
     */
    private static final String SAFETAG = "Safe";

    /**
     * View passed to onViewCreated, kept for getRootView; null until then.
     */
    private View mRootView;

    /**
     * Guards onSafePostCreate so it runs once per create cycle; onDestroy clears it.
     */
    private boolean mCalledOnPostCreate;

    /**
     * Guards onSafePostResume so it runs only on the first resume; onDestroy clears it.
     */
    private boolean mCalledOnPostResume;

    /**
     * Created on the first registController call and dropped in onDestroy.
     */
    private ControllerUtils mControllerUtils;

    /**
     * Current visibility as last set by onSafeVisibilityChanged; gates onSafeCheckData in
     * onResume, checkData and the network receiver.
     */
    private boolean isVisible;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the hook throws, the error is logged and the host activity is finished instead of
            // crashing the app.
            onSafeAttach(context);
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeAttach Error!!!!!!", e);
            getActivity().finish();
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the last known network state so the receiver can tell a reconnect from a repeated
        // connected broadcast.
        mLastNetworkStatus = NetworkUtils.isNetworkAvailable(getContext());
        try {
            onSafeCreate(savedInstanceState);
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onCreate Error!!!!!!", e);
            getActivity().finish();
        }
    }

    @Override
    public final @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            View view = onSafeCreateView(inflater, container, savedInstanceState);
            // A null view from the hook, or an exception, falls through to the base Fragment
            // implementation.
            if(view != null) {
                return view;
            }
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onCreateView Error!!!!!!", e);
            getActivity().finish();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract @Nullable View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    @Override
    public final void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored before the hook runs so getRootView already works inside onSafeViewCreated.
        mRootView = view;
        try {
            onSafeViewCreated(view, savedInstanceState);
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onViewCreated Error!!!!!!", e);
            getActivity().finish();
        }
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            onSafeActivityCreated(savedInstanceState);
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onActivityCreated Error!!!!!!", e);
            getActivity().finish();
        }
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns the application context rather than the activity, so callers do not hold the
     * activity; without an activity it falls back to BaseApplication.app, which keeps calls made
     * after detach from getting null.
     */
    @Override
    public Context getContext() {
        if(getActivity() != null) {
            return getActivity().getApplicationContext();
        }
        return BaseApplication.app;
    }

    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;

    private boolean mLastNetworkStatus;

    /**
     * Fires onSafeCheckData only on a transition from no network to connected: last false and now
     * true triggers it, last true and now true does not; the stored state is updated on every
     * matching broadcast.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), CONNECTIVITY_CHANGE_ACTION)) {
                boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(getContext());
                if(!mLastNetworkStatus && isNetworkConnected) {
                    if (isVisible) {
                        onSafeCheckData();
                    }
                }
                mLastNetworkStatus = isNetworkConnected;
            }
        }
    }

    /**
     * Registers on the activity with priority 1000; any failure, such as a missing activity, is
     * ignored, so that fragment just receives no network callbacks.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
            intentFilter.setPriority(1000);
            mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            getActivity().registerReceiver(mNetworkBroadcastReceiver, intentFilter);
        } catch (Exception e) {

        }
    }

    /**
     * Paired with registerNetworkReceiver from onPause; failures are only printed.
     */
    private void unregisterNetworkReceiver() {
        try {
            getActivity().unregisterReceiver(mNetworkBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        try {
            // Runs onSafePostCreate on the first start after creation only; later starts skip it
            // until onDestroy resets the flag.
            if(!mCalledOnPostCreate) {
                mCalledOnPostCreate = true;
                onSafePostCreate();
            }
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostCreate Error!!!!!!", e);
            getActivity().finish();
        }
        try {
            onSafeStart();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStart Error!!!!!!", e);
            getActivity().finish();
        }
    }
    
    /**
     * Called once from the first onStart, before onSafeStart.
     */
    protected void onSafePostCreate() {
    };

    protected void onSafeStart() {
    };

    /**
     * Walks up the parent chain: with no parent the fragment's own hint decides; otherwise the
     * first ancestor whose hint is false yields false, and if every ancestor's hint is true the
     * result is true. For child C in P in G with G's hint false, the calls go C,P then P,G and
     * return false.
     */
    private boolean isUserVisibleHint(Fragment fragment, Fragment parentFragment) {
        if(parentFragment == null) {
            return fragment.getUserVisibleHint();
        }else {
            if(parentFragment.getUserVisibleHint()) {
                return isUserVisibleHint(parentFragment, parentFragment.getParentFragment());
            }else {
                return parentFragment.getUserVisibleHint();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        registerNetworkReceiver();
        // Visibility is set before onSafeResume and the data check below, so isVisible is already
        // current when they run; this call is not wrapped in the try block.
        if(isUserVisibleHint(BaseFragment.this, getParentFragment())) {
            onSafeVisibilityChanged(true, false);
        }
        try {
            onSafeResume();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onResume Error!!!!!!", e);
            getActivity().finish();
        }
        try {
            // Runs onSafePostResume only on the first resume after creation.
            if(!mCalledOnPostResume) {
                mCalledOnPostResume = true;
                onSafePostResume();
            }
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafePostResume Error!!!!!!", e);
            getActivity().finish();
        }
        try {
            // Loads or refreshes data only when onSafeVisibilityChanged has just marked the
            // fragment visible.
            if(isVisible) {
                onSafeCheckData();
            }
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeCheckData Error!!!!!!", e);
            getActivity().finish();
        }
    }

    /**
     * Public entry for triggering onSafeCheckData from outside; it does nothing while the fragment
     * is not visible.
     */
    public void checkData() {
        try {
            if (isVisible) {
                onSafeCheckData();
            }
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " checkData Error!!!!!!", e);
            getActivity().finish();
        }
    }

    public boolean isVisibleToUser() {
        return isVisible;
    }

    protected void onSafeResume() {
    };

    protected void onSafePostResume() {
    };
    
    /**
     * Hook for loading or refreshing data; called from onResume, checkData and on a network
     * reconnect, always only while visible.
     */
    protected void onSafeCheckData() {
    };

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            onSafeActivityResult(requestCode, resultCode, data);
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onActivityResult Error!!!!!!", e);
            getActivity().finish();
        }
    }

    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering here mirrors the registration in onResume, so reconnects are only seen
        // while resumed.
        unregisterNetworkReceiver();
        if(isVisibleToUser()) {
            onSafeVisibilityChanged(false, false);
        }
        try {
            onSafePause();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onPause Error!!!!!!", e);
            // Finishes only if the activity still exists and is not destroyed; the cast requires
            // the host to be a BaseActivity.
            if(getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the fragment is resumed the hint is only stored; onResume later reads it through
        // isUserVisibleHint.
        if(isResumed()) {
            onSafeVisibilityChanged(isVisibleToUser, true);
        }
    }

    /**
     * Records the new visibility and reports page start or end under the class's simple name;
     * fromHint only selects the log text.
     */
    protected void onSafeVisibilityChanged(boolean isVisible, boolean fromHint) {
        this.isVisible = isVisible;
        if(isVisible) {
            MobclickAgent.onPageStart(getClass().getSimpleName());
            LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - display - " + (fromHint ? "setUserVisibleHint" : "onResume"));
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }else {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
            LogUtils.d("UmengPageTrack", getClass().getSimpleName() + " - hidden - " + (fromHint ? "setUserVisibleHint" : "onPause"));
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    protected void onSafePause() {
    };

    @Override
    public final void onStop() {
        super.onStop();
        try {
            onSafeStop();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onStop Error!!!!!!", e);
            if(getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }
    
    protected void onSafeStop() {
    };

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            // Each hook has its own try block, so a failure in onSafeRelease still lets
            // onSafeDestroyView run.
            onSafeRelease();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onSafeRelease Error!!!!!!", e);
            if(getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
        
        try {
            onSafeDestroyView();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDestroyView Error!!!!!!", e);
            if(getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    protected void onSafeRelease() {
    };
    
    protected void onSafeDestroyView() {
    };


    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Resetting both flags lets a re-created instance run its post-create and post-resume
            // hooks again.
            mCalledOnPostCreate = false;
            mCalledOnPostResume = false;
            onSafeDestroy();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDestroy Error!!!!!!", e);
            if(getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
        // Outside the try block, so controller listeners are cleared even when onSafeDestroy
        // throws.
        clearAllControllerListener();
    }

    protected void onSafeDestroy() {
    };

    @Override
    public final void onDetach() {
        super.onDetach();
        try {
            onSafeDetach();
        } catch(final Exception e) {
            ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " onDetach Error!!!!!!", e);
            if(getActivity() != null && !((BaseActivity) getActivity()).isDestroyedActivity()) {
                getActivity().finish();
            }
        }
    }

    protected void onSafeDetach() {
    };

    protected void onSafeCreate(@Nullable Bundle savedInstanceState) {
    };

    /**
     * On the queued background executor, clears the memory caches of both image cache managers of
     * the logged-in account, then requests a garbage collection.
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

    protected void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
    };

    protected void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
    };

    protected void onSafeAttach(Context context) {
    };

    /**
     * Returns early without posting when the action is null or there is no activity; the posted
     * task is skipped if the host BaseActivity has been destroyed, and exceptions from the action
     * are logged instead of propagating.
     */
    public final void runOnUiThread(final Runnable action) {
        if(action == null || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if((getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isDestroyedActivity())) {
                    return;
                }
                try {
                    action.run();
                } catch(Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                }
            }
        });
    }

    /**
     * Same guards as runOnUiThread, but scheduled through MainThreadExecutor after delayMillis, so
     * the destroyed check happens when the delay ends.
     */
    public final void runOnUiThread(final Runnable action, long delayMillis) {
        if(action == null || getActivity() == null) {
            return;
        }
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if((getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isDestroyedActivity())) {
                    return;
                }
                try {
                    action.run();
                } catch(Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnUiThread Error!!!!!!", e);
                }
            }
        }, delayMillis);
    }

    /**
     * Runs on AsyncQueueExecutor; the destroyed check is made when the task starts, not when it is
     * queued.
     */
    public final void runOnBackgroundThread(final Runnable action) {
        if(action == null || getActivity() == null) {
            return;
        }
        AsyncQueueExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if((getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isDestroyedActivity())) {
                    return;
                }
                try {
                    action.run();
                } catch(Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                }
            }
        });
    }

    /**
     * Delayed form of runOnBackgroundThread on the same queue executor.
     */
    public final void runOnBackgroundThread(final Runnable action, long delayMillis) {
        if(action == null || getActivity() == null) {
            return;
        }
        AsyncQueueExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if((getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isDestroyedActivity())) {
                    return;
                }
                try {
                    action.run();
                } catch(Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnBackgroundThread Error!!!!!!", e);
                }
            }
        }, delayMillis);
    }

    /**
     * Runs on AsyncExecutor instead of the queue executor, with the same null, destroyed and
     * exception guards.
     */
    public final void runOnAsyncThread(final Runnable action) {
        if(action == null || getActivity() == null) {
            return;
        }
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if((getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isDestroyedActivity())) {
                    return;
                }
                try {
                    action.run();
                } catch(Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                }
            }
        });
    }

    /**
     * Delayed form of runOnAsyncThread.
     */
    public final void runOnAsyncThread(final Runnable action, long delayMillis) {
        if(action == null || getActivity() == null) {
            return;
        }
        AsyncExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                if((getActivity() != null && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isDestroyedActivity())) {
                    return;
                }
                try {
                    action.run();
                } catch(Exception e) {
                    ExceptionLogUtils.postCatchedException(SAFETAG, getClass().getSimpleName() + " runOnAsyncThread Error!!!!!!", e);
                }
            }
        }, delayMillis);
    }

    public final Account getLoginAccount() {
        return AccountManager.getInstance().getLoginAccount();
    }

    /**
     * Null controllers are ignored.
     */
    public final void cancelController(Controller controller) {
        if(controller != null) {
            controller.cancelController();
        }
    }

    /**
     * Creates the ControllerUtils on first use and returns what its registController returns.
     */
    public final Controller registController(Controller controller) {
        if(mControllerUtils == null) {
            mControllerUtils = new ControllerUtils();
        }
        return mControllerUtils.registController(controller);
    }

    /**
     * Setting the field to null makes the next registController build a fresh ControllerUtils.
     */
    private void clearAllControllerListener() {
        if(mControllerUtils != null) {
            mControllerUtils.clearAllControllerListener();
            mControllerUtils = null;
        }
    }

    /**
     * Skips null and already recycled bitmaps, so calling it twice on one bitmap is harmless.
     */
    public void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
