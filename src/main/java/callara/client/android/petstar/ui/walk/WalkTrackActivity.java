/*
 * Shows one walk record: a track map fragment, an amusement panel that can slide in over it, and a
 * header with the walker's name, avatar, distance, time and up to three pet icons. It opens in one
 * of two modes. In finish mode (IS_TO_FINISH true) a progress dialog stays up until a stopWalk
 * callback dismisses it. In detail mode the walk is looked up by id. onSafeCreate reads the extras
 * and binds views before onSafePostCreate attaches the map and fills the header. getWalkInfo
 * reloads mWalkBean and pushes it to the header and both fragments, while mShowType carries the
 * visible mode into every share URL.
 */
package callara.client.android.petstar.ui.walk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

public class WalkTrackActivity extends PetstarActivity {

    /**
     * Intent extra keys; WALK_ID holds a long, WALKBEAN a Serializable WalkBean and IS_TO_FINISH a
     * boolean read in onSafeCreate.
     */
    public static final String WALK_ID = "walk_id";
    public static final String WALKBEAN = "walkBean";
    public static final String IS_TO_FINISH = "is_to_finish";
    /**
     * Slide duration of the amusement panel in milliseconds, as TranslateAnimation.setDuration
     * expects.
     */
    private static final int TRANSLATE_DURATION = 300;

    /**
     * Created at most once by switchToWalkTrackMapFragment and kept so updatafragment can redraw
     * its polyline after new data arrives.
     */
    private WalkTrackMapFragment mWalkTrackMapFragment;

    /**
     * The pending getWalkInfo request; it is cancelled before each new request and in
     * onSafeRelease, so only the newest request's callbacks touch the views.
     */
    private Controller mLastController;

    /**
     * Positive when known; taken from the extra, else from the bean's walkId, and replaced when
     * stopWalk succeeds.
     */
    private long mWalkId;

    private TitleBar mTitleBar;

    /**
     * Current walk data read by the header, share, the owner check and delete; each getWalkInfo or
     * stopWalk result replaces it.
     */
    private WalkBean mWalkBean;

    /**
     * True when the screen was opened to complete a walk; it decides the progress dialog and
     * whether finish clears the manager's last walk record.
     */
    private boolean mIsLaunchToFinish;

    /**
     * Reused across share calls; its parameters and callback are set again on every call before a
     * new panel is built.
     */
    private ThirdSharePannel.Builder mThirdShareBuilder;

    /**
     * Last panel built by share, released in onSafeRelease.
     */
    private ThirdSharePannel mThirdSharePannel;

    private WalkTrackAmusementFragment mWalkTrackAmusementFragment;

    /**
     * Container of the amusement fragment; its visibility and slide animation switch the visible
     * mode.
     */
    private View mWalkTrackAmusementFragmentContent;

    private LoadingView mLoadingView;

    private UserAvatarView mUserAvatarView;

    private TextView mDistanceView;

    private TextView mTimeView;

    private TextView mUserNameView;

    private FrescoImageView mPetIconView1;

    private FrescoImageView mPetIconView2;

    private FrescoImageView mPetIconView3;

    /**
     * 1 = track map shown, 2 = amusement mode shown
     */
    private int mShowType = 1;

    /**
     * Builds the same intent as launchToFinish without starting it; no WALK_ID is put, so
     * onSafeCreate takes the id from the bean.
     */
    public static Intent getLaunchToFinishIntent(Activity activity, WalkBean walkBean) {
        return new Intent(activity, WalkTrackActivity.class)
                .putExtra(WALKBEAN, walkBean)
                .putExtra(IS_TO_FINISH, true);
    }

    /**
     * Does nothing for a null activity; the bean must be non-null here, since a finish-mode intent
     * with no id and no bean is closed at once.
     */
    public static void launchToFinish(Activity activity, WalkBean walkBean) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, WalkTrackActivity.class)
                .putExtra(WALKBEAN, walkBean)
                .putExtra(IS_TO_FINISH, true));
    }

    /**
     * Detail mode; the bean may be null as long as walkId is positive, in which case the header
     * stays empty until getWalkInfo delivers data.
     */
    public static void launchToDetail(Activity activity, long walkId, WalkBean walkBean) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, WalkTrackActivity.class)
                .putExtra(WALK_ID, walkId)
                .putExtra(WALKBEAN, walkBean)
                .putExtra(IS_TO_FINISH, false));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The default 0 means no id was passed.
        mWalkId = getIntent().getLongExtra(WALK_ID, 0);
        mWalkBean = (WalkBean) getIntent().getSerializableExtra(WALKBEAN);
        mIsLaunchToFinish = getIntent().getBooleanExtra(IS_TO_FINISH, false);
        // With neither a positive id nor a bean there is nothing to show or fetch, so the screen
        // closes. In finish mode the finish override still clears the last walk record, because
        // mIsLaunchToFinish is already read.
        if (mWalkBean == null && mWalkId <= 0) {
            finish();
            return;
        } else if (mWalkId <= 0 && mWalkBean != null) {
            mWalkId = mWalkBean.walkId;
        }
        // The layout must be set before initTitleBar and initView look up views; initTitleBar also
        // needs mWalkBean already parsed for its owner check.
        setContentView(R.layout.activity_walk_track);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Attaches the map without animation, then fills the header from the intent's bean;
        // setView returns early when the bean or its user is null.
        switchToWalkTrackMapFragment(false);
        setView();
    }

    /**
     * Returns to map mode by hiding the amusement container; the map fragment is never removed, so
     * only the container's visibility changes. The fragment is committed with
     * commitAllowingStateLoss, which does not throw if state was already saved.
     */
    public void switchToWalkTrackMapFragment(boolean isAnim){
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_track));
        mWalkTrackAmusementFragmentContent.setVisibility(View.GONE);
        //将当前界面显示类型设为地图模式
        mShowType = 1;
        if(mWalkTrackMapFragment == null) {
            mWalkTrackMapFragment = WalkTrackMapFragment.newInstance(mIsLaunchToFinish);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.walk_track_map, mWalkTrackMapFragment)
                    .commitAllowingStateLoss();}

        if(isAnim){
            //隐藏娱乐模式面板，并以向右滑出的动画移走
            mWalkTrackAmusementFragmentContent.setVisibility(View.GONE);
            // Moves from offset 0 to one full own width on X, a slide out to the right.
            mWalkTrackAmusementFragmentContent.startAnimation(createTranslationAnimation(0,1,0,0));
        }

    }

    /**
     * Enters amusement mode: sets the title, marks mShowType 2, creates the amusement fragment on
     * first use, and slides the container in.
     */
    public void switchToWalkingAmusementFragment(){
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.amusement_mode));
        mWalkTrackAmusementFragmentContent.setVisibility(View.VISIBLE);
        //将当前界面显示类型设为娱乐模式
        mShowType = 2;
        if(mWalkTrackAmusementFragment == null){
            mWalkTrackAmusementFragment = WalkTrackAmusementFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.walk_track_amusement, mWalkTrackAmusementFragment)
                    .commitAllowingStateLoss();}
        //将娱乐模式面板从右侧以动画的形式滑入
        mWalkTrackAmusementFragmentContent.setVisibility(View.VISIBLE);
        // Starts one full own width to the right and ends at its layout position.
        mWalkTrackAmusementFragmentContent.startAnimation(createTranslationAnimation(1,0,0,0));
    }

    /**
     * The arguments are fractions of the view's own size because every axis uses RELATIVE_TO_SELF;
     * (1,0,0,0) slides in from the right. With fillAfter false the view returns to its layout
     * position when the animation ends.
     */
    public Animation createTranslationAnimation(float startX, float endX, float startY, float endY){

        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,startX, Animation.RELATIVE_TO_SELF, endX,
                Animation.RELATIVE_TO_SELF,startY, Animation.RELATIVE_TO_SELF, endY);
        //设置动画时长
        mTranslateAnimation.setDuration(TRANSLATE_DURATION);
        //动画结束后不保持结束时的位置
        mTranslateAnimation.setFillAfter(false);
        return  mTranslateAnimation;
    }

    /**
     * Needs both the bean and its user, since the content names the walker and the target id is
     * the walker's uid. Each channel gets its own web URL built from walkId, mShowType and a
     * channel constant, so the shared page matches the mode on screen.
     */
    private void share() {
        if (mWalkBean == null || mWalkBean.user == null) {
            return;
        }

        String imageUrl = mWalkBean.imageUrl;
        String title = PetStringUtil.getString(R.string.third_share_share_walk_track_together);
        String content = String.format(PetStringUtil.getString(R.string.third_share_share_walk_track), mWalkBean.user.getDisplayName());

        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId,mShowType, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType,WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType,WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType,WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType,WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getWalkTrackWebUrl(mWalkBean.walkId, mShowType,WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mWalkBean.user.uid);
        // Success and error both log the same statistics event for the channel type.
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {

            @Override
            public void onShareComplete(int type) {
                addShareStatisticsEvent(type);
            }


            @Override
            public void onShareError(int type) {
                addShareStatisticsEvent(type);
            }

        });

        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Remaps the panel's channel type to the statistics value: 1→3, 2→1, 3→2, 4→4, 5→5. Any other
     * type leaves 0, and no event is logged.
     */
    private void addShareStatisticsEvent(int type) {
        // maps the share channel to the statistics parameter value
        int shareTo = 0;
        if (type == 1) {
            shareTo = 3;
        } else if (type == 2) {
            shareTo = 1;
        } else if (type == 3) {
            shareTo = 2;
        } else if (type == 4) {
            shareTo = 4;
        } else if (type == 5) {
            shareTo = 5;
        }

        if (shareTo > 0) {
            UmengStatistics.addStatisticEvent(34025015, shareTo);
        }
    }

    /**
     * The back button finishes the screen. The right button depends on ownership: when the bean's
     * user uid equals the logged-in uid, it opens the action menu; otherwise, including when the
     * bean is null, it shares directly.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.walk_track));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        if (mWalkBean != null && mWalkBean.user != null && mWalkBean.user.uid == getLoginAccount().getUid()) {
            mTitleBar.setRightView(R.drawable.selector_ic_more);
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    // Visitor accounts are stopped here before the menu opens.
                    if (InterceptUtils.interceptVistor()) {
                        return;
                    }
                    showActionMenu();
                }
            });
        } else {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    share();
                }
            });
        }

        // In finish mode the progress dialog shown here is closed by stopWalk's success or failure
        // callback.
        if (mIsLaunchToFinish) {
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
        }
    }

    /**
     * Index 0 shares and index 1 deletes. The screen finishes right after the delete request
     * starts, not after its result; only an error reports back, as a toast with the exception
     * detail.
     */
    private void showActionMenu() {
        if (mWalkBean == null || mWalkBean.user == null) {
            return;
        }

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_48))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            share();
                        } else if (index == 1) {
                            WalkPetController.getInstance().walkDelete(getLoginAccount(), mWalkId, new Listener<Boolean>() {
                                @Override
                                public void onError(Controller controller, ClientException exception) {
                                    super.onError(controller, exception);
                                    ToastUtils.show(getContext(), exception.getDetail());
                                }
                            });
                            finish();
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }

    /**
     * Fills the header. The name's max width is the screen width minus 110 dp in pixels, for
     * example 1080 px minus 330 px at density 3, giving 750 px. Click listeners read mWalkBean
     * when clicked, so they follow later replacements.
     */
    private void setView(){
        if(mWalkBean == null || mWalkBean.user == null){
            return;
        }
        mUserNameView.setText(mWalkBean.user.getDisplayName());
        mUserNameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(),110));
        ViewUtils.setRightDrawable(mUserNameView, mWalkBean.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        mUserAvatarView.showUser(mWalkBean.user);
        mUserAvatarView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UserSpaceActivity.launch(getActivity(), mWalkBean.user.uid, mWalkBean.user);
            }
        });
        mDistanceView.setText(LocationUtils.covertSelfDistance(mWalkBean.walkDistance));
        mTimeView.setText(PetTimeUtils.timeFormat8(mWalkBean.walkTime));
        // The three checks are independent, so two pets show icons 1 and 2, and pets beyond the
        // third are ignored; pets must be non-null here.
        if(mWalkBean.pets.size() >= 1){
            mPetIconView1.setVisibility(View.VISIBLE);
            mPetIconView1.setImageURI(mWalkBean.pets.get(0).getSmallIconUri());
            mPetIconView1.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetSpaceActivity.launch(getActivity(), mWalkBean.pets.get(0).id, mWalkBean.user.uid, mWalkBean.user);
                }
            });
        }if(mWalkBean.pets.size() >= 2){
            mPetIconView2.setVisibility(View.VISIBLE);
            mPetIconView2.setImageURI(mWalkBean.pets.get(1).getSmallIconUri());
            mPetIconView2.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetSpaceActivity.launch(getActivity(), mWalkBean.pets.get(1).id, mWalkBean.user.uid, mWalkBean.user);
                }
            });
        }if(mWalkBean.pets.size() >= 3){
            mPetIconView3.setVisibility(View.VISIBLE);
            mPetIconView3.setImageURI(mWalkBean.pets.get(2).getSmallIconUri());
            mPetIconView3.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    PetSpaceActivity.launch(getActivity(), mWalkBean.pets.get(2).id, mWalkBean.user.uid, mWalkBean.user);
                }
            });
        }

    }

    /**
     * Returns the current bean, which getWalkInfo and stopWalk may replace.
     */
    public WalkBean getWalkBean() {
        return mWalkBean;
    }

    /**
     * Refreshes only the fragments already created: the map redraws its polyline and the amusement
     * fragment gets the new bean.
     */
    private void updatafragment(){
        if(mWalkTrackMapFragment != null){
            mWalkTrackMapFragment.setPolyline();
        }
        if(mWalkTrackAmusementFragment != null){
            mWalkTrackAmusementFragment.updataView(mWalkBean);
        }

    }

    /**
     * A cache hit shows data at once and a cache miss shows the spinner; the network result then
     * replaces the bean and refreshes everything.
     */
    public void getWalkInfo(final boolean needCache) {
        cancelController(mLastController);
        mLastController = WalkPetController.getInstance().getWalkInfo(getLoginAccount(), needCache, mWalkId, new Listener<WalkBean>() {
            @Override
            public void onCacheComplete(Controller controller, WalkBean walkBean) {
                super.onCacheComplete(controller, walkBean);
                mLoadingView.setLoading(false);
                mWalkBean = walkBean;
                setView();
                updatafragment();
            }

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                mLoadingView.setLoading(true);
            }

            @Override
            public void onNext(Controller controller, WalkBean walkBean) {
                super.onNext(controller, walkBean);
                mLoadingView.setLoading(false);
                mWalkBean = walkBean;
                setView();
                updatafragment();
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                super.onError(controller, exception);
                // With no bean or an empty track the full failure view appears, and its refresh
                // button retries with the same needCache. Otherwise the data on screen stays and
                // only a toast is shown.
                if(mWalkBean == null || mWalkBean.getTrackLocationList().isEmpty()) {
                    mLoadingView.setLoadFailVisibleWithRefReshButton(PetStringUtil.getString(R.string.walk_track_loading_fail_tip));
                    mLoadingView.setBackgroundResource(R.drawable.walk_track_map_load_fail_bg);
                    mLoadingView.setRefreshButtonOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            getWalkInfo(needCache);
                        }
                    });
                } else{
                    ToastUtils.show(getActivity(), exception.getDetail());
                }
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancelling prevents a late callback from touching released views.
        cancelController(mLastController);
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }

    private void initView() {
        mWalkTrackAmusementFragmentContent = findViewById(R.id.walk_track_amusement);
        // Hidden at start so the screen opens in map mode.
        mWalkTrackAmusementFragmentContent.setVisibility(View.GONE);
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mUserAvatarView = (UserAvatarView) findViewById(R.id.user_icon);
        mDistanceView = (TextView) findViewById(R.id.distance);
        mTimeView = (TextView) findViewById(R.id.time);
        mUserNameView = (TextView) findViewById(R.id.user_name);
        mPetIconView1 = (FrescoImageView) findViewById(R.id.pet_icon1);
        mPetIconView2 = (FrescoImageView) findViewById(R.id.pet_icon2);
        mPetIconView3 = (FrescoImageView) findViewById(R.id.pet_icon3);
    }

    /**
     * mWalkBean must be non-null, since it is written before the call. The local image path is
     * stored on the bean so a retry from showFailDialog can reuse it.
     */
    public void stopWalk(String localimageurl) {
        mWalkBean.localImageurl = localimageurl;
        WalkPetManager.getInstance().finishWalk(getLoginAccount(), mWalkBean, new WalkPetManager.FinishWalkCallback() {
            @Override
            public void onSuccess(WalkBean walkBean) {
                // Both callbacks return early once the activity is destroyed, so no dialog or
                // field is touched afterwards.
                if (isDestroyedActivity()) {
                    return;
                }

                mWalkBean = walkBean;
                // The finished walk's id replaces the old one, so later deletes and reloads use
                // it.
                mWalkId = walkBean.walkId;
                getDialogModule().dismissDialog();
            }

            @Override
            public void onFail() {
                if (isDestroyedActivity()) {
                    return;
                }
                getDialogModule().dismissDialog();
                showFailDialog();
            }

        });
    }

    /**
     * In finish mode every exit path clears the manager's last walk record, including the early
     * exit in onSafeCreate and a delete from the menu.
     */
    @Override
    public void finish() {
        if (mIsLaunchToFinish) {
            WalkPetManager.getInstance().clearLastWalkPetBean(getLoginAccount());
        }
        super.finish();
    }

    /**
     * The first callback leaves the screen; the second shows the progress dialog again and repeats
     * stopWalk with the stored local image path.
     */
    private void showFailDialog() {
        getDialogModule().showTwoButtonDialog(null, PetStringUtil.getString(R.string.finish_walk_fail_dialog_title), PetStringUtil.getString(R.string.finish_walk_dialog_tip), PetStringUtil.getString(R.string.finish_walk_dialog_tip2), false, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                stopWalk(mWalkBean.localImageurl);
            }
        });
    }
}
