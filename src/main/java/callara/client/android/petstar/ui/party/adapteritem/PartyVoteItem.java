/*
 * Binds one card in a party list to a vote: the first activity of the list bean supplies a title
 * and up to four choices with percent bars, shown inside a recycled list row. onUpdateViews
 * forwards to bindData, which hides every slot and sets the title and the row click. setItemViews
 * then fills the slots and their tap handlers. Subclasses decide what a row tap and a vote tap do.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.VoteItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.Helper;

import java.util.List;

public abstract class PartyVoteItem extends AdapterItem<PartyListBean> {
    private TextView tvTitle;
    private View rootView;
    /**
     * Four slots, one per vote_item view; choices past the fourth are ignored.
     */
    private VoteItemView[] itemViews = new VoteItemView[4];

    @Override
    public int getLayoutResId() {
        return R.layout.party_vote_card_layout;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        rootView = itemView;
        tvTitle = (TextView) itemView.findViewById(R.id.title);
        itemViews[0] = (VoteItemView) itemView.findViewById(R.id.vote_item1);
        itemViews[1] = (VoteItemView) itemView.findViewById(R.id.vote_item2);
        itemViews[2] = (VoteItemView) itemView.findViewById(R.id.vote_item3);
        itemViews[3] = (VoteItemView) itemView.findViewById(R.id.vote_item4);
    }

    @Override
    public void onUpdateViews(PartyListBean model, int position) {
        super.onUpdateViews(model, position);
        bindData(model.activities, position);
    }

    public void bindData(List<PartyMainDetailBean> partyInfoBeans, final int position) {
        // A null or empty activity list returns before any view is touched, and so does a null
        // first activity or a null card.
        if (partyInfoBeans == null || partyInfoBeans.isEmpty()) {
            return;
        }
        // Only the first activity is shown; any others in the list are not used by this card.
        final PartyMainDetailBean bean = partyInfoBeans.get(0);
        if (bean != null) {
            final PartyCardCommonBean card = bean.targetObject;
            if (card != null) {
                // Hiding all slots first clears choices left from the previous model bound to this
                // recycled row.
                for (int i = 0; i < itemViews.length; i++) {
                    itemViews[i].setVisibility(View.GONE);
                }
                setTitle(tvTitle, card.title);
                // Tapping anywhere on the card reports the whole activity to onClickRootView.
                rootView.setOnClickListener(new OnNotFastCommonClickListener() {
                    @Override
                    public void onClickNotFast(View v) {
                        onClickRootView(bean);
                    }
                });
                setItemViews(card, bean);
            }
        }
    }

    private void setItemViews(final PartyCardCommonBean voteBean, final PartyMainDetailBean partyBean) {
        if (voteBean.items != null && !voteBean.items.isEmpty()) {
            // Shares are percents of the summed counts; for example, counts 2, 1 and 1 give a
            // total of 4 and shares of 50.0, 25.0 and 25.0. Helper.getRatioArray turns these into
            // the int percents used by the slots.
            double[] values = new double[voteBean.items.size()];
            int totalCount = 0;
            for (int i = 0; i < voteBean.items.size(); i++) {
                totalCount += voteBean.items.get(i).count;
                values[i] = (double) voteBean.items.get(i).count;
            }

            for (int i = 0; i < voteBean.items.size(); i++) {
                values[i] = ((double) voteBean.items.get(i).count / (double) totalCount) * 100;
            }
            final int[] values2 = Helper.getRatioArray(values);

            // Stops at four even if the card has more items; values2 keeps item order, so slot i
            // shows item i and its percent.
            for (int i = 0; i < voteBean.items.size() && i < 4; i++) {
                final PartyDetailItemBean support = voteBean.items.get(i);
                if (support != null) {
                    itemViews[i].setVisibility(View.VISIBLE);
                    itemViews[i].setContent(support.content, 2);
                    // Copied into a final local so that the click listener keeps this slot's
                    // index.
                    final int choiceItem = i;
                    itemViews[i].setIconOnClickListener(new OnNotFastClickListener() {
                        @Override
                        public void onSafeClickNotFast(View v) {
                            // An ended party takes precedence over an existing vote. Only when
                            // neither holds is the vote reported, with the card id, the choice id,
                            // the slot index and the item's own position field rather than the
                            // bindData argument.
                            if (voteBean.isPartyEnd()) {
                                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                            } else if (voteBean.supported > 0) {
                                ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_voted));
                            } else {
                                onClickItem(voteBean.id, support.id, choiceItem, PartyVoteItem.this.position);
                            }
                        }
                    });

                    // After a vote, or once the party has ended, every choice shows its percent
                    // and the one matching supported is marked as voted; before that, each choice
                    // shows its icon as a vote button.
                    if (voteBean.supported > 0 || voteBean.isPartyEnd()) {
                        if (voteBean.supported == support.id) {
                            itemViews[i].setProgressIsVoted(values2[i]);
                        } else {
                            itemViews[i].setProgress(values2[i]);
                        }
                    } else {
                        itemViews[i].setNoVote(support.icon);
                    }
                }
            }
        }
    }

    private void setTitle(TextView tvTitle, String title) {
        SimplifySpanBuild build = new SimplifySpanBuild();
        build.append(new SpecialTextUnit("#", 0xff999999));
        build.append(new SpecialTextUnit(title, 0xff000000));
        build.append(new SpecialTextUnit("#", 0xff999999));
        tvTitle.setText(build.build());
    }

    /**
     * Left empty, because row taps go through the root view listener set in bindData.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {}

    @Override
    public void onLongClickItem(PartyListBean model, int position) {}

    public abstract void onClickRootView(PartyMainDetailBean bean);

    public abstract void onClickItem(long partyId, long voteId, int choiceItem, int position);
}
