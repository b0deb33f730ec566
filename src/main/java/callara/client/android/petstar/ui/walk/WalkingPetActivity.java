/*
 * Runs the screen for an active dog walk: it starts a new walk from a list of pets or resumes a
 * cached one through WalkPetManager, then shows live distance, elapsed time and a weak-GPS banner.
 * Location updates arrive through a callback that refreshes the map fragment and the distance
 * label. A one-second Timer drives the clock and ends the walk after two hours. A map fragment and
 * a photo "amusement" fragment share the screen, and the amusement panel slides in and out over
 * the map. Stopping or exceeding the limit either opens WalkTrackActivity with the finished walk
 * or clears it when it is not valid.
 */
package callara.client.android.petstar.ui.walk;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.exception.LocationAccessException;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.IntentUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WalkingPetActivity extends PetstarActivity{

    /**
     * Extra and saved-state key for the pet list that starts a new walk.
     */
    public static final String PETS = "pets";
    /**
     * Extra and saved-state key for a cached WalkBean that resumes a walk already in progress.
     */
    public static final String WALKPET_CACHE = "walkPetCacheBean";
    /**
     * Wall-clock start of the walk in milliseconds. The clock label and the two-hour limit are
     * measured from it.
     */
    private long mStartTime;
    /**
     * Non-null only while the activity is resumed. It is created in onSafeResume and cancelled and
     * nulled in onSafePause.
     */
    private Timer mTimer;
    private List<PetBean> mPetList;
    /**
     * Set when resuming from a cache, and replaced with the manager's returned bean each time a
     * photo is added, so a restored activity keeps the latest walk.
     */
    private WalkBean mWalkPetCacheBean;

    private TitleBar mTitleBar;
    private TextView mTimeView;
    private TextView mDistanceView;
    private View mWalkingAmusementFragmentContent;
    private View mGpsWeakTip;

    private WalkingPetMapFragment mWalkingMapFragment;
    private WalkingPetAmusementFragment mWalkingPetAmusementFragment;

    /**
     * Duration in milliseconds shared by the panel slide and the GPS banner animations.
     */
    private static final int TRANSLATE_DURATION = 300;
    
    /**
     * Registered with WalkPetManager in initData and receives every location fix, location error
     * and over-limit event for this walk.
     */
    private WalkPetManager.LocationCallback locationCallback = new WalkPetManager.LocationCallback() {
        @Override
        public void onGetClientLocation(ClientLatLng clientLatLng, WalkBean cacheBeanSnapshot) {
            // A fix is only usable with both the position and the walk snapshot, so a partial
            // result is dropped.
            if(clientLatLng == null || cacheBeanSnapshot == null)return;

            if(mWalkingMapFragment != null){
                mWalkingMapFragment.updataView(cacheBeanSnapshot);
            }

            // The label shows whole meters with an "m" suffix, for example 350 becomes "350m".
            mDistanceView.setText(cacheBeanSnapshot.walkDistance+"m");

            // Any good fix hides the weak-signal banner again.
            dismissGpsWeakTip();
        }

        @Override
        public void onGetClientLocationError(ClientException clientException) {
            // Denied location permission gets a dialog. An unsupported-location error is ignored.
            // Every other error may show the weak-GPS banner.
            if(clientException instanceof LocationAccessException){
                getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.not_access_location),PetStringUtil.getString(R.string.pet_text_508),null);
            } else if(!(clientException instanceof NoSupportLocationException)){
                WalkBean cacheBean = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
                // No distance after 20 seconds of walking means the GPS signal is weak
                if(cacheBean != null && cacheBean.distance == 0){
                    // For example, a walk started 21,000 ms ago with zero distance shows the
                    // banner, while one started 15,000 ms ago does not.
                    if(System.currentTimeMillis() - cacheBean.startTime >= 20000){
                        showGpsWeakTip();
                    }
                }
            }
        }

        @Override
        public void onExcessError(WalkBean snapshot) {
            showExcessDialog(snapshot);
        }
    };
    
    /**
     * Starts a new walk. The cast requires the list implementation to be Serializable, or it
     * throws ClassCastException.
     */
    public static void launch(Activity activity, List<PetBean> petList){
        if(activity == null){
            return;
        }
        UmengStatistics.addStatisticEvent(34025013);
        activity.startActivity(new Intent(activity, WalkingPetActivity.class).putExtra(PETS, (Serializable) petList));
    }

    /**
     * Resumes an existing walk from its cached bean instead of a pet list.
     */
    public static void launch(Activity activity, WalkBean walkPetCacheBean){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity,WalkingPetActivity.class).putExtra(WALKPET_CACHE,walkPetCacheBean));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        initArguments(savedInstanceState);

        // Without pets or a cached walk there is nothing to track, so the activity closes before
        // any layout is inflated.
        if((mPetList == null || mPetList.isEmpty()) && mWalkPetCacheBean ==null){
            finish();
            return;
        }

        // Inflation must precede initTitleBar and initView, which look up views in this layout.
        setContentView(R.layout.activity_walking_pet);

        initTitleBar();
        initView();
    }

    /**
     * Saved state wins over the launch intent, so a recreated activity restores its own fields
     * rather than the original extras.
     */
    private void initArguments(Bundle savedInstanceState){
        if(savedInstanceState != null){
            mStartTime = savedInstanceState.getLong("mStartTime",0);
            mPetList = (List<PetBean>) savedInstanceState.getSerializable(PETS);
            mWalkPetCacheBean = (WalkBean) savedInstanceState.getSerializable(WALKPET_CACHE);
        }else{
            mPetList = (List<PetBean>) getIntent().getSerializableExtra(PETS);
            mWalkPetCacheBean = (WalkBean) getIntent().getSerializableExtra(WALKPET_CACHE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The start time is saved so that the clock and the two-hour check survive recreation.
        outState.putLong("mStartTime",mStartTime);
        if(mPetList != null){
            outState.putSerializable(PETS, (Serializable)mPetList);
        }
        if(mWalkPetCacheBean != null){
            outState.putSerializable(WALKPET_CACHE,mWalkPetCacheBean);
        }
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        System.gc();
        switchToWalkingMapFragment(false);
        initData();
    }

    public WalkBean getWalkPetCacheBean(){
        return mWalkPetCacheBean;
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        // The title-bar back button runs the same first-time tip and cleanup as the hardware back
        // key, then closes the screen.
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                goBack();
                finish();
            }
        });
    }
    
    /**
     * Shows the "back from walk" toast only the first time per account and records that it was
     * shown. It also closes any open WalkNearListActivity.
     */
    private void goBack(){
        if(!WalkPetManager.getInstance().getBackWalkpetActivityFirst(getLoginAccount())){
            ToastUtils.show(getActivity(),PetStringUtil.getString(R.string.back_from_walkpet_tip));
            WalkPetManager.getInstance().saveBackWalkpetActivityIsFirst(getLoginAccount());
        }
        ActivitiesHelper.getInstance().closeTarget(WalkNearListActivity.class);
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }
    
    /**
     * Map mode is the base layer. It is created once and never removed. With animate true, the
     * amusement panel is hidden and slid out to the right, and its animations are stopped.
     */
    public void switchToWalkingMapFragment(boolean animate){
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walking_pet));
        if(mWalkingMapFragment == null){
            mWalkingMapFragment = WalkingPetMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.walking_map,mWalkingMapFragment).commitAllowingStateLoss();
        }

        if(animate){
            // Visibility is set to GONE before the slide starts, and the animation still plays on
            // the view, so the panel is laid out as hidden once the slide ends.
            mWalkingAmusementFragmentContent.setVisibility(View.GONE);
            mWalkingAmusementFragmentContent.startAnimation(createTranslationAnimation(0f, 1f, 0f, 0f));
            if(mWalkingPetAmusementFragment != null){
                mWalkingPetAmusementFragment.stopAnimation();
            }
        }
    }

    /**
     * The amusement fragment is created on first use, and its own visibility callback handles the
     * start. On later switches, its animations are restarted here explicitly.
     */
    public void switchToWalkingAmusementFragment(){
        UmengStatistics.addStatisticEvent(34025008);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.amusement_mode));
        if(mWalkingPetAmusementFragment == null){
            mWalkingPetAmusementFragment = WalkingPetAmusementFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.walking_amusement,mWalkingPetAmusementFragment).commitAllowingStateLoss();
        }else{
            mWalkingPetAmusementFragment.startAnimation();
        }

        mWalkingAmusementFragmentContent.setVisibility(View.VISIBLE);
        // Slides the panel in from one full own-width to the right (1f) to its resting place (0f).
        mWalkingAmusementFragmentContent.startAnimation(createTranslationAnimation(1f, 0f, 0f, 0f));
    }

    /**
     * Values are fractions of the view's own size. For example, 1f to 0f on X moves the view from
     * one width right back to its normal position.
     */
    public Animation createTranslationAnimation(float fromXValue, float toXValue,
                                                        float fromYValue, float toYValue) {
        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, fromXValue,
                TranslateAnimation.RELATIVE_TO_SELF, toXValue,
                TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
                TranslateAnimation.RELATIVE_TO_SELF, toYValue);

        animation.setDuration(TRANSLATE_DURATION);
        // Fill-after is off because visibility, not the animation, decides where the panel ends
        // up.
        animation.setFillAfter(false);

        return animation;
    }

    private void initView(){
        mWalkingAmusementFragmentContent = findViewById(R.id.walking_amusement);
        mTimeView = (TextView) findViewById(R.id.time);
        mDistanceView = (TextView) findViewById(R.id.distance);
        findViewById(R.id.end).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
               showStopDialog();
            }
        });

        // The camera button opens the picture picker only while the walk holds fewer than 9
        // photos. At 9 or more it shows a limit toast instead.
        findViewById(R.id.camera).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(36125001);
                WalkBean cacheBeanSnapshot = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
                int numOfImages = cacheBeanSnapshot.getImageUrls().size();

                if(numOfImages >= 9){
                    ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.walking_pet_picture_more_tip));
                }else {
                    getPickerModule().launchTakePictureForResult();
                }
            }
        });
        mGpsWeakTip = findViewById(R.id.gps_weak_tip);
    }

    @Override
    public void onPickerImage(Uri imageUri) {
        ClientLatLng lastClientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        if(lastClientLatLng == null){
            ToastUtils.show(getActivity(),PetStringUtil.getString(R.string.walking_pet_fail_tip));
            return;
        }

        WalkBean temp = WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount());
        if(temp!=null){
            // The manager records the photo at that location and returns the updated walk bean,
            // which becomes the bean saved with instance state.
            mWalkPetCacheBean=WalkPetManager.getInstance().addNewLocation(getLoginAccount(),lastClientLatLng,imageUri);
            // When temp's image list holds exactly one entry, the map fragment is asked to show
            // its entry into amusement mode.
            if (mWalkingMapFragment != null && temp.getImageUrls().size()==1) {
                mWalkingMapFragment.showGotoAmusementView();
            }
            if(mWalkingPetAmusementFragment!=null){
                mWalkingPetAmusementFragment.updataView(temp);
            }
        }
    }
    
    /**
     * Confirmation before ending the walk. The first callback stops the walk, and the second only
     * records a statistics event.
     */
    private void showStopDialog(){
        getDialogModule().showTwoButtonDialog(null,
                PetStringUtil.getString(R.string.stop_walk_dialog_title),
                PetStringUtil.getString(R.string.stop_walk_dialog_tip2),
                PetStringUtil.getString(R.string.stop_walk_dialog_tip),
                false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(34025014, 2L);
                        // stopWalk hands back the finished walk. A valid walk goes to the track
                        // summary, an invalid one is discarded, and this screen closes in every
                        // case.
                        WalkBean lastWalkPetBean = WalkPetManager.getInstance().stopWalk(getLoginAccount());
                        if(lastWalkPetBean != null){
                            if(WalkPetManager.getInstance().isValidWalk(lastWalkPetBean)){
                                WalkTrackActivity.launchToFinish(getActivity(),lastWalkPetBean);
                            }else{
                                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                            }
                        }
                        finish();
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UmengStatistics.addStatisticEvent(34025014, 1L);
                    }
                });
    }
    
    /**
     * A cached bean means resuming: its pets, start time and distance are restored and the manager
     * continues the walk. Otherwise the clock starts now and a new walk begins. Both paths
     * register locationCallback.
     */
    private void initData() {
        if (mWalkPetCacheBean != null) {
            mPetList = mWalkPetCacheBean.pets;
            mStartTime = mWalkPetCacheBean.startTime;
            mDistanceView.setText(mWalkPetCacheBean.walkDistance+"m");
            WalkPetManager.getInstance().continueStartWalk(getLoginAccount(), locationCallback);
        } else {
            mStartTime = System.currentTimeMillis();
            WalkPetManager.getInstance().startWalk(getLoginAccount(), mPetList, locationCallback);
        }
    }

    /**
     * When GPS is off, posts a dialog whose confirm button opens the system location settings. If
     * no activity can handle that intent, the dialog closes and a long toast is shown instead.
     */
    private void checkIsOpenGPS(){
        if(!DeviceUtils.isOpenGPS(getActivity())){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getDialogModule().showTwoButtonDialog(null,
                            PetStringUtil.getString(R.string.walk_pet_gps_dialog_title),                       PetStringUtil.getString(R.string.pet_text_195),
                            PetStringUtil.getString(R.string.pet_text_802),
                            false,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = IntentUtils.openGPS();
                                    if(IntentUtils.isIntentAvailable(getContext(),intent)){
                                        startActivity(intent);
                                    }else{
                                        getDialogModule().dismissDialog();
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1254),Toast.LENGTH_LONG);
                                    }
                                }
                            },
                            null
                );
                }
            },500);
        }
    }
    /**
     * Slides the banner down by the title-bar-plus-status-bar height, starting from 0.
     */
    private void showGpsWeakTip(){
        int translation = TitleBar.getTitleBarAndStatusBarHeight(this);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mGpsWeakTip,"translationY",0,translation);
        animator.setDuration(TRANSLATE_DURATION).start();
    }
    
    private void dismissGpsWeakTip(){
        // A translation of 0 means the banner is already hidden, so no reverse animation runs.
        if(mGpsWeakTip.getTranslationY() == 0){
            return;
        }
        int translation = TitleBar.getTitleBarAndStatusBarHeight(this);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mGpsWeakTip,"translationY",translation,0);
        animator.setDuration(TRANSLATE_DURATION).start();
    }
    
    /**
     * Cancels the clock first so no more ticks are scheduled while the dialog is up. Confirming
     * then ends the screen with the same valid/invalid handling as a manual stop.
     */
    private void showExcessDialog(final WalkBean snapshot){
        if(mTimer != null){
            mTimer.cancel();
        }
        getDialogModule().showOneButtonDialog(
                PetStringUtil.getString(R.string.walk_pet_excess_dialog_title),
                PetStringUtil.getString(R.string.walk_pet_excess_dialog_positive),
                false,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(snapshot != null){
                            if(WalkPetManager.getInstance().isValidWalk(snapshot)){
                                WalkTrackActivity.launchToFinish(getActivity(),snapshot);
                            }else{
                                WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
                            }
                        }
                        finish();
                    }
                }
        );
    }
    
    /**
     * Replaces any previous Timer with a fresh one. It is called from onSafeResume, so the clock
     * ticks only while the screen is in the foreground.
     */
    private void initTimer(){
        if(mTimer != null){
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view updates are moved to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted just before onSafePause can still run after mTimer was
                        // nulled, and this check makes it do nothing.
                        if(mTimer == null || getActivity() == null){
                            return;
                        }
                        // Elapsed time is computed from mStartTime instead of being counted, so
                        // the label is correct again right after a pause.
                        mTimeView.setText(PetTimeUtils.timeFormat8(System.currentTimeMillis()-mStartTime));
                        // A walk is limited to two hours
                        if(System.currentTimeMillis() - mStartTime > DateUtils.HOUR_IN_MILLIS * 2){
                            WalkPetManager.getInstance().release();
                            showExcessDialog(WalkPetManager.getInstance().getWalkingCacheBean(getLoginAccount()));
                            return;
                        }
                    }
                });
            }
        };
        // First tick after 100 ms, then one every 1000 ms.
        mTimer.schedule(timerTask, 100, 1000);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if(mTimer != null){
            mTimer.cancel();
        }
        System.gc();
    }
    
    @Override
    public void onSafeResume() {
        super.onSafeResume();
        checkIsOpenGPS();
        initTimer();
    }
    
    @Override
    public void onSafePause() {
        super.onSafePause();
        // Nulling the field stops ticks that are already queued from touching the views.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

}
