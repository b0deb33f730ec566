/*
 * Shows a professional user's task management screen and lets them switch taking orders on or off.
 * loadData asks ProfessionalController for a TaskManagerBean, and both the cached and the network
 * callback use it to fill the coin header, the monthly task card, the daily task list (unfinished
 * tasks first) and the category chips. Chips the user taps are kept in mChooseTypeList, and the
 * order button sends either a work request with those types or an unwork request. The order area
 * is redrawn only when a work or unwork event arrives, and push events update the badge counts and
 * the order state. mIsOrdering is the shared state that all of these paths read and update. Views
 * are bound in onSafeCreate, the two event buses are registered and data is loaded in
 * onSafePostCreate, and onSafeRelease unregisters them.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.library.bean.TaskManagerBean;
import callara.client.android.library.bean.TaskManagerLimitBean;
import callara.client.android.library.bean.TaskManagerMonthlyBean;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallUnWorkEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallWorkEvent;
import callara.client.android.library.events.push.ReceivePushProfessionalTaskNumEvent;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.message.CommentMessagesActivity;
import callara.client.android.petstar.ui.services.help.ProfessionalSpaceActivity;
import callara.client.android.petstar.ui.taskmanager.adapterItem.TaskManagerItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.decoration.ListDividerDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.widget.FixedRecyclerView;
import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务管理页面
 */
public class TaskManagerActivity extends PetstarActivity {

    /**
     * Compared against TaskManagerBean.professionalType. The share and statistics helpers treat
     * every value other than PROFESSIONAL_TYPE_EXPERT as the second kind, while the newTaskLayout
     * click acts only on these two values.
     */
    public static final int PROFESSIONAL_TYPE_EXPERT = 1;
    public static final int PROFESSIONAL_TYPE_PROFESSIONAL = 2;
    /**
     * Categories the user has toggled on, in the order they were tapped. That order becomes the
     * comma-joined type string sent when taking orders starts, and membership depends on
     * HelpCategoryBean equality through contains and remove.
     */
    private List<HelpCategoryBean> mChooseTypeList = new ArrayList<>();
    /**
     * Latest data from the cache or the network. It stays null until the first load succeeds, and
     * most click handlers and helpers do nothing while it is null.
     */
    private TaskManagerBean mTaskManagerBean;

    /**
     * Kept so each new request of the same kind can cancel the previous one first, which leaves at
     * most one load, work or unwork request from this screen in flight per field.
     */
    private Controller mLastTaskManagerController;
    private Controller mLastCategoryListController;
    private Controller mWorkController;
    private Controller mUnWorkController;

    LoadingView mLoadingView;

    PullToRefreshView mPullToRefreshView;
    private TaskAdapter mTaskAdapter;
    private static final int ANIMATION_DURATION_TIME = 300;

    FixedRecyclerView mFixedRecyclerView;

    LinearLayout mDayTaskLayout;
    RelativeLayout mDayTaskTitle;
    FixedTextView mGoldTextView;

    RelativeLayout mNewTaskLayout;
    FixedTextView mTaskNameTv;
    FixedTextView mActiveDesTv;
    LinearLayout mTaskCardLayout;

    FixedTextView mAnswerNumTv;
    FixedTextView mAnswerRemainingNumTv;
    private ProgressBar mAnswerProgressBar;

    FixedTextView mAcceptedNumTv;
    FixedTextView mAcceptedRemainingNumTv;
    private ProgressBar mAcceptedProgressBar;

    LinearLayout mMessageNotifyLayout;
    ImageView mMessageNotifyRedIv;
    FixedTextView mMessageNotifyTv;

    LinearLayout mGotoTaskLayout;
    ImageView mGotoTaskNotifyRedIv;
    FixedTextView mGotoTaskNotifyTv;

    FixedTextView mRecommentFriendTv;

    FixedTextView mOrderButtonTextView;
    FixedTextView mOrderStatusTextView;
    ImageView mStopOrderIcon;
    ImageView mStartOrderIcon;

    private SimpleListView mSimpleListView;
    private CatetorysAdapter mCetegoryAdapter;

    FixedTextView mDayTv;

    /**
     * Mirrors the server's work state. Loaded data, push bodies and the work/unwork event handlers
     * set it, and it decides which request the order button sends next.
     */
    private boolean mIsOrdering = false;

    /**
     * Shown while taking orders. Its null click listener still makes it clickable, so it absorbs
     * touches meant for the views beneath it.
     */
    private View mMaskView;

    private ThirdSharePannel mThirdSharePannel;

    private ThirdSharePannel.Builder mThirdShareBuilder;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Views are bound here, before onSafePostCreate reads the cached push body and starts
        // loading, because both of those write into these views.
        setContentView(R.layout.activity_task_manager);
        initView();
        initTitleBar();
    }

    @Override
    protected void onSafeRelease() {
        // The share panel is released first, then both buses are unregistered, so no subscriber
        // below runs against this screen after release.
        super.onSafeRelease();
        if(mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }

        EventBusUtil.getInstance().getMessageEventBus().unregister(this);
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration comes before the first load so the subscriber methods below are already
        // attached when the request starts.
        EventBusUtil.getInstance().getMessageEventBus().register(this);
        EventBusUtil.getInstance().getCommonEventBus().register(this);
        //界面初始化先读取本地缓存。
        refreshFooterInfo(SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(getContext(), getLoginAccount()));
        // The true flag is passed to getTaskManager as isFirstLoad. The pull-to-refresh and review
        // paths pass false.
        loadData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReceivePushProfessionalTaskNumEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        ReceiveProfessionalTaskNumBody data = event.data;
        refreshFooterInfo(data);
        // Comparing before assigning means initWork runs only on a real change, not on every push.
        if (data != null && mIsOrdering != data.isWork()) {
            mIsOrdering = data.isWork();
            initWork();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfessionalTaskNumReadedEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        cleanMessageNotifyNum(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewHelpEvent event) {
        loadData(false);
    }

    /**
     * Clears only the message badge and leaves the invite badge as it is. The event's contents are
     * not read.
     */
    private void cleanMessageNotifyNum(ProfessionalTaskNumReadedEvent event) {
        mMessageNotifyRedIv.setVisibility(View.GONE);
        mMessageNotifyTv.setText(getString(R.string.message_notify));
    }

    /**
     * Each count is handled separately. For example, invitedNum 3 shows the red dot with
     * gototask_num formatted with 3, while 0 or a negative count shows the plain go_task text. A
     * null body resets both entries to their plain state.
     */
    private void refreshFooterInfo(ReceiveProfessionalTaskNumBody data) {
        if (data != null) {
            if (data.invitedNum <= 0) {
                mGotoTaskNotifyRedIv.setVisibility(View.GONE);
                mGotoTaskNotifyTv.setText(getString(R.string.go_task));
            } else {
                mGotoTaskNotifyRedIv.setVisibility(View.VISIBLE);
                mGotoTaskNotifyTv.setText(String.format(PetStringUtil.getString(R.string.gototask_num), data.invitedNum));
            }
            if (data.reviewNum <= 0) {
                mMessageNotifyRedIv.setVisibility(View.GONE);
                mMessageNotifyTv.setText(getString(R.string.message_notify));
            } else {
                mMessageNotifyRedIv.setVisibility(View.VISIBLE);
                mMessageNotifyTv.setText(String.format(PetStringUtil.getString(R.string.message_notify_num), data.reviewNum));
            }
        } else {
            mGotoTaskNotifyRedIv.setVisibility(View.GONE);
            mGotoTaskNotifyTv.setText(getString(R.string.go_task));

            mMessageNotifyRedIv.setVisibility(View.GONE);
            mMessageNotifyTv.setText(getString(R.string.message_notify));
        }
    }

    /**
     * Returns true only when it dismissed a visible share view, so a caller can treat that back
     * press as consumed. Otherwise it returns false.
     */
    public boolean onBackKeyDown() {
        if (mThirdSharePannel != null && mThirdSharePannel.getActionShareView() != null && mThirdSharePannel.getActionShareView().isShowing()) {
            mThirdSharePannel.getActionShareView().dismiss();
            return true;
        }
        return false;
    }

    /**
     * A null activity is ignored and nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, TaskManagerActivity.class);
            activity.startActivity(intent);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setTitleView(getString(R.string.answer_manager));
        titleBar.setRightView(R.drawable.selector_ic_professional_detail);
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Opens the professional space of the logged-in account's uid.
                ProfessionalSpaceActivity.launch(TaskManagerActivity.this, getLoginAccount().getUid());
            }
        });
    }

    private void initView() {

        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mFixedRecyclerView = (FixedRecyclerView) findViewById(R.id.task_list);
        mSimpleListView = (SimpleListView) findViewById(R.id.simple_list_view);

        mDayTaskLayout = (LinearLayout) findViewById(R.id.dayTaskLayout);
        mDayTaskTitle = (RelativeLayout) findViewById(R.id.dayTaskTitle);
        mGoldTextView = (FixedTextView) findViewById(R.id.goldTextView);

        mMaskView = findViewById(R.id.maskview);
        mNewTaskLayout = (RelativeLayout) findViewById(R.id.newTaskLayout);
        mTaskNameTv = (FixedTextView) findViewById(R.id.newTaskName);
        mActiveDesTv = (FixedTextView) findViewById(R.id.party_des);
        mAnswerNumTv = (FixedTextView) findViewById(R.id.answerNum);
        mAnswerRemainingNumTv = (FixedTextView) findViewById(R.id.answerRemainingNum);
        mAcceptedNumTv = (FixedTextView) findViewById(R.id.acceptedNum);
        mAcceptedRemainingNumTv = (FixedTextView) findViewById(R.id.acceptedRemainingNum);
        mMessageNotifyTv = (FixedTextView) findViewById(R.id.messageNotify);
        mMessageNotifyRedIv = (ImageView) findViewById(R.id.messageNotifyRed);
        mGotoTaskNotifyTv = (FixedTextView) findViewById(R.id.gotoTaskNotify);
        mGotoTaskNotifyRedIv = (ImageView) findViewById(R.id.gotoTaskNotifyRed);
        mRecommentFriendTv = (FixedTextView) findViewById(R.id.recommendFriend);
        mAnswerProgressBar = (ProgressBar) findViewById(R.id.answer_progress);
        mAcceptedProgressBar = (ProgressBar) findViewById(R.id.accepted_progress);
        mTaskCardLayout = (LinearLayout) findViewById(R.id.taskCardLayout);
        mMessageNotifyLayout = (LinearLayout) findViewById(R.id.messageNotifyLayout);
        mGotoTaskLayout = (LinearLayout) findViewById(R.id.gotoTaskLayout);
        mOrderButtonTextView = (FixedTextView) findViewById(R.id.order_button);
        mOrderStatusTextView = (FixedTextView) findViewById(R.id.order_status);
        mStopOrderIcon = (ImageView) findViewById(R.id.stop_order_icon);
        mStartOrderIcon = (ImageView) findViewById(R.id.start_order_icon);

        // The daily task list scrolls horizontally. The item animator is set to null so replacing
        // the data with setData redraws without change animations.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFixedRecyclerView.setLayoutManager(layoutManager);
        mFixedRecyclerView.setHasFixedSize(true);
        mFixedRecyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 0, R.drawable.item_decoration_h_8));
        mFixedRecyclerView.setItemAnimator(null);
        // Starts empty, with a null list. The loadData callbacks fill it with the output of
        // sortTaskLists.
        mTaskAdapter = new TaskAdapter(null);
        mFixedRecyclerView.setAdapter(mTaskAdapter);

        // All six clickable views share one listener, which dispatches on the view id.
        mOrderButtonTextView.setOnClickListener(mOnClickListener);
        mDayTaskTitle.setOnClickListener(mOnClickListener);
        mNewTaskLayout.setOnClickListener(mOnClickListener);
        mGotoTaskLayout.setOnClickListener(mOnClickListener);
        mRecommentFriendTv.setOnClickListener(mOnClickListener);
        mMessageNotifyLayout.setOnClickListener(mOnClickListener);

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }
        });

        mMaskView.setOnClickListener(null);

        mSimpleListView.setOrientation(LinearLayout.HORIZONTAL);
        mCetegoryAdapter = new CatetorysAdapter();
        mSimpleListView.setAdapter(mCetegoryAdapter);
        // Tapping a chip toggles it in mChooseTypeList. For example, tapping A and then B gives
        // [A, B], and tapping A again gives [B]. Setting the same adapter again is how the chip
        // row is redrawn with the new selection styles.
        mSimpleListView.setOnItemClickListener(new SimpleListView.OnItemClickListener() {
            @Override
            public void onItemClick(Object itemData, View itemView, int position) {
                HelpCategoryBean categoryBean = (HelpCategoryBean) itemData;
                if (categoryBean != null) {
                    if (mChooseTypeList.contains(categoryBean)) {
                        mChooseTypeList.remove(categoryBean);
                    } else {
                        mChooseTypeList.add(categoryBean);
                    }
                    mSimpleListView.setAdapter(mCetegoryAdapter);
                }
            }
        });
    }

    /**
     * Every row is built by TaskManagerItem regardless of viewType.
     */
    public class TaskAdapter extends CommonRcvAdapter<TaskManagerLimitBean> {

        private TaskAdapter(List<TaskManagerLimitBean> list) {
            super(list);
        }

        @Override
        public AdapterItem<TaskManagerLimitBean> onCreateItem(int viewType) {
            return new TaskManagerItem();
        }
    }

    /**
     * A null bean leaves the previously shown coin text in place.
     */
    private void refreshHeaderView() {
        if (mTaskManagerBean != null) {
            mGoldTextView.setText(String.valueOf(mTaskManagerBean.coinCount));
        }
    }

    /**
     * Hides the card when monthlyTask is null. Otherwise each progress bar's max is done plus
     * remaining, so answerCount 3 with unAnswerCount 7 gives max 10 and progress 3.
     */
    private void refreshFooterView() {
        if (mTaskManagerBean != null) {
            TaskManagerMonthlyBean monthlyTask = mTaskManagerBean.monthlyTask;
            if (monthlyTask != null) {
                mTaskCardLayout.setVisibility(View.VISIBLE);
                mAnswerNumTv.setText(String.valueOf(monthlyTask.answerCount));
                mAnswerRemainingNumTv.setText(String.valueOf(monthlyTask.unAnswerCount));
                mAcceptedNumTv.setText(String.valueOf(monthlyTask.acceptedCount));
                mAcceptedRemainingNumTv.setText(String.valueOf(monthlyTask.unAcceptedCount));

                mAnswerProgressBar.setMax(monthlyTask.answerCount + monthlyTask.unAnswerCount);
                mAnswerProgressBar.setProgress(monthlyTask.answerCount);
                mAcceptedProgressBar.setMax(monthlyTask.acceptedCount + monthlyTask.unAcceptedCount);
                mAcceptedProgressBar.setProgress(monthlyTask.acceptedCount);
                // For experts, the day counter's ViewStub is inflated only the first time dayCount
                // is positive. After that, mDayTv is non-null and the stub is not looked up again.
                // A dayCount of 0 or less leaves the day view untouched.
                if (PROFESSIONAL_TYPE_EXPERT == mTaskManagerBean.professionalType) {
                    if (monthlyTask.dayCount > 0) {
                        if (mDayTv == null) {
                            ViewStub viewStub = (ViewStub) findViewById(R.id.assess_viewstub);
                            viewStub.inflate();
                            mDayTv = (FixedTextView) findViewById(R.id.dayTextView);
                        }
                        // Pads single digits to two characters: 7 is shown as "07" and 12 as "12".
                        if (monthlyTask.dayCount < 10) {
                            String str = "0" + monthlyTask.dayCount;
                            mDayTv.setText(str);
                        } else {
                            mDayTv.setText(String.valueOf(monthlyTask.dayCount));
                        }
                    }
                } else {
                    // Every type other than expert gets the fixed statistics title and award
                    // description instead of the day counter.
                    mTaskNameTv.setText(PetStringUtil.getString(R.string.month_assess_statistics));
                    mActiveDesTv.setText(PetStringUtil.getString(R.string.award_describe));
                }
            } else {
                mTaskCardLayout.setVisibility(View.GONE);
            }

        }

    }

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.order_button:
                    onClickOrderButton();
                    break;
                // Experts open the monthly task's aboutUrl, but only when monthlyTask is present.
                // Professionals open rewardAboutUrl, and any other type opens nothing.
                case R.id.newTaskLayout:
                    if (mTaskManagerBean != null) {
                        if (mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT) {
                            if (mTaskManagerBean.monthlyTask != null) {
                                PublicWebViewActivity.launch(getActivity(), mTaskManagerBean.monthlyTask.aboutUrl, PetStringUtil.getString(R.string.award_describe));
                            }
                        } else if (mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_PROFESSIONAL) {
                            PublicWebViewActivity.launch(getActivity(), mTaskManagerBean.rewardAboutUrl, PetStringUtil.getString(R.string.award_describe));
                        }
                    }
                    break;
                case R.id.dayTaskTitle:
                    if (mTaskManagerBean != null) {
                        PublicWebViewActivity.launch(getActivity(), mTaskManagerBean.rewardAboutUrl, PetStringUtil.getString(R.string.award_describe));
                    }
                    break;
                case R.id.gotoTaskLayout:
                    // addStatistics runs before the null check here. It checks the bean itself, so
                    // nothing is recorded while data is missing.
                    addStatistics(1);
                    if (mTaskManagerBean != null) {
                        ProssfessionalInvitedActivity.launch(TaskManagerActivity.this, mTaskManagerBean.professionalType);
                    }
                    break;
                case R.id.messageNotifyLayout:
                    addStatistics(3);
                    CommentMessagesActivity.launch(TaskManagerActivity.this, 5);
                    break;
                case R.id.recommendFriend:
                    addStatistics(4);
                    share();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only sends the request. The on-screen state changes in startOrder or stopOrder, which run
     * from the work and unwork event subscribers, and mIsOrdering picks which request is sent.
     */
    private void onClickOrderButton() {
        if (mTaskManagerBean == null) {
            return;
        }
        if (mIsOrdering) {
            UmengStatistics.addStatisticEvent(38033002, mTaskManagerBean.professionalType, 2L);
            cancelController(mUnWorkController);
            // Only onError is overridden, and it shows the error detail as a toast. The previous
            // unwork request was cancelled just before this one.
            mUnWorkController = ProfessionalController.getInstance().setUnWork(getLoginAccount(), new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
            registController(mUnWorkController);
        } else {
            // Taking orders requires at least one chosen category. With none chosen, only a tip
            // toast is shown and no request or statistic is sent.
            if (mChooseTypeList == null || mChooseTypeList.isEmpty()) {
                ToastUtils.show(getActivity(), PetStringUtil.getString(R.string.task_cegetory_type_tip));
                return;
            }
            UmengStatistics.addStatisticEvent(38033002, mTaskManagerBean.professionalType, 1L);
            cancelController(mWorkController);
            // Joins the chosen types in tap order, adding a comma after every entry except the
            // last. For example, types 2, 5 and 9 give "2,5,9".
            StringBuilder typeBuilder = new StringBuilder();
            for (int i = 0; i < mChooseTypeList.size(); i++) {
                typeBuilder.append(mChooseTypeList.get(i).type);
                if (i != mChooseTypeList.size() - 1) {
                    typeBuilder.append(",");
                }
            }
            mWorkController = ProfessionalController.getInstance().setWork(getLoginAccount(), typeBuilder.toString(), new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getContext(), e.getDetail());
                }
            });
            registController(mWorkController);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProssfessionallWorkEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        startOrder();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProssfessionallUnWorkEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        stopOrder();
    }

    /**
     * Redraws the order area for the current mIsOrdering without animations. It is used when the
     * state comes from loaded data or a push rather than from the user's own request.
     */
    private void initWork() {
        if (mIsOrdering) {
            mMaskView.setVisibility(View.VISIBLE);
            mStartOrderIcon.setVisibility(View.VISIBLE);
            mStopOrderIcon.setVisibility(View.GONE);
            mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_open));
            mOrderButtonTextView.setText(PetStringUtil.getString(R.string.stop_order));
            Drawable orderFid = ContextCompat.getDrawable(BaseApplication.app, R.drawable.stop_order_button);
            mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(orderFid, null, null, null);
        } else {
            mMaskView.setVisibility(View.GONE);
            mStopOrderIcon.setVisibility(View.VISIBLE);
            mStartOrderIcon.setVisibility(View.GONE);
            mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_stop));
            mOrderButtonTextView.setText(PetStringUtil.getString(R.string.start_order));
            Drawable orderFid = ContextCompat.getDrawable(BaseApplication.app, R.drawable.start_order_button);
            mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(orderFid, null, null, null);
        }
    }

    /**
     * Sets mIsOrdering first so the next button press sends unwork. The start icon then slides in
     * from the left while the stop icon fades out, and the button gets the stop drawable and its
     * background.
     */
    private void startOrder() {
        mIsOrdering = true;
        mMaskView.setVisibility(View.VISIBLE);
        mStartOrderIcon.setVisibility(View.VISIBLE);
        mStartOrderIcon.setAnimation(createTranslationAnimation());
        mStopOrderIcon.setVisibility(View.GONE);
        mStopOrderIcon.setAnimation(createAlphaAnimation());
        mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_open));
        mOrderButtonTextView.setText(PetStringUtil.getString(R.string.stop_order));
        Drawable orderFid = ContextCompat.getDrawable(BaseApplication.app, R.drawable.stop_order_button);
        mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(orderFid, null, null, null);
        mOrderButtonTextView.setBackgroundResource(R.drawable.corners_ff7575_bg);

    }

    /**
     * Mirrors startOrder: it clears mIsOrdering so the next press sends work, slides the stop icon
     * in, fades the start icon out and restores the start drawable and background.
     */
    private void stopOrder() {
        mIsOrdering = false;
        mMaskView.setVisibility(View.GONE);
        mStopOrderIcon.setVisibility(View.VISIBLE);
        mStopOrderIcon.setAnimation(createTranslationAnimation());
        mStartOrderIcon.setVisibility(View.GONE);
        mStartOrderIcon.setAnimation(createAlphaAnimation());
        mOrderStatusTextView.setText(PetStringUtil.getString(R.string.order_status_stop));
        mOrderButtonTextView.setText(PetStringUtil.getString(R.string.start_order));
        Drawable orderFid = ContextCompat.getDrawable(BaseApplication.app, R.drawable.start_order_button);
        mOrderButtonTextView.setCompoundDrawablesWithIntrinsicBounds(orderFid, null, null, null);
        mOrderButtonTextView.setBackgroundResource(R.drawable.corners_5498fd_5dp_bg);
    }

    /**
     * 创建从左到右动画
     */
    public Animation createTranslationAnimation() {
        // Starts 96dp to the left and moves to the view's place over 300 ms. fillAfter keeps the
        // end position once the animation finishes.
        TranslateAnimation animation = new TranslateAnimation(ScreenUtils.dp2px(getContext(), -96), 0, 0, 0);//传入数值到左，就会从左到右
        animation.setDuration(ANIMATION_DURATION_TIME);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * 创建渐变动画
     */
    public Animation createAlphaAnimation() {
        // Fades from fully opaque to fully transparent over 300 ms. fillAfter keeps it transparent
        // while the view is also being set to GONE.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(ANIMATION_DURATION_TIME);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * The event id depends on whether the user is an expert, and the category number is passed
     * through unchanged. A null bean means nothing is recorded.
     */
    private void addStatistics(int category) {
        if (mTaskManagerBean != null) {
            UmengStatistics.addStatisticEvent(mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT ? 35033002 : 35033003, category);
        }
    }

    /**
     * Cancels the previous load so only the latest listener applies data. The cache and network
     * callbacks both refresh every section, and a failed cache read shows the loading text. An
     * error shows a toast when data is already on screen, or otherwise a failure view whose tap
     * retries with isFirstLoad true.
     */
    private void loadData(boolean isFirstLoad) {
        cancelController(mLastTaskManagerController);
        Listener<TaskManagerBean> listener = new Listener<TaskManagerBean>() {

            @Override
            public void onCacheComplete(Controller controller, final TaskManagerBean data) {
                if (getActivity() == null) {
                    return;
                }
                // Compared before mTaskManagerBean is replaced, so initWork runs only when the
                // loaded work state differs from the one on screen.
                if (mIsOrdering != data.isWork()) {
                    mIsOrdering = data.isWork();
                    initWork();
                }
                mTaskManagerBean = data;
                mLoadingView.setLoading(false);
                refreshHeaderView();
                refreshFooterView();

                if (data != null) {
                    List<TaskManagerLimitBean> sortedTaskList = sortTaskLists(data.dailyTaskList);
                    // A null or empty sorted list hides the whole daily task section. Later loads
                    // in this callback never show it again.
                    if (sortedTaskList == null || sortedTaskList.size() == 0) {
                        mDayTaskLayout.setVisibility(View.GONE);
                    } else {
                        mTaskAdapter.setData(sortedTaskList);
                    }
                    // CatetorysAdapter.setData ignores null or empty lists, so the previous chips
                    // stay if a load brings no categories.
                    mCetegoryAdapter.setData(data.categorys);
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                if (getActivity() == null) {
                    return;
                }
                mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
            }

            @Override
            public void onNext(Controller controller, final TaskManagerBean data) {
                if (getActivity() == null) {
                    return;
                }
                if (mIsOrdering != data.isWork()) {
                    mIsOrdering = data.isWork();
                    initWork();
                }
                mTaskManagerBean = data;
                mLoadingView.setLoading(false);
                refreshHeaderView();
                refreshFooterView();
                // Unlike the cache callback, the network result also ends the pull-to-refresh
                // animation as complete.
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.setRefreshComplete();
                }
                if (mTaskAdapter != null) {
                    if (data != null) {
                        List<TaskManagerLimitBean> sortedTaskList = sortTaskLists(data.dailyTaskList);
                        if (sortedTaskList == null || sortedTaskList.size() == 0) {
                            mDayTaskLayout.setVisibility(View.GONE);
                        } else {
                            mTaskAdapter.setData(sortedTaskList);
                        }
                    }
                    mCetegoryAdapter.setData(data.categorys);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                if (mTaskManagerBean != null) {
                    ToastUtils.show(getContext(), e.getDetail());
                } else {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            loadData(true);
                        }
                    });
                }
                // Runs on both error branches, so a failed load always ends the pull-to-refresh as
                // failed.
                mPullToRefreshView.setRefreshFail();
            }
        };
        mLastTaskManagerController = ProfessionalController.getInstance().getTaskManager(getLoginAccount(), isFirstLoad, listener);
        registController(mLastTaskManagerController);
    }

    /**
     * 对数据进行排序，完成的排到最后面
     */
    private List<TaskManagerLimitBean> sortTaskLists(List<TaskManagerLimitBean> lists) {
        if (lists == null || lists.size() == 0) {
            return null;
        }
        List<TaskManagerLimitBean> notFinishList = new ArrayList<>();
        List<TaskManagerLimitBean> finishList = new ArrayList<>();
        for (TaskManagerLimitBean manageLimitBean : lists) {
            List<TaskManagerLimitBean.TaskManagerLimitListBean> limitList = manageLimitBean.limitList;
            if (limitList != null) {
                if (limitList.size() == 1) {
                    TaskManagerLimitBean.TaskManagerLimitListBean taskData = limitList.get(0);
                    if (taskData.finishCount >= taskData.limit && taskData.limit != -1) {
                        finishList.add(manageLimitBean);
                    } else {
                        notFinishList.add(manageLimitBean);
                    }
                } else if (limitList.size() == 2) {
                    TaskManagerLimitBean.TaskManagerLimitListBean firstTaskData = limitList.get(0);
                    TaskManagerLimitBean.TaskManagerLimitListBean lastTaskData = limitList.get(1);
                    if (lastTaskData.finishCount >= lastTaskData.limit && lastTaskData.limit != -1 && firstTaskData.limit != -1 && firstTaskData.finishCount >= firstTaskData.limit) {
                        finishList.add(manageLimitBean);
                    } else {
                        notFinishList.add(manageLimitBean);
                    }
                }
            }
        }
        // Appending keeps unfinished tasks first, and each group keeps its original input order.
        notFinishList.addAll(finishList);
        return notFinishList;
    }

    private void share() {
        if (mTaskManagerBean == null) {
            return;
        }
        // The title, content and short text are each chosen by whether the user is an expert,
        // using paired string resources.
        String title = PetStringUtil.getString(mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT ? R.string.professional_accreditation_third_share_title : R.string.expert_accreditation_third_share_title);
        String shareContent = PetStringUtil.getString(mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT ? R.string.professional_accreditation_third_share_content : R.string.expert_accreditation_third_share_content);
        String weiboContent = PetStringUtil.getString(mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT ? R.string.professional_accreditation_third_share_weibo_content : R.string.expert_accreditation_third_share_weibo_content);

        // The builder is created once and reused. Every call resets all channel parameters before
        // a new panel is built.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }

        mThirdShareBuilder.setDravidorParams(title, shareContent, ThirdShareModule.LOGO_IMAGE_PATH, getShareWebUrl(WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getOpenWebLink(getShareWebUrl(WebUrlConfig.SHARE_FROM_DRAVIDOR)));
        mThirdShareBuilder.setWeiboParams(weiboContent, getShareWebUrl(WebUrlConfig.SHARE_FROM_WEIBO), ThirdShareModule.LOGO_IMAGE_PATH_WEIBO);
        mThirdShareBuilder.setQQParams(title, shareContent, ThirdShareModule.LOGO_IMAGE_PATH, getShareWebUrl(WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", shareContent, ThirdShareModule.LOGO_IMAGE_PATH, getShareWebUrl(WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, shareContent, ThirdShareModule.LOGO_IMAGE_PATH, getShareWebUrl(WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(shareContent, " ", ThirdShareModule.LOGO_IMAGE_PATH, getShareWebUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(weiboContent, getShareWebUrl(WebUrlConfig.SHARE_FROM_FACEBOOK), ThirdShareModule.LOGO_IMAGE_PATH);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(0);

        // A new panel is built on every share and kept in mThirdSharePannel, so onBackKeyDown and
        // onSafeRelease act on the most recent one.
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Reads mTaskManagerBean without a null check, so callers must first make sure it is set, as
     * share does. Experts get the professional share URL and every other type gets the expert one.
     */
    private String getShareWebUrl(int shareFrom) {
        return mTaskManagerBean.professionalType == PROFESSIONAL_TYPE_EXPERT ? WebUrlConfig.getProfessionalShareWebUrl(shareFrom) : WebUrlConfig.getExpertShareWebUrl(shareFrom);
    }


    /**
     * Holds a chip's name and background views and is stored as the row's tag, so recycled rows
     * skip the findViewById lookups.
     */
    private class ItemViewHolder {
        public TextView name;
        public RelativeLayout layout;

        public ItemViewHolder(View layout) {
            this.name = (TextView) layout.findViewById(R.id.cetegory_name);
            this.layout = (RelativeLayout) layout.findViewById(R.id.cetegory_layout);
        }
    }

    /**
     * Keeps its own list and copies each update into it, so later changes to the loaded bean's
     * list do not change the chips shown.
     */
    private class CatetorysAdapter extends BaseAdapter {
        private List<HelpCategoryBean> categoryBeanList;

        public CatetorysAdapter() {
            categoryBeanList = new ArrayList<>();
        }

        /**
         * Null or empty data is ignored and the current chips are kept. Otherwise the list is
         * replaced and the row is told to redraw.
         */
        public void setData(List<HelpCategoryBean> data) {
            if (data != null && !data.isEmpty()) {
                categoryBeanList.clear();
                categoryBeanList.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return categoryBeanList.size();
        }

        @Override
        public HelpCategoryBean getItem(int position) {
            return categoryBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView and its tagged holder when one is given. Selection is checked against
         * mChooseTypeList on every call, so a redraw after a tap shows the new styles.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_task_manager_cetegory_list, mSimpleListView, false);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            HelpCategoryBean bean = getItem(position);
            viewHolder.name.setText(bean.name);
            // Selected chips get the accent text color, a check icon and an accent border.
            // Unselected chips get grey text, no icon and a grey border.
            if (mChooseTypeList.contains(bean)) {
                viewHolder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c5498fd));
                viewHolder.name.setCompoundDrawables(null, null, DrawableUtil.getDrawable(BaseApplication.app, R.drawable.choose_icon), null);
                viewHolder.layout.setBackgroundResource(R.drawable.corners_storke_5498fd_12dp_bg);
            } else {
                viewHolder.name.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646));
                viewHolder.name.setCompoundDrawables(null, null, null, null);
                viewHolder.layout.setBackgroundResource(R.drawable.corners_stroke_cccccc_12dp_bg);
            }

            return convertView;
        }
    }
}
