/*
 * Shows an ad carousel as one row of an Epoxy list and loads ads into it only when the bound view
 * holds none yet. Ad clicks are passed to the abstract onClickAd, which a subclass supplies. The
 * list owner calls startScrollView, stopScrollView and checkData to drive the pager of whichever
 * holder is bound now; each of these does nothing while no holder is bound.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;

public abstract class ChoiceDynamicAdModel extends YCEpoxyModelWithHolder<ChoiceDynamicAdModel.ChoiceDynamicAdHolder> {
    @Override
    protected ChoiceDynamicAdHolder createNewHolder() {
        return new ChoiceDynamicAdHolder();
    }

    @Override
    public void bind(ChoiceDynamicAdHolder holder) {
        super.bind(holder);
        // The load runs only when the AdsView has no data, so binding again to a view that already
        // shows ads does not start a new load.
        if (!holder.adView.hasData()) {
            holder.adView.loadData(1, true, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    onClickAd(adBean);
                }
            });
        }
    }

    /**
     * This null check is needed because the list owner can call this before bind or after the row
     * leaves the screen.
     */
    public void startScrollView(){
        if(getHolder()==null){
            return ;
        }
        getHolder().adView.startViewpagerScroll();
    }

    public void stopScrollView(){
        if(getHolder()==null){
            return ;
        }
        getHolder().adView.stopViewpagerScroll();
    }

    public void checkData(){
        if(getHolder()==null){
            return ;
        }
        getHolder().adView.checkData();
    }


    @Override
    protected int getDefaultLayout() {
        return R.layout.share_ad_model;
    }

    public abstract void onClickAd(AdBean adBean);

    /**
     * The AdsView is looked up once per item view in bindView and then reused on every bind.
     */
    class ChoiceDynamicAdHolder extends YCEpoxyHolder {

        private AdsView adView;

        @Override
        protected void bindView(View itemView) {
            adView = ((AdsView) itemView.findViewById(R.id.ad_view));
        }
    }
}
