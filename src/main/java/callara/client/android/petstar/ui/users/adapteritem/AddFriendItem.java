/*
 * Renders one user row in a friend-finding list and lets the viewer follow or unfollow that user
 * from the row. onBindViews looks up the views once, and onUpdateViews fills them from each
 * UserBean. The follow button's shared listener flips the button text at once, then hands the
 * model to the subclass through onClickAttention or onClickUnAttention, which carry out the
 * change. Taps and long presses on the row itself do nothing.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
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
import callara.client.android.utils.ScreenUtils;

public abstract class AddFriendItem extends AdapterItem<UserBean> {
    public UserAvatarView icon;
    public TextView nickname;
    public TextView location;
    public CornersTextView isAttention;
    public SimpleListView horizontalPetListLayout;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        nickname = (TextView) root.findViewById(R.id.nickname);
        location = (TextView) root.findViewById(R.id.location);
        isAttention = (CornersTextView) root.findViewById(R.id.isAttention);
        horizontalPetListLayout = (SimpleListView) root.findViewById(R.id.horizontal_pet_list);
        // Caps the nickname at screen width minus 180dp so the gender icon and follow button keep
        // their room; for example, a 1080px screen at density 3 gives 1080 - 540 = 540px.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.common_user_list_item;
    }

    @Override
    public void onUpdateViews(UserBean model, int position) {
        super.onUpdateViews(model, position);

        icon.showUser(model);
        nickname.setText(model.getDisplayName());

        // The gender icon is drawn to the right of the name; any model that is not isBoy gets the
        // girl icon.
        ViewUtils.setRightDrawable(nickname, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        // The city shows only with a non-empty name and a positive id; a name with cityId 0 stays
        // hidden.
        if (!TextUtils.isEmpty(model.cityName) && model.cityId > 0) {
            location.setText(model.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // The viewer's own row hides the button with INVISIBLE rather than GONE, so it keeps the
        // same layout as the other rows.
        if(model.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            isAttention.setVisibility(View.INVISIBLE);
        } else {
            isAttention.setVisibility(View.VISIBLE);
            if (model.isAttentionOrFriend()) {
                isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
            } else {
                isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
            // One listener instance serves every bind; it reads the item's model when clicked, not
            // the one seen at bind time.
            isAttention.setOnClickListener(mAttentionOnClickListener);
        }
    }

    @Override
    public void onClickItem(UserBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserBean model, int position) {

    }

    private OnNotFastClickListener mAttentionOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // When the intercept check returns true, the click changes neither the button nor the
            // follow state.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            final CornersTextView attentionView = (CornersTextView) v;
            // The button text is switched before the subclass callback runs; the model's own
            // follow flag is not changed here.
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
     * Called after the button already shows the followed state.
     */
    public abstract void onClickAttention(UserBean model);

    /**
     * Called after the button already shows the follow prompt again.
     */
    public abstract void onClickUnAttention(UserBean model);

}
