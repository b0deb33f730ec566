/*
 * Binds two consecutive sign-in reward entries into one cell, with the slots swapped from the
 * right-hand variant. The entry at the adapter position fills the top slot, and the next entry
 * from getNextData fills the bottom slot. The bottom slot is blanked when getNextData returns
 * null. onBindViews caches the views and must run before onUpdateViews. updateView chooses text
 * and icon by reward type and shows an animated today label and flicker for today's unsigned
 * reward. setIcon picks the signed, remote or default image and wires the tap to onClickSign. This
 * layout has no divider line, so no last-position callback is needed.
 */
package callara.client.android.petstar.ui.sign.adapterItem;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.SignRewardBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class SignItem4 extends AdapterItem<SignRewardBean>{

    private TextView mTopName;
    private TextView mBottomName;
    private FrescoImageView mTopIcon;
    private FrescoImageView mBottomIcon;
    private TextView mTopDay;
    private TextView mBottomDay;
    private ImageView mTopFlickerView;
    private ImageView mBottomFlickerView;

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        mTopName = (TextView) rootView.findViewById(R.id.name_top);
        mBottomName = (TextView) rootView.findViewById(R.id.name_bottom);
        mTopIcon = (FrescoImageView) rootView.findViewById(R.id.icon_top);
        mBottomIcon = (FrescoImageView) rootView.findViewById(R.id.icon_bottom);
        mTopDay = (TextView) rootView.findViewById(R.id.day_top);
        mBottomDay = (TextView) rootView.findViewById(R.id.day_bottom);
        mTopFlickerView = (ImageView)rootView.findViewById(R.id.flicker_view_top);
        mBottomFlickerView = (ImageView)rootView.findViewById(R.id.flicker_view_bottom);
    }

    @Override
    public void onUpdateViews(SignRewardBean model, final int position) {
        super.onUpdateViews(model, position);

        // data and updatePosition are shared by both slots; a null model leaves the top slot as an
        // earlier bind left it.
        SignRewardBean data = null;
        int updatePosition = 0;
        int currentPosition = position;

        // 上面的
        if(model != null){
            updatePosition = currentPosition;
            data = model;
            updateView(data, updatePosition, mTopName, mTopIcon, mTopDay, mTopFlickerView);
        }
        currentPosition = position + 1;
        // A null result hides the bottom slot, e.g. when position is the last item.
        final SignRewardBean data1 = getNextData(currentPosition);
        if(data1 != null){
            updatePosition = currentPosition;
            data = data1;
            mBottomName.setVisibility(View.VISIBLE);
            mBottomIcon.setVisibility(View.VISIBLE);
            updateView(data , updatePosition,mBottomName, mBottomIcon,mBottomDay, mBottomFlickerView);
        } else {
            // INVISIBLE keeps the blank slot's space so the top slot stays in place; the day label
            // and flicker are dropped with GONE.
            mBottomName.setVisibility(View.INVISIBLE);
            mBottomIcon.setVisibility(View.INVISIBLE);
            mBottomDay.setVisibility(View.GONE);
            mBottomFlickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Types 1 to 6 fall back to a string resource when rewardName is empty; other types leave name
     * and icon as they were but still update the today marker. For types 1 to 4 the count precedes
     * the name with no separator.
     */
    private void updateView(SignRewardBean data, int updatePosition, TextView mName, FrescoImageView mIcon, TextView mDay, ImageView mFlickerView){
        if(data.rewardType == 1){
            mName.setText(data.rewardCount + "" + (TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.pet_text_1182) : data.rewardName));
            // Types 1, 5 and 6 use a today icon only when the slot index equals getCurrentDay()
            // and status is 0; types 2 to 4 always get the plain gold icon.
            int daoyue = isSameDay(updatePosition) && data.status == 0 ? R.drawable.sign_widget_gold_today_icon : R.drawable.sign_widget_gold_icon;
            setIcon(data, mIcon, daoyue);

        }else if(data.rewardType == 2){
            mName.setText(data.rewardCount + "" + (TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.pet_text_2064) : data.rewardName));
            int daoyue = R.drawable.sign_widget_gold_icon;
            setIcon(data,mIcon, daoyue);
        }else if(data.rewardType == 3){
            mName.setText(data.rewardCount + "" + (TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.pet_text_2035) : data.rewardName));
            int daoyue = R.drawable.sign_widget_gold_icon;
            setIcon(data, mIcon, daoyue);
        }else if(data.rewardType == 4){
            mName.setText(data.rewardCount + "" + (TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.coupon) : data.rewardName));
            int daoyue = R.drawable.sign_widget_gold_icon;
            setIcon(data, mIcon, daoyue);
        }else if(data.rewardType == 5){
            mName.setText(TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.lucky_gift) : data.rewardName);
            int daoyue = isSameDay(updatePosition) && data.status == 0 ? R.drawable.sign_widget_gift_today_icon : R.drawable.sign_widget_gift_icon;
            setIcon(data, mIcon, daoyue);
        }else if(data.rewardType == 6){
            mName.setText(TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.mystery_card) : data.rewardName);
            int daoyue = isSameDay(updatePosition) && data.status == 0 ? R.drawable.sign_widget_card_today_icon : R.drawable.sign_widget_card_icon;
            setIcon(data, mIcon, daoyue);
        }

        //今日
        if (isSameDay(updatePosition) && data.status == 0) {
            mDay.setVisibility(View.VISIBLE);
            SignActivity.showAnimator(mDay);

            mFlickerView.setVisibility(View.VISIBLE);
            // Requires the layout's flicker drawable to be an AnimationDrawable, or the cast
            // throws ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) mFlickerView.getDrawable();
            drawable.start();

        } else {
            mDay.setVisibility(View.GONE);
            mFlickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the image first stops a recycled view from keeping an old picture. Then status 1
     * wins with the signed-in background, a non-empty icon URL comes next, and defaultResId is the
     * fallback background.
     */
    private void setIcon(final SignRewardBean data, FrescoImageView imageView, int defaultResId){
        imageView.setImageDrawable(null);
        if(data.status == 1){
            imageView.setBackgroundResource(R.drawable.sign_widget_already_sign_in_icon);
        } else if(!TextUtils.isEmpty(data.icon)){
            imageView.setImageURI(UriUtils.parseUri(data.icon));
        }else{
            imageView.setBackgroundResource(defaultResId);
        }
        // position here is not a parameter of setIcon; it resolves to an inherited AdapterItem
        // member, not this slot's updatePosition.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickSign(data, position);
            }
        });
    }

    /**
     * True when the slot index matches the subclass's current day index.
     */
    private boolean isSameDay(int position) {
        return getCurrentDay() == position;
    }

    public abstract int getCurrentDay();

    public abstract void onClickSign(SignRewardBean data, int position);

    /**
     * Entry at position, or null when none exists, which blanks the bottom slot.
     */
    public abstract SignRewardBean getNextData(final int position);

    @Override
    public int getLayoutResId() {
        return R.layout.sign_widget_two_left;
    }

    /**
     * Taps on the whole cell are ignored; only the icon listeners set in setIcon react.
     */
    @Override
    public void onClickItem(SignRewardBean model, int position) {

    }

    @Override
    public void onLongClickItem(SignRewardBean model, int position) {

    }

}
