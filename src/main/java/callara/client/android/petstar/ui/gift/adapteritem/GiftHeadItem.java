/*
 * Full-width header of the current user's gift page, built on a head item with a loading view.
 * Subclasses supply wallet data, the fans ranking and the received-gift count through abstract
 * getters. They also receive taps on the top-up, fans and charm views through abstract callbacks.
 * onBindViews caches views, and onSetViews wires the shared click listener and the full-span
 * layout. onUpdateViews pulls the data again each time and refreshes the profile, the wallet
 * figures and the fan avatars.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class GiftHeadItem extends WithLoadingViewHeadItem {

    PetstarTextView nicknameView;
    LevelView levelView;
    UserAvatarView iconView;

    FrescoImageView fansThirdView;
    FrescoImageView fansSecondView;
    FrescoImageView fansFirstView;
    TextView charmValueView;

    TextView goldValueView;
    TextView diamondValueView;

    TextView goldAddView;
    TextView diamondAddView;

    View fansLayout;
    TextView giftCountView;

    public GiftHeadItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);
        nicknameView = (PetstarTextView) rootView.findViewById(R.id.nickname);
        levelView = (LevelView) rootView.findViewById(R.id.level);
        iconView = (UserAvatarView) rootView.findViewById(R.id.icon);

        fansThirdView = (FrescoImageView) rootView.findViewById(R.id.fans_third);
        fansSecondView = (FrescoImageView) rootView.findViewById(R.id.fans_second);
        fansFirstView = (FrescoImageView) rootView.findViewById(R.id.fans_first);

        charmValueView = (TextView) rootView.findViewById(R.id.charm_value);

        goldValueView = (TextView) rootView.findViewById(R.id.gold_value);

        diamondValueView = (TextView) rootView.findViewById(R.id.diamond_value);

        goldAddView = (TextView) rootView.findViewById(R.id.gold_add);
        diamondAddView = (TextView) rootView.findViewById(R.id.diamond_add);

        fansLayout = rootView.findViewById(R.id.fans_user_layout);

        giftCountView = (TextView) rootView.findViewById(R.id.gift_count);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // All four clickable views share one listener that dispatches by view id. A new clickable
        // view therefore needs both a setOnClickListener call here and a branch in
        // mOnClickListener.
        goldAddView.setOnClickListener(mOnClickListener);
        diamondAddView.setOnClickListener(mOnClickListener);
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);

        // Params are null until the root is attached. Full span keeps the header across every
        // column of the staggered grid.
        StaggeredGridLayoutManager.LayoutParams rootParams = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (rootParams != null) {
            rootParams.setFullSpan(true);
            root.setLayoutParams(rootParams);
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        // Data is fetched from the subclass on every update rather than kept here. A refresh only
        // needs the subclass to return new values and this method to run again.
        UserWalletInfo userWalletInfo = getWalletInfo();
        GiftFansRankListBean rankListBean = getRankList();
        // The profile part comes from the logged-in account, not from the subclass data.
        UserBean userBean = AccountManager.getInstance().getLoginAccount().makeUserBean();
        nicknameView.setText(userBean.getDisplayName());
        ViewUtils.setRightDrawable(nicknameView, userBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        levelView.setLevel(userBean.level);
        iconView.showUser(userBean);
        // Without wallet info, the charm, coin, diamond and gift-count texts keep what they showed
        // before. This includes the gift count, even though it does not itself come from the
        // wallet.
        if(userWalletInfo != null) {
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userWalletInfo.charmValue));
            goldValueView.setText(String.valueOf(userWalletInfo.coin));
            diamondValueView.setText(String.valueOf(userWalletInfo.diamond));
            giftCountView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2071), getReceiveGiftCount()));
        }

        // Avatars are placed so the last entry always lands in fansFirstView. With three fans,
        // entries 0, 1 and 2 go to the third, second and first views. With two fans, entry 0 goes
        // to fansSecondView and entry 1 to fansFirstView. A single fan goes to fansFirstView.
        if(rankListBean != null && rankListBean.ranks != null){
            int size = rankListBean.ranks.size();
            for(int i=0;i<rankListBean.ranks.size();i++){
                UserBean user = rankListBean.ranks.get(i).user;
                FrescoImageView imageView;
                switch (i){
                    case 0:
                        if(size == 3){
                            imageView = fansThirdView;
                        }else if(size == 2){
                            imageView = fansSecondView;
                        }else{
                            imageView = fansFirstView;
                        }
                        break;
                    case 1:
                        if(size == 3){
                            imageView = fansSecondView;
                        }else{
                            imageView = fansFirstView;
                        }
                        break;
                    case 2:
                        imageView = fansFirstView;
                        break;
                    default:
                        imageView = fansFirstView;
                        break;
                }
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageURI(user.getBigIconUri());
            }
        }
    }

    /**
     * Routes taps by view id to the matching abstract callback; ids without a branch are ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            int i = v.getId();
            if (i == R.id.gold_add) {
                onClickGoldAdd();

            } else if (i == R.id.diamond_add) {
                onClickDiamondAdd();

            } else if (i == R.id.fans_user_layout) {
                onClickFansRank();

            } else if (i == R.id.charm_value) {
                onClickCharmValue();

            }
        }
    };

    public abstract void onClickGoldAdd();

    public abstract void onClickDiamondAdd();

    public abstract void onClickFansRank();

    public abstract void onClickCharmValue();

    /**
     * May return null, in which case onUpdateViews skips all the wallet texts.
     */
    public abstract UserWalletInfo getWalletInfo();

    /**
     * May return null or a bean whose ranks are null; either one skips the avatar loop.
     */
    public abstract GiftFansRankListBean getRankList();

    /**
     * Only read when wallet info is present.
     */
    public abstract int getReceiveGiftCount();

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_head_layout;
    }
}
