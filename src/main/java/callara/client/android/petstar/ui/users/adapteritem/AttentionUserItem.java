/*
 * Draws one followed user as a row with avatar, name, gender icon, an optional city and a
 * horizontal list of that user's pets, plus an optional "more" strip. Pet taps, the pet list's own
 * more action and taps on the strip all go to abstract callbacks, so the subclass decides what
 * each one does. Through isShowClickMoreCommon, the subclass also decides at which positions the
 * strip appears.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.publicview.UserPetListView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class AttentionUserItem extends AdapterItem<AttentionUserBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView location;
    public UserPetListView petList;
    public View moreLayout;
    private LayoutInflater layoutInflater;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        
        layoutInflater = LayoutInflater.from(root.getContext());

        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        location = (TextView) root.findViewById(R.id.location);
        petList = (UserPetListView) root.findViewById(R.id.horizontal_pet_list);
        moreLayout = root.findViewById(R.id.more_layout);
        // Attached once when the views are bound; the strip's visibility is then switched per
        // position on each update.
        moreLayout.setOnClickListener(onClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_list_item;
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        // Keeps 140dp free next to the name; a 1440px screen at density 4 leaves 1440 - 560 =
        // 880px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }

    @Override
    public void onUpdateViews(AttentionUserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model.user);
        name.setText(model.user.getDisplayName());
        ViewUtils.setRightDrawable(name, model.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);

        // Both a non-empty city name and a positive cityId are needed; otherwise the line
        // collapses with GONE.
        if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
            location.setText(model.user.cityName);
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }
        // The pet list receives the user plus the shared listener, whose callbacks read the model
        // bound at the time of the tap.
        petList.setup(model.user, onPetItemClickListener);
        
        // Checked on every update because the same view can be reused at a different position.
        if(isShowClickMoreCommon(position)) {
            moreLayout.setVisibility(View.VISIBLE);
        } else {
            moreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(AttentionUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(AttentionUserBean model, int position) {

    }

    /**
     * Forwards a pet tap together with the owning follow entry, and forwards the list's more
     * action with the entry alone.
     */
    private UserPetListView.OnPetItemClickListener onPetItemClickListener = new UserPetListView.OnPetItemClickListener() {
        @Override
        public void onItemClick(PetBean pet) {
            onClickPet(model, pet);
        }
        
        @Override
        public void onClickMore() {
            onClickPetMore(model);
        }
    };
    private OnNotFastClickListener onClickListener = new OnNotFastClickListener() {
		@Override
		public void onSafeClickNotFast(View view) {
			onClickMoreCommon();
		}
	};
    
    public abstract void onClickPet(AttentionUserBean model, PetBean pet);
    
    public abstract void onClickPetMore(AttentionUserBean model);
    
    public abstract void onClickMoreCommon();
    
    /**
     * Returns true for positions whose row should show the more strip.
     */
    public abstract boolean isShowClickMoreCommon(int position);
}
