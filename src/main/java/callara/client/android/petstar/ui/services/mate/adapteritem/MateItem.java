/*
 * Renders one mate listing row from a MateInfoBean: the pet's large icon, its name with a sex
 * drawable, its age computed from the birthday, an optional breed badge, optional description text
 * and the creation time. onBindViews looks up the views once, and onUpdateViews fills them for
 * each model and then hands the distance display to the subclass through showDistance. Item clicks
 * and long clicks are accepted but do nothing here.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;

public abstract class MateItem extends AdapterItem<MateInfoBean> {
    /**
     * These public view fields stay null until onBindViews assigns them from the
     * adopt_pet_list_item layout.
     */
    public   FrescoImageView icon;
    public   TextView        name;
    public   TextView        age;
    public   RoundLetterView type;
    public   PetstarTextView description;
    public   TextView        time;
    public   TextView        distance;
    public   ImageView       statusIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_pet_list_item;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);

        icon = (FrescoImageView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.nickname);
        age = (TextView) convertView.findViewById(R.id.age);
        type = (RoundLetterView) convertView.findViewById(R.id.type);
        description = (PetstarTextView) convertView.findViewById(R.id.description_tv);
        time = (TextView) convertView.findViewById(R.id.time_tv);
        distance = (TextView) convertView.findViewById(R.id.distance_tv);
        statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
        // The status icon gets its adopted background here, but onUpdateViews hides it at the end
        // of each update, so it is left hidden once the row is filled.
        statusIcon.setBackgroundResource(R.drawable.adopted_status_icon);
    }

    @Override
    public void onUpdateViews(MateInfoBean model, int position){
        super.onUpdateViews(model, position);
        // model, model.mateInfo and model.mateInfo.pet are dereferenced without checks, so all
        // three must be non-null for every row.
        icon.setImageURI(model.mateInfo.pet.getBigIconUri());
        name.setText(model.mateInfo.pet.name);
        age.setText(PetTimeUtils.getPetAge(model.mateInfo.pet.birthday));
        // When isBoy is true the boy drawable is used, and otherwise the girl drawable is used.
        ViewUtils.setRightDrawable(name, model.mateInfo.pet.isBoy() ?
                R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // With no breed, the type view is hidden.
        if (model.mateInfo.pet.breed != null) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.mateInfo.pet.breed.name);
            // The badge background and the title share one color. It is parsed from breed.color,
            // and R.color.vi is passed to Helper.parseColor as the fallback argument.
            type.setBackgroundColor(Helper.parseColor(model.mateInfo.pet.breed.color, ContextCompat
                    .getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.mateInfo.pet.breed.color, ContextCompat
                    .getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.mateInfo.content)) {
            description.setVisibility(View.VISIBLE);
            description.setText(model.mateInfo.content);
        } else {
            description.setVisibility(View.GONE);
        }

        // A createTime of zero or less leaves the time text untouched rather than clearing it.
        if (model.mateInfo.createTime > 0) {
            time.setText(PetTimeUtils.timeFormat(model.mateInfo.createTime));
        }

        // Distance is handled before the status icon is hidden, so any change showDistance makes
        // to statusIcon visibility is overridden by the next line.
        showDistance(model, position);
        statusIcon.setVisibility(View.GONE);
    }

    public abstract void showDistance(MateInfoBean model, int position);

    @Override
    public void onClickItem(MateInfoBean model, int position) {

    }

    @Override
    public void onLongClickItem(MateInfoBean model, int position) {

    }
}
