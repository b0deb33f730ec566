/*
 * Header row that fills an ad banner view, logs a statistics event for each banner tap and then
 * routes the tap by its openType. The host supplies the Activity through the abstract getActivity,
 * and every navigation branch uses it. The host also calls onResume and onStop to start and stop
 * the banner's automatic paging.
 */
package callara.client.android.petstar.ui.hardware;

import android.app.Activity;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.AdsView;

import java.util.Map;

public abstract class SmartProductHeadItem extends AdapterHeadItem {
    AdsView mAdsView;

    public SmartProductHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    public SmartProductHeadItem(Activity activity, ListView listView) {
        super(activity, listView);
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        // Set here and read by onSetViews, onStop and onResume; the last two skip their work while
        // it is still null, before the views are bound.
        mAdsView = (AdsView) root.findViewById(R.id.ad_view);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Passes 8 unchanged to AdsView.loadData along with the click handler.
        mAdsView.loadData(8, new AdsView.OnAdsViewClickListener() {
            @Override
            public void onClick(AdBean ad) {
                // Each tap is logged as a banner_click event carrying the ad's placeType and id,
                // before any navigation happens.
                Map<String, Object> params = new ArrayMap<String, Object>();
                params.put("place", ad.placeType);
                params.put("bannerId", ad.id);
                StatisticsController.getInstance().onStatisticsEvent(YcStatistics.newCommonStatistics("banner_click", params));

                // openType 1 opens redirectUrl in the in-app web view with the ad's content. 2
                // hands redirectUrl to DraviDorCommandHandlers as a command, and 3 opens it
                // through launchExternal. Any other value only records the statistic.
                if (ad.openType == 1) {
                    PublicWebViewActivity.launch(getActivity(), ad.redirectUrl, ad.content);
                } else if (ad.openType == 2) {
                    DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getActivity());
                    commandHandlers.executeCommand(ad.redirectUrl);
                }else if (ad.openType == 3) {
                    PublicWebViewActivity.launchExternal(getActivity(),ad.redirectUrl);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_head_smart_product;
    }

    public void onStop() {
        if(mAdsView != null) {
            mAdsView.stopViewpagerScroll();
        }
    }

    public void onResume() {
        if(mAdsView != null) {
            mAdsView.startViewpagerScroll();
        }
    }

    public abstract Activity getActivity();
}
