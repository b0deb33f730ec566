/*
 * Shows one expert-help post, its reviews and its replies, and lets the viewer review, reply,
 * accept, vote useful, delete, collect, share or report. onSafeCreate reads either a help id or a
 * full ExpertHelpBean from the Intent. loadExperHelpData then fetches the detail, and only once a
 * detail has arrived does it start the paged review loader. The review listener builds one flat
 * adapter list: accepted reviews, then hot reviews, then the rest. It records where each separator
 * line goes, and after the first page it requests related helps once, inserting a single
 * placeholder row for them. Comment input, review detail results and deletions all edit that same
 * list and the cached help bean in place, so the position fields must move with every insert or
 * removal.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.PetLinkConfig;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.media.photo.ShowImagesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpDetailItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpRelativeItem;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewItem;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen can be opened four ways: by id, by id as an invited professional with task timing
 * beans, by id from a recommendation, or with a ready bean for a result; finish() always returns
 * the current bean so callers can refresh it.
 */
public class ExpertHelpDetailActivity extends PetstarActivity {

    public final static int REQUEST_CODE_FROM_HELP_LIST = 352;

    /**
     * Extra key under which finish() hands the possibly updated help bean back to the launching
     * activity.
     */
    public static final String EXPER_HELP_BEAN = "ExpertHelpBean";
    public static final String IS_LAUNCH_FROM_ProssfessionalInvited = "isLaunchFromProssfessionalInvited";
    public static final String IS_LAUNCH_FROM_RECOMMEND = "isLaunchFromRecommend";
    /**
     * Plain launch by id: onSafeCreate reads "helpId" and fetches the detail itself; a null
     * context silently does nothing.
     */
    public static void launch(Activity context, long helpId) {
        if (context != null) {
            Intent intent = new Intent(context, ExpertHelpDetailActivity.class);
            intent.putExtra("helpId", helpId);
            context.startActivity(intent);
        }
    }

    /**
     * Invited-professional launch; the task list bean and task bean carry the timeout values that
     * showOrderOvertimeView and onInputMessage compare against the current time, and the flag
     * reveals the give-up view.
     */
    public static void launchFromProssfessionalInvited(Activity context, GetTaskListBean getTaskListBean, TaskBean taskBean, long helpId) {
        if (context != null) {
            Intent intent = new Intent(context, ExpertHelpDetailActivity.class);
            intent.putExtra("GetTaskListBean", getTaskListBean);
            intent.putExtra("TaskBean", taskBean);
            intent.putExtra("helpId", helpId);
            intent.putExtra(IS_LAUNCH_FROM_ProssfessionalInvited, true);
            context.startActivity(intent);
        }
    }

    /**
     * Before starting a new screen, scans the live instances of this activity for one whose
     * getActivityKey() equals this help id and hands it to ActivitiesHelper.closeToTarget instead.
     * Example: opening help 42 again from a recommendation on top of an existing help 42 screen
     * reuses that screen rather than stacking a duplicate.
     */
    public static void launchFromRecommend(Activity context, long helpId) {
        if (context != null) {
            List<Activity> activities = ActivitiesHelper.getInstance().getTargetActivity(ExpertHelpDetailActivity.class);
            if(activities != null) {
                for (Activity activity : activities) {
                    ExpertHelpDetailActivity activity1 = (ExpertHelpDetailActivity) activity;
                    if(String.valueOf(helpId).equals(activity1.getActivityKey())) {
                        ActivitiesHelper.getInstance().closeToTarget(activity1);
                        return;
                    }
                }
            }

            Intent intent = new Intent(context, ExpertHelpDetailActivity.class);
            intent.putExtra("helpId", helpId);
            intent.putExtra(IS_LAUNCH_FROM_RECOMMEND, true);
            context.startActivity(intent);
        }
    }

    /**
     * Passes the whole bean under "help", so onSafePostCreate can draw the header at once and
     * adopt the bean's id as mHelpId.
     */
    public static void launchForResult(Activity context, ExpertHelpBean helpBean, int requestCode) {
        if(context != null) {
            Intent intent = new Intent(context, ExpertHelpDetailActivity.class);
            intent.putExtra("help", helpBean);
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Set from the launch extras; a recommended-launch screen finishes itself when a related help
     * is opened from it.
     */
    private boolean mIsLaunchFromRecommend;
    private boolean mIsLaunchProssfessionalInvited;

    private TextView mTitleView;
    private PullToRefreshView mPullToRefreshView;

    private RecyclerView mPostReviewListView;
    private PostReviewAdapter mPostReviewAdapter;
    private PageDataLoader<GetExpertHelpReviewListBean> mPostReviewsPageDataLoader;

    private ExpertHelpBean mExpertHelpBean;
    private ExpertHelpDetailItem mExpertHelpDetailItem;

    /**
     * Adapter data indexes where separator lines are drawn, compared against each review item's
     * position; -1 means no line. Every insert before them has to shift them by one.
     */
    private int showSeparationExpertLinePosition = -1;
    private int showSeparationHotLinePosition = -1;
    private int showAllAnwserLinePosition = -1;

    private Controller mGetDetailController;
    private Controller mGetReviewController;
    private Controller mGetRelativeController;

    private View mInputMaskView;
    private CommentInputBar mCommentInputBar;

    /**
     * Stays null until the first non-empty related-help result arrives; once set, later results
     * are ignored, so the related placeholder row is inserted at most once.
     */
    private List<ExpertHelpBean> mRelativeHelpList;

    /**
     * Zero when the activity was launched with a bean only, until onSafePostCreate copies the
     * bean's id into it.
     */
    private long mHelpId;

    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;

    private GetTaskListBean mGetTaskListBean;
    private TaskBean mTaskBean;

    private TextView mOrderTimeOutView;
    private TextView mCancleOrderView;
    private View mRootView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // The invited-only beans are read only when the invited flag is set, so mGetTaskListBean
        // and mTaskBean stay null otherwise and every timeout check skips.
        mIsLaunchFromRecommend = getIntent().getBooleanExtra(IS_LAUNCH_FROM_RECOMMEND, false);
        mIsLaunchProssfessionalInvited = getIntent().getBooleanExtra(IS_LAUNCH_FROM_ProssfessionalInvited, false);
        mHelpId = getIntent().getLongExtra("helpId", 0l);
        mExpertHelpBean = (ExpertHelpBean) getIntent().getSerializableExtra("help");

        if(mIsLaunchProssfessionalInvited) {
            mGetTaskListBean = (GetTaskListBean) getIntent().getSerializableExtra("GetTaskListBean");
            mTaskBean = (TaskBean) getIntent().getSerializableExtra("TaskBean");
        }

        // Without a positive id and without a bean there is nothing to load, so the activity
        // closes before any layout is set.
        if(mHelpId <= 0 && mExpertHelpBean == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_expert_help_detail);

        // Order matters: initInputViews must run before initViews only for the input bar, but
        // initPageLoader needs mExpertHelpDetailItem and mPullToRefreshView from initViews, so it
        // has to come last.
        initTitleBar();
        initInputViews();
        initViews();
        initPageLoader();
    }

    private void initViews() {

        mTitleView = (TextView) findViewById(R.id.title);

        mOrderTimeOutView = (TextView) findViewById(R.id.order_overtime);
        mRootView = findViewById(R.id.rootView);
        mCancleOrderView = (TextView) findViewById(R.id.cancle_order);
        // The give-up control appears only for invited professionals; clicking it sends the
        // give-up request and closes the screen straight away, and a failure only shows a toast.
        if(mIsLaunchProssfessionalInvited) {
            mCancleOrderView.setVisibility(View.VISIBLE);
            mCancleOrderView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    ProfessionalController.getInstance().giveUp(getLoginAccount(), mHelpId, new Listener<Boolean>() {
                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            super.onError(controller, clientException);
                            ToastUtils.show(getContext(), clientException.getDetail());
                        }
                    });
                    finish();
                }
            });
        }

        mPostReviewListView = (RecyclerView) findViewById(R.id.reviews_list_view);
        mPostReviewListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the frequent setData calls that rebuild the whole list redraw
        // without change animations.
        mPostReviewListView.setItemAnimator(null);

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull to refresh skips the cache and asks for fresh detail data, which then
                // reloads the first review page.
                loadExperHelpData(false);
            }
        });

        // The detail header item reads mExpertHelpBean through getExpertHelpBean on each update,
        // so replacing the field and calling onUpdateViews is enough to redraw it.
        mExpertHelpDetailItem = new ExpertHelpDetailItem(getActivity(), mPostReviewListView) {

            @Override
            public void onClickUser() {
                if(mExpertHelpBean == null || mExpertHelpBean.user == null) {
                    return;
                }
                UserSpaceActivity.launch(getActivity(), mExpertHelpBean.user.uid, mExpertHelpBean.user);
            }

            @Override
            public void onClickPet() {
                // Opens the space of the author's first pet; the check covers a null pet list but
                // not an empty one.
                if(mExpertHelpBean == null || mExpertHelpBean.user == null || mExpertHelpBean.user.pets == null) {
                    return;
                }
                PetSpaceActivity.launch(getActivity(), mExpertHelpBean.user.pets.get(0).id, mExpertHelpBean.user.uid, mExpertHelpBean.user);
            }

            @Override
            public void onLongClickContent() {
                if(mExpertHelpBean == null) {
                    return;
                }
                // A one-entry dialog whose only choice copies the help's text content to the
                // clipboard.
                new DraviDorDialogBuilder(getActivity())
                        .items(PetStringUtil.getString(R.string.pet_text_475))
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                Helper.setPrimaryClip(BaseApplication.app, mExpertHelpBean.content);
                            }
                        })
                        .show();
            }

            @Override
            public ExpertHelpBean getExpertHelpBean() {
                return mExpertHelpBean;
            }

            @Override
            public void onClickImage(String url, int position) {
                if(mExpertHelpBean == null) {
                    return;
                }
                ShowImagesActivity.launchToPosition(getActivity(), getHelpImages(), position);
            }

            @Override
            public void onClickLoadFailView() {
                // Retrying from the failure view reads the cache first, the same as the initial
                // load.
                loadExperHelpData(true);
            }

            // Converts every image URL to its WebP form for the full-screen viewer; a help without
            // images gives an empty array.
            private String[] getHelpImages() {
                if (mExpertHelpBean.imageUrls == null) {
                    return new String[0];
                }
                String[] arrays = new String[mExpertHelpBean.imageUrls.size()];
                for (int index = 0; index < arrays.length; index++) {
                    arrays[index] = ImageDisplayer.getWebPPicUrl(mExpertHelpBean.imageUrls.get(index));
                }
                return arrays;
            }

            @Override
            public int getLoadingViewHeight() {
                return 300;
            }
        };
    }

    /**
     * For invited tasks, shows the time left before the order times out: the view is filled and
     * the root slides down 40 dp, then slides back after the inner delay. Example: a 1,800,000
     * timeout with a task created 600,000 ms ago leaves 1,200,000 ms; t is 1200, above 60, so the
     * minute text gets 20. With 45,000 ms left, t is 45 and the seconds text is used. At exactly
     * 60 seconds the seconds form is still chosen.
     */
    private void showOrderOvertimeView() {
        if(mGetTaskListBean == null || mTaskBean == null) {
            return;
        }

        // Type 1 tasks use the invite timeout, others the system timeout
        long surplusTime = mTaskBean.type == 1 ? mGetTaskListBean.inviteTimeOut : mGetTaskListBean.systemTimeOut;
        final long intervalTime = surplusTime - (System.currentTimeMillis() - mTaskBean.createTime);
        // A zero timeout means no limit and an already expired task shows nothing; both delayed
        // runnables check isDestroyedActivity because the screen may be gone before they run.
        if (surplusTime != 0 && intervalTime>0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyedActivity()) {
                        return;
                    }
                    long t = intervalTime / 1000;
                    if(t > 60) {
                        long m = intervalTime / 1000 / 60;
                        mOrderTimeOutView.setText(String.format(PetStringUtil.getString(R.string.order_overtime), m));
                    } else {
                        mOrderTimeOutView.setText(String.format(PetStringUtil.getString(R.string.order_overtime_second), t));
                    }
                    ObjectAnimator.ofFloat(mRootView, "translationY", 0, ScreenUtils.dp2px(getContext(), 40)).setDuration(300).start();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroyedActivity()) {
                                return;
                            }
                            ObjectAnimator.ofFloat(mRootView, "translationY", ScreenUtils.dp2px(getContext(), 40), 0).setDuration(300).start();
                        }
                    }, 5000);
                }
            }, 2000);
        }
    }

    private void initPageLoader() {
        // Passes the loader a page size of 20 and a load count of 5 on Wi-Fi or 2 otherwise; the
        // count is fixed at creation and does not follow later network changes.
        int maxLoadCount = (NetworkUtils.isWifiConnected(getContext()) ? 5 : 2);
        mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewListBean>(mPostReviewListView, null, false,
                20, maxLoadCount) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpReviewListBean> l, boolean isNeedCache, long lastItemId, int requestCount, int pageSize) {
                // Each page request cancels the previous one so only one review request is in
                // flight and a late response cannot overwrite a newer page.
                cancelController(mGetReviewController);
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_3_5(getLoginAccount(), isNeedCache, mHelpId, lastItemId, pageSize, l);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpReviewListBean> l, long lastItemId, int requestCount, int pageSize) {
                cancelController(mGetReviewController);
                mGetReviewController = ExpertHelpController.getInstance().getReviewList_3_5(getLoginAccount(), false, mHelpId, lastItemId, pageSize, l);
            }
        };

        // The loader drives the header's loading view and the pull-to-refresh view itself, while
        // the delegate listener builds the adapter list from each result.
        mPostReviewsPageDataLoader.setDepositLoadingViewHeadItem(mExpertHelpDetailItem);
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewListListener());

        mPostReviewAdapter = new PostReviewAdapter(null);
        mPostReviewListView.setAdapter(mPostReviewAdapter);

    }

    /**
     * Matched by launchFromRecommend to find an existing screen for the same help; it reads "0"
     * for a bean-only launch until onSafePostCreate sets mHelpId.
     */
    @Override
    public String getActivityKey() {
        return String.valueOf(mHelpId);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // A bean from launchForResult lets the header and title show before any network data; the
        // id is taken from it so later requests target the same help.
        if(mExpertHelpBean != null) {
            mHelpId = mExpertHelpBean.id;
            mTitleView.setText(mExpertHelpBean.title);
            mExpertHelpDetailItem.onUpdateViews();
        }

        // Fetches the viewer's professional profile if it is not cached, because
        // showCommentInputBar, hideCommentInputBar and the reply author choice all depend on it.
        ProfessionalBean professionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
        if(professionalBean == null) {
            ProfessionalController.getInstance().getProfessionalDetail(getLoginAccount(), true, getLoginAccount().getUid(), null);
        }

        if(mIsLaunchProssfessionalInvited) {
            showOrderOvertimeView();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Starts the detail load only when no reviews are shown and the loader is idle, so
        // returning to the screen does not restart a load that is running or already done.
        if(mPostReviewAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            loadExperHelpData(true);
        }
    }

    private void initInputViews() {

        mInputMaskView = findViewById(R.id.input_mask);
        // The mask covers the content while typing; any touch on it closes the input and is
        // consumed so it never reaches the list below.
        mInputMaskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        mCommentInputBar.listenKeyBoard();
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.requestInputFocus();
        // The default listener targets a new top-level review; hideCommentInputBar(true) then
        // hides the bar for everyone until showCommentInputBar decides otherwise.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_817));
        hideCommentInputBar(true);
    }

    /**
     * insertPosition is the count of accepted reviews, so the related row lands right after them.
     * Both cache and network callbacks fill mRelativeHelpList only when it is still null and the
     * result holds helps, which limits the insertion to one.
     */
    private void getRelativeListData(final int insertPosition) {
        cancelController(mGetRelativeController);
        mGetRelativeController = ExpertHelpController.getInstance().getRelativeList(getLoginAccount(), mHelpId, new Listener<GetExpertHelpListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpListBean result) {
                super.onCacheComplete(controller, result);
                if(mRelativeHelpList != null) {
                    return;
                }

                if(result != null && result.helps != null && !result.helps.isEmpty()) {
                    mRelativeHelpList = result.helps;
                    insertRelateiveListbean(insertPosition);
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpListBean result) {
                if(mRelativeHelpList != null) {
                    return;
                }

                if(result != null && result.helps != null && !result.helps.isEmpty()) {
                    mRelativeHelpList = result.helps;
                    insertRelateiveListbean(insertPosition);
                }
            }
        });
    }

    /**
     * Inserts a placeholder bean with itemType 1, which PostReviewAdapter renders as the
     * related-helps row. Example: with 2 accepted and 3 hot reviews the hot line is at 2 and the
     * all-answers line at 5; inserting at 2 moves them to 3 and 6. The expert line at 0 lies
     * before the insert, so it stays.
     */
    private void insertRelateiveListbean(int insertPosition) {
        ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
        bean.itemType = 1;
        List<ExpertHelpReviewBean> reviews = mPostReviewAdapter.getData();
        reviews.add(insertPosition, bean);
        if(showSeparationHotLinePosition >= 0) {
            showSeparationHotLinePosition = showSeparationHotLinePosition + 1;
        }
        if(showAllAnwserLinePosition >= 0) {
            showAllAnwserLinePosition = showAllAnwserLinePosition +1;
        }
        mPostReviewAdapter.setData(reviews);
    }

    /**
     * Copies the accepted review field by field into a new bean at index 0, so the top entry is a
     * separate object with the same id; the replyList reference is shared, not copied. The expert
     * line is set to 0 and the hot and all-answers lines shift down one.
     */
    private void insertAcceptReviewBean(ExpertHelpReviewBean reviewBean) {
        ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
        bean.id = reviewBean.id;
        bean.user = reviewBean.user;
        bean.content = reviewBean.content;
        bean.reviewTime = reviewBean.reviewTime;
        bean.type = reviewBean.type;
        bean.cell = reviewBean.cell;
        bean.replyCount = reviewBean.replyCount;
        bean.isExpert = reviewBean.isExpert;
        bean.usefulCount = reviewBean.usefulCount;
        bean.isUseful = reviewBean.isUseful;
        bean.replyList = reviewBean.replyList;
        List<ExpertHelpReviewBean> reviews = mPostReviewAdapter.getData();
        reviews.add(0, bean);
        showSeparationExpertLinePosition = 0;
        if(showSeparationHotLinePosition >= 0) {
            showSeparationHotLinePosition = showSeparationHotLinePosition + 1;
        }
        if(showAllAnwserLinePosition >= 0) {
            showAllAnwserLinePosition = showAllAnwserLinePosition + 1;
        }
        mPostReviewAdapter.setData(reviews);

    }

    /**
     * Fetches the help detail; a detail counts only when its user is set. The first usable detail
     * shows the input bar if allowed and starts the first review page, and isGetReviewsData
     * belongs to this one listener, so each refresh starts again.
     */
    private void loadExperHelpData(boolean isNeedCache) {
        cancelController(mGetDetailController);
        mGetDetailController = ExpertHelpController.getInstance().getHelpDetail(getLoginAccount(), mHelpId, isNeedCache, new Listener<ExpertHelpBean>() {

            boolean isGetReviewsData;

            @Override
            public void onCacheFail(Controller controller) {

                // The loading view is shown only when there is no bean to display yet, so a bean
                // passed at launch keeps showing through a cache miss.
                if(mExpertHelpBean == null) {
                    mExpertHelpDetailItem.setLoading(true);
                }
            }

            @Override
            public void onCacheComplete(Controller controller, ExpertHelpBean result) {
                if(result == null || result.user == null) {
                    return;
                }

                mExpertHelpBean = result;
                mTitleView.setText(mExpertHelpBean.title);
                mExpertHelpDetailItem.onUpdateViews();

                if(!isGetReviewsData) {
                    isGetReviewsData = true;
                    showCommentInputBar(false);
                    mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                }

            }

            @Override
            public void onNext(Controller controller, ExpertHelpBean result) {

                // A network result without a detail or without its user ends the refresh and shows
                // the no-data text instead of the list.
                if(result == null || result.user == null) {
                    mPullToRefreshView.setRefreshComplete();
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.loading_no_data));
                    return;
                }

                mExpertHelpBean = result;
                mTitleView.setText(mExpertHelpBean.title);
                mExpertHelpDetailItem.onUpdateViews();

                if(!isGetReviewsData) {
                    showCommentInputBar(false);
                    mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                }
            }

            @Override
            public void onError(Controller controller, ClientException callaRaException) {
                mPullToRefreshView.setRefreshFail();
                if(mExpertHelpBean == null) {
                    mExpertHelpDetailItem.setLoadedFailed(callaRaException.getDetail());
                } else {
                    showCommentInputBar(false);
                    mPostReviewsPageDataLoader.loadFirstPageData(isNeedCache);
                    ToastUtils.show(getContext(), callaRaException.getDetail());
                }
            }
        });
    }

    /**
     * Shows the input bar when the viewer tapped a review or reply control, or when the viewer is
     * not the author and is either not a professional or is an invited one. Example: a
     * professional browsing without an invitation gets no bar until tapping reply, while an
     * invited professional gets it once the detail loads.
     */
    private void showCommentInputBar(boolean isClickReviewBtn) {
        ProfessionalBean myProfessionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
        boolean isCreater = mExpertHelpBean != null && mExpertHelpBean.user.uid == getLoginAccount().getUid();

        //点击评论按钮 或 不是专业人士、不是自己发的、并且不是接帮单 显示评论输入框
        if(mCommentInputBar != null && (isClickReviewBtn || !(myProfessionalBean != null && myProfessionalBean.uid != 0 && !mIsLaunchProssfessionalInvited) && !isCreater)) {
            mCommentInputBar.setVisibility(View.VISIBLE);
            mCommentInputBar.requestInputFocus();
        }
    }

    /**
     * Called with true during setup, which always hides the bar, and with false when the keyboard
     * closes, which hides it only for the author or a non-invited professional; other viewers keep
     * the bar visible.
     */
    private void hideCommentInputBar(boolean isClickReviewBtn) {
        ProfessionalBean myProfessionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
        boolean isCreater = mExpertHelpBean!= null && mExpertHelpBean.user.uid == getLoginAccount().getUid();
        if(mCommentInputBar != null && (isClickReviewBtn || isCreater || (myProfessionalBean != null && myProfessionalBean.uid > 0 && !mIsLaunchProssfessionalInvited))) {
            mCommentInputBar.hideAll();
            mCommentInputBar.setVisibility(View.GONE);
        }
    }

    private Listener<GetExpertHelpReviewListBean> getExpertHelpReviewListListener() {
        return new Listener<GetExpertHelpReviewListBean>() {

            // Scoped to the single listener given to the loader, so the related-help request is
            // made once for the life of the screen even across refreshes.
            boolean isGetRelativeListData = false;
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewListBean result) {
                List<ExpertHelpReviewBean> reviewBeans = new ArrayList<ExpertHelpReviewBean>();
                int insertPosition = 0;
                if(mPostReviewsPageDataLoader.isLoadFirstData()) {
                    if (!result.acceptedReviews.isEmpty()) {
                        showSeparationExpertLinePosition = reviewBeans.size();
                        reviewBeans.addAll(result.acceptedReviews);
                        insertPosition = result.acceptedReviews.size();
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }

                    if (!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = reviewBeans.size();
                        reviewBeans.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }

                    if(showSeparationExpertLinePosition >= 0 || showSeparationHotLinePosition >= 0) {
                        showAllAnwserLinePosition = reviewBeans.size();
                    }
                }
                if (!result.reviewList.isEmpty()) {
                    reviewBeans.addAll(result.reviewList);
                }

                mPostReviewAdapter.setData(reviewBeans);

                if(!isGetRelativeListData) {
                    isGetRelativeListData = true;
                    getRelativeListData(insertPosition);
                }

            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewListBean result) {
                mExpertHelpDetailItem.setLoading(false);
                List<ExpertHelpReviewBean> reviewBeans = new ArrayList<ExpertHelpReviewBean>();

                int insertPosition = 0;
                if(mPostReviewsPageDataLoader.isLoadFirstData()) {
                    if (!result.acceptedReviews.isEmpty()) {
                        showSeparationExpertLinePosition = reviewBeans.size();
                        reviewBeans.addAll(result.acceptedReviews);
                        insertPosition = result.acceptedReviews.size();
                    } else {
                        showSeparationExpertLinePosition = -1;
                    }

                    // When the related list is already known, as on a refresh, the placeholder
                    // goes right after the accepted reviews here, before the hot line position is
                    // read, so the hot index already counts it.
                    if(mRelativeHelpList != null) {
                        ExpertHelpReviewBean bean = new ExpertHelpReviewBean();
                        bean.itemType = 1;
                        reviewBeans.add(bean);
                    }

                    if (!result.hotReviews.isEmpty()) {
                        showSeparationHotLinePosition = reviewBeans.size();
                        reviewBeans.addAll(result.hotReviews);
                    } else {
                        showSeparationHotLinePosition = -1;
                    }


                    if(showSeparationExpertLinePosition >= 0 || showSeparationHotLinePosition >= 0) {
                        showAllAnwserLinePosition = reviewBeans.size();
                    }
                }
                if (!result.reviewList.isEmpty()) {
                    reviewBeans.addAll(result.reviewList);
                }

                // A first page replaces the list and may trigger the one related-help request;
                // later pages are appended and keep the section positions.
                if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                    mPostReviewAdapter.setData(reviewBeans);
                    if(!isGetRelativeListData) {
                        isGetRelativeListData = true;
                        getRelativeListData(insertPosition);
                    }
                } else {
                    mPostReviewAdapter.addDatas(reviewBeans);
                }

                // An empty normal-review list turns load-more off, a non-empty one turns it back
                // on, and the footer is refreshed only when that flag changes. A first page
                // shorter than getPageSize() fetches the next page at once so the screen fills.
                if(result.reviewList == null || result.reviewList.isEmpty()) {
                    if(mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                } else {
                    if(!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                        mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                        mPostReviewAdapter.updateHeaderAndFooter();
                    }
                    if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                        mPostReviewsPageDataLoader.loadNextPageData();
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // Runs after each load finishes; the no-reviews text appears only when nothing at
                // all is in the list.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.moments_review_no_data_tip));
                }
            }

            @Override
            public void onError(Controller controller, ClientException callaRaException) {
                // An error replaces the list with a failure view only when there is nothing to
                // keep; otherwise the shown reviews stay and the error goes to a toast.
                if (mPostReviewAdapter.isDataEmpty()) {
                    mPostReviewsPageDataLoader.setUILoadFail(callaRaException.getDetail());
                } else {
                    ToastUtils.show(getContext(), callaRaException.getDetail());
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The input bar handles back first, closing its keyboard or panel; the activity closes
        // only when the bar reports it did nothing.
        if(!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Renders the help detail as a fixed header, review rows (type 0) and the related-helps
     * placeholder (type 1), with a load-more footer while a further page is loading.
     */
    public class PostReviewAdapter extends CommonRcvAdapter<ExpertHelpReviewBean> {

        private Controller mLastAcceptReviewController;
        private Controller mDeleteController;


        protected PostReviewAdapter(List<ExpertHelpReviewBean> datas) {
            super(datas);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpDetailItem;
        }

        @Override
        public int getItemType(int position, ExpertHelpReviewBean bean) {
            if(bean.itemType == 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public AdapterItem<ExpertHelpReviewBean> onCreateItem(int viewType) {
            if(viewType == 1) {
                // The related row reads mRelativeHelpList when it is created, which is why the
                // placeholder is inserted only after that list is set.
                return new ExpertHelpRelativeItem(mRelativeHelpList) {

                    @Override
                    public void onSimListItemClick(ExpertHelpBean bean) {
                            ExpertHelpDetailActivity.launch(getActivity(), bean.id);
                            if(mIsLaunchFromRecommend) {
                                finish();
                            }
                        }
                    };
            }
            return new ExpertHelpReviewItem() {

                @Override
                public ExpertHelpBean getExpertHelpBean() {
                    return mExpertHelpBean;
                }

                // Each separator check compares this row's position with the activity's index
                // fields, so those fields must stay in step with the list contents.
                @Override
                public boolean isShowSeparationExpertLine() {
                    return position == showSeparationExpertLinePosition;
                }

                @Override
                public boolean isShowSeparationHotLine() {
                    return position == showSeparationHotLinePosition;
                }

                @Override
                public boolean isShowAllAnwserLine() {
                    return position == showAllAnwserLinePosition;
                }

                @Override
                public void onClickIcon(ExpertHelpReviewBean model) {
                    onClickToSpace(model.isExpert == 1, model.user);
                }

                @Override
                public void onClickUser(ExpertHelpReviewReplyBean reply, UserBean user) {
                    onClickToSpace(false, user);
                }

                @Override
                public void onClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {
                    if(InterceptUtils.interceptVistor()) {
                        return;
                    }
                    // Tapping one's own reply offers only delete; tapping someone else's reply
                    // opens the bar aimed at that reply, with the reply's user as the @ target and
                    // statistics type 2.
                    if(getLoginAccount().getUid() == reply.user.uid) {
                        ActionSheet.createBuilder(ExpertHelpDetailActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        if(index == 0) {
                                            deleteHelpReply(model, reply, position);
                                        }
                                    }
                                }).show();
                    } else {
                        showCommentInputBar(true);
                        mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, reply, 2), String.format(PetStringUtil.getString(R.string.receive_format), reply.user.getDisplayName()));
                        mCommentInputBar.showInputKeyBoard();
                    }
                }

                @Override
                public void onLongClickReply(final ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply) {

                    // A viewer who wrote neither the review nor the reply can only copy it; the
                    // review author or the reply author also gets delete as the second choice.
                    if(getLoginAccount().getUid() != model.user.uid && getLoginAccount().getUid() != reply.user.uid) {
                        new DraviDorDialogBuilder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        Helper.setPrimaryClip(getContext(), reply.content);
                                    }
                                })
                                .show();
                    } else {
                        new DraviDorDialogBuilder(getActivity())
                                .items(PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48))
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        if(which == 0) {
                                            Helper.setPrimaryClip(getContext(), reply.content);
                                        } else if(which == 1) {
                                            deleteHelpReply(model, reply, position);
                                        }
                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onLongClickContent(final ExpertHelpReviewBean model) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(PetStringUtil.getString(R.string.pet_text_475))
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                    Helper.setPrimaryClip(getContext(), model.content);
                                }
                            })
                            .show();
                }

                @Override
                public void onClickMore(ExpertHelpReviewBean model) {
                    // The review detail screen is started with request code 337;
                    // onSafeActivityResult matches that code to apply its edits to this list.
                    ExpertHelpReviewDetailActivity.launch(getActivity(), mExpertHelpBean, model, false, 337, true);
                }

                @Override
                public void onClickDelete(final ExpertHelpReviewBean model) {
                    if(InterceptUtils.interceptVistor()) {
                        return;
                    }

                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553),
                            PetStringUtil.getString(R.string.pet_text_ok),
                            PetStringUtil.getString(R.string.cancel),
                            new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    deleteReview(model);
                                }
                            }, null);
                }

                // Replying to a review sets reviewId but no reply bean, so the listener keeps type
                // 1 and sends the review author as the @ target; statistics type is 3.
                @Override
                public void onClickReview(ExpertHelpReviewBean model) {
                    if(InterceptUtils.interceptVistor()) {
                        return;
                    }
                    showCommentInputBar(true);
                    mCommentInputBar.init(new CustomCommentInputBarChangeListener(model, null, 3), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                    mCommentInputBar.showInputKeyBoard();
                }

                @Override
                public void onClickUseful(ExpertHelpReviewBean model) {
                    if(InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if(InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    // Toggles every entry with the clicked id, which covers both the accepted copy
                    // at the top and its original lower in the list, then redraws everything.
                    for(final ExpertHelpReviewBean reviewBean : mPostReviewAdapter.getData()) {
                        if(reviewBean.id == model.id) {
                            clickUsefulIcon(reviewBean);
                        }
                    }
                    mPostReviewAdapter.notifyDataSetChanged();
                }

                @Override
                public void onClickAccept(final ExpertHelpReviewBean model) {
                    if(InterceptUtils.interceptVistor()) {
                        return;
                    }
                    if(InterceptUtils.interceptAvatar()) {
                        return;
                    }

                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.accept_dialog_title),
                            PetStringUtil.getString(R.string.pet_text_ok),
                            PetStringUtil.getString(R.string.cancel),
                            new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    acceptReview(model);
                                }
                            }, null);
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer exists only while more pages are enabled, the list is not empty and a
            // load is running, so it never shows under an empty or finished list.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mPostReviewListView);
        }

        /**
         * Updates the count locally without waiting for the server and records the direction.
         * Example: count 4 and not marked useful becomes 5 with type 1; marked useful becomes 3
         * with type 2.
         */
        private void clickUsefulIcon(ExpertHelpReviewBean model) {
            int cuurentUseful = model.usefulCount;
            int statisticsType = 0;
            if (model.isUseful()) {
                statisticsType = 2;
                ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(), model.id, null);
                model.setUseful(false);
                model.usefulCount = cuurentUseful - 1;
            } else {
                statisticsType = 1;
                ExpertHelpController.getInstance().usefulReview(getLoginAccount(), model.id, null);
                model.setUseful(true);
                model.usefulCount = cuurentUseful + 1;
            }
            UmengStatistics.addStatisticEvent(12206, statisticsType);
        }

        /**
         * Cancelling the previous accept request and registering the new one lets only the latest
         * accept call back and ties it to the activity's lifetime; on success the help is marked
         * accepted and the review copied to the top.
         */
        private void acceptReview(final ExpertHelpReviewBean model) {
            cancelController(mLastAcceptReviewController);
            registController(mLastAcceptReviewController = ExpertHelpController.getInstance().acceptReview(getLoginAccount(), model.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                    mExpertHelpBean.setAccepted(true);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.accept_success));
                    insertAcceptReviewBean(model);
                }

                @Override
                public void onError(Controller controller, ClientException callaRaException) {
                    super.onError(controller, callaRaException);
                    ToastUtils.show(getContext(), callaRaException.getDetail());
                }
            }));
        }

        /**
         * The local row and count are removed only after the server confirms the delete, unlike
         * reply deletion below.
         */
        private void deleteReview(final ExpertHelpReviewBean model) {
            if(model == null) {
                return;
            }

            cancelController(mDeleteController);
            registController(mDeleteController = ExpertHelpController.getInstance().deleteHelpReview(getLoginAccount(), model.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                    deleteReviewLocal(model);
                }

                @Override
                public void onError(Controller controller, ClientException callaRaException) {
                    super.onError(controller, callaRaException);
                    ToastUtils.show(getActivity(), callaRaException.getDetail());
                }
            }));
        }

        /**
         * Sends the delete and at once removes the reply from its review, lowers that review's
         * reply count, redraws its row, and lowers the help's review count by one, never below
         * zero.
         */
        private void deleteHelpReply(ExpertHelpReviewBean model, final ExpertHelpReviewReplyBean reply, final int position) {
            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), reply.id, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean result) {
                    super.onNext(controller, result);
                }
            });
            model.replyList.remove(reply);
            model.replyCount = model.replyCount-1;
            mPostReviewAdapter.updateItem(position);
            mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - 1, 0);
            mExpertHelpDetailItem.onUpdateViews();

        }

        /**
         * Special users open their own space, then professionals or expert-marked reviewers open
         * the professional space, and anyone else opens the normal user space; a null user does
         * nothing.
         */
        private void onClickToSpace(boolean isExpert, UserBean user) {
            if(user != null) {
                if(UserController.getInstance().isSpecialUser(user.uid)) {
                    SpecialSpaceActivity.launch(getActivity(), user.uid, user);
                } else if(user.isProfessional() || isExpert){
                    ProfessionalSpaceActivity.launch(getActivity(), user.uid);
                } else {
                    UserSpaceActivity.launch(getActivity(), user.uid, user);
                }
            }
        }

    }

    /**
     * Holds the target of one comment input: reviewId 0 means a new top-level review; otherwise a
     * reply to that review, with type 2 and replyId set when it answers a specific reply. The bar
     * is re-initialised with a fresh instance after each send.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {

        long reviewId;
        int type = 1;
        long atUid = 0;
        long replyId = 0;
        UserBean atUser;
        private Controller mLastRevicwController;

        private int statisticsType = 0;

        public CustomCommentInputBarChangeListener() {
            statisticsType = 1;
        }

        /**
         * A reply bean with a positive id switches to type 2 and records its user as the @ target;
         * without it, type stays 1 and atUid and replyId stay 0.
         */
        public CustomCommentInputBarChangeListener(ExpertHelpReviewBean reviewBean, ExpertHelpReviewReplyBean replyBean, int statisticsType) {
            this.reviewId = reviewBean != null ? reviewBean.id : 0;
            this.statisticsType = statisticsType;
            if(replyBean != null && replyBean.id > 0) {
                this.type = 2;
                this.replyId = replyBean.id;
                this.atUser = replyBean.user;
                this.atUid = atUser != null ? replyBean.user.uid : 0;
            }
        }

        @Override
        public void onInputShowStatusChange(boolean isShow) {
            if(isShow) {
                // Showing fades the mask in from 0.15 and makes it visible as the animation
                // starts; hiding fades it to 0 and sets it gone only when the animation ends, so
                // the fade stays visible.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 0.15f, 1f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mInputMaskView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
                UmengStatistics.addStatisticEvent(12205, statisticsType);
            } else {
                hideCommentInputBar(false);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mInputMaskView, "alpha", 1f, 0f);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mInputMaskView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        }

        /**
         * Builds a distinct key for each input target from the help, review, @ user and reply ids.
         * Example: help 88 replying to review 5 without a reply target gives "88_5_0_0".
         */
        @Override
        public String getSaveKey() {
            return String.valueOf(mHelpId) + "_" + reviewId + "_" + atUid + "_" + replyId;
        }

        @Override
        public void onInputMessage(final CharSequence msg) {
            // Blank input is dropped without re-initialising the bar, as are the timeout and
            // length failures below, so the current target stays set.
            if (TextUtils.isEmpty(msg.toString().trim())) {
                return;
            }
            // Uses the same remaining-time rule as showOrderOvertimeView; an expired invited task
            // shows the timeout toast and posts a ReviewHelpEvent for this help instead of
            // sending.
            if(mGetTaskListBean != null && mTaskBean != null) {
                long surplusTime = mTaskBean.type == 1 ? mGetTaskListBean.inviteTimeOut : mGetTaskListBean.systemTimeOut;
                long intervalTime = surplusTime - (System.currentTimeMillis() - mTaskBean.createTime);
                if (surplusTime != 0 && intervalTime<=0) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.help_time_out));
                    EventBusUtil.getInstance().getCommonEventBus().post(new ReviewHelpEvent(mHelpId));
                    return;
                }
            }

            // The length is measured before trimming, so leading and trailing spaces count toward
            // the 500 limit.
            if (msg.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            if(reviewId > 0) {
                cancelController(mLastRevicwController);
                registController(mLastRevicwController = ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mHelpId, reviewId, type, atUid, replyId, msg.toString(), new Listener<ReviewHelpBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewHelpBean result) {
                        // The new reply is added to every list entry with the review id, so an
                        // accepted copy and its original both show it.
                        for(int index = 0; index < mPostReviewAdapter.getData().size(); index++) {
                            ExpertHelpReviewBean reviewItem = mPostReviewAdapter.getData().get(index);
                            if(reviewItem.id == reviewId) {
                                addReplyHelp(reviewItem, result.id, type, msg);
                            }
                        }
                        mPostReviewAdapter.notifyDataSetChanged();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                    }

                    @Override
                    public void onError(Controller controller, ClientException callaRaException) {
                        ToastUtils.show(getContext(), callaRaException.getDetail());
                    }
                }));
            } else {
                cancelController(mLastRevicwController);
                registController(mLastRevicwController = ExpertHelpController.getInstance().reviewHelp(getLoginAccount(), mHelpId, StringUtils.filterSpace(msg.toString()), new Listener<ReviewHelpBean>() {
                    @Override
                    public void onNext(Controller controller, ReviewHelpBean result) {
                        // The new review is added locally only when no further pages remain, so
                        // appending it at the end cannot place it before reviews that are not
                        // loaded yet; otherwise it appears on a later load.
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            ExpertHelpReviewBean reviewBean = new ExpertHelpReviewBean();
                            reviewBean.id = result.id;

                            ProfessionalBean myProfessionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
                            // Replies are shown under the professional identity when the viewer
                            // has one and is not the help's author; otherwise the plain account
                            // user is used. addReplyHelp applies the same rule.
                            if(myProfessionalBean != null && myProfessionalBean.uid > 0 && myProfessionalBean.uid != mExpertHelpBean.user.uid) {
                                reviewBean.user = myProfessionalBean.makeUserBean();
                            } else {
                                reviewBean.user = getLoginAccount().makeUserBean();
                            }

                            reviewBean.content = msg.toString();
                            reviewBean.reviewTime = System.currentTimeMillis();
                            reviewBean.type = 1;
                            reviewBean.cell = result.cell;
                            reviewBean.replyList = new ArrayList<>();
                            mPostReviewAdapter.addData(reviewBean);
                            mExpertHelpDetailItem.setLoading(false);
                            if(mExpertHelpBean != null) {
                                mExpertHelpBean.reviewCount = mExpertHelpBean.reviewCount + 1;
                                mExpertHelpDetailItem.onUpdateViews();
                            }
                            // After the delay, scrolls to the data count, which with the header
                            // row ahead of the data points at the review just appended.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPostReviewListView.scrollToPosition(mPostReviewAdapter.getDataCount());
                                }
                            }, 500);
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_2275));
                                mCancleOrderView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException callaRaException) {
                        super.onError(controller, callaRaException);
                        ToastUtils.show(getContext(), callaRaException.getDetail());
                    }
                }));
            }
            // Resets the bar to a new top-level review right after sending, before the result
            // arrives, so the next message does not reuse a reply target.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(), PetStringUtil.getString(R.string.pet_text_817));
        }

        /**
         * A type 2 reply records the stored reply user as its @ target, otherwise the review
         * author; the reply list is created if missing and written back at the end, and both the
         * review's reply count and the help's review count rise by one.
         */
        private void addReplyHelp(ExpertHelpReviewBean model, long replyId, int type, CharSequence message) {
            List<ExpertHelpReviewReplyBean> replyHelp = model.replyList;
            if (replyHelp == null) {
                replyHelp = new ArrayList<>();
            }
            ExpertHelpReviewReplyBean helpReply = new ExpertHelpReviewReplyBean();

            helpReply.id = replyId;
            if (type == 2) {
                helpReply.atUser = atUser;
            } else {
                helpReply.atUser = model.user;
            }

            ProfessionalBean myProfessionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
            if(myProfessionalBean != null && myProfessionalBean.uid > 0 && myProfessionalBean.uid != mExpertHelpBean.user.uid) {
                helpReply.user = myProfessionalBean.makeUserBean();
            } else {
                helpReply.user = getLoginAccount().makeUserBean();
            }

            helpReply.content = message.toString();
            helpReply.replyTime = System.currentTimeMillis();
            replyHelp.add(helpReply);
            model.replyCount = model.replyCount + 1;

            if(mExpertHelpBean != null) {
                mExpertHelpBean.reviewCount = mExpertHelpBean.reviewCount + 1;
                mExpertHelpDetailItem.onUpdateViews();
            }

            model.replyList = replyHelp;
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_157));
        titleBar.setRightView(R.drawable.selector_ic_more);
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if(InterceptUtils.interceptVistor()) {
                    return;
                }
                showActionMenu();
            }
        });

        // Double-tapping the title scrolls the review list back to its header.
        titleBar.setDoubleClickTitleScrollToHeadTop(new TitleBar.RecyclerViewGetter() {
            @Override
            public RecyclerView getRecyclerView() {
                return mPostReviewListView;
            }
        });
    }

    /**
     * The author sees delete and share; everyone else sees a collect toggle, share and report.
     * Deleting sends the request and closes the screen at once, and errors only show a toast.
     */
    private void showActionMenu() {
        if(mExpertHelpBean ==  null) {
            return;
        }
        if(getLoginAccount().getUid() == mExpertHelpBean.user.uid) {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48), PetStringUtil.getString(R.string.pet_text_981))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if(index == 0) {
                                ExpertHelpController.getInstance().deleteHelp(getLoginAccount(), mHelpId, new Listener<Boolean>() {
                                    @Override
                                    public void onError(Controller controller, ClientException clientException) {
                                        super.onError(controller, clientException);
                                        ToastUtils.show(getContext(), clientException.getDetail());
                                    }
                                });
                                finish();
                            } else if(index == 1){
                                if(mExpertHelpBean != null) {
                                    share(mExpertHelpBean);
                                }
                            }
                        }
                    }).show();
        } else {

            // The first entry's label follows the current collected state, and tapping it flips
            // that state locally before the request is sent, recording type 2 for uncollect and 1
            // for collect.
            String collect = mExpertHelpBean.isCollected()? PetStringUtil.getString(R.string.pet_text_86) : PetStringUtil.getString(R.string.pet_text_1350);
            ActionSheet.createBuilder(ExpertHelpDetailActivity.this, getSupportFragmentManager())
                    .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                    .setOtherButtonTitles(collect, PetStringUtil.getString(R.string.pet_text_981), PetStringUtil.getString(R.string.pet_text_742))
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if(index == 0) {
                                int statisticsType = 0;
                                if(mExpertHelpBean.isCollected()) {
                                    statisticsType = 2;
                                    mExpertHelpBean.setCollected(false);
                                    registController(UserController.getInstance().cancelCollect(getLoginAccount(), 1, mExpertHelpBean.id, new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            super.onNext(controller, result);
                                        }
                                    }));
                                } else {
                                    statisticsType = 1;
                                    mExpertHelpBean.setCollected(true);
                                    registController(UserController.getInstance().collect(getLoginAccount(), 1, mExpertHelpBean.id, new Listener<Boolean>() {
                                        @Override
                                        public void onNext(Controller controller, Boolean result) {
                                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1422));
                                        }
                                    }));
                                }
                                UmengStatistics.addStatisticEvent(12203, statisticsType);
                            } else if(index == 1){
                                if(mExpertHelpBean != null) {
                                    share(mExpertHelpBean);
                                }
                            } else if(index == 2) {
                                if(mExpertHelpBean != null) {
                                    ReportActivity.launch(getActivity(), mExpertHelpBean.id, 3);
                                }
                            }
                        }
                    }).show();
        }
    }

    /**
     * Builds one share panel from the help's title, content and first image, or an empty image
     * when there are none. Each share target gets its own web link for this help and its author,
     * built with that target's source constant. The builder is reused across shares, and every
     * setter is applied again each time.
     */
    private void share(ExpertHelpBean model) {

        String title = model.title;
        String content = model.content;
        String image = "";
        if (mExpertHelpBean.imageUrls != null && !mExpertHelpBean.imageUrls.isEmpty()) {
            image = mExpertHelpBean.imageUrls.get(0);
        }

        if(mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(ExpertHelpDetailActivity.this);
        }

        mThirdShareBuilder.setDravidorParams(title, content, image, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_DRAVIDOR), PetLinkConfig.getHelpInfoLink(model.id));
        mThirdShareBuilder.setWeiboParams(title, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_WEIBO), image);
            mThirdShareBuilder.setQQParams(title, content, image, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_QQ));
            mThirdShareBuilder.setQzoneParams(" ", title, image, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_QZONE));
            mThirdShareBuilder.setWechatParams(title, content, image, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_WECHAT), 4);
            mThirdShareBuilder.setWechatMomentsParams(title, " ", image, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
            mThirdShareBuilder.setFacebookParams(title, WebUrlConfig.getExpertHelpWebUrl(model.id, model.user.uid, WebUrlConfig.SHARE_FROM_FACEBOOK), image);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(model.id);
        mThirdShareBuilder.setThirdShareCallBack(new ThirdSharePannel.ThirdShareListener() {
            @Override
            public void onShareComplete(int shareTo) {
                addShareStatisticsEvent(shareTo);
            }

            @Override
            public void onShareError(int shareTo) {
                addShareStatisticsEvent(shareTo);
            }
        });
        mThirdSharePannel = mThirdShareBuilder.build();
        mThirdSharePannel.show();
    }

    /**
     * Maps the share target code to a statistics type: 1 to 3, 2 to 1, 3 to 2, 4 to 4, 5 to 5 and
     * 0 to 8; any other code records nothing. Success and failure record the same event.
     */
    private void addShareStatisticsEvent(int shareTo) {
        int statisticsType = 0;
        if (shareTo == 1) {
            statisticsType = 3;
        } else if (shareTo == 2) {
            statisticsType = 1;
        } else if (shareTo == 3) {
            statisticsType = 2;
        } else if (shareTo == 4) {
            statisticsType = 4;
        } else if (shareTo == 5) {
            statisticsType = 5;
        } else if (shareTo == 0) {
            statisticsType = 8;
        }

        if(statisticsType > 0) {
            UmengStatistics.addStatisticEvent(12204, statisticsType);
        }
    }

    /**
     * Removes the first entry with the review's id and lowers the help's review count by the
     * review plus its replies, never below zero. Example: a review with 3 replies and a count of
     * 10 leaves 6.
     */
    private void deleteReviewLocal(final ExpertHelpReviewBean model) {
        ExpertHelpReviewBean targetBean = null;
        List<ExpertHelpReviewBean> reviews = mPostReviewAdapter.getData();
        for(int index = 0; index < reviews.size(); index++) {
            ExpertHelpReviewBean bean = reviews.get(index);
            if(bean.id == model.id) {
                targetBean = bean;
                mPostReviewAdapter.removeData(index);
                break;
            }
        }

        if (targetBean != null) {
            int reviewCount = 1;
            if (targetBean.replyList != null) {
                reviewCount = reviewCount + (targetBean.replyList.size());
            }
            mExpertHelpBean.reviewCount = Math.max(mExpertHelpBean.reviewCount - reviewCount, 0);
            mExpertHelpDetailItem.onUpdateViews();
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Applies what the review detail screen changed: a deleted review is removed, otherwise
        // the matching row takes the returned replies and useful state, and a returned help bean
        // replaces the current one.
        if(requestCode == 337 && resultCode == RESULT_OK) {

            final ExpertHelpReviewBean reviewBean = (ExpertHelpReviewBean) data.getSerializableExtra("ExpertHelpReviewBean");
            ExpertHelpBean expertHelpBean = (ExpertHelpBean) data.getSerializableExtra("ExpertHelpBean");
            boolean isDileteReview = data.getBooleanExtra("isDileteReview", false);

            if(reviewBean == null) {
                return;
            }

            if(isDileteReview) {
                deleteReviewLocal(reviewBean);
                return;
            }

            ExpertHelpReviewBean currentreview = null;

            List<ExpertHelpReviewBean> reviews = mPostReviewAdapter.getData();

            for(int index = 0; index < reviews.size(); index++) {
                ExpertHelpReviewBean review = reviews.get(index);
                if(review.id == reviewBean.id) {
                    review.replyList = reviewBean.replyList;
                    if(review.replyList == null) {
                        review.replyList = new ArrayList<>();
                    }
                    review.replyCount = reviewBean.replyCount;
                    review.isUseful = reviewBean.isUseful;
                    review.usefulCount = reviewBean.usefulCount;
                    mPostReviewAdapter.updateItem(index);
                    currentreview = review;
                    break;
                }
            }

            if(expertHelpBean != null) {
                mExpertHelpBean = expertHelpBean;
                mExpertHelpDetailItem.onUpdateViews();

                // If the help became accepted in the detail screen and no accepted row is shown
                // yet, the returned review is copied to the top as the accepted entry.
                if(showSeparationExpertLinePosition == -1 && expertHelpBean.isAccepted() && currentreview != null) {
                    insertAcceptReviewBean(currentreview);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Returned on every finish when a bean is present, including finishes from delete and
        // give-up, so the caller always receives the latest counts and state.
        if(mExpertHelpBean != null) {
            Intent intent = new Intent();
            intent.putExtra(EXPER_HELP_BEAN, mExpertHelpBean);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the three request controllers kept in fields; requests passed to
        // registController are not cancelled here.
        cancelController(mGetDetailController);
        cancelController(mGetReviewController);
        cancelController(mGetRelativeController);
        if(mCommentInputBar != null) {
            mCommentInputBar.release();
        }
        if(mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
        if(mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostReviewAdapter);
        if(mExpertHelpDetailItem != null) {
            mExpertHelpDetailItem.release();
        }
    }
}
