/*
 * Shows a list of pet-raising articles made of a header of tag tabs, the selected tag's articles,
 * and, for tags with a positive id past the first tab, a paged history list for that tag. After
 * creation the today list is requested with a forced update, and cached and network results pass
 * through the same listener. Each non-empty result gets an extra first tag that merges the
 * articles of all its tags, and then feeds the header and the visible articles. Picking a tab
 * updates the shared mCrrentPosition and mTagId and may start a history load through
 * mPageDataLoader. History results are merged into the adapter, whose mHistoryItemCount decides
 * when paging stops.
 */
package callara.client.android.petstar.ui.raise.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseArticleListBean;
import callara.client.android.library.bean.RaiseTagArticleBean;
import callara.client.android.library.controller.RaiseController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.raise.article.model.ArticleListHeadModel;
import callara.client.android.petstar.ui.raise.article.model.ArticleListItemModel;
import callara.client.android.petstar.ui.raise.model.TitleTextModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 养宠文章列表页面
 */
public class RaiseArticleListActivity extends PetstarActivity {
    private TitleBar mTitleBar;
    private PageDataLoader<RaiseArticleListBean> mPageDataLoader;
    private RecyclerView mRecyclerView;
    private ArticleListAdapter mArticleListAdapter;
    private ArticleTodayListBean mArticleTodayListBean;
    private Controller mLastGetTodayListController;
    /**
     * Index of the selected header tab; it is used to pick a tag out of every today-list result,
     * so each use is bounds-checked against that result's tags.
     */
    private int mCrrentPosition;
    /**
     * Tag id of the selected tab; it is sent with every history page request.
     */
    private long mTagId;

    /**
     * 启动页面
     *
     * @param fromActivity
     */
    public static void launch(Activity fromActivity) {
        // A null caller is ignored and nothing is started.
        if (fromActivity == null) return;
        fromActivity.startActivity(new Intent(fromActivity, RaiseArticleListActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_raise_article_list);
        initTitleBar();
        initView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first load is forced, so it runs on every creation of the page, after onSafeCreate
        // has already built the adapter that the listener writes into.
        articleTodayList(true);
    }

    @Override
    protected void onSafeDestroy() {
        super.onSafeDestroy();
        if (mArticleListAdapter != null) {
            mArticleListAdapter.release();
        }
    }

    private void articleTodayList(boolean isForceUpdate) {
        // Any earlier today-list request is cancelled before a new one is started and registered,
        // so only the latest request's controller is kept in mLastGetTodayListController.
        cancelController(mLastGetTodayListController);
        mLastGetTodayListController = RaiseController.getInstance().articleTodayList(getLoginAccount(), isForceUpdate, getTodayListener());
        registController(mLastGetTodayListController);
    }

    /**
     * Prepends a synthetic tag, labelled with the "new" string, whose articles are all the
     * articles of the existing tags in tag order. For example, tags A (2 articles) and B (3)
     * become [new(5), A, B]. Null or empty tags leave the bean and mArticleTodayListBean
     * untouched.
     */
    private void addAllNewTodayArticleBean(ArticleTodayListBean todayListBean, boolean isCache) {
        if (todayListBean != null && todayListBean.tags != null && !todayListBean.tags.isEmpty()) {
            // For cached data whose first tag already carries the "new" label, nothing is
            // prepended, which avoids a second merged tag. mArticleTodayListBean is then left as
            // it was.
            if (isCache && PetStringUtil.getString(R.string.raise_article_new).equals(todayListBean.tags.get(0).tagName))
                return;
            RaiseTagArticleBean tagArticleBean = new RaiseTagArticleBean();
            tagArticleBean.tagName = PetStringUtil.getString(R.string.raise_article_new);
            List<RaiseArticleBean> articles = new ArrayList<>();
            // The merged list is built before the new tag is inserted, so it never includes
            // itself. Tags with null articles are skipped.
            for (RaiseTagArticleBean articleBean : todayListBean.tags) {
                if (articleBean.articles != null) {
                    articles.addAll(articleBean.articles);
                }
            }
            tagArticleBean.articles = articles;
            todayListBean.tags.add(0, tagArticleBean);
            mArticleTodayListBean = todayListBean;
        }
    }

    @SuppressWarnings("unchecked")
    private Listener<ArticleTodayListBean> getTodayListener() {
        return new Listener<ArticleTodayListBean>() {
            @Override
            public void onCacheComplete(Controller controller, ArticleTodayListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    addAllNewTodayArticleBean(result, true);
                    // Cached data is shown right away with the same header and tab logic as
                    // network data. Without the bounds check, a stale mCrrentPosition could exceed
                    // a shorter tag list.
                    mArticleListAdapter.setupHeader(result);
                    if (result.tags != null && !result.tags.isEmpty() && mCrrentPosition < result.tags.size()) {
                        mArticleListAdapter.addTodayArticleModels(result.tags.get(mCrrentPosition).articles);
                    }
                }
            }

            @Override
            public void onCacheFail(Controller controller) {
                // With no cache available, the loading placeholder stays up until the network
                // result or an error arrives.
                mArticleListAdapter.setupLoading();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (getActivity() == null) {
                    return;
                }
                // A failure replaces the list only when nothing is shown yet, using the server's
                // detail text or a generic no-data message. If content is already on screen it
                // stays, and only a toast reports the error.
                if (!mArticleListAdapter.hasItemModel()) {
                    if (!StringUtils.isEmpty(e.getDetail())) {
                        mArticleListAdapter.setupLoadFailure(e.getDetail());
                    } else {
                        mArticleListAdapter.setupLoadFailure(PetStringUtil.getString(R.string.loading_no_data));
                    }
                } else {
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }

            @Override
            public void onNext(Controller controller, ArticleTodayListBean result) {
                if (getActivity() == null) {
                    return;
                }
                // The loading placeholder is removed before the result is applied, whether or not
                // the result is null.
                mArticleListAdapter.hideLoadingModel();
                if (result != null) {
                    addAllNewTodayArticleBean(result, false);
                    mArticleListAdapter.setupHeader(result);
                    if (result.tags != null && !result.tags.isEmpty() && mCrrentPosition < result.tags.size()) {
                        mArticleListAdapter.addTodayArticleModels(result.tags.get(mCrrentPosition).articles);
                    }
                }
            }

            @Override
            public void onComplete(Controller controller) {
                super.onComplete(controller);
                // If the request finishes with no items shown, an empty state is displayed instead
                // of a blank list.
                if (!mArticleListAdapter.hasItemModel()) {
                    mArticleListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.loading_no_data));
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Listener<RaiseArticleListBean> getHistoryListener() {
        return new Listener<RaiseArticleListBean>() {
            @Override
            public void onCacheComplete(Controller controller, RaiseArticleListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null && result.articles != null) {
                    // Cached history replaces the history section rather than adding to it.
                    mArticleListAdapter.addHistoryArticleModels(result.articles, true);
                }
            }

            @Override
            public void onNext(Controller controller, RaiseArticleListBean result) {
                if (getActivity() == null) {
                    return;
                }
                if (result != null) {
                    if (result.articles != null) {
                        // The first page replaces the history section, while later pages append to
                        // it.
                        if (mPageDataLoader.isLoadFirstData()) {
                            mArticleListAdapter.addHistoryArticleModels(result.articles, true);
                        } else {
                            mArticleListAdapter.addHistoryArticleModels(result.articles, false);
                        }
                    }
                    //服务器返回的数据没有更多，loadMore标志设false
                    if (result.articles == null || result.articles.isEmpty() || mArticleListAdapter.mHistoryItemCount >= result.count) {
                        mPageDataLoader.setLoadMoreEnabled(false);
                        if (!mArticleListAdapter.hasItemModel()) {
                            mArticleListAdapter.setupLoadEmpty(PetStringUtil.getString(R.string.no_data));
                        } else {
                            mArticleListAdapter.setupLoadEnd();
                        }
                    } else {
                        mPageDataLoader.setLoadMoreEnabled(true);
                        mArticleListAdapter.setupLoadHasMore();
                        // If the first page leaves the adapter with fewer models than the page
                        // size, the next page is requested at once instead of waiting for a
                        // scroll.
                        if (mPageDataLoader.isLoadFirstData() && mArticleListAdapter.getItemModelsCount() < mPageDataLoader.getPageSize()) {
                            mPageDataLoader.loadNextPageData();
                        }
                    }
                }
            }
        };
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Removing the item animator means that wholesale replacement of models does not animate.
        mRecyclerView.setItemAnimator(null);
        //初始化adapter
        mArticleListAdapter = new ArticleListAdapter();
        mRecyclerView.setAdapter(mArticleListAdapter);
        //初始化分页加载器
        mPageDataLoader = new PageDataLoader<RaiseArticleListBean>(mRecyclerView,true, 20,NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {
            public Controller mLastGetHistoryListController;
            @Override
            protected void onLoadFirstPageData(Listener<RaiseArticleListBean> listener, boolean isForceUpdate, long maxId, int since, int pageSize) {
                cancelController(mLastGetHistoryListController);
                mLastGetHistoryListController = RaiseController.getInstance().articleHistoryList(getLoginAccount(), isForceUpdate, mTagId, since, pageSize, listener);
                registController(mLastGetHistoryListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<RaiseArticleListBean> listener, long maxId, int since, int pageSize) {
                cancelController(mLastGetHistoryListController);
                // Later pages never force an update; only the first page passes isForceUpdate
                // through.
                mLastGetHistoryListController = RaiseController.getInstance().articleHistoryList(getLoginAccount(), false, mTagId, since, pageSize, listener);
                registController(mLastGetHistoryListController);
            }
        };
        // History is never loaded automatically; loadFirstPageData is triggered only from a tab
        // click in the header.
        mPageDataLoader.setAutoLoading(false);
        // Paged results are routed to the history listener above, which decides when paging ends.
        mPageDataLoader.setDelegateLoadListener(getHistoryListener());
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.raise_recommend));
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private class ArticleListAdapter extends YCEpoxyAdapter {
        private ArticleListHeadModel mHeaderModel;
        private ArticleTodayListBean mHeaderListBean;
        private int mHistoryItemCount;

        public ArticleListAdapter() {
            // Tapping the empty or failure placeholder retries the today list with a forced
            // update.
            super(new LoadingModel() {
                @Override
                protected void onClickLoadEmptyItem() {
                    super.onClickLoadEmptyItem();
                    articleTodayList(true);
                }

                @Override
                protected void onClickLoadFailItem() {
                    super.onClickLoadFailItem();
                    articleTodayList(true);
                }
            }, new LoadMoreModel());
        }

        public void setupHeader(ArticleTodayListBean todayListBean) {
            mHeaderListBean = todayListBean;
            // When the tag list has exactly two entries and the second has tagId 0, no header is
            // shown, and any existing header model is removed.
            if (todayListBean.tags != null && todayListBean.tags.size() == 2 && todayListBean.tags.get(1).tagId == 0) {
                if (mHeaderModel != null) {
                    removeModel(mHeaderModel);
                }
            } else {
                // An existing header is updated in place, so repeated results, such as the cache
                // followed by the network, do not stack several headers.
                if (hasHeaderModel() && mHeaderModel != null) {
                    mHeaderModel.update(todayListBean, mCrrentPosition);
                    notifyModel(mHeaderModel);
                } else {
                    mHeaderModel = new ArticleListHeadModel(todayListBean, mCrrentPosition) {
                        @Override
                        public void onClickRace(int position) {
                            // A tab click switches the visible articles to the chosen tag, read
                            // from the bean that was last passed to setupHeader.
                            hideLoadingModel();
                            mCrrentPosition = position;
                            ArticleTodayListBean listBean = ArticleListAdapter.this.mHeaderListBean;
                            mHeaderModel.update(listBean, mCrrentPosition);
                            notifyModel(mHeaderModel);
                            if (listBean.tags != null && !listBean.tags.isEmpty() && mCrrentPosition < listBean.tags.size()) {
                                mTagId = listBean.tags.get(position).tagId;
                                mArticleListAdapter.addTodayArticleModels(listBean.tags.get(mCrrentPosition).articles);
                            }
                            // History is paged only for tabs after the first whose tag id is
                            // positive. The first tab, which is the merged tag when one was added,
                            // and tags with id 0 end the list immediately.
                            if(position>0 && mTagId>0) {
                                mPageDataLoader.loadFirstPageData(true);
                            }else {
                                mPageDataLoader.setLoadMoreEnabled(false);
                                mArticleListAdapter.setupLoadEnd();
                            }
                            // The event value is 100 for the first tab and the tag id otherwise.
                            UmengStatistics.addStatisticEvent(40037010, position==0?100L:mTagId);
                        }
                    };
                    addHeaderModel(mHeaderModel);
                }
            }
        }

        /**
         * Builds one model per article, each showing its separator line, and appends them. Null or
         * empty input does nothing. In replace mode, a history title is put first and the today
         * articles are rebuilt through addTodayArticleModels, which clears the list first. The
         * history models are then added after them.
         */
        private synchronized void addHistoryArticleModels(Collection<RaiseArticleBean> articleBeanCollection, boolean isReplace) {
            if (articleBeanCollection != null && !articleBeanCollection.isEmpty()) {
                List itemModels = new ArrayList<>();
                for (final RaiseArticleBean raiseArticleBean : articleBeanCollection) {
                    //该点是否显示最下冲文字的横线
                    ArticleListItemModel model = new ArticleListItemModel(raiseArticleBean) {
                        @Override
                        public boolean isShowLine() {
                            return true;
                        }
                    };
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            RaiseArticleDetailActivity.launch(getActivity(), raiseArticleBean.articleId);
                            UmengStatistics.addStatisticEvent(40037011);
                        }
                    });
                    itemModels.add(model);
                }
                if (isReplace) {
                    // The counter restarts on replace and then grows by the size of each batch.
                    // For example, a replacing page of 20 followed by an appended page of 20 gives
                    // 40.
                    mHistoryItemCount = 0;
                    if (!itemModels.isEmpty()) {
                        itemModels.add(0, new TitleTextModel(PetStringUtil.getString(R.string.raise_article_list_history)) {
                            @Override
                            public boolean isShowLineView() {
                                return true;
                            }
                        });
                    }
                    // Replacing rebuilds the selected tag's today articles from the stored bean.
                    // That rebuild clears everything, so old history models do not survive.
                    if (mArticleTodayListBean != null && mArticleTodayListBean.tags != null && mCrrentPosition < mArticleTodayListBean.tags.size()) {
                        addTodayArticleModels(mArticleTodayListBean.tags.get(mCrrentPosition).articles);
                    }
                }
                addItemModels(itemModels);
                // The counter counts articles, not models, so the title model added on replace is
                // not included when it is compared with the server count.
                mHistoryItemCount += articleBeanCollection.size();
            }
        }

        /**
         * Replaces every model with the given tag's articles and resets the history counter. An
         * empty or null list still clears everything. For example, with 3 articles, the items at
         * index 0 and 1 show a line and the last one does not.
         */
        private void addTodayArticleModels(List<RaiseArticleBean> articleBeanCollection) {
            clearAllItemModel();
            mHistoryItemCount = 0;
            if (articleBeanCollection != null && !articleBeanCollection.isEmpty()) {
                List itemModels = new ArrayList<>();
                for (int i = 0; i < articleBeanCollection.size(); i++) {
                    final int index = i;
                    final RaiseArticleBean raiseArticleBean = articleBeanCollection.get(i);
                    ArticleListItemModel model = new ArticleListItemModel(raiseArticleBean) {
                        @Override
                        public boolean isShowLine() {
                            return index != articleBeanCollection.size() - 1;
                        }
                    };
                    model.setOnItemClickListener(new OnClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            RaiseArticleDetailActivity.launch(getActivity(), raiseArticleBean.articleId);
                            UmengStatistics.addStatisticEvent(40037011);
                        }
                    });
                    itemModels.add(model);
                }
                // The "today" title is added only for tabs after the first, where history may
                // follow below it.
                if(!itemModels.isEmpty()&&mCrrentPosition>0) {
                    itemModels.add(0, new TitleTextModel(PetStringUtil.getString(R.string.raise_article_list_today)) {
                        @Override
                        public boolean isShowLineView() {
                            return false;
                        }
                    });
                }
                replaceItemModels(itemModels);
            }
        }
    }
}
