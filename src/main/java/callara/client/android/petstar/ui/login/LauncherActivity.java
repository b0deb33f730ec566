/*
 * Shows a splash screen that may display a cached launch ad, then forwards the user to the main or
 * start screen after a delay and finishes. Post-resume work closes other activities, refreshes the
 * ad configuration, creates a launcher shortcut once, requests location and schedules the forward
 * step. The ad is shown only under an hourly limit kept in SystemPreferencesStore, and each
 * displayed ad updates that count and time. Two flags are shared by the delayed step, resume and
 * the skip button, so the forward happens once and waits while the screen is not visible.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ConfigureInfoBean;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.ClientUtils;
import callara.client.android.utils.StartActivitysUtil;
import callara.client.android.utils.java.CollectionUtils;
import callara.client.android.utils.shortcut.ShortcutSuperUtils;
import callara.client.android.utils.shortcut.ShortcutUtils;

public class LauncherActivity extends PetstarActivity {

    private FrescoImageView mLauncherImageView;

    private TextView mJumpToMainView;

    /**
     * Set as soon as jumpNext starts, so the delayed task, the skip button and onSafeResume cannot
     * start the next screens twice.
     */
    private boolean isGotoNext;
    /**
     * Set when the delayed task fires while the screen is not visible; onSafeResume then performs
     * the deferred jump.
     */
    private boolean isGotoPending;

    /**
     * A null activity is ignored rather than throwing.
     */
    public static void launch(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LauncherActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle extras) {
        super.onSafeCreate(extras);
        // Window features must be requested before setContentView adds content, so this comes
        // before the layout is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BaseApplication.setNeedRestartMainActivityEvent(false);

        setContentView(R.layout.activity_launcher);
        initView();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();

        // Only a jump deferred by gotoNext is resumed here; on the first resume isGotoPending is
        // still false, so nothing happens until the delayed task has run.
        if (!isGotoNext && isGotoPending) {
            jumpNext();
        }
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();

        // Runs on every post-resume; gotoNext below schedules a new delayed task each time, but
        // the isGotoNext guard lets only one jump happen.
        ActivitiesHelper.getInstance().closeExcept(LauncherActivity.class);
        checkConfigure();
        checkShortcut();
        requestLocation();
        gotoNext();
    }

    private void initView() {
        mLauncherImageView = (FrescoImageView) findViewById(R.id.img);
        mJumpToMainView = (TextView) findViewById(R.id.jump);
    }

    private void requestLocation() {
        getLocationModule().getClientLocation(false, true, true);
    }

    private void checkConfigure() {
        //检查是否有启动广告
        getConfigure();
        //首先检查是否已经展示过广告，如果是展示过广告，那么查看是否在限制的时间范围内
        int openCount = SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app);
        long lastTime = SystemPreferencesStore.getInstance().getLaunchAdLastTime(BaseApplication.app);
        // The limits apply only after at least one recorded display. Hours are truncated by
        // integer division: 59 minutes gives 0, so no ad. At 5 hours, openCount 2 passes and the
        // ad is shown, while openCount 3 blocks it. At 24 or more hours the count is reset. A
        // negative gap, from a clock moved back, matches no branch and the ad is shown.
        if(openCount > 0 && lastTime > 0) {
            long hours = (System.currentTimeMillis() - lastTime)/(1000*60*60);
            if(hours >= 0 && hours < 1) {
                return;
            } else if(hours >= 1 && hours < 24) {
                if(openCount >= 3) {
                    return;
                }
            } else if(hours >= 24){
                //广告可以展示了，清空展示次数
                SystemPreferencesStore.getInstance().saveLaunchAdOpenCount(BaseApplication.app, 0);
            }
        }

        //取本地广告
        ConfigureInfoBean configureInfoBean = SystemPreferencesStore.getInstance().getLaunchConfigure(BaseApplication.app);
        // Only the first URL in ads is used, and redirectUrl is what a tap on the image opens.
        if(configureInfoBean == null || CollectionUtils.isEmpty(configureInfoBean.ads)) {
            //没有广告
        } else {
            //有广告，加载广告图片
            String imgUrl = configureInfoBean.ads.get(0);
            if(!TextUtils.isEmpty(imgUrl)) {
                loadServerAd(imgUrl, configureInfoBean.redirectUrl);
            }
        }
    }

    private void loadServerAd(String imgUrl, final String redirectUrl) {
        // DISK_CACHE as the lowest request level keeps Fresco off the network, so the image
        // appears only once it is already cached, for example by the prefetch in getConfigure.
        mLauncherImageView.setImageURI(imgUrl, ImageRequest.RequestLevel.DISK_CACHE, new BaseControllerListener<ImageInfo>(){
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);

                // The image may arrive after the activity is gone; counting and touching views are
                // then skipped.
                if (isDestroyedActivity()) {
                    return;
                }
                //已经显示出来了，记录展示次数和时间
                int openCount = SystemPreferencesStore.getInstance().getLaunchAdOpenCount(BaseApplication.app);
                SystemPreferencesStore.getInstance().saveLaunchAdOpenCount(BaseApplication.app, openCount+1);
                SystemPreferencesStore.getInstance().saveLaunchAdTime(BaseApplication.app, System.currentTimeMillis());

                mJumpToMainView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        jumpNext();
                    }
                });

                mJumpToMainView.setVisibility(View.VISIBLE);
            }
        });

        // Registered even if the image never loads; OnNotFastClickListener filters rapid repeated
        // taps.
        mLauncherImageView.setOnClickListener(new OnNotFastClickListener(){

            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(), redirectUrl, "");
            }
        });
    }

    private void getConfigure() {
        // Fetches the configuration asynchronously and displays nothing; it only warms the disk
        // cache, so an ad load that runs after the prefetch completes can find the image.
        registController(BusinessControllers.getInstance().getConfigure(getLoginAccount(), new Listener<ConfigureInfoBean>(){

            @Override
            public void onNext(Controller controller, ConfigureInfoBean configureInfoBean) {
                if(configureInfoBean == null || CollectionUtils.isEmpty(configureInfoBean.ads)){
                    return;
                }

                String imgUrl = configureInfoBean.ads.get(0);
                if(TextUtils.isEmpty(imgUrl)) {
                    return;
                }

                //缓存图片
                getLoginAccount().getImageCacheManager().getFrescoCacheManager().prefetchToDiskCache(imgUrl);
            }
        }));
    }
    
    private void gotoNext(){
        // Queued with 3000 as the delay argument. If the jump has already happened, nothing is
        // done; if the screen is hidden, the jump is left pending for onSafeResume.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDestroyedActivity()) {
                    return;
                }
                if (!isGotoNext) {
                    if (isVisibleToUser()) {
                        jumpNext();
                    } else {
                        isGotoPending = true;
                    }
                }
            }
        }, 3000);
    }

    private void jumpNext() {
        isGotoNext = true;

        // Non-visitor accounts go to MainActivity and visitors to StartActivity; the intent from
        // checkGuideActivity is added after it, and all are started together before this screen
        // finishes.
        StartActivitysUtil activitysUtil = new StartActivitysUtil();
        if(!getLoginAccount().isVistor()) {
            activitysUtil.addIntent(MainActivity.getLaunchIntent(getActivity()));
        } else {
            activitysUtil.addIntent(StartActivity.getLaunchIntent(getActivity()));
        }
        activitysUtil.addIntent(checkGuideActivity());
        activitysUtil.start(this);

        finish();
    }

    private Intent checkGuideActivity() {
        // Version 442 under the shared key "all" tracks whether this version number was opened
        // before; version 0 marks the first open of the app at all.
        int version = 442;
        String account = "all";

        // If 442 was already opened, there is no extra intent. Otherwise 442 is marked opened, and
        // on the very first open version 0 is marked too, so an intent comes back only once.
        // Visitors get null; others get a MainActivity intent.
        if (!ClientUtils.isFirstOpenAppVersion(getContext(), account, version)) {
            return null;
        } else {
            //版本 0 表示首次打开应用
            if(!ClientUtils.isFirstOpenAppVersion(getContext(), account, 0)) {
                ClientUtils.setFirstOpenAppVersion(getContext(), account, version, false);
                if(getLoginAccount().isVistor()) {
                    return null;
                } else {
                    return MainActivity.getLaunchIntent(getActivity());
                }
            } else {
                ClientUtils.setFirstOpenAppVersion(getContext(), account, version, false);
                ClientUtils.setFirstOpenAppVersion(getContext(), account, 0, false);
                if(getLoginAccount().isVistor()) {
                    return null;
                } else {
                    return MainActivity.getLaunchIntent(getActivity());
                }
            }
        }
    }

    private void checkShortcut() {
        if (SystemPreferencesStore.getInstance().isSetLauncherShortcut(getContext())) {
            return;
        }

        // The flag is saved before trying, so later launches return early even if adding the
        // shortcut throws.
        SystemPreferencesStore.getInstance().setLauncherShortcut(getContext());
        try {
            // The same intent is built for both the existence check and the creation, so they
            // match.
            if (!ShortcutSuperUtils.isShortCutExist(this, PetStringUtil.getString(R.string.app_name),
                    getMainShortCutIntent())) {
                ShortcutUtils.addShortcut(this, getMainShortCutIntent(), PetStringUtil.getString(R.string.app_name),
                        false, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent getMainShortCutIntent() {
        // A MAIN/LAUNCHER intent aimed at this activity, so the shortcut opens the splash screen.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClass(this, LauncherActivity.class);
        return shortcutIntent;
    }
}
