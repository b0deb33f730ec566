/*
 * Abstract list row for one PetBean, binding its icon, name with a sex drawable, age and breed
 * badge, and using the right-hand icon for selection state. Subclasses pick the mode through
 * isChooseOne and isChooseMore, checked in that order, and supply the selected id or pets. With
 * neither mode, the right icon always shows a fixed point drawable. Clicks and long clicks do
 * nothing here.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public abstract class PetItem extends AdapterItem<PetBean> {

    public FrescoImageView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;
    public ImageView rightIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        icon = (FrescoImageView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.nickname);
        age = (TextView) convertView.findViewById(R.id.age);
        type = (RoundLetterView) convertView.findViewById(R.id.type);
        rightIcon = (ImageView) convertView.findViewById(R.id.right_point_icon);
        // Caps the name at screen width minus 140 dp; on a 1080 px screen at density 3 that is
        // 1080 − 420 = 660 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri());
        name.setText(model.name);
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        age.setText(PetTimeUtils.getPetAge(model.birthday));
        // When breed is null the type view is cleared.
        if (model.breed != null) {
            type.setTitleText(model.breed.name);
            type.setBackgroundColor(Helper.parseColor(model.breed.color, Color.TRANSPARENT));
            type.setTitleColor(Helper.parseColor(model.breed.color, Color.TRANSPARENT));
        } else {
            type.setTitleText("");
            type.setBackgroundColor(Color.TRANSPARENT);
            type.setTitleColor(Color.TRANSPARENT);
        }

        // Single choice wins if both modes report true; only the pet whose id equals
        // getChooseOneDefault shows the check, and the rest hide the icon.
        if (isChooseOne()) {
            if (getChooseOneDefault() == model.id) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.space_gender_check_light);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        } else if (isChooseMore()) {
            if (isContainChooseId(model.id)) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setBackgroundResource(R.drawable.space_gender_check_light);
            } else {
                rightIcon.setVisibility(View.GONE);
            }
        } else {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setBackgroundResource(R.drawable.icon_point_newpaget);
        }
    }

    public abstract boolean isChooseOne();

    public abstract long getChooseOneDefault();

    public abstract boolean isChooseMore();

    public abstract List<PetBean> getChooseMorePets();

    /**
     * Linear scan by id; a null or empty choice list means not chosen. For chosen pets with ids 3
     * and 7, id 7 returns true and id 5 false.
     */
    public boolean isContainChooseId(long id) {
        List<PetBean> chooses = getChooseMorePets();
        if (chooses != null && !chooses.isEmpty()) {
            for (PetBean pet : chooses) {
                if (id == pet.id) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onClickItem(PetBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetBean model, int position) {

    }
}
