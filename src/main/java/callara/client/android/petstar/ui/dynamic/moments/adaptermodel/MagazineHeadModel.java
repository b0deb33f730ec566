/*
 * Shows a list of banner beans in an AdsViewNews pager as a full-width header row, and starts or
 * stops the pager's auto-scroll with the row's bind and release. The list is copied in the
 * constructor and in update, so later changes to the caller's list do not reach the pager. Banners
 * reach the view only through bindData, which both the first bind and update call, using the
 * Activity the subclass supplies.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.app.Activity;
import android.view.View;

import callara.client.android.library.bean.NewsCateBannerBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsViewNews;

import java.util.ArrayList;
import java.util.List;

public abstract class MagazineHeadModel extends YCEpoxyModelWithHolder<MagazineHeadModel.MagazineHeadHolder> {

    private List<NewsCateBannerBean> mBannerBeans;

    /**
     * Set on the first bind, so later binds of the holder leave the pager and its scroll
     * untouched; after that, only update pushes new banners.
     */
    private boolean hasBind;

    public MagazineHeadModel(List<NewsCateBannerBean> beans) {
        if (beans != null) {
            mBannerBeans = new ArrayList<>(beans);
        }else {
            mBannerBeans = new ArrayList<>();
        }
    }

    @Override
    public void bind(MagazineHeadHolder holder) {
        super.bind(holder);
        if(!hasBind){
            hasBind = true;
            bindData(holder);
        }

    }

    public void update(List<NewsCateBannerBean> beans) {
        this.mBannerBeans = beans != null ? new ArrayList<>(beans) : new ArrayList<>();
        MagazineHeadHolder holder = getHolder();
        bindData(holder);
    }

    /**
     * Does nothing without an attached holder, so update called before any bind only stores the
     * list, and the first bind then shows it.
     */
    private void bindData(MagazineHeadHolder holder) {
        if(holder != null) {
            holder.mAdsView.bindData(mBannerBeans,getActivity());
            holder.mAdsView.startViewpagerScroll();
        }
    }

    @Override
    public void release() {
        super.release();
        if (getHolder() != null) {
            getHolder().mAdsView.stopViewpagerScroll();
        }
    }
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }
    @Override
    protected MagazineHeadHolder createNewHolder() {
        return new MagazineHeadHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_magazine_head_layout;
    }

    static class MagazineHeadHolder extends YCEpoxyHolder {

        AdsViewNews mAdsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mAdsView = itemView.findViewById(R.id.ad_view);
        }
    }

    protected abstract Activity getActivity();

}
