/*
 * Generic paged-list activity: K is the item type and T a page bean holding a list of K and a
 * total count. onSafeCreate sets the layout, builds a Listener, wires the RecyclerView to an Epoxy
 * adapter with loading and load-more models, then creates a PageDataLoader that asks the subclass
 * for a Controller each time a page is needed. The listener turns beans into Epoxy models through
 * getModel, replacing the list for cached data and the first page and appending for later pages,
 * and uses hasData to switch load-more on or off. The first automatic load waits until
 * readyLoadList sets isStart and the adapter is empty and the loader idle.
 */
package callara.client.android.petstar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.airbnb.epoxy.EpoxyModel;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.PageBean;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.petstar.ui.users.adaptermodel.LoadMoreModel;
import callara.client.android.petstar.ui.users.adaptermodel.LoadingModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyAdapter;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PetstarListActivity<K, T extends PageBean<K>>  extends PetstarActivity{
	protected LoadingModel mLoadingModel;
	protected LoadMoreModel mLoadMoreModel;
	private YCEpoxyAdapter mEpoxyAdapter;
	protected RecyclerView mRecyclerView;
	private PullToRefreshView mRefreshView;
	private PageDataLoader<T> mPageLoader;
	private Listener<T> mListener;
	/**
	 * Latest page result from cache or network, exposed through getResultData.
	 */
	private T mDataResult;
	/**
	 * The request currently in flight; cancelled before each new one and on release.
	 */
	private Controller mLastController;
	/**
	 * False until readyLoadList; gates the automatic first load in onSafeCheckData.
	 */
	private boolean isStart;

	@Override
	protected void onSafeCreate(Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		// The order matters: the loader built last takes mListener from initListener and
		// mRecyclerView and mRefreshView from initView.
		setContentView(getLayoutId());
        initListener();	
		initView();
		initPageLoader();
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	protected void loadFirstPageData(boolean showLoading) {
		mPageLoader.loadFirstPageData(showLoading);
	}
	
	@Override
	protected void onSafeCheckData() {
		super.onSafeCheckData();
		if(isStart){

			// Loads only when the list holds no item models and no request is running, so repeated
			// checks never stack duplicate first-page requests.
			if(!mEpoxyAdapter.hasItemModel() && !mPageLoader.isLoadingData()) {
				mPageLoader.loadFirstPageData(true);
			}
		}
	}

	public void readyLoadList(){
		isStart = true;
		checkData();
	}

	/**
	 * Retry path for the failed-load item; subclasses may override it.
	 */
	protected void onClickLoadFail() {
		loadFirstPageData(true);
	}
	
	private void initView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		// The loading model's fail item is routed to onClickLoadFail so the retry behaviour is
		// overridable.
		mLoadingModel = new LoadingModel() {
			@Override
			protected void onClickLoadFailItem() {
				PetstarListActivity.this.onClickLoadFail();
			}
		};
		mLoadMoreModel = new LoadMoreModel();
		mEpoxyAdapter = new YCEpoxyAdapter( mLoadingModel ,mLoadMoreModel );
		mRecyclerView.setAdapter(mEpoxyAdapter);
		mRefreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);
		// Pull-to-refresh is optional; a layout without R.id.pull_to_refresh gets no refresh
		// listener, and a refresh reloads the first page with showLoading false.
		if(mRefreshView != null){
			mRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					mPageLoader.loadFirstPageData(false);
				}
			});
		}
	}


	protected T getResultData(){
		return mDataResult;
	}

	private void initListener() {
		mListener = new Listener<T>() {
			@Override
			public void onStart(Controller controller) {
				super.onStart(controller);
			}
			
			@Override
			public void onCacheComplete(Controller controller, T result) {
				super.onCacheComplete(controller, result);
				// Cached data always replaces the whole list; a null bean list still updates
				// mDataResult but leaves the adapter untouched.
				mDataResult = result;
				List<K> beans = result.getPageBeanList();
				if (beans != null) {
					List<EpoxyModel<?>> models = new ArrayList<>();
					for (K bean : beans) {
						getModel(models, bean);
					}
					mEpoxyAdapter.replaceItemModels(models);
				}
			}

			@Override
			public void onCacheFail(Controller controller) {
				super.onCacheFail(controller);
				// With no cache the adapter shows its loading state until the network result
				// arrives.
				mEpoxyAdapter.setupLoading();
			}

			@Override
			public void onNext(Controller controller, T result) {
				super.onNext(controller, result);
				mDataResult = result;
				List<K> beans = result.getPageBeanList();
				if (beans != null) {
					List<EpoxyModel<?>> models = new ArrayList<>();
					for (K bean : beans) {
						getModel(models, bean);
					}
					// The first page replaces whatever was shown, including cached models; later
					// pages are appended.
					if(mPageLoader.isLoadFirstData()) {
						mEpoxyAdapter.replaceItemModels(models);
					}else {
						mEpoxyAdapter.addItemModels(models);
					}
				}

				// With no more data, load-more is turned off and the adapter shows its end state;
				// otherwise load-more stays enabled.
				if (!hasData(result)) {
					mPageLoader.setLoadMoreEnabled(false);
					mEpoxyAdapter.setupLoadEnd();
				} else {
					mPageLoader.setLoadMoreEnabled(true);
					mEpoxyAdapter.setupLoadHasMore();
					// first page did not fill a whole page: fetch the next one right away
					if (mPageLoader.isLoadFirstData()) {
						// With a page size of 20 and a first page of 12 items out of a count of
						// 50, hasData is true and 12 < 20, so the next page is requested at once.
						if (getItemCount() < mPageLoader.getPageSize()) {
							mPageLoader.loadNextPageData();
						}
					}
				}
			}
			
			@Override
			public void onComplete(Controller controller) {
				super.onComplete(controller);
			}
			
			@Override
			public void onError(Controller controller, ClientException e) {
				super.onError(controller, e);
				// Errors only show the exception detail as a toast; the adapter's items and state
				// are left unchanged.
				ToastUtils.show(getContext(), e.getDetail());
			}
		};
	}

	protected boolean hasData(T result) {
		// True only for a non-empty page while the adapter still holds fewer models than
		// result.count, e.g. count 45 and 45 models after pages of 20, 20 and 5 gives false; it
		// counts models, so it matches the item total only when getModel adds one model per bean.
		return result.getPageBeanList() != null && result.getPageBeanList().size() > 0 && getItemCount() < result.count;
	}

	protected int getItemCount() {
		return mEpoxyAdapter.getItemModelsCount();
	}

	private void initPageLoader() {
		// Both loader callbacks cancel the previous controller before building and registering a
		// new one, so a new request supersedes any still running.
		mPageLoader = new PageDataLoader<T>(mRecyclerView, usePageNo(), 20, getLoadMoreOffset()) {
			@Override
			protected void onLoadFirstPageData(Listener<T> listener, boolean showLoading, long time, int stagingCounter, int pageSize) {
				cancelController(mLastController);
				mLastController = getController(listener, showLoading, time, stagingCounter, pageSize);
				registController(mLastController);
			}

			@Override
			protected void onLoadNextPageData(Listener<T> listener, long time, int stagingCounter, int pageSize) {
				cancelController(mLastController);
				// Next-page requests always pass false for showLoading.
				mLastController = getController(listener, false, time, stagingCounter, pageSize);
				registController(mLastController);
			}
		};
		// The loader receives the refresh view (possibly null) and forwards its load events to
		// mListener.
		mPageLoader.setDepositPullToRefreshView(mRefreshView);
		mPageLoader.setDelegateLoadListener(mListener);
	}
	
	/**
	 * Builds the request for one page from the loader's parameters; the result is registered and
	 * kept as mLastController.
	 */
	protected abstract Controller getController(Listener<T> listener, boolean showLoading, long time, int stagingCounter, int pageSize);
	protected abstract int getLayoutId();
	protected int getPageSize() {
		return 20;
	}
	/**
	 * Appends the Epoxy models for one bean to the given list.
	 */
	public abstract void getModel(List<EpoxyModel<?>> beans, K m);

	protected void onNoMoreData() {

	}
	
	protected int getLoadMoreOffset() {
		// Prefetch distance is 5 on Wi-Fi and 2 otherwise, read once when the loader is created.
		return NetworkUtils.isWifiConnected(getContext()) ? 5 : 2;
	}
	
	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		// Cancels any running request and releases the loader, which is null if creation did not
		// reach initPageLoader.
		cancelController(mLastController);
		if(mPageLoader != null) {
			mPageLoader.release();
		}
	}

	public YCEpoxyAdapter getEpoxyAdapter(){
	    return mEpoxyAdapter;

    }
    
    @Override
    protected void onSafeDestroy() {
    	super.onSafeDestroy();
    	// The adapter is released only at destroy.
    	mEpoxyAdapter.release();
    }
    
    /**
     * Default passed to the loader constructor; subclasses override it to return false.
     */
    protected boolean usePageNo(){
    	return true;
    };

}
