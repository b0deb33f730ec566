/*
 * Shows a list of ads through an AdsView and hides the whole row when that list is null or empty.
 * The list comes from the constructor or from setup. bind hands it to the AdsView with a listener
 * that forwards each tapped AdBean to the abstract onClickItem.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;

import java.util.List;

public abstract class SampleAdModel extends
        YCEpoxyModelWithHolder<SampleAdModel.AdHolder> {

    private List<AdBean> adBean;

    public SampleAdModel(List<AdBean> data){
        adBean = data;
    }
    /**
     * Replaces the list; the views change only when bind runs again.
     */
    public void setup(List<AdBean> data){
        adBean = data;
    }
    @Override
    protected AdHolder createNewHolder() {
        return new AdHolder();
    }

    @Override
    public void bind(AdHolder holder) {
        super.bind(holder);

        // Visibility is set in both branches, so a recycled row does not keep the state of an
        // earlier bind.
        if(adBean != null && !adBean.isEmpty()){
            holder.getItemView().setVisibility(View.VISIBLE);
            holder.mAdsView.bindData(adBean, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onClickItem(adBean);
                }
            });
        }else{
            holder.getItemView().setVisibility(View.GONE);
        }
    }

    public abstract void onClickItem(AdBean adBean);

    @Override
    protected int getDefaultLayout() {
        return R.layout.sample_ads_model;
    }

    class AdHolder extends YCEpoxyHolder{
        private AdsView mAdsView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            mAdsView = (AdsView)root.findViewById(R.id.ad_view);
        }
    }


}
