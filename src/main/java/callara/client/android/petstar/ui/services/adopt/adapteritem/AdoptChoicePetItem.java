/*
 * Binds one PetBean into a row of the adopt_choice_pet_list_item layout. onBindViews looks up the
 * avatar, name, age and breed views once, and onUpdateViews fills them for each model. The breed
 * badge takes its colour from the breed's colour string, and the row ends by passing the model and
 * position to the subclass through checkAdopted. Clicks and long clicks do nothing at this level.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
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

public abstract class AdoptChoicePetItem extends AdapterItem<PetBean>{
    public FrescoImageView icon;
    public TextView name;
    public TextView age;
    public RoundLetterView type;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_choice_pet_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.nickname);
        age = (TextView) itemView.findViewById(R.id.age);
        type = (RoundLetterView) itemView.findViewById(R.id.type);
    }

    @Override
    public void onUpdateViews(PetBean model, int position) {
        super.onUpdateViews(model, position);
        icon.setImageURI(model.getBigIconUri());
        name.setText(model.name);
        // The age text is derived from the birthday by PetTimeUtils.getPetAge rather than read as
        // a stored value.
        age.setText(PetTimeUtils.getPetAge(model.birthday));
        // When isBoy() is true, the boy drawable goes to the right of the name; any other result
        // gives the girl drawable.
        ViewUtils.setRightDrawable(name, model.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // Without a breed, the type view is cleared. Both its background and its title
        // get the same parsed colour, with R.color.vi as the fallback argument.
        if (null != model.breed) {
            type.setTitleText(model.breed.name);
            type.setBackgroundColor(Helper.parseColor(model.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setTitleText("");
            type.setBackgroundColor(Color.TRANSPARENT);
            type.setTitleColor(Color.TRANSPARENT);
        }

        // This call comes after every shared view is set, so a subclass can change the row for an
        // adopted pet without this method overwriting those changes.
        checkAdopted(model, position);
    }

    public abstract void checkAdopted(PetBean model, int position);

    @Override
    public void onClickItem(PetBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetBean model, int position) {

    }
}
