/*
 * Renders a party list card for a two-sided debate: a title, a left and a right option text, and a
 * progress bar built from their vote counts. onBindViews caches the child views and must run
 * before onUpdateViews, which hands the model's activities list to bindData. bindData uses only
 * the first activity and its targetObject: it sets the title and the card click, and then
 * setDabateItemView fills the two sides, colors them by the user's choice and wires the vote
 * listener. Subclasses supply onClickRootView and onClickItem to act on card taps and votes.
 */
package callara.client.android.petstar.ui.party.adapteritem;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PartyCardCommonBean;
import callara.client.android.library.bean.PartyDetailItemBean;
import callara.client.android.library.bean.PartyListBean;
import callara.client.android.library.bean.PartyMainDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.party.view.DebateItemView;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public abstract class PartyDebateItem extends AdapterItem<PartyListBean> {
    /**
     * Kept so bindData can attach the card click listener each time the card is bound.
     */
    private View rootView;
    private TextView mTitle;
    private TextView mLeftContent;
    private TextView mRightContent;
    private DebateItemView mDebateItemView;

    public PartyDebateItem() {
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        this.rootView = rootView;

        mTitle = (TextView) rootView.findViewById(R.id.title);
        mLeftContent = (TextView) rootView.findViewById(R.id.debateContent1);
        mRightContent = (TextView) rootView.findViewById(R.id.debateContent2);
        mDebateItemView = (DebateItemView) rootView.findViewById(R.id.debate_item_view);

    }

    @Override
    public void onUpdateViews(final PartyListBean model, int position) {
        super.onUpdateViews(model, position);

        bindData(model.activities, position);
    }

    /**
     * Does nothing unless the list has a non-null first element whose targetObject is also
     * non-null, and any later elements are ignored. The root click passes that first element, not
     * its targetObject, to onClickRootView.
     */
    public void bindData(List<PartyMainDetailBean> binder, int position) {
        if (binder != null && !binder.isEmpty()) {
            final PartyMainDetailBean bean = binder.get(0);
            if (bean != null) {
                final PartyCardCommonBean dabateBean = bean.targetObject;
                if (dabateBean != null) {
                    setTitle(mTitle, dabateBean.title);

                    rootView.setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            onClickRootView(bean);
                        }
                    });

                    setDabateItemView(dabateBean, bean);

                }
            }
        }
    }

    /**
     * Acts only when items holds at least two entries, and only the first two are read.
     */
    private void setDabateItemView(final PartyCardCommonBean dabateBean, final PartyMainDetailBean bean) {
        if (dabateBean.items != null) {
            int size = dabateBean.items.size();
            if (size > 1) {
                // The counts are floats so that the left share computed below is a fractional
                // division rather than an integer one.
                float count1 = 0, count2 = 0;
                String content1 = "", content2 = "";
                final PartyDetailItemBean partyDetailItemBean1 = dabateBean.items.get(0);
                if (partyDetailItemBean1 != null) {
                    // Type 1 fills the left side and type 2 the right side. Any other type, or a
                    // null entry, leaves that side's text empty and its count at zero.
                    if (partyDetailItemBean1.itemType == 1) {
                        content1 = partyDetailItemBean1.content;
                        count1 = partyDetailItemBean1.count;
                    } else if (partyDetailItemBean1.itemType == 2) {
                        content2 = partyDetailItemBean1.content;
                        count2 = partyDetailItemBean1.count;
                    }
                }
                // This item is read after the first one, so if both have the same type, the second
                // overwrites the first and the other side stays empty.
                final PartyDetailItemBean partyDetailItemBean2 = dabateBean.items.get(1);
                if (partyDetailItemBean2 != null) {
                    if (partyDetailItemBean2.itemType == 1) {
                        content1 = partyDetailItemBean2.content;
                        count1 = partyDetailItemBean2.count;
                    } else if (partyDetailItemBean2.itemType == 2) {
                        content2 = partyDetailItemBean2.content;
                        count2 = partyDetailItemBean2.count;
                    }
                }
                mLeftContent.setText(content1);
                mRightContent.setText(content2);
                // The left side shows the second item when the list gives the type-2 item first.
                boolean swapped = partyDetailItemBean1 != null && partyDetailItemBean1.itemType == 2;
                final PartyDetailItemBean leftItem = swapped ? partyDetailItemBean2 : partyDetailItemBean1;
                final PartyDetailItemBean rightItem = swapped ? partyDetailItemBean1 : partyDetailItemBean2;
                // supported is 0 when no side has been chosen. Otherwise it is compared with the
                // item ids: the chosen side keeps the default color and the other side is dimmed,
                // while a value that matches neither id leaves both sides at the default color.
                if (dabateBean.supported == 0) {
                    setDefaultColor(mLeftContent);
                    setDefaultColor(mRightContent);
                } else {
                    if (leftItem != null && dabateBean.supported == leftItem.id) {
                        setDefaultColor(mLeftContent);
                        setNoChoiceColor(mRightContent);
                    } else if (rightItem != null && dabateBean.supported == rightItem.id) {
                        setDefaultColor(mRightContent);
                        setNoChoiceColor(mLeftContent);
                    } else {
                        setDefaultColor(mLeftContent);
                        setDefaultColor(mRightContent);
                    }
                }
                // Once the party has ended or a side has been chosen, the bar shows the left
                // share; for example, counts of 30 and 10 give 30 / 40 = 0.75. The last two
                // arguments say whether a choice exists and whether that choice is the left item.
                if (dabateBean.isPartyEnd() || dabateBean.supported > 0) {
                    mDebateItemView.setLeftProgress(count1 / (count1 + count2), dabateBean.supported > 0, leftItem != null && dabateBean.supported == leftItem.id);
                } else {
                    mDebateItemView.noProgress();
                }
                // Receives the ended flag on every bind, whichever progress branch ran above.
                mDebateItemView.setDarwable(dabateBean.isPartyEnd());
                // A tap reaches onClickItem only while the party is running and nothing has been
                // chosen. The left side passes the item shown on the left with index 0, and the
                // right side passes the item shown on the right with index 1.
                mDebateItemView.setOnSupportListener(new DebateItemView.OnSupportListener() {
                    @Override
                    public void onSupport(boolean isLeft) {
                        if (dabateBean.isPartyEnd()) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_support_end));
                        } else if (dabateBean.supported > 0) {
                            ToastUtils.show(BaseApplication.app, PetStringUtil.getString(R.string.party_supported));
                        } else if (isLeft) {
                            onClickItem(dabateBean.id, leftItem, 0, position);
                        } else {
                            onClickItem(dabateBean.id, rightItem, 1, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * The darker grey, used for the chosen side and whenever no side is singled out.
     */
    private void setDefaultColor(TextView textView) {
        textView.setTextColor(Color.parseColor("#666666"));
    }

    /**
     * The lighter grey, used for the side that was not chosen.
     */
    private void setNoChoiceColor(TextView textView) {
        textView.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Builds the title as a grey "#", then the title in opaque black, then a closing grey "#". The
     * colors are given as ARGB ints.
     */
    private void setTitle(TextView textView, String title) {
        SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild();
        simplifySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        simplifySpanBuild.append(new SpecialTextUnit(title, 0xff000000));
        simplifySpanBuild.append(new SpecialTextUnit("#", 0xff999999));
        textView.setText(simplifySpanBuild.build());
    }

    public abstract void onClickRootView(PartyMainDetailBean bean);

    /**
     * Receives the debate card id, the item of the tapped side, that side's index and the adapter
     * position captured when the card was bound.
     */
    public abstract void onClickItem(long dabateId, PartyDetailItemBean detailItemBean, int dabateIndex, int position);

    @Override
    public int getLayoutResId() {
        return R.layout.party_dabate_card_layout;
    }

    /**
     * Left empty because card taps go through the root view listener that bindData sets.
     */
    @Override
    public void onClickItem(PartyListBean model, int position) {
    }

    @Override
    public void onLongClickItem(PartyListBean model, int position) {
    }

}
