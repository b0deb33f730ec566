/*
 * Bridges a paged data load and a list adapter. Each page result is written into the adapter,
 * replacing its contents on the first page and appending on later ones. The load-more footer is
 * switched on while more items remain, and a further page is requested when the first page fills
 * fewer rows than the page size. The no-data view or an error message is shown once loading ends.
 * Subclasses supply the adapter, the loader, the no-data text resource and how to pull the list
 * out of a page bean. Every callback does nothing if either the adapter or the loader is null.
 */
package callara.client.android.petstar;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.BasePageBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.loader.PageDataLoader;
import callara.client.android.uilibrary.adapter.IAdapter;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

/**
 * 分页数据的通用监听：把每页数据写入adapter，并控制加载更多、无数据和加载失败的显示。
 */
public abstract class CommonPageDataListener<T1 extends BasePageBean, T2> extends Listener<T1> {

	@Override
	public void onCacheComplete(Controller controller, T1 result) {
		PageDataLoader<T1> pageDataLoader = getPageDataLoader();
		IAdapter<T2> adapter = getAdapter();
		if (pageDataLoader == null || adapter == null) {
			return;
		}

		// Cached data is written without the empty-list check that onNext applies.
		if (pageDataLoader.isLoadFirstData()) {
			adapter.setData(getListData(result));
		} else {
			adapter.addDatas(getListData(result));
		}
	}

	@Override
	public void onNext(Controller controller, T1 result) {
		PageDataLoader<T1> pageDataLoader = getPageDataLoader();
		IAdapter<T2> adapter = getAdapter();
		if (pageDataLoader == null || adapter == null) {
			return;
		}

		if (result != null) {
			if(getListData(result) != null && !getListData(result).isEmpty()){
				if (pageDataLoader.isLoadFirstData()) {
					adapter.setData(getListData(result));
				} else {
					adapter.addDatas(getListData(result));
				}
			}

			// Load-more stays on only while the page returned items and the adapter holds fewer
			// than result.count. An empty page or a full adapter turns it off, and the footer is
			// redrawn only when the flag actually changes.
			if (getListData(result) != null && !getListData(result).isEmpty() && adapter.getDataCount() < result.count) {
				if (!pageDataLoader.isLoadMoreEnabled()) {
					pageDataLoader.setLoadMoreEnabled(true);
					adapter.updateHeaderAndFooter();
				}
				// Example: page size 20, count 50, first page returns 8 items. The adapter has 8,
				// which is fewer than 20, so the next page is requested right away to fill the
				// screen.
				if (pageDataLoader.isLoadFirstData() && (adapter.getDataCount() < pageDataLoader.getPageSize())) {
					pageDataLoader.loadNextPageData();
				}
			} else {
				if (pageDataLoader.isLoadMoreEnabled()) {
					pageDataLoader.setLoadMoreEnabled(false);
					adapter.updateHeaderAndFooter();
				}
			}
		}
	}

	@Override
	public void onComplete(Controller controller) {
		PageDataLoader<T1> pageDataLoader = getPageDataLoader();
		IAdapter<T2> adapter = getAdapter();
		if (pageDataLoader == null || adapter == null) {
			return;
		}

		// Shown only if nothing at all was loaded, after both the cache and network paths have
		// run.
		if (adapter.isDataEmpty()) {
			pageDataLoader.setUINoDataVisible(PetStringUtil.getString(getNoDataTipRes()));
		}
	}

	@Override
	public void onError(Controller controller, ClientException e) {
		PageDataLoader<T1> pageDataLoader = getPageDataLoader();
		IAdapter<T2> adapter = getAdapter();
		if (pageDataLoader == null || adapter == null) {
			return;
		}

		// With an empty list the failure replaces the list area. Otherwise only a toast is shown,
		// so items already loaded stay visible.
		if (adapter.isDataEmpty()) {
			pageDataLoader.setUILoadFail(e.getDetail());
		} else {
			ToastUtils.show(BaseApplication.app, e.getDetail());
		}
	}

	public abstract IAdapter<T2> getAdapter();

	public abstract PageDataLoader<T1> getPageDataLoader();

	public abstract int getNoDataTipRes();

	public abstract List<T2> getListData(T1 result);
}
