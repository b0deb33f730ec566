/*
 * Full-width header for another user's gift page, showing that user's profile, charm value and fan
 * avatars. Taps on the fans area and the charm value are forwarded to subclasses. Subclasses
 * supply the user info and the ranking through abstract getters, which onUpdateViews reads again
 * on every refresh. Unlike the own-page header, it has no wallet or top-up controls, and its
 * profile comes from getUserInfo instead of the logged-in account.
 */
package callara.client.android.petstar.ui.gift.adapteritem;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.GiftFansRankListBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.adapteritem.WithLoadingViewHeadItem;
import callara.client.android.uilibrary.publicview.LevelView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public abstract class GiftInfoHeadItem extends WithLoadingViewHeadItem {

    PetstarTextView nicknameView;
    LevelView levelView;
    UserAvatarView iconView;

    FrescoImageView fansThirdView;
    FrescoImageView fansSecondView;
    FrescoImageView fansFirstView;
    TextView charmValueView;
    LinearLayout nicknameLayout;
    View fansLayout;

    public GiftInfoHeadItem(Activity activity, RecyclerView recyclerView) {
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

        nicknameLayout = (LinearLayout) rootView.findViewById(R.id.nickname_layout);

        charmValueView = (TextView) rootView.findViewById(R.id.charm_value);

        fansLayout = rootView.findViewById(R.id.fans_user_layout);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        // Only these two views are clickable, and both go through the id dispatch in
        // mOnClickListener.
        fansLayout.setOnClickListener(mOnClickListener);
        charmValueView.setOnClickListener(mOnClickListener);

        // Params are null before the root is attached. Full span stretches the header over every
        // staggered grid column.
        StaggeredGridLayoutManager.LayoutParams rootParams = (StaggeredGridLayoutManager.LayoutParams) root.getLayoutParams();
        if (rootParams != null) {
            rootParams.setFullSpan(true);
            root.setLayoutParams(rootParams);
        }
    }

    @Override
    public void onUpdateViews() {
        super.onUpdateViews();
        UserInfoBean userInfoBean = getUserInfo();
        GiftFansRankListBean rankListBean = getRankList();
        // With no user info, the profile and charm views keep their earlier content. Inside the
        // branch, userInfoBean.user is used without its own check, so a non-null bean needs a
        // user.
        if(userInfoBean != null) {
            UserBean userBean = userInfoBean.user;
            // The display name is wrapped by the pet_text_2094 format string rather than shown as
            // it is.
            nicknameView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2094), userBean.getDisplayName()));
            ViewUtils.setRightDrawable(nicknameView, userBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
            levelView.setLevel(userBean.level);
            iconView.showUser(userBean);
            charmValueView.setText(String.format(PetStringUtil.getString(R.string.pet_text_2121), userInfoBean.charmValue));
        }
        // Placement matches the own-page header, with the final entry always landing in
        // fansFirstView. For example, two fans put entry 0 in fansSecondView and entry 1 in
        // fansFirstView, while three fans fill the third, second and first views in that order.
        if(rankListBean != null && rankListBean.ranks != null){
            int size = rankListBean.ranks.size();
            for(int i=0;i<rankListBean.ranks.size();i++){
                Uri uri = rankListBean.ranks.get(i).user.getBigIconUri();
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
                imageView.setImageURI(uri);
            }
        }
    }

    /**
     * Dispatches by view id to the two callbacks; any other id is ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            int i = v.getId();
            if(i == R.id.fans_user_layout){
                onClickFansRank();

            } else if (i == R.id.charm_value) {
                onClickCharmValue();

            }

        }
    };

    public abstract void onClickFansRank();

    /**
     * A null return leaves the profile and charm views as they were.
     */
    public abstract UserInfoBean getUserInfo();

    /**
     * A null bean or null ranks skip the avatar loop.
     */
    public abstract GiftFansRankListBean getRankList();

    public abstract void onClickCharmValue();

    @Override
    public int getContentLayoutResId() {
        return R.layout.item_gift_info_head_layout;
    }
}
