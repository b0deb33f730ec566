/*
 * Epoxy item that shows a list of ad beans in an AdsView and passes ad clicks to the subclass
 * through onAdsClicked. Both bind and update go through bindData. update replaces the list and
 * redraws the holder returned by getHolder.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;

import callara.client.android.library.bean.AdBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.raise.RaiseAdapter;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.AdsView;

import java.util.List;

public abstract class RaiseAdsModel extends YCEpoxyModelWithHolder<RaiseAdsModel.RaiseAdsHolder>
        implements RaiseAdapter.RaiseListModel {

    public static final String TAG1 = "RaiseAdsModel_1";

    public static final String TAG2 = "RaiseAdsModel_2";

    private List<AdBean> mAdBeanList;

    /**
     * Becomes true on the first bind and is never reset.
     */
    private boolean mHasBind;

    public RaiseAdsModel(List<AdBean> adBeanList) {
        mAdBeanList = adBeanList;
    }

    public void update(List<AdBean> adBeanList) {
        mAdBeanList = adBeanList;
        bindData(getHolder());
    }

    @Override
    protected RaiseAdsHolder createNewHolder() {
        return new RaiseAdsHolder();
    }

    @Override
    public void bind(RaiseAdsHolder holder) {
        super.bind(holder);
        bindData(holder);
        if (!mHasBind) {
            mHasBind = true;
            bindData(holder);
        }
    }

    private void bindData(RaiseAdsHolder holder) {
        // With no holder, bindData does nothing, so an update before any holder exists only stores
        // the list for the next bind.
        if (holder == null) {
            return;
        }
        // Each call hands AdsView the current list and a new listener that forwards the clicked
        // bean.
        holder.adsView.bindData(mAdBeanList, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean adBean) {
                onAdsClicked(adBean);
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_ad_model;
    }

    protected abstract void onAdsClicked(AdBean adBean);

    /**
     * Caches the AdsView found under R.id.ad_view.
     */
    class RaiseAdsHolder extends YCEpoxyHolder {
        AdsView adsView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            adsView = (AdsView) itemView.findViewById(R.id.ad_view);
        }

    }

}
