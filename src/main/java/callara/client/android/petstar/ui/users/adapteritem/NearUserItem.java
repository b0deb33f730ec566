/*
 * Renders a nearby user as a row with the avatar, the name with a gender icon, a distance text, an
 * optional sign line and a horizontal strip of pet thumbnails. onUpdateViews gives the strip a
 * fresh UserPetsAdapter built from the current model. A shared click listener routes taps to the
 * abstract onClickPet and onClickMorePet, which subclasses supply. Slot 3 of the strip is always a
 * "more" icon, so at most three pet pictures appear.
 */
package callara.client.android.petstar.ui.users.adapteritem;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NearUserBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.SimpleListView;
import callara.client.android.utils.LocationUtils;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class NearUserItem extends AdapterItem<NearUserBean> {
    public UserAvatarView icon;
    public TextView nickname;
    public TextView distance;
    public TextView sign;
    public SimpleListView horizontalPetListLayout;
    private LayoutInflater layoutInflater;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        layoutInflater = LayoutInflater.from(this.root.getContext());
        icon = root.findViewById(R.id.icon);
        nickname = root.findViewById(R.id.nickname);
        distance = root.findViewById(R.id.distance);
        sign = root.findViewById(R.id.sign);
        horizontalPetListLayout = root.findViewById(R.id.horizontal_pet_list);
        // Caps the nickname at the screen width minus 160dp. For example, on a 1080px screen where
        // 160dp comes to 480px, the cap is 600px.
        nickname.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 160.0F));
    }

    @Override
    public void onUpdateViews(NearUserBean model, int position) {
        super.onUpdateViews(model, position);
        icon.showUser(model);
        nickname.setText(model.getDisplayName());
        ViewUtils.setRightDrawable(nickname, model.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        distance.setText(LocationUtils.covertSelfDistance(model.distance));
        // A null or empty sign hides the line with GONE, so it takes no space. The else branch
        // sets VISIBLE again, so a GONE left from an earlier model does not carry over.
        if (TextUtils.isEmpty(model.signText)) {
            sign.setVisibility(View.GONE);
        } else {
            sign.setVisibility(View.VISIBLE);
            sign.setText(model.signText);
        }
        // A new adapter is built on every update, so the strip shows this model's pets. With null
        // or empty pets, the whole strip is hidden instead.
        if (model.pets != null && !model.pets.isEmpty()) {
            horizontalPetListLayout.setVisibility(View.VISIBLE);
            horizontalPetListLayout.setDividerView(R.layout.simple_layout_divider);
            horizontalPetListLayout.setAdapter(new UserPetsAdapter());
            horizontalPetListLayout.setOnItemClickListener(mOnItemClickListener);
        } else {
            horizontalPetListLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickItem(NearUserBean model, int position) {

    }

    @Override
    public void onLongClickItem(NearUserBean model, int position) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.near_user_list_item;
    }

    /**
     * One listener serves every strip this item builds. It reads the item's model at click time,
     * not a copy taken when the adapter was made.
     */
    private SimpleListView.OnItemClickListener mOnItemClickListener = new SimpleListView.OnItemClickListener() {

        @Override
        public void onItemClick(Object item, View view, int position) {
            // The fourth slot is the "more" entry
            if (position == 3) {
                onClickMorePet(model);
            } else {
                // Any other position is a pet thumbnail, and the item is cast to PetBean to match
                // what UserPetsAdapter.getItem returns.
                PetBean petBean = (PetBean) item;
                onClickPet(model, petBean);
            }
        }
    };

    /**
     * Receives the row's user and the tapped pet, and the subclass decides what a pet tap does.
     */
    public abstract void onClickPet(NearUserBean user, PetBean pet);

    public abstract void onClickMorePet(NearUserBean user);

    /**
     * Copies at most the first four of model.pets when it is constructed, so later changes to
     * model.pets show only after onUpdateViews builds a new adapter. The fourth entry is kept only
     * so that position 3 exists for the "more" icon, and its picture is never drawn. For example,
     * six pets give entries 0 to 3, shown as three thumbnails and the more icon; two pets give two
     * thumbnails and no more icon.
     */
    private class UserPetsAdapter extends BaseAdapter {
        private List<PetBean> pets;
        public UserPetsAdapter() {
            pets = new ArrayList<>();
            pets.clear();
            if (model.pets != null && !model.pets.isEmpty()) {
                for (PetBean pet : model.pets) {
                    pets.add(pet);
                    if (pets.size() == 4) {
                        break;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pets.size();
        }

        @Override
        public PetBean getItem(int position) {
            return pets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Position 3 exists only when the user has four or more pets.
            if (position == 3) {
                ImageView morePetImageView = (ImageView) layoutInflater.inflate(R.layout.space_pet_list_item_more, parent, false);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)morePetImageView.getLayoutParams();
                // If inflation left no layout params, new params are created; otherwise the
                // existing ones are resized. Either way the icon ends up img_size_26 square.
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(
                            BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26),
                            BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26)
                    );
                } else {
                    layoutParams.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layoutParams.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                morePetImageView.setLayoutParams(layoutParams);
                morePetImageView.setImageResource(R.drawable.icon_more3);

                view = morePetImageView;
            } else {
                // Pet thumbnails are sized the same way and also get a margin_4 right margin. The
                // more icon gets no margin because it is always the last slot.
                FrescoImageView petImageView = (FrescoImageView) layoutInflater.inflate(R.layout.space_pet_list_item, parent, false);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)petImageView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(
                            BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26),
                            BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26)
                    );
                } else {
                    layoutParams.width = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                    layoutParams.height = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.img_size_26);
                }
                layoutParams.rightMargin = BaseApplication.app.getResources().getDimensionPixelSize(R.dimen.margin_4);
                petImageView.setLayoutParams(layoutParams);

                PetBean petBean = pets.get(position);
                petImageView.setImageURI(petBean.getSmallIconUri());

                view = petImageView;
            }
            return view;
        }
    }

}
