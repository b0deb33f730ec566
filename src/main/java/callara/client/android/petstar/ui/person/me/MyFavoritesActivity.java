/*
 * Shows the signed-in user's collected items in a paged list, lets the user select some of them in
 * an edit mode and cancel those collections on the server, and drops rows that a bus event reports
 * as removed elsewhere. A PageDataLoader drives every list request through
 * UserController.getMyCollectList, and the listener from getMyCollectsListener fills the adapter
 * and turns paging on or off. The shared list mDeleteCollectBeans holds the current selection: row
 * items write to it, and the select-all display, isAllChecked and the delete button are derived
 * from it. Edit mode is entered from the title bar's right view and left by cancel, the back key
 * or a successful delete; each of these clears the selection and resets paging and
 * pull-to-refresh.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.CollectDeleteEvent;
import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.news.NewsDetailActivity;
import callara.client.android.petstar.ui.news.NewsImageTextActivity;
import callara.client.android.petstar.ui.news.NewsVideoDetailActivity;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteAdoptItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteArticleItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteCityShopItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpImageItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteHelpItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMateItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteMomentItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteNewsItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteRaiseItem;
import callara.client.android.petstar.ui.person.me.adapteritem.MyFavoriteStudyItem;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.services.adopt.AdoptDetailActivity;
import callara.client.android.petstar.ui.services.cityshop.ShopDetailActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.services.mate.MateDetailActivity;
import callara.client.android.petstar.ui.study.StudyDetailActivity;
import callara.client.android.petstar.ui.study.StudyImageTextActivity;
import callara.client.android.petstar.ui.study.StudyVideoDetailActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoritesActivity extends PetstarActivity {

    private LoadingView mLoadingView;
    private TitleBar mTitleBar;
    /**
     * Bottom bar holding the select-all control and the delete button; it is made visible on
     * entering edit mode and hidden again whenever edit mode ends.
     */
    private View mToolbar;
    private ImageView mAllCheckbox;
    private TextView mAllCheckText;
    private Button mDeleteButton;

    private PullToRefreshView mPullToRefreshView;

    private RecyclerView mRecyclerView;

    private FavoritesRecyclerAdapter mFavoritesRecyclerAdapter;

    /**
     * The list request currently in flight. Both page callbacks cancel it before storing the new
     * one, and onSafeRelease cancels it, so at most one list request is tracked at a time. The
     * delete request is never stored here.
     */
    private Controller mLastController;

    private PageDataLoader<GetMyCollectsBean> mFavoritesPageDataLoader;

    /**
     * Whether the selection covers every loaded row. It is written only by
     * refreshAllCheckedButtonStatus, decides what the select-all click does, and makes onNext add
     * newly loaded rows to the selection.
     */
    private boolean isAllChecked;

    /**
     * Rows picked for deletion. Membership is tested with List.contains and removed with
     * List.remove, so it depends on CollectBean.equals; it is compared by size against the
     * adapter's row count to decide the all-checked state.
     */
    private final List<CollectBean> mDeleteCollectBeans = new ArrayList<CollectBean>();

    public static void launch(final Activity activity) {
        // A null activity makes the call do nothing.
        if (activity != null) {
            Intent intent = new Intent(activity, MyFavoritesActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        initTitleBar();
        mLoadingView = (LoadingView) findViewById(R.id.loadingView);
        mToolbar = findViewById(R.id.toolbar);
        mAllCheckbox = (ImageView) findViewById(R.id.all_check_view);
        mAllCheckText = (TextView) findViewById(R.id.all_check_text);
        mDeleteButton = (Button) findViewById(R.id.delete);
        // Select-all toggles on isAllChecked as last computed: if not all checked, every loaded
        // row is copied into the selection, otherwise it is emptied. Example: 3 rows with 1
        // selected gives false, the selection becomes all 3 rows, and the recompute below sets
        // isAllChecked to true.
        getUIModule().setViewOnClickListener(R.id.all_check_layout, new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (!isAllChecked) {
                    mDeleteCollectBeans.clear();
                    mDeleteCollectBeans.addAll(mFavoritesRecyclerAdapter.getData());
                } else {
                    mDeleteCollectBeans.clear();
                }
                // Recomputes the flag, the icon and the delete button from the new selection; the
                // adapter refresh then redraws each row's check mark.
                refreshAllCheckedButtonStatus();
                mFavoritesRecyclerAdapter.notifyDataSetChanged();
            }
        });

        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the first page with false for the loading-view argument, so the
                // pull-to-refresh indicator is the only progress shown.
                mFavoritesPageDataLoader.loadFirstPageData(false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.favorites_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // With no item animator, the frequent notifyDataSetChanged calls redraw rows without
        // RecyclerView's default change animations.
        mRecyclerView.setItemAnimator(null);
        mFavoritesPageDataLoader = new PageDataLoader<GetMyCollectsBean>(
                mRecyclerView, false, 40, NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            @Override
            protected void onLoadNextPageData(Listener<GetMyCollectsBean> delegateLoadListener,
                    long nextStartId, int nextPageNo, int pageSize) {
                // The earlier request is cancelled before a new one is issued, so mLastController
                // always refers to the newest page request.
                cancelController(mLastController);
                // Next pages always pass false for the loading-view flag; the start id and page
                // size come from the loader.
                mLastController = UserController.getInstance().getMyCollectList(getLoginAccount(), false, nextStartId, pageSize, delegateLoadListener);
                registController(mLastController);
            }

            @Override
            protected void onLoadFirstPageData(Listener<GetMyCollectsBean> delegateLoadListener, boolean isDepositLoadview,
                    long firstStartId, int firstPageNo, int pageSize) {
                cancelController(mLastController);
                // The first page passes the loader's flag through: true when onSafeCheckData
                // loads, false for a pull or for the reload after a delete.
                mLastController = UserController.getInstance().getMyCollectList(getLoginAccount(), isDepositLoadview, firstStartId, pageSize, delegateLoadListener);
                registController(mLastController);
            }
        };
        // The loader gets the refresh view, the loading view and the result listener here; all
        // three must be set before the first load, which onSafeCheckData starts.
        mFavoritesPageDataLoader.setDepositPullToRefreshView(mPullToRefreshView);
        mFavoritesPageDataLoader.setDepositLoadingView(mLoadingView);
        mFavoritesPageDataLoader.setDelegateLoadListener(getMyCollectsListener());
        // The adapter starts without data; rows arrive only through the listener's onCacheComplete
        // and onNext.
        mFavoritesRecyclerAdapter = new FavoritesRecyclerAdapter(null);
        mRecyclerView.setAdapter(mFavoritesRecyclerAdapter);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Registration is needed for onEventMainThread to receive CollectDeleteEvent;
        // onSafeRelease unregisters it.
        EventBusUtil.getInstance().getCommonEventBus().register(this);
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        if (!mFavoritesRecyclerAdapter.isDataEmpty()) {
            return;
        }
        mFavoritesPageDataLoader.loadFirstPageData(true);
    }

    @Override
    protected void onSafeRelease() {
        // Teardown order: stop bus delivery, cancel the pending list request, drop the selection,
        // then release the loader. The null check covers a release before the loader was assigned.
        super.onSafeRelease();
        EventBusUtil.getInstance().getCommonEventBus().unregister(this);
        cancelController(mLastController);
        mDeleteCollectBeans.clear();
        if (mFavoritesPageDataLoader != null) {
            mFavoritesPageDataLoader.release();
        }
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        // The adapter is released in destroy, after onSafeRelease has already stopped requests and
        // events that would write into it.
        releaseCommonAdapter(mFavoritesRecyclerAdapter);
    }

    /**
     * Maps each CollectBean to a row item by type. Values 1 to 8 are compared straight against
     * CollectBean.type; 10 and 11 are produced only by getItemType, as variants of types 1 and 7.
     * Each item reads edit mode from isEditMode and stores its selection in the activity's shared
     * mDeleteCollectBeans.
     */
    private class FavoritesRecyclerAdapter extends CommonRcvAdapter<CollectBean> {
        static final int TYPE_HELP_POST = 1;
        static final int TYPE_ADOPT = 2;
        static final int TYPE_MATE = 3;
        static final int TYPE_NEWS = 4;
        static final int TYPE_CITYSHOP = 5;
        static final int TYPE_STUDY = 6;
        static final int TYPE_MOMENT_POST = 7;
        static final int TYPE_RAISE = 8;
        static final int TYPE_HELP_IMAGE_POST = 10; //有图片的帮助
        static final int TYPE_ARTICLE = 11;//文章

        /**
         * Read by each row item's isEditMode() and click handler. The code that changes it calls
         * notifyDataSetChanged or setData afterwards so rows redraw in the new mode.
         */
        public boolean isEditMode = false;

        protected FavoritesRecyclerAdapter(List<CollectBean> data) {
            super(data);
        }

        @Override
        public int getItemType(int position, CollectBean data) {
            if (data.type > 0) {
                if (data.type == TYPE_HELP_POST) {
                    if (data.getExpertHelpBean().hasImage()) {
                        return TYPE_HELP_IMAGE_POST;
                    }
                } else if (data.type == TYPE_MOMENT_POST) {
                    if (data.getMomentPostBean().getArticleBean() != null) {
                        return TYPE_ARTICLE;
                    }
                }
                return data.type;
            }
            return super.getItemType(position, data);
        }

        @Override
        public boolean hasFootView() {
            return mFavoritesPageDataLoader.isLoadMoreEnabled()
                    && getDataCount() > 0 && mFavoritesPageDataLoader.isLoadingData();
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public AdapterItem<CollectBean> onCreateItem(int itemType) {
            if (itemType == TYPE_HELP_POST) {
                return new MyFavoriteHelpItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        // In edit mode a tap opens nothing, so only the selection hooks act.
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        ExpertHelpBean bean = data.getExpertHelpBean();
                        if (bean != null) {
                            ExpertHelpDetailActivity.launch(getActivity(), bean.id);
                            // Each row kind logs the same event id with its own second value; this
                            // one, 3, is shared with the image help row.
                            UmengStatistics.addStatisticEvent(40021001, 3L);
                        }
                    }
                };
            } else if (itemType == TYPE_ADOPT) {
                return new MyFavoriteAdoptItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        AdoptDetailBean bean = data.getAdoptDetailBean();
                        if (bean != null) {
                            AdoptDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(40021001, 6L);
                        }
                    }
                };
            } else if (itemType == TYPE_MATE) {
                return new MyFavoriteMateItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        MateDetailBean bean = data.getMateDetailBean();
                        if (bean != null) {
                            MateDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(40021001, 7L);
                        }
                    }
                };
            } else if (itemType == TYPE_NEWS) {
                return new MyFavoriteNewsItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        NewsInfoBean bean = data.getNewsInfoBean();
                        if (bean != null) {
                            // showType picks the screen: 1 opens plain detail, 2 image-text, 3 or
                            // 4 video. Any other value opens nothing, but the statistic below is
                            // still logged.
                            if (bean.showType == 1) {
                                NewsDetailActivity.launch(getActivity(), bean.newsId, false);
                            } else if (bean.showType == 2) {
                                NewsImageTextActivity.launch(getActivity(), bean.newsId, false);
                            } else if (bean.showType == 3 || bean.showType == 4) {
                                NewsVideoDetailActivity.launch(getActivity(), bean.newsId, false);
                            }
                            UmengStatistics.addStatisticEvent(40021001, 4L);
                        }
                    }
                };
            } else if (itemType == TYPE_CITYSHOP) {
                return new MyFavoriteCityShopItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        BusinessInfoBean bean = data.getBusinessInfoBean();
                        if (bean != null) {
                            ShopDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(40021001, 2L);
                        }
                    }
                };
            } else if (itemType == TYPE_STUDY) {
                return new MyFavoriteStudyItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        // Study rows read the same NewsInfoBean and use the same showType mapping
                        // as news rows, but log no statistic.
                        NewsInfoBean bean = data.getNewsInfoBean();
                        if (bean != null) {
                            if (bean.showType == 1) {
                                StudyDetailActivity.launch(getActivity(), bean.newsId);
                            } else if (bean.showType == 2) {
                                StudyImageTextActivity.launch(getActivity(), bean.newsId);
                            } else if (bean.showType == 3 || bean.showType == 4) {
                                StudyVideoDetailActivity.launch(getActivity(), bean.newsId);
                            }
                        }
                    }
                };
            } else if (itemType == TYPE_MOMENT_POST) {
                return new MyFavoriteMomentItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        MomentPostBean bean = data.getMomentPostBean();
                        if (bean != null) {
                            MomentsPostDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(40021001, 1L);
                        }
                    }
                };
            } else if (itemType == TYPE_ARTICLE) {
                // Article rows are moment posts that carry an article bean. They open the same
                // moment detail screen and log the same value as plain moment rows.
                return new MyFavoriteArticleItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        MomentPostBean bean = data.getMomentPostBean();
                        if (bean != null) {
                            MomentsPostDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(40021001, 1L);
                        }
                    }
                };
            } else if (itemType == TYPE_HELP_IMAGE_POST) {
                // Help posts with images behave like plain help rows; only the row layout differs.
                return new MyFavoriteHelpImageItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        ExpertHelpBean bean = data.getExpertHelpBean();
                        if (bean != null) {
                            ExpertHelpDetailActivity.launch(getActivity(), bean.id);
                            UmengStatistics.addStatisticEvent(40021001, 3L);
                        }
                    }
                };
            } else if (itemType == TYPE_RAISE) {
                return new MyFavoriteRaiseItem() {
                    @Override
                    public boolean isEditMode() {
                        return isEditMode;
                    }

                    @Override
                    public void delete(CollectBean bean) {
                        mDeleteCollectBeans.add(bean);
                    }

                    @Override
                    public void unDelete(CollectBean bean) {
                        mDeleteCollectBeans.remove(bean);
                    }

                    @Override
                    public boolean isDelete(CollectBean bean) {
                        return mDeleteCollectBeans.contains(bean);
                    }

                    @Override
                    public void refreshAllCheckedButtonStatus() {
                        refreshDeleteButtonStatus();
                    }

                    @Override
                    public void onClickItem(CollectBean data, int position) {
                        if (mFavoritesRecyclerAdapter.isEditMode) {
                            return;
                        }
                        // Raise rows open the training detail by articleId rather than an id
                        // field.
                        RaiseArticleBean bean = data.getRaiseArticleBean();
                        if (bean != null) {
                            TrainDetailActivity.launch(getActivity(), bean.articleId);
                            UmengStatistics.addStatisticEvent(40021001, 5L);
                        }
                    }
                };
            }
            // A type with no branch yields null.
            return null;
        }
    }

    /**
     * Attached to the delete button only while the selection is non-empty. It registers the
     * request with the activity but does not store it in mLastController, so a later list request
     * does not cancel it.
     */
    private OnNotFastClickListener mDeleteOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // A copy of the selection is sent, so changes to mDeleteCollectBeans while the request
            // runs do not alter what the request holds.
            registController(UserController.getInstance().cancelCollects(getLoginAccount(), new ArrayList<CollectBean>(mDeleteCollectBeans), new Listener<Boolean>() {
                @Override
                public void onStart(Controller controller) {
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_480), false);
                }

                @Override
                public void onComplete(Controller controller) {
                    getDialogModule().dismissDialog();
                    // Removes the selected rows in place through the iterator, which avoids a
                    // ConcurrentModificationException from removing during iteration. Example:
                    // rows A, B, C with B selected leave A, C.
                    List<CollectBean> favorites = mFavoritesRecyclerAdapter.getData();
                    Iterator<CollectBean> iterator = favorites.iterator();
                    CollectBean collectBean = null;
                    while (iterator.hasNext()) {
                        collectBean = iterator.next();
                        if (mDeleteCollectBeans.contains(collectBean)) {
                            iterator.remove();
                        }
                    }
                    // The selection is cleared only after the loop, because the loop tests
                    // membership in it.
                    mDeleteCollectBeans.clear();
                    mFavoritesRecyclerAdapter.isEditMode = false;
                    mFavoritesRecyclerAdapter.setData(favorites);
                    // The title's right view is rebuilt from the remaining rows: it is hidden if
                    // none are left, otherwise it shows the edit label again.
                    initTitleRight();
                    mToolbar.setVisibility(View.GONE);
                    // Paging and pull-to-refresh, switched off for editing, are turned back on.
                    mFavoritesPageDataLoader.setLoadMoreEnabled(true);
                    mPullToRefreshView.setEnabled(true);
                    // The first page is reloaded from the server; an emptied list then shows the
                    // no-data text when that load completes.
                    mFavoritesPageDataLoader.loadFirstPageData(false);
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // On failure the selection, the edit mode and the toolbar stay as they were,
                    // so the user can press delete again.
                    getDialogModule().dismissDialog();
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }));
        }
    };

    /**
     * All-checked means there is at least one row and the selection size equals the row count;
     * only counts are compared. Example: 5 rows and 5 selected gives true; 0 rows and 0 selected
     * gives false because of the empty guard. The delete button is refreshed in both branches.
     */
    private void refreshAllCheckedButtonStatus() {
        if (!mFavoritesRecyclerAdapter.isDataEmpty()
                && mDeleteCollectBeans.size() == mFavoritesRecyclerAdapter.getDataCount()) {
            mAllCheckbox.setBackgroundResource(R.drawable.icon_check_favorite_light);
            mAllCheckText.setText(PetStringUtil.getString(R.string.pet_text_776));
            isAllChecked = true;
        } else {
            mAllCheckbox.setBackgroundResource(R.drawable.icon_check_favorite_grey);
            mAllCheckText.setText(PetStringUtil.getString(R.string.pet_text_644));
            isAllChecked = false;
        }
        refreshDeleteButtonStatus();
    }

    private void refreshDeleteButtonStatus() {
        // With nothing selected, the button is greyed and its listener is removed, so taps do
        // nothing; any selection restores the listener.
        if (mDeleteCollectBeans.isEmpty()) {
            mDeleteButton.setBackgroundResource(R.drawable.corners_gray_background_small);
            mDeleteButton.setOnClickListener(null);
        } else {
            mDeleteButton.setBackgroundResource(R.drawable.corners_vi_background_small);
            mDeleteButton.setOnClickListener(mDeleteOnClickListener);
        }
    }

    /**
     * Builds the loader's result listener. Cached and fresh results both either replace or append
     * rows; only fresh results (onNext) also extend the selection and decide whether more pages
     * exist.
     */
    private Listener<GetMyCollectsBean> getMyCollectsListener() {
        return new Listener<GetMyCollectsBean>() {
            @Override
            public void onCacheComplete(Controller controller, GetMyCollectsBean bean) {
                if (bean != null) {
                    // isLoadFirstData decides whether to replace the rows or append the page. The
                    // cached result changes no paging state.
                    if (mFavoritesPageDataLoader.isLoadFirstData()) {
                        mFavoritesRecyclerAdapter.setData(bean.collectList);
                    } else {
                        mFavoritesRecyclerAdapter.addDatas(bean.collectList);
                    }
                }
                refreshAllCheckedButtonStatus();
                initTitleRight();
            }

            @Override
            public void onNext(Controller controller, GetMyCollectsBean bean) {
                if (bean != null) {
                    if (mFavoritesPageDataLoader.isLoadFirstData()) {
                        mFavoritesRecyclerAdapter.setData(bean.collectList);
                    } else {
                        mFavoritesRecyclerAdapter.addDatas(bean.collectList);
                    }
                    // While everything is selected, rows from a newly loaded page join the
                    // selection so the all-checked state holds. Example: 20 rows all selected plus
                    // a page of 20 gives 40 selected out of 40.
                    if (isAllChecked) {
                        mDeleteCollectBeans.addAll(bean.collectList);
                    }
                    // More pages exist when this page had rows and fewer rows are loaded than
                    // bean.count. Example: count 45 with 40 loaded enables paging; an empty page,
                    // or 45 loaded out of 45, disables it.
                    if (bean.collectList != null && !bean.collectList.isEmpty()
                            && mFavoritesRecyclerAdapter.getDataCount() < bean.count) {
                        if (!mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
                            // The footer is refreshed after each paging switch so hasFootView is
                            // re-read.
                            mFavoritesRecyclerAdapter.updateHeaderAndFooter();
                        }
                        // A first page shorter than the loader's page size, while the server count
                        // is higher, at once triggers the next page. Example: page size 20, 12
                        // rows loaded, count 30 loads the next page.
                        if (mFavoritesPageDataLoader.isLoadFirstData() && mFavoritesRecyclerAdapter.getDataCount() < mFavoritesPageDataLoader.getPageSize()) {
                            mFavoritesPageDataLoader.loadNextPageData();
                        }
                    } else {
                        if (mFavoritesPageDataLoader.isLoadMoreEnabled()) {
                            mFavoritesPageDataLoader.setLoadMoreEnabled(false);
                            mFavoritesRecyclerAdapter.updateHeaderAndFooter();
                        }
                    }
                }
                refreshAllCheckedButtonStatus();
                initTitleRight();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // With no rows the failure replaces the list area; with rows already shown only a
                // toast appears and the rows stay.
                if (mFavoritesRecyclerAdapter.isDataEmpty()) {
                    mFavoritesPageDataLoader.setUILoadFail(e.getDetail());
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }

            @Override
            public void onComplete(Controller controller) {
                // After any load ends, an empty list gets the no-data text.
                if (mFavoritesRecyclerAdapter.isDataEmpty()) {
                    mFavoritesPageDataLoader.setUINoDataVisible(PetStringUtil.getString(R.string.pet_text_730));
                }
            }
        };
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        // The left view is a back control; the listener below makes it finish the activity.
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_595));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initTitleRight() {
        // The edit entry is offered only when rows exist; otherwise the right view is emptied,
        // hidden and detached. The statistic is logged each time this runs with rows, which
        // happens after every load callback.
        if (!mFavoritesRecyclerAdapter.isDataEmpty()) {
            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            UmengStatistics.addStatisticEvent(13115);
        } else {
            mTitleBar.setRightView("");
            mTitleBar.setRightViewIsGone();
            mTitleBar.setRightViewOnClickListener(null);
        }
    }

    /**
     * Enters edit mode: starts from an empty selection with the select-all display reset, redraws
     * rows in edit mode and shows the toolbar. The right view switches to the cancel label and
     * listener. Paging and pull-to-refresh are turned off while the user selects.
     */
    private OnNotFastClickListener mEditOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            mDeleteCollectBeans.clear();
            refreshAllCheckedButtonStatus();
            mFavoritesRecyclerAdapter.isEditMode = true;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.VISIBLE);

            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_802));
            mTitleBar.setRightViewOnClickListener(mCancelEditOnClickListener);
            mFavoritesPageDataLoader.setLoadMoreEnabled(false);
            mPullToRefreshView.setEnabled(false);
        }
    };

    /**
     * Leaves edit mode without deleting: drops the selection, redraws rows, hides the toolbar and
     * restores the edit label, paging and pull-to-refresh. The select-all display is reset on the
     * next entry to edit mode.
     */
    private OnNotFastClickListener mCancelEditOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            mDeleteCollectBeans.clear();
            mFavoritesRecyclerAdapter.isEditMode = false;
            mFavoritesRecyclerAdapter.notifyDataSetChanged();
            mToolbar.setVisibility(View.GONE);

            mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
            mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
            mFavoritesPageDataLoader.setLoadMoreEnabled(true);
            mPullToRefreshView.setEnabled(true);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTitleBar.getRightView().getText().equals(PetStringUtil.getString(R.string.pet_text_802))) {
                mDeleteCollectBeans.clear();
                mFavoritesRecyclerAdapter.isEditMode = false;
                mFavoritesRecyclerAdapter.notifyDataSetChanged();
                mToolbar.setVisibility(View.GONE);

                mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_550));
                mTitleBar.setRightViewOnClickListener(mEditOnClickListener);
                mFavoritesPageDataLoader.setLoadMoreEnabled(true);
                mPullToRefreshView.setEnabled(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CollectDeleteEvent event) {
        List<CollectBean> myFavorites = mFavoritesRecyclerAdapter.getData();
        CollectBean bean = null;
        int count = myFavorites.size();
        for (int i = 0; i < count; i++) {
            bean = myFavorites.get(i);
            if (bean.type == 1) {
                if (bean.getExpertHelpBean() != null) {
                    if (bean.getExpertHelpBean().id == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            } else if (bean.type == 2) {
                if (bean.getAdoptDetailBean() != null) {
                    if (bean.getAdoptDetailBean().id == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            } else if (bean.type == 3) {
                if (bean.getMateDetailBean() != null) {
                    if (bean.getMateDetailBean().id == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            } else if (bean.type == 4) {
                if (bean.getNewsInfoBean() != null) {
                    if (bean.getNewsInfoBean().newsId == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            } else if (bean.type == 5) {
                if (bean.getBusinessInfoBean() != null) {
                    if (bean.getBusinessInfoBean().id == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            } else if (bean.type == 6) {
                if (bean.getNewsInfoBean() != null) {
                    if (bean.getNewsInfoBean().newsId == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            } else if (bean.type == 7) {
                if (bean.getMomentPostBean() != null) {
                    if (bean.getMomentPostBean().id == event.targetId && bean.type == event.type) {
                        mFavoritesRecyclerAdapter.removeData(i);
                        break;
                    }
                }
            }
        }
        // When the last row is gone, the no-data text goes straight to the loading view rather
        // than through the loader.
        if (mFavoritesRecyclerAdapter.isDataEmpty()) {
            mLoadingView.setNoDataVisible(PetStringUtil.getString(R.string.pet_text_730));
        }
    }
}
