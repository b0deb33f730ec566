/*
 * Abstract Epoxy list model for a user row with avatar, display name, gender icon, optional city
 * and a horizontal list of the user's pets. bind copies the stored UserBean into the holder's
 * views and registers listeners. Row taps, pet taps and the pet list's more action are forwarded,
 * with the current user, to three abstract callbacks that subclasses implement. setup swaps the
 * user, and the views reflect it on the next bind.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.publicview.UserPetListView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.ScreenUtils;

public abstract class UserModel extends YCEpoxyModelWithHolder<UserModel.UserHolder> {
    private UserBean user;

    public UserModel(UserBean user) {
        this.user = user;
    }

    @Override
    protected UserHolder createNewHolder() {
        return new UserHolder();
    }

    @Override
    public void bind(UserHolder holder) {
        holder.icon.showUser(user);
        holder.name.setText(user.getDisplayName());
        // Any user for whom isBoy is false gets the girl icon; there is no third case.
        ViewUtils.setRightDrawable(holder.name, user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        // The city line shows only when both a name and a positive city id are present, so a name
        // with id 0 is hidden.
        if (!TextUtils.isEmpty(user.cityName)
                && user.cityId > 0) {
            holder.location.setText(user.cityName);
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // The pet list receives the whole user plus the listener below, which adds the user back
        // when forwarding pet clicks.
        holder.petList.setup(user, onPetItemClickListener);
        holder.setItemOnClickListener(onClickItemListener);
    }

    /**
     * Reads the user field at click time, so it follows the latest setup call.
     */
    private OnClickListener onClickItemListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickItem(user);
        }
    };

    private UserPetListView.OnPetItemClickListener onPetItemClickListener = new UserPetListView.OnPetItemClickListener() {
        @Override
        public void onItemClick(PetBean bean) {
            onClickPet(user, bean);
        }

        @Override
        public void onClickMore() {
            onClickPetMore(user);
        }
    };


    public abstract void onClickItem(UserBean user);

    public abstract void onClickPet(UserBean user, PetBean pet);

    public abstract void onClickPetMore(UserBean user);

    /**
     * Returns the user this row currently holds, which changes after setup.
     */
    public UserBean getUser() {
        return user;
    }

    public void setup(UserBean user) {
        this.user = user;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.user_list_item;
    }

    class UserHolder extends YCEpoxyHolder {
        LayoutInflater layoutInflater;
        UserAvatarView icon;
        TextView name;
        TextView location;
        UserPetListView petList;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            layoutInflater = LayoutInflater.from(itemView.getContext());
            icon = (UserAvatarView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.nickname);
            location = (TextView) itemView.findViewById(R.id.location);
            petList = (UserPetListView) itemView.findViewById(R.id.horizontal_pet_list);
            // Name width is capped at the screen width minus 140 dp, set once when the holder's
            // views are bound.
            name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app,140));
        }
    }
}
