/*
 * Renders one AdoptInfoBean as an adoption list row. onBindViews looks up the image, age, breed
 * badge, content, time and adopted marker views, and onUpdateViews fills them from
 * model.adoptInfo. The subclass handles the distance display through showDistance, which is called
 * before the adopted marker is shown or hidden. Clicks and long clicks do nothing here.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptInfoBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;

public abstract class AdoptItem extends AdapterItem<AdoptInfoBean> {

    public FrescoImageView icon;
    public TextView age;
    public RoundLetterView type;
    public PetstarTextView mContent;
    public TextView mState;
    public ImageView statusIcon;

    @Override
    public int getLayoutResId() {
        return R.layout.adopt_pet_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        age = (TextView) itemView.findViewById(R.id.age);
        type = (RoundLetterView) itemView.findViewById(R.id.type);
        mContent = (PetstarTextView) itemView.findViewById(R.id.content_tv);
        mState = (TextView) itemView.findViewById(R.id.state_tv);
        statusIcon = (ImageView) itemView.findViewById(R.id.status_icon);
        // The marker's drawable is set once per bound view; each update only toggles its
        // visibility.
        statusIcon.setBackgroundResource(R.drawable.adopted_status_icon);
    }

    @Override
    public void onUpdateViews(AdoptInfoBean model, int position) {
        super.onUpdateViews(model, position);

        icon.setImageURI(model.adoptInfo.getDisplayImageUri());
        age.setText(PetTimeUtils.getPetAge(model.adoptInfo.age));
        // Gender 1 selects the boy drawable; every other value, such as 0 or 2, selects the girl
        // drawable, placed to the left of the age text.
        ViewUtils.setLeftDrawable(age, model.adoptInfo.gender== 1 ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);

        // Unlike the pet choice row, a missing breed hides the badge with GONE instead of blanking
        // it. Background and title share the colour parsed from the breed, with R.color.vi as the
        // fallback argument.
        if (null != model.adoptInfo.breed) {
            type.setVisibility(View.VISIBLE);
            type.setTitleText(model.adoptInfo.breed.name);
            type.setBackgroundColor(Helper.parseColor(model.adoptInfo.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            type.setTitleColor(Helper.parseColor(model.adoptInfo.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        } else {
            type.setVisibility(View.GONE);
        }

        mContent.setText(model.adoptInfo.content);
        // The time text is written only for a positive createTime; for zero or a negative value
        // the text view is left as it was.
        if (model.adoptInfo.createTime > 0) {
            mState.setText(PetTimeUtils.timeFormat(model.adoptInfo.createTime));
        }

        showDistance(model, position);
        // status 4: the pet has been adopted
        if(model.adoptInfo.status == 4) {
            statusIcon.setVisibility(View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    public abstract void showDistance(AdoptInfoBean mAdoptInfoBean, int position);

    @Override
    public void onClickItem(AdoptInfoBean model, int position) {

    }

    @Override
    public void onLongClickItem(AdoptInfoBean model, int position) {

    }
}
