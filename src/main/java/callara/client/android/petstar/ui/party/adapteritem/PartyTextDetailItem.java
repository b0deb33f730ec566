/*
 * Head item of a party detail list: a banner ad strip, the party title wrapped in grey '#' marks,
 * an ended-status label, and the party body shown as HTML in a web view. The subclass supplies the
 * detail bean and the activity used for navigation. onSetViews turns off JavaScript, file access,
 * focus and clicks on the web view. onUpdateViews fills the views from the bean, but loads the
 * HTML body only once per item instance. Banner clicks are routed by the ad's openType to an
 * in-app web page, a command handler, or PublicWebViewActivity.launchExternal.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.webview.YCWebView;

public abstract class PartyTextDetailItem extends WithLoadingViewHeadItem {

    public abstract PartyDetailBean getPartyDetailBean();
    public abstract Activity getCurrentActivity();

    /**
     * Set once the body has been loaded and never cleared, so later updates do not reload the web
     * view even if the body changes.
     */
    private boolean isLoadedContent;

    private AdsView mAdsView;
    private YCWebView mPartyContentView;

    private TextView mPartyStatusView;
    private TextView mTitleView;

    public PartyTextDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View headView) {
        super.onBindViews(headView);
        mAdsView = (AdsView) headView.findViewById(R.id.ad_view);
        mPartyContentView = (YCWebView) headView.findViewById(R.id.summary);
        mPartyStatusView = (TextView) headView.findViewById(R.id.status);

        mTitleView = (TextView) headView.findViewById(R.id.title);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // The body is shown as static HTML, with no scripts, no local file access, no focus and no
        // clicks on the web view.
        mPartyContentView.getWebViewSettings().setJavaScriptEnabled(false);
        mPartyContentView.getWebViewSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
    }

    private void setPartyTitle(TextView textView, String title) {
        // A grey '#', the title in black, and a closing grey '#'; for example, a title of Walk
        // shows as #Walk#.
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild()
                .append(new SpecialTextUnit("#", 0xff999999)).append(new SpecialTextUnit(title, 0xff000000))
                .append(new SpecialTextUnit("#", 0xff999999));
        textView.setText(simplifySpanBuild.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        final PartyDetailBean param = getPartyDetailBean();

        if (param != null) {
            // An empty body loads nothing and leaves the flag false, so a later update that has a
            // body still loads it.
            if (!isLoadedContent && !StringUtils.isEmpty(param.body)) {
                isLoadedContent = true;
                mPartyContentView.loadDataWithBaseURL("", param.body, "text/html", "UTF-8", "");
            }
            // Banners are bound again on every update, with a new click listener each time.
            mAdsView.bindData(param.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean adBean) {
                    // openType 1 opens the in-app web page, 2 runs the redirect URL as a command,
                    // and 3 launches it externally. Any other value does nothing.
                    if (adBean.openType == 1) {
                        PublicWebViewActivity.launch(getCurrentActivity(), adBean.redirectUrl, adBean.content);
                    } else if (adBean.openType == 2) {
                        DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getCurrentActivity());
                        commandHandlers.executeCommand(adBean.redirectUrl);
                    } else if (adBean.openType == 3) {
                        PublicWebViewActivity.launchExternal(getCurrentActivity(), adBean.redirectUrl);
                    }
                }
            });

            // The status label is visible only for an ended party and hidden otherwise.
            if (param.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
            setPartyTitle(mTitleView, param.title);
        }
    }

    /**
     * Lets the owner reach the web view that shows the body.
     */
    public YCWebView getWebView() {
        return mPartyContentView;
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_text_detail_head_view;
    }
}
