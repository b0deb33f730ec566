/*
 * Renders the header of a vote party detail page: an HTML body in a locked-down web view, an ad
 * banner, a '#title#' heading, up to four vote choices with percent bars, and an ended-status
 * label. Views are looked up once in onBindViews and configured in onSetViews. Each onUpdateViews
 * then reads the current bean from the subclass through getPartyDetailBean and redraws everything
 * from it. Subclasses also supply the activity used for ad navigation, and they receive the chosen
 * vote through onClickItem while the user may still vote.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.app.Activity;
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
import callara.client.android.petstar.ui.party.view.VoteItemView;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.webview.YCWebView;

public abstract class PartyVoteDetailItem extends WithLoadingViewHeadItem {
    private TextView mPartyTitleView;
    private TextView mPartyStatusView;
    private YCWebView mPartyContentView;
    /**
     * Fixed at four slots, matching the four vote_item views in the layout; choices beyond the
     * fourth are never shown.
     */
    private VoteItemView[] itemViews;
    /**
     * Set once the HTML body has been loaded, so the body is loaded at most once per item instance
     * and later updates do not reload the web view.
     */
    private boolean isLoadedContent;
    private AdsView mAdsView;

    public PartyVoteDetailItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.party_vote_detail_head_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mAdsView = (AdsView) itemView.findViewById(R.id.ad_view);
        mPartyTitleView = (TextView) itemView.findViewById(R.id.title);
        mPartyContentView = (YCWebView) itemView.findViewById(R.id.content);
        mPartyStatusView = (TextView) itemView.findViewById(R.id.status);

        itemViews = new VoteItemView[4];
        itemViews[0] = (VoteItemView) itemView.findViewById(R.id.vote_item1);
        itemViews[1] = (VoteItemView) itemView.findViewById(R.id.vote_item2);
        itemViews[2] = (VoteItemView) itemView.findViewById(R.id.vote_item3);
        itemViews[3] = (VoteItemView) itemView.findViewById(R.id.vote_item4);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        getLoadingView().setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.page_grey_bg));
        // The body is shown as static HTML: scripts and file access are turned off, and the view
        // is made non-focusable and non-clickable so it does not take focus or taps from the
        // surrounding list.
        mPartyContentView.getWebViewSettings().setJavaScriptEnabled(false);
        mPartyContentView.getWebViewSettings().setAllowFileAccess(false);

        mPartyContentView.setFocusable(false);
        mPartyContentView.setFocusableInTouchMode(false);
        mPartyContentView.setClickable(false);
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        final PartyDetailBean partyBean = getPartyDetailBean();
        if (partyBean != null) {
            // An empty body is skipped without setting the flag, so a later update that carries
            // content can still load it.
            if (!isLoadedContent && !StringUtils.isEmpty(partyBean.body)) {
                isLoadedContent = true;
                // Empty base URL and history URL; the body string is loaded as UTF-8 text/html.
                mPartyContentView.loadDataWithBaseURL("", partyBean.body, "text/html", "UTF-8", "");
            }

            // Banners are rebound on every update. openType 1 opens the redirect URL in the in-app
            // web view together with the ad content, 2 hands the URL to the command handler, and 3
            // opens it externally; any other value does nothing.
            mAdsView.bindData(partyBean.banners, new AdsView.OnAdsViewClickListener() {
                @Override
                public void onClick(AdBean ad) {
                    if (ad.openType == 1) {
                        PublicWebViewActivity.launch(getCurrentActivity(), ad.redirectUrl, ad.content);
                    } else if (ad.openType == 2) {
                        DraviDorCommandHandlers commandHandlers = new DraviDorCommandHandlers(getCurrentActivity());
                        commandHandlers.executeCommand(ad.redirectUrl);
                    } else if (ad.openType == 3) {
                        PublicWebViewActivity.launchExternal(getCurrentActivity(), ad.redirectUrl);
                    }
                }
            });
            setTitle(mPartyTitleView, partyBean.title);
            // All four slots are hidden first so that slots left over from an earlier bind with
            // more choices disappear; only slots with a matching item are shown again below.
            for (int i = 0; i < itemViews.length; i++) {
                itemViews[i].setVisibility(View.GONE);
            }
            if (partyBean.items != null) {
                // Each count becomes a percent share of the total; for example, counts 3 and 1
                // give a total of 4 and shares of 75.0 and 25.0. Helper.getRatioArray turns these
                // into the int percents drawn by each slot. With a total of zero the double
                // division gives NaN rather than throwing.
                double[] values = new double[partyBean.items.size()];
                int totalCount = 0;
                for (int j = 0; j < partyBean.items.size(); j++) {
                    totalCount += partyBean.items.get(j).count;
                    values[j] = (double) partyBean.items.get(j).count;
                }

                for (int j = 0; j < partyBean.items.size(); j++) {
                    values[j] = ((double) partyBean.items.get(j).count / (double) totalCount) * 100;
                }

                int[] values2 = Helper.getRatioArray(values);

                // Slots are filled one by one up to four; values2 is indexed like items, so slot i
                // shows item i and its percent.
                if (partyBean.items.size() >= 1) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(0);
                    updateVoteItemView(itemViews[0], partyBean, itemBean, 0, values2[0]);
                }
                if (partyBean.items.size() >= 2) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(1);
                    updateVoteItemView(itemViews[1], partyBean, itemBean, 1, values2[1]);
                }
                if (partyBean.items.size() >= 3) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(2);
                    updateVoteItemView(itemViews[2], partyBean, itemBean, 2, values2[2]);
                }
                if (partyBean.items.size() >= 4) {
                    final PartyDetailItemBean itemBean = partyBean.items.get(3);
                    updateVoteItemView(itemViews[3], partyBean, itemBean, 3, values2[3]);
                }
            }

            // The status label is visible only for an ended party.
            if (partyBean.isPartyEnd()) {
                mPartyStatusView.setText(PetStringUtil.getString(R.string.pet_text_933));
                mPartyStatusView.setVisibility(View.VISIBLE);
            } else {
                mPartyStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the title in grey '#' marks, with the title itself in black, as one styled text.
     */
    private void setTitle(TextView tvTitle, String title) {
        SimplifySpanBuild build = new SimplifySpanBuild();
        build.append(new SpecialTextUnit("#", 0xff999999));
        build.append(new SpecialTextUnit(title, 0xff000000));
        build.append(new SpecialTextUnit("#", 0xff999999));
        tvTitle.setText(build.build());
    }

    /**
     * Picks the slot's look from the party state. Once the user has voted (supported > 0) or the
     * party has ended, every choice shows its percent bar, and the one whose id equals supported
     * is drawn as voted. Otherwise the choice shows its icon as a vote button.
     */
    private void updateVoteItemView(VoteItemView voteItemView, final PartyDetailBean partyBean, final PartyDetailItemBean bean, final int position, int percent) {
        voteItemView.setVisibility(View.VISIBLE);
        voteItemView.setContent(bean.content);
        if (partyBean.supported > 0 || partyBean.isPartyEnd()) {
            if (partyBean.supported == bean.id) {
                voteItemView.setProgressIsVoted(percent);
            } else {
                voteItemView.setProgress(percent);
            }
        } else {
            voteItemView.setNoVote(bean.icon);
        }

        // Tap checks run in order: an ended party shows the end toast even if the user voted, and
        // an existing vote shows the already-voted toast. Only when neither holds do the choice
        // and its index reach onClickItem.
        voteItemView.setIconOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (partyBean.isPartyEnd()) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                } else if (partyBean.supported > 0) {
                    ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_voted));
                } else {
                    onClickItem(bean, position);
                }
            }
        });
    }

    /**
     * Read on every onUpdateViews; returning null leaves all views untouched.
     */
    public abstract PartyDetailBean getPartyDetailBean();

    public abstract Activity getCurrentActivity();

    public abstract void onClickItem(PartyDetailItemBean voteItem, int choiceItem);

    /**
     * Exposes the body web view to the owner of this item.
     */
    public YCWebView getWebView() {
        return mPartyContentView;
    }
}
