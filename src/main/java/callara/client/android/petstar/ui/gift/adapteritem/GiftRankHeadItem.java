/*
 * Renders the head of a gift ranking list. It shows a podium for the top three users, a pair of
 * tabs, a tip line, an optional row for the logged-in user, and a loading view that covers the
 * loading, empty and failed states. Subclasses supply the data through getFirstThreeRankBean,
 * getRankListBean, isCharm and topType, and they receive taps through the onClick callbacks.
 * onBindViews looks up every view, onSetViews wires the listeners and hides the loading view, and
 * onUpdateViews repaints everything from the subclass data. The isCharm flag switches every
 * colour, icon and value between the charm and pride variants.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftRankBean;
import callara.client.android.library.bean.GiftRankListBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterHeadItem;
import callara.client.android.uilibrary.publicview.LoadingView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;

import java.util.List;

public abstract class GiftRankHeadItem extends AdapterHeadItem {

    private UserAvatarView secondIconView;
    private UserAvatarView firstIconView;
    private UserAvatarView thirdIconView;
    private TextView secondUserNameView;
    private TextView secondValueView;
    private TextView firstUserNameView;
    private TextView firstValueView;
    private TextView thirdUserNameView;
    private TextView thirdValueView;
    private TextView rankTipView;
    private ImageView rankBackgroundView;
    private TextView monthTopView;
    private TextView totalTopView;
    private View mRankView;
    private View mRankLine;
    private LoadingView mHeadLoadingView;

    /**
     * Maps each podium avatar to its list index: the second-place avatar reports 1, the
     * first-place one 0 and the third-place one 2. These are the same positions that onUpdateViews
     * reads from getFirstThreeRankBean.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.second_icon:
                    onClickFirstThree(1);
                    break;
                case R.id.first_icon:
                    onClickFirstThree(0);
                    break;
                case R.id.third_icon:
                    onClickFirstThree(2);
                    break;
            }
        }
    };

    /**
     * Colours the tapped tab vi and the other one c999999 before calling the subclass, so the tab
     * colours follow the last tap whatever the subclass then does.
     */
    private View.OnClickListener mOnClickListener2 = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.month_top: {
                    monthTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    totalTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    onClickMonthTop();
                }
                break;
                case R.id.total_top: {
                    monthTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                    totalTopView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                    onClickTotalTop();
                }
                break;
            }
        }
    };

    public GiftRankHeadItem(Activity activity, RecyclerView parent) {
        super(activity, parent);
    }

    /**
     * Every view field used elsewhere is assigned here. setLoading, setLoadedFailed and both
     * setNoDataView overloads do nothing while mHeadLoadingView is still unset.
     */
    @Override
    public void onBindViews(View root) {
        secondIconView = (UserAvatarView) root.findViewById(R.id.second_icon);
        firstIconView = (UserAvatarView) root.findViewById(R.id.first_icon);
        thirdIconView = (UserAvatarView) root.findViewById(R.id.third_icon);
        secondUserNameView = (TextView) root.findViewById(R.id.second_user_name);
        secondValueView = (TextView) root.findViewById(R.id.second_value);
        firstUserNameView = (TextView) root.findViewById(R.id.first_user_name);
        firstValueView = (TextView) root.findViewById(R.id.first_value);
        thirdUserNameView = (TextView) root.findViewById(R.id.third_user_name);
        thirdValueView = (TextView) root.findViewById(R.id.third_value);
        rankTipView = (TextView) root.findViewById(R.id.rank_tip);
        rankBackgroundView = (ImageView) root.findViewById(R.id.rank_background);
        monthTopView = (TextView) root.findViewById(R.id.month_top);
        totalTopView = (TextView) root.findViewById(R.id.total_top);
        mRankView = root.findViewById(R.id.my_rank_layout);
        mRankLine = root.findViewById(R.id.my_rank_line);
        mHeadLoadingView = (LoadingView) root.findViewById(R.id.head_loading_view);
    }

    @Override
    public void onSetViews() {
        // The loading view starts hidden, and only the state methods below make it visible again.
        mHeadLoadingView.setProgressLoadingStyle(true);
        mHeadLoadingView.setLoadingViewBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        mHeadLoadingView.setVisibility(View.GONE);
        secondIconView.setOnClickListener(mOnClickListener);
        firstIconView.setOnClickListener(mOnClickListener);
        thirdIconView.setOnClickListener(mOnClickListener);
        monthTopView.setOnClickListener(mOnClickListener2);
        totalTopView.setOnClickListener(mOnClickListener2);
    }

    @Override
    public void onUpdateViews() {
        // The list must not be null, since its size is read. A shorter list updates only that many
        // places, and entries past index 2 fall through the switch. A null entry, or one with no
        // user, leaves that place showing whatever it showed before.
        List<GiftRankBean> firstThreeRankBean = getFirstThreeRankBean();
        GiftRankListBean rankListBean = getRankListBean();

        for (int i = 0; i < firstThreeRankBean.size(); i++) {
            GiftRankBean giftRankBean = firstThreeRankBean.get(i);
            if (giftRankBean != null && giftRankBean.user != null) {
                switch (i) {
                    case 0:
                        firstIconView.showUser(giftRankBean.user);
                        firstUserNameView.setText(giftRankBean.user.getDisplayName());
                        updateValue(firstValueView, giftRankBean);
                        break;
                    case 1:
                        secondIconView.showUser(giftRankBean.user);
                        secondUserNameView.setText(giftRankBean.user.getDisplayName());
                        updateValue(secondValueView, giftRankBean);
                        break;
                    case 2:
                        thirdIconView.showUser(giftRankBean.user);
                        thirdUserNameView.setText(giftRankBean.user.getDisplayName());
                        updateValue(thirdValueView, giftRankBean);
                        break;
                }
            }
        }

        // The backgrounds, podium icons and tip are re-chosen from isCharm on every update, so a
        // change in the flag takes effect on the next refresh.
        root.setBackgroundResource(isCharm() ? R.drawable.shape_vi_f84577 : R.drawable.shape_vi_f88d23);
        rankBackgroundView.setBackgroundResource(isCharm() ? R.drawable.charm_rank_first_background : R.drawable.pride_rank_first_background);
        ViewUtils.setLeftDrawable(secondValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_second_icon : R.drawable.gift_pride_second_icon));
        ViewUtils.setLeftDrawable(firstValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_first_icon : R.drawable.gift_pride_first_icon));
        ViewUtils.setLeftDrawable(thirdValueView, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_third_icon : R.drawable.gift_pride_third_icon));
        // Picks one of four tips. Charm with topType 1 gives top_tip_3 and charm otherwise gives
        // top_tip_4. Pride with topType 1 gives top_tip_1 and pride otherwise gives top_tip_2.
        rankTipView.setText(PetStringUtil.getString(isCharm() ? topType() == 1 ? R.string.top_tip_3 : R.string.top_tip_4
                : topType() == 1 ? R.string.top_tip_1 : R.string.top_tip_2));

        // The personal row and its divider appear only when myRank is above 10. For example,
        // myRank 11 shows them, while myRank 10 or a null bean hides both.
        if (rankListBean != null && rankListBean.myRank > 10) {
            mRankView.setVisibility(View.VISIBLE);
            mRankLine.setVisibility(View.VISIBLE);

            // The row's children are looked up on each update rather than kept in fields. The
            // avatar and name come from the logged-in account, and the bean supplies only the rank
            // label and the value.
            TextView myRankView = (TextView) mRankView.findViewById(R.id.my_rank);
            UserAvatarView myRankIcon = (UserAvatarView) mRankView.findViewById(R.id.my_rank_icon);
            TextView myRankName = (TextView) mRankView.findViewById(R.id.my_name);
            TextView myRankValue = (TextView) mRankView.findViewById(R.id.my_value);

            myRankView.setText(rankListBean.myRankName);
            myRankIcon.showUser(AccountManager.getInstance().getLoginAccount().makeUserBean());
            myRankName.setText(AccountManager.getInstance().getLoginAccount().getDisplayName());
            myRankValue.setText(String.valueOf(isCharm() ? rankListBean.myCharmValue : rankListBean.myPrideValue));
            ViewUtils.setRightDrawable(myRankValue, ContextCompat.getDrawable(BaseApplication.app, isCharm() ? R.drawable.gift_charm_icon_mine : R.drawable.gift_pride_icon_mine));

            // The month tab label is rewritten only in this branch, so while the row stays hidden
            // the label keeps whatever text it already had.
            monthTopView.setText(isCharm() ? R.string.gift_rank_popular : R.string.gift_rank_pride);
        } else {
            mRankView.setVisibility(View.GONE);
            mRankLine.setVisibility(View.GONE);
        }
    }

    /**
     * Shows charmValue in charm mode and prideValue otherwise, as a plain number.
     */
    private void updateValue(TextView view, GiftRankBean bean) {
        view.setText(String.valueOf(isCharm() ? bean.charmValue : bean.prideValue));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_gift_rank_head_layout;
    }

    /**
     * Passes the flag straight on to the loading view and hides the whole view when it is false.
     */
    public void setLoading(boolean loading) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            mHeadLoadingView.setLoading(loading);
        }
    }

    /**
     * Registers a new fail listener on each call, which forwards a tap on the failure view to
     * onClickLoadFailView.
     */
    public void setLoadedFailed(String failedText) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setLoadFailVisible(failedText);
            mHeadLoadingView.setOnLoadFailListener(new LoadingView.OnLoadingViewClickFailListener() {
                @Override
                public void onClickFailView() {
                    onClickLoadFailView();
                }
            });
        }
    }

    /**
     * Uses the default no_data_icon, while the two-argument overload takes the drawable from the
     * caller.
     */
    public void setNoDataView(String noDataText) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(R.drawable.no_data_icon);
            mHeadLoadingView.setNoDataVisible(noDataText);
        }
    }

    public void setNoDataView(String noDataText, int drawableResId) {
        if (mHeadLoadingView != null) {
            mHeadLoadingView.setVisibility(View.VISIBLE);
            mHeadLoadingView.setNoDataDrawable(drawableResId);
            mHeadLoadingView.setNoDataVisible(noDataText);
        }
    }

    /**
     * True selects the charm theme and values, and false selects the pride ones.
     */
    public abstract boolean isCharm();

    /**
     * Only the value 1 is tested, when the tip is chosen, and any other value picks the second tip
     * of the pair.
     */
    public abstract int topType();

    public abstract List<GiftRankBean> getFirstThreeRankBean();

    public abstract GiftRankListBean getRankListBean();

    public abstract void onClickLoadFailView();

    public abstract void onClickMonthTop();

    /**
     * Receives 0, 1 or 2 for the first-, second- or third-place avatar.
     */
    public abstract void onClickFirstThree(int index);

    public abstract void onClickTotalTop();
}
