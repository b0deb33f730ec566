/*
 * Shows a paged vertical list of videos fetched by NewsController.getNewsRecommend for a news id,
 * and passes item taps and the close button to a host that implements the nested listener
 * interface. The arguments carry the id, which onSafeCreate copies into both the request id and
 * the highlighted id. onSafeViewCreated builds the adapter and a PageDataLoader, and
 * onSafePostCreate asks for the first page. The loader's two hooks send requests with the current
 * mNewsId. One shared listener fills the adapter, switches load-more and the footer by the
 * server's total count, and shows the empty or error state. Tapping a row moves the highlight and
 * redraws the list.
 */
package callara.client.android.petstar.ui.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.controller.NewsController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.PetstarFragment;
import callara.client.android.petstar.R;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.adapteritem.LoadMoreFootItem;
import callara.client.android.petstar.ui.news.adapteritem.NewsVideoRecommendItem;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.itemdecoration.YCDecoration;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.List;

/**
 * 视频系列列表
 */
public class NewsSeriesVideoListFragment extends PetstarFragment {

    /**
     * Host callbacks. A host Context that implements this is picked up in onSafeAttach; otherwise
     * taps on rows and on the close button do nothing.
     */
    public interface NewsSeriesVideoFragmentListener {
        void onSeriesVideoItemClick(NewsBean newsBean);
        void onCloseFragmentClick();
    }

    /**
     * Stores the id in the fragment arguments, so the framework can hand it back when it
     * re-creates the fragment.
     */
    public static NewsSeriesVideoListFragment getInstance(long newsId) {
        NewsSeriesVideoListFragment fragment = new NewsSeriesVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("newsId", newsId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set only when the attached context implements the interface and cleared on detach, so every
     * use checks it for null.
     */
    private NewsSeriesVideoFragmentListener mListener;

    private RecyclerView mRecyclerView;
    private PageDataLoader<NewsCateNewsBean> mNewsListDataLoader;

    private Controller mGetNewsListController;

    /**
     * mNewsId is the id sent with each request and mPlayNewsId is the row drawn highlighted. Both
     * start equal; loadData changes only the first, and a row tap changes only the second.
     */
    private long mNewsId;
    private long mPlayNewsId;
    private VideoListAdapter mVideoListAdapter;

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNewsId = bundle.getLong("newsId");
            mPlayNewsId = mNewsId;
        }
    }

    @Nullable
    @Override
    public View onSafeCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_series_video_list, container, false);
    }

    @Override
    public void onSafeViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(v, savedInstanceState);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(YCDecoration.divider());
        // Starts with no data; rows arrive later through mGetNewsListListener.
        mVideoListAdapter = new VideoListAdapter(null);
        mRecyclerView.setAdapter(mVideoListAdapter);

        LoadingView loadingView = (LoadingView) v.findViewById(R.id.loadingView);
        // Must run after mRecyclerView is assigned, because the loader is built around it.
        initDataLoader(loadingView);

        v.findViewById(R.id.img_close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mListener != null) {
                    mListener.onCloseFragmentClick();
                }
            }
        });
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        loadData(mNewsId);
    }

    /**
     * Reloads the list from the first page for another news id. Before onSafeViewCreated the
     * loader does not exist yet, so the call is ignored and mNewsId is not changed either.
     */
    public void loadData(long newsId) {
        if (mNewsListDataLoader == null) {
            return;
        }
        mNewsId = newsId;
        mNewsListDataLoader.loadFirstPageData(true);
    }

    private Listener<NewsCateNewsBean> mGetNewsListListener = new Listener<NewsCateNewsBean>() {
        @Override
        public void onCacheComplete(Controller controller, NewsCateNewsBean cache) {
            if (getActivity() == null) {
                return;
            }
            if (cache == null) {
                return;
            }
            // Cached data is used only for the first page and only when it is non-empty, so an
            // empty cache never clears rows already shown.
            if (mNewsListDataLoader.isLoadFirstData() && cache.newsList != null && !cache.newsList.isEmpty()) {
                mVideoListAdapter.setData(cache.newsList);
            }
        }

        @Override
        public void onNext(Controller controller, NewsCateNewsBean result) {
            if (getActivity() == null) {
                return;
            }
            if (result == null) {
                return;
            }
            // An empty page returns before the load-more check, so the load-more state stays as it
            // was.
            if (result.newsList == null || result.newsList.isEmpty()) {
                return;
            }
            // The first page replaces the rows and later pages are appended.
            if (mNewsListDataLoader.isLoadFirstData()) {
                mVideoListAdapter.setData(result.newsList);
            } else {
                mVideoListAdapter.addDatas(result.newsList);
            }

            // Compares the rows held with the server total. For example, 23 rows against a count
            // of 23 turns load-more off. The footer is refreshed only when the state actually
            // flips.
            if (mVideoListAdapter.getDataCount() >= result.count) {
                if (mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(false);
                    mVideoListAdapter.updateFooter();
                }
            } else {
                if (!mNewsListDataLoader.isLoadMoreEnabled()) {
                    mNewsListDataLoader.setLoadMoreEnabled(true);
                    mVideoListAdapter.updateFooter();
                }
                // If the first page filled less than one page but the server has more, the next
                // page is fetched at once. For example, 7 rows against a count of 23 with page
                // size 10 triggers loadNextPageData.
                if (mNewsListDataLoader.isLoadFirstData()) {
                    if (mVideoListAdapter.getDataCount() < mNewsListDataLoader.getPageSize()) {
                        mNewsListDataLoader.loadNextPageData();
                    }
                }
            }
        }

        @Override
        public void onComplete(Controller controller) {
            // The no-data state is shown only when nothing at all is held once loading ends.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUINoDataVisible(getString(R.string.loading_no_data));
            }
        }

        @Override
        public void onError(Controller controller, ClientException e) {
            if (getActivity() == null) {
                return;
            }
            // A failure replaces the list with the fail state only when there are no rows;
            // otherwise the rows stay and a toast shows the message.
            if (mVideoListAdapter.isDataEmpty()) {
                mNewsListDataLoader.setUILoadFail(e.getDetail());
            } else {
                ToastUtils.show(getContext(), e.getDetail());
            }
        }
    };

    private void initDataLoader(LoadingView loadingViewProxy) {
        mNewsListDataLoader = new PageDataLoader<NewsCateNewsBean>(mRecyclerView, true, 10,
                NetworkUtils.isWifiConnected(getContext()) ? 5 : 2) {

            @Override
            protected void onLoadFirstPageData(Listener<NewsCateNewsBean> listener, boolean handleError,
                                               long startTime, int startIndex, int pageSize) {
                // The previous request is cancelled first, so only one request at a time feeds the
                // shared listener.
                cancelController(mGetNewsListController);
                // startTime is narrowed to int. The boolean is true for the first page and false
                // for later pages.
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(
                        getLoginAccount(), mNewsId, (int) startTime, pageSize, true, listener);
                registController(mGetNewsListController);
            }

            @Override
            protected void onLoadNextPageData(Listener<NewsCateNewsBean> listener,
                                              long startTime, int startIndex, int pageSize) {
                // One statistics event is recorded for each next-page load.
                UmengStatistics.addStatisticEvent(38000);
                cancelController(mGetNewsListController);
                mGetNewsListController = NewsController.getInstance().getNewsRecommend(getLoginAccount(),
                        mNewsId, (int) startTime, pageSize, false, listener);
                registController(mGetNewsListController);
            }
        };

        // All loader results go through mGetNewsListListener. Load-more starts enabled until
        // onNext compares the counts.
        mNewsListDataLoader.setDelegateLoadListener(mGetNewsListListener);
        mNewsListDataLoader.setDepositLoadingView(loadingViewProxy);
        mNewsListDataLoader.setLoadMoreEnabled(true);
    }

    @Override
    public void onSafeDestroy() {
        super.onSafeDestroy();
        LogUtils.e("onDestroy");
        // The adapter is also released in onSafeDetach, so release is reached on either path.
        releaseCommonAdapter(mVideoListAdapter);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mNewsListDataLoader != null) {
            mNewsListDataLoader.release();
        }
    }

    @Override
    public void onSafeAttach(Context context) {
        super.onSafeAttach(context);
        if (context instanceof NewsSeriesVideoFragmentListener) {
            mListener = (NewsSeriesVideoFragmentListener) context;
        }
    }

    @Override
    public void onSafeDetach() {
        super.onSafeDetach();
        LogUtils.e("onDetach");
        // Cancels the pending request, so its callbacks stop after detach.
        cancelController(mGetNewsListController);
        releaseCommonAdapter(mVideoListAdapter);
        mListener = null;
    }

    private class VideoListAdapter extends CommonRcvAdapter<NewsBean> {

        protected VideoListAdapter(List<NewsBean> datas) {
            super(datas);
        }

        @Override
        public AdapterItem<NewsBean> onCreateItem(int which) {
            NewsVideoRecommendItem newsVideoRecommendItem = new NewsVideoRecommendItem() {
                @Override
                public void onUpdateViews(NewsBean model, int position) {
                    super.onUpdateViews(model, position);
                    // Only the row whose id matches mPlayNewsId gets the highlight colour; every
                    // other row is reset to black, because item views are reused.
                    if (model.newsId == mPlayNewsId) {
                        mTvTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf));
                    } else {
                        mTvTitle.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                    }
                }

                @Override
                public void onClickItem(NewsBean newsBean, int pos) {
                    super.onClickItem(newsBean, pos);
                    // The highlight moves only when a host listener exists. notifyDataSetChanged
                    // redraws every row, so the previously highlighted row turns black again.
                    if (mListener != null) {
                        mListener.onSeriesVideoItemClick(newsBean);
                        mPlayNewsId = newsBean.newsId;
                        mVideoListAdapter.notifyDataSetChanged();
                    }
                }
            };

            return newsVideoRecommendItem;
        }

        @Override
        public AdapterFootItem onCreateFootItem() {
            return new LoadMoreFootItem(getActivity(), mRecyclerView);
        }

        @Override
        public boolean hasFootView() {
            // The footer shows only while data is loading, load-more is on, and at least one row
            // is present.
            return mNewsListDataLoader != null && mNewsListDataLoader.isLoadingData()
                    && mNewsListDataLoader.isLoadMoreEnabled() && getDataCount() > 0;
        }
    }

}
