/*
 * Binds the head of a debate party detail list, meaning the title, HTML body, banner ads, the two
 * debate sides with their vote split and an ended label, from the PartyDetailBean returned by a
 * subclass. The two sides are placed by itemType, type 1 on the first side and type 2 on the
 * second, whatever order the two items arrive in. A tap on a side becomes onClickItem with the
 * list index of the matching item, unless the party has ended or a vote was already cast, in which
 * case only a toast is shown. Subclasses supply the bean, the current activity and the click
 * handling.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.http.bean.PartyDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.webview.YCWebView;

public abstract class PartyDebateDetailItem extends WithLoadingViewHeadItem {

    private AdsView mAdsView;

    private TextView mPartyTitleView;
    private YCWebView mPartyContentView;
    private DebateItemView mDebateItemView;
    private TextView mDebateContent1View;
    private TextView mDebateContent2View;
    private TextView mPartyStatusView;
    /**
     * Set once the HTML body has been loaded, so later updates never reload the web view, even if
     * the body changes.
     */
    private boolean isLoadedContent;

    public PartyDebateDetailItem(Activity activity, RecyclerView rcl) {
        super(activity, rcl);
    }

    @Override
    public void onBindViews(View baseView) {
        super.onBindViews(baseView);
        mAdsView = (AdsView) baseView.findViewById(R.id.ad_view);
        mDebateContent1View = (TextView) baseView.findViewById(R.id.debateContent1);
        mDebateContent2View = (TextView) baseView.findViewById(R.id.debateContent2);
        mPartyTitleView = (TextView) baseView.findViewById(R.id.title);
        mPartyContentView = (YCWebView) baseView.findViewById(R.id.content);
        mDebateItemView = (DebateItemView) baseView.findViewById(R.id.debate_item_view);
        mPartyStatusView = (TextView) baseView.findViewById(R.id.status);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(
                ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // The content web view only displays the body: JavaScript and file access are off, and it
        // takes no focus or clicks.
        mPartyContentView.getWebViewSettings().setJavaScriptEnabled(false);
        mPartyContentView.getWebViewSettings().setAllowFileAccess(false);
        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);

        mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
            @Override
            public void onSupport(boolean isFirst) {
                PartyDetailBean bean = getPartyDetailBean();
                PartyDetailItemBean item0 = null;
                PartyDetailItemBean item1 = null;
                // Taps need at least two items; with fewer, nothing happens.
                if (bean != null && bean.items != null && bean.items.size() > 1) {
                    item0 = bean.items.get(0);
                    item1 = bean.items.get(1);

                    if (bean.isPartyEnd()){
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                    }else if (bean.supported > 0){
                        ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                    }else {
                        // When the list gives the type-2 item first, the first side maps to index
                        // 1; for items [type 2, type 1] and isFirst true, true != true is false,
                        // so onClickItem(item1, 1) receives the type-1 item.
                        boolean swapped = item0 != null && item1 != null
                                && item0.itemType == 2 && item1.itemType == 1;
                        if (isFirst != swapped){
                            onClickItem(item0, 0);
                        }else {
                            onClickItem(item1, 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Wraps the title in grey '#' marks with the title itself in black.
     */
    private void setPartyTitle(TextView view, String title){
        SimplifySpanBuild builder = new SimplifySpanBuild();
        builder.append(new SpecialTextUnit("#", 0xff999999));
        builder.append(new SpecialTextUnit(title, 0xff000000));
        builder.append(new SpecialTextUnit("#", 0xff999999));
        view.setText(builder.build());
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        PartyDetailBean bean = getPartyDetailBean();
        if (bean != null){
            if (!isLoadedContent && !StringUtils.isEmpty(bean.body)){
                isLoadedContent = true;
                // Loaded as UTF-8 HTML with empty base and history URLs.
                mPartyContentView.loadDataWithBaseURL("",
                        bean.body, "text/html", "UTF-8", "");
            }

            mAdsView.bindData(bean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean bean) {
                    // openType 1 opens redirectUrl in the in-app web view together with content, 2
                    // runs redirectUrl as a command, 3 opens it externally; any other value does
                    // nothing. The parameter here is the ad bean, not the party bean.
                    if (bean.openType == 1){
                        PublicWebViewActivity.launch(getCurrentActivity(), bean.redirectUrl, bean.content);
                    }else if (bean.openType == 2){
                        new DraviDorCommandHandlers(getCurrentActivity()).executeCommand(bean.redirectUrl);
                    }else if (bean.openType == 3){
                        PublicWebViewActivity.launchExternal(getCurrentActivity(), bean.redirectUrl);
                    }
                }
            });

            setPartyTitle(mPartyTitleView, bean.title);

            if (bean.items != null && bean.items.size() > 1) {
                PartyDetailItemBean item0 = bean.items.get(0);
                PartyDetailItemBean item1 = bean.items.get(1);
                if (item0 != null && item1 != null) {
                    // An item whose itemType is neither 1 nor 2 leaves its side empty with a count
                    // of 0; if both items share a type, item1 overwrites item0.
                    String content1 = "";
                    String content2 = "";

                    float percent1 = 0;
                    float percent2 = 0;

                    if (item0.itemType == 1){
                        content1 = item0.content;
                        percent1 = item0.count;
                    }else if (item0.itemType == 2){
                        content2 = item0.content;
                        percent2 = item0.count;
                    }

                    if (item1.itemType == 1){
                        content1 = item1.content;
                        percent1 = item1.count;
                    }else if (item1.itemType == 2){
                        content2 = item1.content;
                        percent2 = item1.count;
                    }

                    mDebateContent1View.setText(content1);
                    mDebateContent2View.setText(content2);

                    // Fraction of votes on the first side, e.g. counts 30 and 10 give 30 / 40 =
                    // 0.75.
                    float ratio = percent1 / (percent2 + percent1);
                    // The first side shows item1 when the list gives the type-2 item first.
                    boolean swapped = item0.itemType == 2 && item1.itemType == 1;
                    PartyDetailItemBean firstItem = swapped ? item1 : item0;
                    PartyDetailItemBean secondItem = swapped ? item0 : item1;
                    // A recorded vote greys the side that was not chosen; a supported id matching
                    // neither item, or no vote at all, keeps both sides in the default colour.
                    if (bean.supported != 0) {
                        if (bean.supported == firstItem.id){
                            setDefaultColor(mDebateContent1View);
                            setNoChoiceColor(mDebateContent2View);
                        }else if (bean.supported == secondItem.id){
                            setDefaultColor(mDebateContent2View);
                            setNoChoiceColor(mDebateContent1View);
                        }else {
                            setDefaultColor(mDebateContent1View);
                            setDefaultColor(mDebateContent2View);
                        }
                    }else {
                        setDefaultColor(mDebateContent1View);
                        setDefaultColor(mDebateContent2View);
                    }


                    // The split is drawn only after the party has ended or a vote has been cast.
                    // The last argument tells whether the first side was the one chosen.
                    if (bean.isPartyEnd() || bean.supported > 0){
                        mDebateItemView.setLeftProgress(ratio, bean.supported > 0,
                                firstItem.id == bean.supported);
                    }else {
                        mDebateItemView.noProgress();
                    }
                    // The ended state is passed to the debate view on every update, whether or not
                    // progress is drawn.
                    mDebateItemView.setDarwable(bean.isPartyEnd());
                }
            }

            // The ended label is shown only for an ended party and hidden otherwise, so a reused
            // view does not keep a stale label.
            if (bean.isPartyEnd()){
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            }else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives callers direct access to the web view that holds the party body.
     */
    public YCWebView getWebView() {
        return mPartyContentView;
    }

    /**
     * Default side text colour; the side that was not chosen uses the lighter grey below.
     */
    private void setDefaultColor(TextView view){
        view.setTextColor(Color.parseColor("#666666"));
    }

    private void setNoChoiceColor(TextView view){
        view.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Called with the tapped item and its index in bean.items, after the ended and already-voted
     * checks have passed.
     */
    public abstract void onClickItem(PartyDetailItemBean bean, int position);

    public abstract PartyDetailBean getPartyDetailBean();
    public abstract Activity getCurrentActivity();

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_debate_detail_head_item;
    }
}
