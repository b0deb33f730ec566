/*
 * Shows one review on an expert help post with its paged list of replies, and lets the user mark
 * the review useful, accept it, delete it, and post, copy or delete replies. The launch extras
 * carry ids and, optionally, the beans. onSafeCheckData fetches the review info, and its listener
 * fills the header item before starting the first reply page through PageDataLoader, whose
 * delegate listener fills PostReviewReplyAdapter. mExpertHelpBean and mExpertHelpReviewBean are
 * shared by the header item, the input bar listener and the reply items, and are replaced whenever
 * review info arrives. finish() hands the review, and in one case the help, back to the launcher
 * as the activity result.
 */
package callara.client.android.petstar.ui.services.help;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.ExpertHelpReviewBean;
import callara.client.android.library.bean.ExpertHelpReviewReplyBean;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.ExpertHelpController;
import callara.client.android.library.controller.ProfessionalController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.input.CommentInputBar;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.services.help.adapteritem.ExpertHelpReviewReplyItem;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.DrawableUtil;
import callara.client.android.utils.Helper;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

/**
 * 意见详情界面
 */
public class ExpertHelpReviewDetailActivity extends PetstarActivity {

    private static final String IS_SHOW_RIGHT_BUTTON = "isShowRightButton";
    /** 用于回传数据 */
    public static final String EXPERT_HELP_REVIEW_BEAN = "ExpertHelpReviewBean";
    /**
     * Result extra key for the help bean; it is set only when finishing after reply pages were
     * loaded and no delete happened.
     */
    public static final String EXPERT_HELP_BEAN = "ExpertHelpBean";
    /**
     * Result extra key for a flag that is true only when finish follows a successful delete of the
     * review.
     */
    public static final String IS_DELETE_REVIEW = "isDileteReview";
    /**
     * Request code a caller can pass to the first launch overload, so its onActivityResult can
     * tell this screen's result apart.
     */
    public static final int REQUESTCODE_FROM_HELP_DETAIL = 337;
    /**
     * Defaults to true when the extra is absent. It decides whether a missing review closes the
     * screen or offers to open the help instead.
     */
    private boolean mIsLaunchFromHelpDetail;
    /**
     * Read from the extras with a default of -1. A negative value for this or mHelpId closes the
     * screen in onSafeCreate.
     */
    private long mHelpReviewId;
    private long mHelpId;
    /**
     * Only the second launch overload sets this. When true, the title bar gets a right button that
     * opens the help detail for mHelpId.
     */
    private boolean mIsShowRightButton;
    /**
     * When true, onSafePostCreate opens the reply input 200 ms after creation.
     */
    private boolean mIsShowKeyboard;
    private LoadingView mLoadingView;

    /**
     * The review being shown. It is null until info arrives when launched by ids, and it is reset
     * to null when the server reports the review gone. The header, title, input bar and finish all
     * check for null first.
     */
    private ExpertHelpReviewBean mExpertHelpReviewBean;
    private ExpertHelpBean mExpertHelpBean;
    private RecyclerView mRecyclerView;
    private PostReviewReplyAdapter mPostReviewReplyAdapter;
    private CommentInputBar mCommentInputBar;
    /**
     * Set only by a successful deleteReview, so that finish reports a delete instead of the
     * updated review.
     */
    private boolean mIsDeleteToFinish;

    /**
     * Pages the reply list 20 at a time. Its results go to the delegate listener built by
     * getExpertHelpReviewReptyListListener.
     */
    private PageDataLoader<GetExpertHelpReviewReplyListBean> mPostReviewsPageDataLoader;
    /**
     * Becomes true on the first reply page that arrives from the network. finish returns the
     * updated review only when this is true, so a screen that never loaded replies sets no result.
     */
    public boolean mIsLoadReplyList;

    /**
     * Used when the caller already holds both beans. The header can render at once in
     * onSafePostCreate, and the caller waits for a result. Neither bean may be null, because their
     * ids are read directly. The right-button extra is not set, so that button stays hidden.
     */
    public static void launch(Activity launcher, ExpertHelpBean helpBean, ExpertHelpReviewBean helpReviewBean, boolean isShowKeyboard, int requestCode , boolean isLaunchFromHelpDetail) {
        if (launcher != null) {
            Intent intent = new Intent(launcher, ExpertHelpReviewDetailActivity.class);
            intent.putExtra("isLaunchFromHelpDetail",isLaunchFromHelpDetail);
            intent.putExtra("helpReviewId",helpReviewBean.id);
            intent.putExtra("helpId",helpBean.id);
            intent.putExtra("expertHelp", helpBean);
            intent.putExtra("helpReview", helpReviewBean);
            intent.putExtra("isShowKeyboard", isShowKeyboard);
            launcher.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Used when only ids are known. The header stays blank until the review info arrives, and no
     * result is expected because startActivity is used.
     */
    public static void launch(Activity launcher,long helpId , long helpReviewId , boolean isShowRightButton , boolean isLaunchFromHelpDetail ) {
        if (launcher != null) {
            Intent intent = new Intent(launcher, ExpertHelpReviewDetailActivity.class);
            intent.putExtra("isLaunchFromHelpDetail",isLaunchFromHelpDetail);
            intent.putExtra("helpReviewId",helpReviewId);
            intent.putExtra("helpId",helpId);
            intent.putExtra("isShowRightButton", isShowRightButton);
            launcher.startActivity(intent);
        }
    }

    /**
     * Reads the extras, builds the views and the reply loader, and returns early if the ids are
     * invalid. Loading itself starts later, in onSafeCheckData.
     */
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Intent intent = getIntent();
        mHelpId = intent.getLongExtra("helpId", -1);
        mIsLaunchFromHelpDetail = intent.getBooleanExtra("isLaunchFromHelpDetail",true);
        mHelpReviewId = intent.getLongExtra("helpReviewId", -1);
        mExpertHelpBean = (ExpertHelpBean) intent.getSerializableExtra("expertHelp");
        mExpertHelpReviewBean = (ExpertHelpReviewBean) intent.getSerializableExtra("helpReview");
        mIsShowRightButton = intent.getBooleanExtra("isShowRightButton", false);
        mIsShowKeyboard = intent.getBooleanExtra("isShowKeyboard", false);
        // The return is needed: without it the code below would run after finish with no layout
        // set, and findViewById would return null views.
        if(mHelpReviewId < 0 || mHelpId < 0){
            finish();
            return;
        }
        setContentView(R.layout.activity_expert_help_review_detail);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mRecyclerView = (RecyclerView) findViewById(R.id.repty_list_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, the addData, removeData and updateItem calls below redraw rows
        // without animation.
        mRecyclerView.setItemAnimator(null);
        // Created before the adapter, because PostReviewReplyAdapter.onCreateHeadItem returns this
        // field. onSafePostCreate and the info listener also call onUpdateViews on it.
        mExpertHelpReviewHeadItem = new ExpertHelpReviewHeadItem(getActivity(),mRecyclerView);
        mCommentInputBar = (CommentInputBar) findViewById(R.id.input_bar);
        // The same 500 limit is checked again in onInputMessage before anything is sent.
        mCommentInputBar.setMaxLength(500);
        mCommentInputBar.listenKeyBoard();
        // Must run after mCommentInputBar is assigned, since setListener initialises the bar.
        setListener();

        final PullToRefreshView pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh asks for the review info again without cache. The first-page
                // guard lives in each new listener, so every refresh also reloads the first reply
                // page.
                getHelpReviewInfo(false);
            }
        });

        // Page size is 20. The last argument is 5 on Wi‑Fi and 2 otherwise.
        mPostReviewsPageDataLoader = new PageDataLoader<GetExpertHelpReviewReplyListBean>(mRecyclerView, false, 20,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<GetExpertHelpReviewReplyListBean> listener, boolean isUseCacheData, long count, int page, int pageSize) {
                // The first-page and next-page requests share one controller field. Starting
                // either one cancels whatever is still in flight, so only the latest request
                // reaches the listener.
                cancelController(mLastPostReviewsController);
                mLastPostReviewsController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(), isUseCacheData, mHelpReviewId, count, pageSize, listener);
            }

            @Override
            protected void onLoadNextPageData(Listener<GetExpertHelpReviewReplyListBean> listener, long count, int page, int pageSize) {
                cancelController(mLastPostReviewsController);
                mLastPostReviewsController = ExpertHelpController.getInstance().getHelpReviewReptyList(getLoginAccount(), false, mHelpReviewId, count, pageSize, listener);
            }
        };
        // The loader receives the pull view and the delegate listener. Every reply page result
        // then goes through getExpertHelpReviewReptyListListener.
        mPostReviewsPageDataLoader.setDepositPullToRefreshView(pullToRefreshView);
        mPostReviewsPageDataLoader.setDelegateLoadListener(getExpertHelpReviewReptyListListener());

        // The adapter starts with no data, so only the header row shows until the first page
        // arrives.
        mPostReviewReplyAdapter = new PostReviewReplyAdapter(null);
        mRecyclerView.setAdapter(mPostReviewReplyAdapter);
    }

    /**
     * Renders beans passed at launch, may open the input, and makes sure the login account's
     * professional profile has been requested.
     */
    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Set only by the first launch overload, so the header shows the review before the network
        // answers.
        if (mExpertHelpReviewBean != null) {
            mExpertHelpReviewHeadItem.onUpdateViews();
        }
        if (mIsShowKeyboard) {
            // Opens the reply input with a 200 ms delay. onClickReviewView still blocks visitors
            // and needs a review with a user.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onClickReviewView();
                }
            }, 200);
        }
        // onInputMessage reads this cached professional profile to choose the author of a locally
        // added reply. It is fetched here with a null listener when missing.
        if (ProfessionalController.getInstance().getProfessionalBean(getLoginAccount()) == null) {
            ProfessionalController.getInstance().getProfessionalDetail(getLoginAccount(), true, getLoginAccount().getUid(), null);
        }
    }

    /**
     * Loads only when the adapter has no rows and the loader is idle, so coming back to a screen
     * that already shows replies does not refetch. The first load may use cached data.
     */
    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (mPostReviewReplyAdapter.isDataEmpty() && !mPostReviewsPageDataLoader.isLoadingData()) {
            getHelpReviewInfo(true);
        }
    }

    /**
     * Fetches the help and the review together and cancels any earlier info request. The
     * isUseCache flag is also passed on to the first reply page load.
     */
    private void getHelpReviewInfo(final boolean isUseCache) {
        cancelController(mLastReviewInfoController);
        mLastReviewInfoController = ExpertHelpController.getInstance().getHelpReviewInfo(getLoginAccount(), isUseCache,
                mHelpReviewId, mHelpId, new Listener<GetHelpReviewInfoBean>() {

            // Belongs to this listener instance. Whether the cache callback, the network callback
            // or both deliver data, the first reply page is started only once per request.
            boolean isGetFirstPagedata;

            @Override
            public void onCacheComplete(Controller controller, GetHelpReviewInfoBean data) {
                // Cached data is used only when both the help and the review are present.
                // Otherwise the screen waits for the network result.
                if (data.help != null && data.review != null) {
                    mExpertHelpBean = data.help;
                    mExpertHelpReviewBean = data.review;
                    mExpertHelpReviewHeadItem.onUpdateViews();
                    if (!isGetFirstPagedata) {
                        isGetFirstPagedata = true;
                        mPostReviewsPageDataLoader.loadFirstPageData(isUseCache);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // The loading indicator appears only when there is nothing to show yet, which is
                // the case when the screen was launched by ids.
                if (mExpertHelpReviewBean == null) {
                    mLoadingView.setLoading(PetStringUtil.getString(R.string.loading));
                }
            }

            @Override
            public void onNext(Controller controller, GetHelpReviewInfoBean data) {
                mLoadingView.setLoading(false);
                // A missing help always closes the screen. A missing review closes it only when
                // launched from help detail. Example: launched by ids with isLaunchFromHelpDetail
                // false, help present and review null, the flow goes to the next branch and offers
                // the dialog.
                if (data.help == null || (data.review==null && mIsLaunchFromHelpDetail)) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_662));
                    finish();
                } else if (data.review == null) {
                    mExpertHelpBean = data.help;
                    // Clearing the review makes onUpdateViews skip the header fields and makes
                    // finish return no result.
                    mExpertHelpReviewBean = null;
                    mExpertHelpReviewHeadItem.onUpdateViews();
                    showDelReviewDialog();
                } else {
                    mExpertHelpBean = data.help;
                    mExpertHelpReviewBean = data.review;
                    mExpertHelpReviewHeadItem.onUpdateViews();
                    if (!isGetFirstPagedata) {
                        isGetFirstPagedata = true;
                        mPostReviewsPageDataLoader.loadFirstPageData(isUseCache);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Shows the full-page failure view with a retry that reuses the same cache flag
                // only when nothing has been shown yet. Otherwise a toast appears and the current
                // content stays.
                if (mExpertHelpBean == null && mExpertHelpReviewBean == null) {
                    mLoadingView.setLoadFailVisible(e.getDetail());
                    mLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                        @Override
                        public void onClickFailView() {
                            getHelpReviewInfo(isUseCache);
                        }
                    });
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }
        });
    }

    /**
     * Two-button dialog shown when the review no longer exists. The first callback opens the help
     * detail and then closes this screen. The second callback only closes it.
     */
    private void showDelReviewDialog() {
        getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1307), PetStringUtil.getString(R.string.pet_text_254), PetStringUtil.getString(R.string.pet_text_965), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mExpertHelpBean != null) {
                    ExpertHelpDetailActivity.launch(getActivity(), mExpertHelpBean.id);
                    finish();
                }
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        });
    }

    /**
     * Delegate for every reply page. It puts rows into the adapter and switches load-more on or
     * off by comparing the rows held with the server's total count.
     */
    private Listener<GetExpertHelpReviewReplyListBean> getExpertHelpReviewReptyListListener(){
        return new Listener<GetExpertHelpReviewReplyListBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetExpertHelpReviewReplyListBean data) {
                // Cached pages replace the rows when they are the first page and are appended
                // otherwise. Load-more state is left to the network result.
                if (data != null) {
                    if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                        mPostReviewReplyAdapter.setData(data.replyList);
                    } else {
                        mPostReviewReplyAdapter.addDatas(data.replyList);
                    }
                }
            }

            @Override
            public void onNext(Controller controller, GetExpertHelpReviewReplyListBean data) {
                if (data != null) {
                    // Marks that network data arrived, which lets finish return the reply list.
                    mIsLoadReplyList = true;
                    // A null or empty page leaves the current rows as they are.
                    if(data.replyList != null && !data.replyList.isEmpty()){
                        if (mPostReviewsPageDataLoader.isLoadFirstData()) {
                            mPostReviewReplyAdapter.setData(data.replyList);
                        } else {
                            mPostReviewReplyAdapter.addDatas(data.replyList);
                        }
                    }

                    // More pages remain while the last page was non-empty and the row count is
                    // below data.count. Example: count 45, after the first page 20 is below 45, so
                    // load-more is on. After the third page 45 is not below 45, so it is turned
                    // off.
                    if(data.replyList != null && !data.replyList.isEmpty() && mPostReviewReplyAdapter.getDataCount() < data.count){
                        if(!mPostReviewsPageDataLoader.isLoadMoreEnabled()){
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(true);
                            // The header and footer are refreshed because hasFootView depends on
                            // the loader's load-more flag.
                            mPostReviewReplyAdapter.updateHeaderAndFooter();
                        }
                        // A first page shorter than the page size, while the server still reports
                        // more, triggers the next page at once. Example: page size 20, 12 rows
                        // returned, count 30, so loadNextPageData runs.
                        if (mPostReviewsPageDataLoader.isLoadFirstData() && mPostReviewReplyAdapter.getDataCount() < mPostReviewsPageDataLoader.getPageSize()) {
                            mPostReviewsPageDataLoader.loadNextPageData();
                        }
                    }else{
                        if(mPostReviewsPageDataLoader.isLoadMoreEnabled()){
                            mPostReviewsPageDataLoader.setLoadMoreEnabled(false);
                            mPostReviewReplyAdapter.updateHeaderAndFooter();
                        }
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Errors only show a toast. Rows already shown are kept.
                ToastUtils.show(getContext(), e.getDetail());
            }
        };
    }

    /**
     * The translucent mask hides the input bar on any touch and consumes the touch, so the list
     * underneath does not receive it.
     */
    private void setListener() {
        findViewById(R.id.input_mask).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCommentInputBar.hideAll();
                return true;
            }
        });
        mCommentInputBar.requestInputFocus();
        // A null reply gives type 1, meaning the default input target is the review itself.
        mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
    }

    /**
     * The input bar gets the back key first, and the activity handles back only when the bar did
     * not consume it.
     */
    @Override
    public void onBackPressed() {
        if (!mCommentInputBar.onBackKeyDown()) {
            super.onBackPressed();
        }
    }

    /**
     * Assigned in onSafeCreate and returned by the adapter as its header row.
     */
    private ExpertHelpReviewHeadItem mExpertHelpReviewHeadItem;

    /**
     * Header row for the review itself. onBindViews finds the views, onSetViews wires the
     * listeners that never change, and onUpdateViews redraws everything from the current beans,
     * including which of accept, useful, reply and delete are visible.
     */
    private class ExpertHelpReviewHeadItem extends  AdapterHeadItem{

        private UserAvatarView iconView;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private TextView usefulCountView;
        public ExpertHelpReviewHeadItem(Activity act , RecyclerView mRecyclerView) {
            super(act , mRecyclerView);

        }

        private TextView specialNameView;

        private TextView reviewView;
        private TextView locationView;
        private LinearLayout nameLayoutView;

        public ImageView floorHostView;

        private TextView delete;

        // 用于区分“有用”和“接受”的点击事件，区分不同处理逻辑
        // “有用”的点击事件
        private OnNotFastClickListener mUsefulIconClickListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                // Either interceptor can stop the click before anything changes.
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }

                if (mExpertHelpReviewBean != null) {
                    int usefulCount = mExpertHelpReviewBean.usefulCount;
                    if (mExpertHelpReviewBean.isUseful()) {
                        ExpertHelpController.getInstance().cancelUsefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
                        mExpertHelpReviewBean.setUseful(false);
                        mExpertHelpReviewBean.usefulCount = usefulCount - 1;
                        usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                        usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon_gray), null, null, null);
                    } else {
                        ExpertHelpController.getInstance().usefulReview(getLoginAccount(), mExpertHelpReviewBean.id, null);
                        mExpertHelpReviewBean.setUseful(true);
                        mExpertHelpReviewBean.usefulCount = usefulCount + 1;
                        usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                        usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon), null, null, null);
                    }
                    if(mExpertHelpReviewBean.usefulCount > 0){
                        usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
                    }else{
                        usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
                    }
                }
            }
        };
        // “接受”的点击事件
        private OnNotFastClickListener mAcceptIconClickListener = new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (InterceptUtils.interceptVistor()) {
                    return;
                }
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }

                getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.accept_dialog_title), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                acceptReview();
                            }
                        },
                        null);
            }
        };

        @Override
        public void onBindViews(View root) {
            iconView = (UserAvatarView) root.findViewById(R.id.icon);
            nameView = (TextView) root.findViewById(R.id.name);
            // Caps the name width at the screen width minus 180 dp. Example: a 1080 px screen at
            // density 3 gives 1080 − 540 = 540 px.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 180));

            specialNameView = (TextView) root.findViewById(R.id.special_name);
            timeView = (TextView) root.findViewById(R.id.time);
            usefulCountView = (TextView) root.findViewById(R.id.useful_count);
            contentView = (TextView) root.findViewById(R.id.content);
            reviewView = (TextView) root.findViewById(R.id.review);
            locationView = (TextView) root.findViewById(R.id.location);
            nameLayoutView = (LinearLayout) root.findViewById(R.id.top_layout);
            floorHostView = (ImageView) root.findViewById(R.id.floor_host);
            delete = (TextView) root.findViewById(R.id.delete);
        }

        @Override
        public int getLayoutResId() {
            return R.layout.expert_help_review_detail_head;
        }

        @Override
        public void onSetViews() {
            // The avatar opens the author's space. An isExpert value of 1 sends a non-special user
            // to the professional space.
            iconView.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    if(mExpertHelpReviewBean !=null){
                        onClickToSpace(mExpertHelpReviewBean.isExpert == 1,mExpertHelpReviewBean.user);
                    }

                }
            });

            // A long press on the content opens a one-item dialog that copies the review's content
            // to the clipboard.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new DraviDorDialogBuilder(getActivity())
                            .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    Helper.setPrimaryClip(getContext(), mExpertHelpReviewBean.content);
                                }
                            }).show();
                    return true;
                }
            });

            reviewView.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    onClickReviewView();
                }
            });

        }

        /**
         * Kept so that a second delete cancels the earlier request.
         */
        private Controller mDeleteController;

        /**
         * 接受他人回复的意见
         */
        private Controller mLastAcceptReviewController;
        /**
         * Needs both beans. On success it marks the help accepted locally and redraws the header.
         * isShowAccept requires the help not to be accepted, so the accept button turns back into
         * the useful button. The controller is registered with the activity through
         * registController.
         */
        private void acceptReview() {
            if (mExpertHelpReviewBean != null && mExpertHelpBean != null) {
                cancelController(mLastAcceptReviewController);
                mLastAcceptReviewController = ExpertHelpController.getInstance().acceptReview(getLoginAccount(), mExpertHelpReviewBean.id, new Listener<Boolean>() {

                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        super.onNext(controller, data);
                        mExpertHelpBean.setAccepted(true);
                        mExpertHelpReviewHeadItem.onUpdateViews();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.accept_success));
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
                registController(mLastAcceptReviewController);
            }
        }


        /**
         * Shows a progress dialog that cannot be cancelled while the request runs. On success
         * mIsDeleteToFinish is set before finish, so finish returns the delete result.
         */
        private void deleteReview(ExpertHelpReviewBean model) {
            if (model != null) {
                cancelController(mDeleteController);
                mDeleteController = ExpertHelpController.getInstance().deleteHelpReview(getLoginAccount(), model.id, new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1156));
                        mIsDeleteToFinish = true;
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        super.onError(controller, e);
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getActivity(), e.getDetail());
                    }
                });
                registController(mDeleteController);
            }
        }

        /**
         * Skips all view updates when either bean or either user is missing, but still refreshes
         * the title.
         */
        @Override
        public void onUpdateViews() {
            if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null && mExpertHelpBean != null && mExpertHelpBean.user != null) {
                // A special reviewer is one with isExpert equal to 1, a professional user, or a
                // uid that UserController reports as special. Such reviewers get the single
                // special-name line instead of the name and location row.
                boolean isSpecialReviewer = mExpertHelpReviewBean.isExpert == 1 || mExpertHelpReviewBean.user.isProfessional() || UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid);
                if (isSpecialReviewer) {
                    specialNameView.setVisibility(View.VISIBLE);
                    locationView.setVisibility(View.GONE);
                    nameLayoutView.setVisibility(View.GONE);
                }else{
                    // The city is shown only when its name is non-empty and its id is positive.
                    if(!TextUtils.isEmpty(mExpertHelpReviewBean.user.cityName) && mExpertHelpReviewBean.user.cityId > 0){
                        locationView.setText(mExpertHelpReviewBean.user.cityName);
                        locationView.setVisibility(View.VISIBLE);
                    }else{
                        locationView.setVisibility(View.GONE);
                    }

                    specialNameView.setVisibility(View.GONE);
                    nameLayoutView.setVisibility(View.VISIBLE);
                }
                Account mAccount = getLoginAccount();
                // True when the current user wrote the review or owns the help. The reply button
                // is hidden only when the reviewer is special and the current user is neither.
                // Example: an expert's review viewed by a third user has no reply button.
                boolean isAddReview = mExpertHelpReviewBean.user.uid == mAccount.getUid() || mExpertHelpBean.user.uid == mAccount.getUid();
                if(isSpecialReviewer &&  !isAddReview ){
                    reviewView.setVisibility(View.GONE);
                }else{
                    reviewView.setVisibility(View.VISIBLE);
                }
                // 是否是楼主评论的
                if(mExpertHelpBean.user.uid == mExpertHelpReviewBean.user.uid){
                    floorHostView.setVisibility(View.VISIBLE);
                }else{
                    floorHostView.setVisibility(View.GONE);
                }
                iconView.showUser(mExpertHelpReviewBean.user);
                nameView.setText(mExpertHelpReviewBean.user.getDisplayName());
                timeView.setText(PetTimeUtils.timeFormat(mExpertHelpReviewBean.reviewTime));
                // The formatted time is set, but the view is kept hidden.
                timeView.setVisibility(View.GONE);
                contentView.setText(Helper.fromHtml(mExpertHelpReviewBean.content));
                specialNameView.setText(mExpertHelpReviewBean.user.getDisplayName());

                // 判断是否显示接受的按钮，采纳意见 楼主回复其他人才显示
                // 显示“接受”按钮
                boolean isShowAccept = mExpertHelpBean != null && mExpertHelpBean.user != null && mExpertHelpBean.user.uid == getLoginAccount().getUid()
                        && !mExpertHelpBean.isAccepted() && mExpertHelpReviewBean.user.uid != getLoginAccount().getUid();
                if (isShowAccept) {
                    usefulCountView.setText(PetStringUtil.getString(R.string.help_accept));
                    usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                    usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(BaseApplication.app, R.drawable.professional_accept_icon), null, null, null);
                    usefulCountView.setOnClickListener(mAcceptIconClickListener);
                } else {
                    // 只保留“有用”按钮
                    usefulCountView.setOnClickListener(mUsefulIconClickListener);
                    if(mExpertHelpReviewBean.usefulCount > 0){
                        usefulCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_205), mExpertHelpReviewBean.usefulCount));
                    }else{
                        usefulCountView.setText(PetStringUtil.getString(R.string.pet_text_1320));
                    }
                    if (mExpertHelpReviewBean.isUseful()) {
                        usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                        usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon), null, null, null);
                    } else {
                        usefulCountView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                        usefulCountView.setCompoundDrawables(DrawableUtil.getDrawable(getContext(), R.drawable.help_useful_icon_gray), null, null, null);
                    }
                }
                // 楼主可删除非专家的意见，作者可删除自己的意见
                if ((mExpertHelpBean.user.uid == mAccount.getUid()
                        && mExpertHelpReviewBean.isExpert!=1)
                        || mExpertHelpReviewBean.user.uid == mAccount.getUid()) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            if (InterceptUtils.interceptVistor()) {
                                return;
                            }
                            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.pet_text_1553), PetStringUtil.getString(R.string.pet_text_ok), PetStringUtil.getString(R.string.cancel), new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            deleteReview(mExpertHelpReviewBean);
                                        }
                                    },
                                    null);
                        }
                    });
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
            // The title is refreshed on every update because it depends on the review's user and
            // cell.
            initTitleBar();
        }
    }



    /**
     * Input bar listener. Type 1 replies to the review, and type 2 replies to a given reply with
     * its author as atUid and its id as replyId. A new instance is created for each target.
     */
    private class CustomCommentInputBarChangeListener implements CommentInputBar.CommentInputBarChangeListener {
        int type = 1;
        long atUid = 0;
        long replyId = 0;
        UserBean atUser;

        public CustomCommentInputBarChangeListener(ExpertHelpReviewReplyBean model) {
            // Only a model with a positive id switches to type 2. atUid stays 0 when that reply
            // has no user.
            if (model != null && model.id > 0) {
                type = 2;
                replyId = model.id;
                atUser = model.user;
                atUid = atUser != null ? atUser.uid : 0;

            }
        }

        @Override
        public void onInputShowStatusChange(boolean show) {
            if (show) {
                // Showing makes the mask visible at the start and fades it from 0.15 to 1. Hiding
                // fades from 1 to 0 and sets it to gone only at the end, so it keeps catching
                // touches during the fade. The bar's own visibility changes at once.
                ObjectAnimator show_animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", new float[]{0.15f, 1.0f});
                show_animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.VISIBLE);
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
                show_animator.start();
                mCommentInputBar.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator show_animator = ObjectAnimator.ofFloat(findViewById(R.id.input_mask), "alpha", new float[]{1.0f, 0f});
                show_animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        findViewById(R.id.input_mask).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                show_animator.start();
                mCommentInputBar.setVisibility(View.GONE);
            }
        }

        @Override
        public String getSaveKey() {
            // The draft key joins the help id, review id, atUid and replyId, so each target keeps
            // its own draft. Example: help 12, review 34, replying to the review gives
            // "12_34_0_0". It is null when there is no review or review user.
            if(mExpertHelpReviewBean !=null && mExpertHelpReviewBean.user != null){
                return String.valueOf(mExpertHelpBean.id + "_" + mExpertHelpReviewBean.id + "_" + atUid + "_" + replyId);
            }
           return null;
        }

        @Override
        public void onInputMessage(final CharSequence message) {
            // Blank or whitespace-only input is ignored. The 500 limit is checked on the untrimmed
            // length.
            if (TextUtils.isEmpty(message.toString().trim())) {
                return;
            }
            if (message.length() > 500) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1125));
                return;
            }
            if(mExpertHelpReviewBean !=null && mExpertHelpReviewBean.user != null){
                // When there is no review, nothing is sent, but the input is still reset below.
                ExpertHelpController.getInstance().replyHelp(getLoginAccount(), mExpertHelpBean.id, mExpertHelpReviewBean.id, type, atUid, replyId, message.toString(), new Listener<ReviewHelpBean>() {

                    @Override
                    public void onNext(Controller controller, ReviewHelpBean data) {
                        // A local row is added only when every page is already loaded, meaning
                        // load-more is off. Otherwise paging will bring the new reply, and the
                        // counts are not bumped here.
                        if (!mPostReviewsPageDataLoader.isLoadMoreEnabled()) {
                            ExpertHelpReviewReplyBean model = new ExpertHelpReviewReplyBean();
                            model.id = data.id;
                            if (type == 2) {
                                model.atUser = atUser;
                            }else{
                                model.atUser = mExpertHelpReviewBean.user;
                            }
                            // The new row's author is the cached professional profile when it
                            // exists, has a positive uid and is not the help owner. Otherwise it
                            // is the login account's user.
                            ProfessionalBean professionalBean = ProfessionalController.getInstance().getProfessionalBean(getLoginAccount());
                            if (professionalBean!= null && professionalBean.uid > 0 && professionalBean.uid != mExpertHelpBean.user.uid) {
                                model.user = professionalBean.makeUserBean();
                            } else {
                                model.user = getLoginAccount().makeUserBean();
                            }

                            model.content = message.toString();
                            // Both counts are bumped so that the result returned by finish carries
                            // them.
                            mExpertHelpReviewBean.replyCount++;
                            if (mExpertHelpBean != null) {
                                mExpertHelpBean.reviewCount++;
                            }
                            model.replyTime = System.currentTimeMillis();
                            mPostReviewReplyAdapter.addData(model);
                            // Rebinds data index count − 2, the row that was last before the add,
                            // clamped at 0, so its isLastItem state updates. Example: 5 rows after
                            // the add rebinds index 3.
                            mPostReviewReplyAdapter.updateItem(Math.max(0, mPostReviewReplyAdapter.getDataCount() - 2));
                            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls 500 ms later to a position equal to the row count.
                                    // With the header at the top, that is the new last reply.
                                    mRecyclerView.scrollToPosition(mPostReviewReplyAdapter.getDataCount());
                                }
                            }, 500);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                });
            }
            // Resets the target to the review after every send, so the next message does not reuse
            // the previous reply target.
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), PetStringUtil.getString(R.string.pet_text_817));
        }
    }

    /**
     * Points the input at the review, with a prompt formatted with the author's display name, and
     * opens the keyboard. Visitors are stopped first.
     */
    private void onClickReviewView() {
        if (InterceptUtils.interceptVistor()) {
            return;
        }
        if(mExpertHelpReviewBean !=null && mExpertHelpReviewBean.user != null){
            mCommentInputBar.init(new CustomCommentInputBarChangeListener(null), String.format(PetStringUtil.getString(R.string.receive_format), mExpertHelpReviewBean.user.getDisplayName()));
            mCommentInputBar.showInputKeyBoard();
        }
    }

    /**
     * Called from onSafeCreate and from every header update. The title is fixed when the author is
     * special or cell is 0 or less, and otherwise shows cell followed by a string.
     */
    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        if(mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null){
            if(UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid) || mExpertHelpReviewBean.cell <=0 ){
                mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_773));
            }else{
                mTitleBar.setTitleView(mExpertHelpReviewBean.cell + PetStringUtil.getString(R.string.pet_text_232));
            }
        }
        if (mIsShowRightButton) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_254));
            mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    ExpertHelpDetailActivity.launch(getActivity(),mHelpId);
                }
            });
        } else {
            mTitleBar.setRightViewIsGone();
        }

        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Reply list adapter. The header is the shared head item, each row is a reply item bound to
     * the current help, and a load-more footer appears while a page is loading.
     */
    public class PostReviewReplyAdapter extends CommonRcvAdapter<ExpertHelpReviewReplyBean> {

        protected PostReviewReplyAdapter(List<ExpertHelpReviewReplyBean> datas) {
            super(datas);
        }

        @Override
        public AdapterHeadItem onCreateHeadItem() {
            return mExpertHelpReviewHeadItem;
        }

        @Override
        public AdapterItem<ExpertHelpReviewReplyBean> onCreateItem(int viewType) {


            return new ExpertHelpReviewReplyItem(){

                @Override
                public ExpertHelpBean getExpertHelpBean() {
                    return mExpertHelpBean;
                }

                @Override
                public boolean isLastItem() {
                    // Compares the item's position with the last data index.
                    return position == PostReviewReplyAdapter.this.getDataCount()-1;
                }

                @Override
                public void onClickUser(ExpertHelpReviewReplyBean model, UserBean user) {
                    onClickToSpace(false , user);
                }

                @Override
                public void onClickItem(final ExpertHelpReviewReplyBean model, int position) {
                    // Tapping your own reply opens an action sheet whose one extra button deletes
                    // it. Tapping someone else's reply points the input at that reply, subject to
                    // the rule below.
                    if (InterceptUtils.interceptVistor()) {
                           return;
                    }

                    if (getLoginAccount().getUid() == model.user.uid) {
                        ActionSheet.createBuilder(ExpertHelpReviewDetailActivity.this, getSupportFragmentManager())
                                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_48))
                                .setCancelableOnTouchOutside(true)
                                .setListener(new ActionSheet.ActionSheetListener() {

                                    @Override
                                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                                        if (index == 0) {
                                            if(mExpertHelpReviewBean == null){
                                                return;
                                            }
                                            // The delete request is sent with a null listener. The
                                            // row matching this id is removed locally at once,
                                            // replyCount is decremented, and the review's
                                            // replyList is refreshed. Only the first match is
                                            // removed.
                                            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), model.id, null);
                                            List<ExpertHelpReviewReplyBean> list = mPostReviewReplyAdapter.getData();
                                            for (int i = 0, size = list.size(); i < size; i++) {
                                                if (list.get(i).id == model.id) {
                                                    mExpertHelpReviewBean.replyCount--;
                                                    mPostReviewReplyAdapter.removeData(i);
                                                    mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                                    }
                                })
                                .show();
                    } else {
                        // Uses the same rule as the header's reply button: input only when the
                        // reviewer is not special or the current user wrote the review or owns the
                        // help. It defaults to true when a bean is missing.
                        boolean isShowInput = true;
                        if (mExpertHelpReviewBean != null && mExpertHelpReviewBean.user != null
                                && mExpertHelpBean != null && mExpertHelpBean.user != null) {
                            boolean isSpecialReviewer = mExpertHelpReviewBean.isExpert == 1 || mExpertHelpReviewBean.user.isProfessional() || UserController.getInstance().isSpecialUser(mExpertHelpReviewBean.user.uid);
                            Account mAccount = getLoginAccount();
                            boolean isAddReview = mExpertHelpReviewBean.user.uid == mAccount.getUid() || mExpertHelpBean.user.uid == mAccount.getUid();
                            isShowInput = !isSpecialReviewer || isAddReview;
                        }
                        if (isShowInput) {
                            mCommentInputBar.init(new CustomCommentInputBarChangeListener(model), String.format(PetStringUtil.getString(R.string.receive_format), model.user.getDisplayName()));
                            mCommentInputBar.showInputKeyBoard();
                        }
                    }
                }

                @Override
                public void onLongClickItem(final ExpertHelpReviewReplyBean model, int position) {
                    // A long press on your own reply offers copy or delete, and the delete works
                    // like the action sheet path. Other replies offer copy only.
                    if (getLoginAccount().getUid() == model.user.uid) {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475), PetStringUtil.getString(R.string.pet_text_48)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        if (position == 0) {
                                            Helper.setPrimaryClip(BaseApplication.app, model.content);
                                        } else if (position == 1) {
                                            if(mExpertHelpReviewBean == null){
                                                return;
                                            }
                                            ExpertHelpController.getInstance().deleteHelpReply(getLoginAccount(), model.id, null);
                                            List<ExpertHelpReviewReplyBean> list = mPostReviewReplyAdapter.getData();
                                            for (int i = 0, size = list.size(); i < size; i++) {
                                                if (list.get(i).id == model.id) {
                                                    mExpertHelpReviewBean.replyCount--;
                                                    mPostReviewReplyAdapter.removeData(i);
                                                    mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }).show();
                    } else {
                        new DraviDorDialogBuilder(getActivity())
                                .items(new String[]{PetStringUtil.getString(R.string.pet_text_475)})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        Helper.setPrimaryClip(BaseApplication.app, model.content);
                                    }
                                }).show();
                    }
                }
            };
        }

        @Override
        public boolean hasFootView() {
            // The footer appears only while load-more is on, rows exist and the loader is busy.
            return mPostReviewsPageDataLoader.isLoadMoreEnabled() && getDataCount() > 0 && mPostReviewsPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(),mRecyclerView);
        }

        @Override
        public boolean hasHeadView() {
            return true;
        }
    }

    /**
     * Special users go to the special space first, then professionals or experts go to the
     * professional space, and everyone else goes to the user space. A null user does nothing.
     */
    private void onClickToSpace(boolean isExpert ,UserBean user) {
        if (user != null) {
            if (UserController.getInstance().isSpecialUser(user.uid)) {
                SpecialSpaceActivity.launch(getActivity(),user.uid,user);
            }else if(user.isProfessional() || isExpert){
                ProfessionalSpaceActivity.launch(getActivity(), user.uid);
            } else {
                UserSpaceActivity.launch(getActivity(), user.uid, user);
            }
        }
    }

    /**
     * At most one reply-page request and one info request are tracked. Each new request cancels
     * the old one, and both are cancelled in onSafeRelease.
     */
    private Controller mLastPostReviewsController;
    private Controller mLastReviewInfoController;

    /**
     * A successful delete takes precedence and returns the review with the delete flag. Otherwise,
     * if reply pages were loaded, it returns the review with the current rows plus the help. In
     * any other case no result is set.
     */
    @Override
    public void finish() {
        if (mIsDeleteToFinish && mExpertHelpReviewBean != null) {
            Intent intent = new Intent();
            intent.putExtra(EXPERT_HELP_REVIEW_BEAN, mExpertHelpReviewBean);
            intent.putExtra(IS_DELETE_REVIEW, true);
            setResult(RESULT_OK, intent);
        } else if (mExpertHelpReviewBean != null && mIsLoadReplyList) {
            Intent intent = new Intent();
            // The reply list is refreshed from the adapter so the caller sees replies added or
            // removed locally.
            mExpertHelpReviewBean.replyList = mPostReviewReplyAdapter.getData();
            intent.putExtra(EXPERT_HELP_REVIEW_BEAN, mExpertHelpReviewBean);
            intent.putExtra(EXPERT_HELP_BEAN, mExpertHelpBean);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * The loader and input bar are null-checked because onSafeCreate may finish before creating
     * them. Pending info and reply requests are cancelled last.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mPostReviewsPageDataLoader != null) {
            mPostReviewsPageDataLoader.release();
        }
        if (mCommentInputBar != null) {
            mCommentInputBar.hideAll();
            mCommentInputBar.release();
        }

        cancelController(mLastReviewInfoController);
        cancelController(mLastPostReviewsController);
    }


    /**
     * The reply adapter is released when the activity is destroyed.
     */
    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        releaseCommonAdapter(mPostReviewReplyAdapter);
    }
}
