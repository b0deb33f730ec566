/*
 * Shows the same row layout as the plain friend-finding item, but for a NearUserBean, with the
 * distance to the viewer placed where the city would be. Views are found once in onBindViews and
 * refreshed for each model in onUpdateViews. The follow button's listener updates its own text at
 * once, then passes the model as a UserBean to the subclass's onClickAttention or
 * onClickUnAttention.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class AddFriendNearUserItem extends AdapterItem<NearUserBean> {
    public UserAvatarView icon;
    /**
     * Bound to the layout's location view, which this row fills with distance text.
     */
    public TextView distance;
    public TextView nickname;
    public CornersTextView isAttention;
    public SimpleListView horizontalPetListLayout;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        nickname = (TextView) root.findViewById(R.id.nickname);
        distance = (TextView) root.findViewById(R.id.location);
        isAttention = (CornersTextView) root.findViewById(R.id.isAttention);
        horizontalPetListLayout = (SimpleListView) root.findViewById(R.id.horizontal_pet_list);
        // Uses the same 180dp reserve as the other rows; on a 720px screen at density 2 that
        // leaves 720 - 360 = 360px for the name.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.common_user_list_item;
    }

    @Override
    public void onUpdateViews(NearUserBean model, int position) {
        super.onUpdateViews(model, position);

        icon.showUser(model);
        nickname.setText(model.getDisplayName());
        ViewUtils.setRightDrawable(nickname, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        // A distance of zero or less counts as unknown and hides the text; positive values are
        // formatted by LocationUtils.covertSelfDistance.
        if (model.distance > 0) {
            distance.setText(LocationUtils.covertSelfDistance(model.distance));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }

        // On the viewer's own row, the follow button keeps its slot but is hidden.
        if(model.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            isAttention.setVisibility(View.INVISIBLE);
        } else {
            isAttention.setVisibility(View.VISIBLE);
            // Followed users and friends both show the grey pet_text_346 state; everyone else
            // shows the icon with the pet_text_300 prompt.
            if (model.isAttentionOrFriend()) {
                isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
            isAttention.setOnClickListener(mAttentionOnClickListener);
        }
    }


    @Override
    public void onClickItem(NearUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(NearUserBean model, int position) {

    }

    private OnNotFastClickListener mAttentionOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // A true result from interceptAvatar ends the click before anything changes.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            final CornersTextView attentionView = (CornersTextView) v;
            // Branches on the model's current flag: if the user is already followed, this click
            // unfollows; otherwise it follows.
            if (model.isAttentionOrFriend()) {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                onClickUnAttention(model);
            } else {
                attentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                onClickAttention(model);
            }
        }
    };

    /**
     * Receives the NearUserBean row model typed as a UserBean.
     */
    public abstract void onClickAttention(UserBean model);

    public abstract void onClickUnAttention(UserBean model);

}
