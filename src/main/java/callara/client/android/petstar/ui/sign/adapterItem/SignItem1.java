/*
 * Binds one SignRewardBean to a day cell built from the bottom layout. onUpdateViews picks a
 * display name and fallback icon by rewardType, then updateView sets the text and icon, highlights
 * the cell when it is today's unclaimed reward, and sizes the connector line. Subclasses supply
 * the current day index, the last position and the click handler. model and position are not
 * declared here, so they come from AdapterItem and are read at click and bind time.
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
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class SignItem1 extends AdapterItem<SignRewardBean> {

    private TextView mName;
    private TextView mDay;
    private FrescoImageView mIcon;
    private ImageView mFlickerView;
    private View mLine;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mName = (TextView) view.findViewById(R.id.name);
        mDay = (TextView) view.findViewById(R.id.day);
        mIcon = (FrescoImageView) view.findViewById(R.id.icon);
        mFlickerView = (ImageView) view.findViewById(R.id.flicker_view);
        mLine = view.findViewById(R.id.line);

    }

    @Override
    public void onUpdateViews(SignRewardBean model, int position) {
        super.onUpdateViews(model, position);
        if(model==null)return;
        // A rewardType outside 1 to 6 skips updateView, so a recycled cell keeps what it showed
        // before.
        if (model.rewardType == 1) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.pet_text_1182):model.rewardName;
            // Types 1 to 4 put the count before the name (count 5 with name "x" gives "5x"); types
            // 5 and 6 show the name alone. Only types 1, 5 and 6 switch to a "today" icon, and
            // only on today's cell while status is 0.
            updateView(model,model.rewardCount+name,isSameDay() && model.status==0?R.drawable.sign_widget_gold_today_icon:R.drawable.sign_widget_gold_icon);
        } else if (model.rewardType == 2) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.pet_text_2064):model.rewardName;
            updateView(model,model.rewardCount+name,R.drawable.sign_widget_gold_icon);
        }else if (model.rewardType == 3) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.pet_text_2035):model.rewardName;
            updateView(model,model.rewardCount+name,R.drawable.sign_widget_gold_icon);
        }else if (model.rewardType == 4) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.coupon):model.rewardName;
            updateView(model,model.rewardCount+name,R.drawable.sign_widget_gold_icon);
        }else if (model.rewardType == 5) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.lucky_gift):model.rewardName;
            updateView(model,name,isSameDay() && model.status==0?R.drawable.sign_widget_gift_today_icon:R.drawable.sign_widget_gift_icon);
        }else if (model.rewardType == 6) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.mystery_card):model.rewardName;
            updateView(model,name,isSameDay() && model.status==0?R.drawable.sign_widget_card_today_icon:R.drawable.sign_widget_card_icon);
        }

    }

    private void updateView(SignRewardBean model,String name,int iconId){
        mName.setText(name);

        // The old image is cleared first so a recycled cell does not draw a previous icon over the
        // new background.
        mIcon.setImageDrawable(null);
        // Status 1 always shows the signed-in background and ignores the bean's icon URL.
        if (model.status == 1) {
            mIcon.setBackgroundResource(R.drawable.sign_widget_already_sign_in_icon);
        } else {
            if (!TextUtils.isEmpty(model.icon)) {
                mIcon.setImageURI(UriUtils.parseUri(model.icon));

            } else {
                mIcon.setBackgroundResource(iconId);
            }
        }

        // The shared listener reads model and position when clicked, so it follows whatever bean
        // the cell was last bound to.
        mIcon.setOnClickListener(mOnClickListener);
        // The flicker view's drawable must be an AnimationDrawable, or this cast throws.
        if (isSameDay() && model.status == 0) {
            mDay.setVisibility(View.VISIBLE);
            SignActivity.showAnimator(mDay);
            mFlickerView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mFlickerView.getDrawable();
            animationDrawable.start();
        } else {
            mDay.setVisibility(View.GONE);
            mFlickerView.setVisibility(View.GONE);
        }

        // The first and last cells get a 35 dp line, anchored right for position 0 and left for
        // the last. Every other cell spans the full width. A single-item list hits position 0 and
        // gets the right anchor.
        if (getLastPosition()==position||position==0){
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mLine.getLayoutParams();
            layoutParams.width= ScreenUtils.dp2px(BaseApplication.app,35);
            layoutParams.addRule(position==0?RelativeLayout.ALIGN_PARENT_RIGHT:RelativeLayout.ALIGN_PARENT_LEFT);
            mLine.setLayoutParams(layoutParams);
        }else{
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mLine.getLayoutParams();
            layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
            mLine.setLayoutParams(layoutParams);
        }

    }

    /**
     * Routes icon taps to the subclass's onClickSign rather than onClickItem, which is left empty.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickSign(model, position);
        }
    };

    /**
     * A cell counts as today when its adapter position equals the subclass's current-day index.
     */
    private boolean isSameDay(){
        return getCurrentDay()==position;
    }

    @Override
    public void onClickItem(SignRewardBean model, int position) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.sign_widget_one_bottom;
    }

    @Override
    public void onLongClickItem(SignRewardBean model, int position) {
    }

    /**
     * Called with the bound bean and position when the icon is tapped.
     */
    public  abstract void onClickSign(SignRewardBean model, int position);

    /**
     * Must return the adapter position of today's cell, compared directly against position.
     */
    public abstract int getCurrentDay();

    /**
     * Must return the adapter position of the final cell, which gets the short line.
     */
    public abstract int getLastPosition();

}
