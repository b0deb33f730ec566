/*
 * Provides a recycler header item that shows an AdsView. It loads its ads in onSetViews and sends
 * taps to the abstract onClickAd. The scroll and release helpers check for null first, because the
 * view exists only after onBindViews has run.
 */
package callara.client.android.petstar.ui.face.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.AdsView;

public abstract class FaceCenterHeadItem extends AdapterHeadItem {


    private AdsView mFaceAdsView;

    public FaceCenterHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.adview_item;
    }

    @Override
    public void onBindViews(View root) {
        mFaceAdsView = (AdsView) root.findViewById(R.id.ad_view);
    }

    @Override
    public void onSetViews() {
        // 5: ad position of the face center head area
        mFaceAdsView.loadData(5, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean model) {
                onClickAd(model);
            }
        });
    }

    @Override
    public void onUpdateViews() {

    }

    /**
     * Pauses the ad pager's scrolling; does nothing before onBindViews has set the view.
     */
    public void stopViewpagerScroll() {
        if (null != mFaceAdsView) {
            mFaceAdsView.stopViewpagerScroll();
        }
    }

    public void startViewpagerScroll() {
        if (null != mFaceAdsView) {
            mFaceAdsView.startViewpagerScroll();
        }
    }

    /**
     * Releases the AdsView, for the owner to call when the header is no longer used; it is
     * null-checked like the scroll helpers.
     */
    public void release() {
        if (null != mFaceAdsView) {
            mFaceAdsView.release();
        }
    }

    public abstract void onClickAd(AdBean model);
}
