/*
 * Binds two consecutive sign-in reward entries into one list cell. The entry at the adapter
 * position fills the bottom slot. The following entry, fetched through getNextData, fills the top
 * slot, or the top slot is blanked when there is none. onBindViews must run before onUpdateViews
 * so the view fields are set. Both slots go through updateView, which picks text and icon by
 * reward type, marks today's unsigned reward with an animated label and flicker, and sizes the
 * divider line. The current day, the last index and the next entry all come from abstract methods,
 * so a subclass ties the cell to its list.
 */
package callara.client.android.petstar.ui.sign.adapterItem;

import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.SignRewardBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.sign.SignActivity;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class SignItem3 extends AdapterItem<SignRewardBean>{

    private TextView mTopName;
    private TextView mBottomName;
    private FrescoImageView mTopIcon;
    private FrescoImageView mBottomIcon;
    private TextView mTopDay;
    private TextView mBottomDay;
    private ImageView mTopFlickerView;
    private ImageView mBottomFlickerView;
    /**
     * Divider whose width updateView sets: 35dp when a slot shows the last position, full width
     * otherwise.
     */
    private View mLine;


    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        mTopName = (TextView) rootView.findViewById(R.id.name_top);
        mBottomName = (TextView) rootView.findViewById(R.id.name_bottom);
        mTopIcon = (FrescoImageView) rootView.findViewById(R.id.icon_top);
        mBottomIcon = (FrescoImageView) rootView.findViewById(R.id.icon_bottom);
        mTopDay = (TextView) rootView.findViewById(R.id.day_top);
        mBottomDay = (TextView) rootView.findViewById(R.id.day_bottom);
        mLine = rootView.findViewById(R.id.line);
        mTopFlickerView = (ImageView)rootView.findViewById(R.id.flicker_view_top);
        mBottomFlickerView = (ImageView)rootView.findViewById(R.id.flicker_view_bottom);
    }

    @Override
    public void onUpdateViews(SignRewardBean model, int position) {
        super.onUpdateViews(model, position);

        // data and updatePosition are reused for both slots; when model is null the bottom slot is
        // not touched and keeps whatever an earlier bind put there.
        SignRewardBean data = null;
        int updatePosition = 0;
        int currentPosition = position;

        //当前项显示在下面
        if(model != null){
            updatePosition = currentPosition;
            data = model;
            updateView(data , updatePosition, mBottomName, mBottomIcon,mBottomDay, mBottomFlickerView);
        }

        // getNextData returns null past the end of the list. When it does, the top slot is
        // hidden.
        currentPosition = position + 1;
        SignRewardBean data1 = getNextData(currentPosition);

        //下一项显示在上面
        if(data1 != null){
            updatePosition = currentPosition;
            data = data1;
            mTopName.setVisibility(View.VISIBLE);
            mTopIcon.setVisibility(View.VISIBLE);
            // The bottom slot was updated first, so this call sets mLine last. With last position
            // 6 and position 5, the bottom slot sets full width, then the top slot (index 6) sets
            // 35dp.
            updateView(data, updatePosition,mTopName,mTopIcon,mTopDay, mTopFlickerView);
        } else {
            // Name and icon become INVISIBLE, keeping their space so the cell does not shift,
            // while the day label and flicker are removed with GONE.
            mTopName.setVisibility(View.INVISIBLE);
            mTopIcon.setVisibility(View.INVISIBLE);
            mTopDay.setVisibility(View.GONE);
            mTopFlickerView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one slot. Reward types 1 to 6 each fall back to a string resource when rewardName is
     * empty. Any other type leaves name and icon unchanged, though the today marker and divider
     * are still updated. For types 1 to 4 the count comes directly before the name with no
     * separator, e.g. count 3 gives "3" followed by the name.
     */
    public void updateView(final SignRewardBean data,final int updatePosition,TextView mName, FrescoImageView mIcon, TextView mDay, ImageView mFlickerView){
        if(data.rewardType == 1){
            mName.setText(data.rewardCount + "" + (TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.pet_text_1182) : data.rewardName));
            // Only types 1, 5 and 6 switch to a today icon, and only when this slot's index equals
            // getCurrentDay() and status is 0; types 2 to 4 always use the plain gold icon.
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
        }else if (data.rewardType == 6) {
            mName.setText(TextUtils.isEmpty(data.rewardName) ? PetStringUtil.getString(R.string.mystery_card) : data.rewardName);
            int daoyue = isSameDay(updatePosition) && data.status == 0 ? R.drawable.sign_widget_card_today_icon : R.drawable.sign_widget_card_icon;
            setIcon(data, mIcon, daoyue);
        }
        //今日
        if (isSameDay(updatePosition) && data.status == 0) {
            mDay.setVisibility(View.VISIBLE);
            SignActivity.showAnimator(mDay);

            mFlickerView.setVisibility(View.VISIBLE);
            // The cast requires the layout to give the flicker view an AnimationDrawable; any
            // other drawable throws ClassCastException.
            AnimationDrawable drawable = (AnimationDrawable) mFlickerView.getDrawable();
            drawable.start();

        } else {
            mDay.setVisibility(View.GONE);
            mFlickerView.setVisibility(View.GONE);
        }

        // Runs for both slots, so the slot updated last in onUpdateViews decides the final width.
        if(getLastPosition() == updatePosition){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLine.getLayoutParams();
            layoutParams.width = ScreenUtils.dp2px(BaseApplication.app,35);
            mLine.setLayoutParams(layoutParams);
        }else{
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mLine.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLine.setLayoutParams(layoutParams);
        }
    }

    /**
     * Clears the old image first so a recycled view does not show another entry's picture. Status
     * 1 shows the signed-in background ahead of any icon URL; otherwise a non-empty icon URL is
     * loaded, else defaultResId is set as the background.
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
        // position is not a parameter of this method, so it resolves to a member inherited from
        // AdapterItem, not the slot's updatePosition.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                onClickSign(data, position);
            }
        });
    }

    /**
     * Compares a slot index with the current day index from the subclass; no calendar dates are
     * involved.
     */
    private boolean isSameDay(int position) {
        return getCurrentDay() == position;
    }

    public abstract int getCurrentDay();

    public abstract void onClickSign(SignRewardBean data, int position);

    /**
     * Returns the entry at position, or null when there is none, which blanks the top slot.
     */
    public abstract SignRewardBean getNextData(final int position);

    /**
     * Index compared with each slot's position to pick the short divider width.
     */
    public abstract int getLastPosition();

    @Override
    public int getLayoutResId() {
        return R.layout.sign_widget_two_right;
    }

    /**
     * Whole-cell clicks and long clicks do nothing; taps are handled per icon through setIcon.
     */
    @Override
    public void onClickItem(SignRewardBean model, int position) {

    }

    @Override
    public void onLongClickItem(SignRewardBean model, int position) {

    }
}
