/*
 * Binds one SignRewardBean to a day cell built from the top layout. onUpdateViews chooses a
 * display name and fallback icon by rewardType and passes them to updateView, which sets the text
 * and icon, starts the highlight and flicker animation for today's unclaimed reward, and sizes the
 * connector line. Subclasses provide the current day index, the last position and the sign click
 * handler. model and position are not declared here, so they are inherited from AdapterItem.
 */
package callara.client.android.petstar.ui.sign.adapterItem;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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

public abstract class SignItem2 extends AdapterItem<SignRewardBean> {

    private TextView mName;
    private TextView mDay;
    private FrescoImageView mIcon;
    private View mLine;
    private ImageView mFlickerView;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mName = (TextView) view.findViewById(R.id.name);
        mDay = (TextView) view.findViewById(R.id.day);
        mIcon = (FrescoImageView) view.findViewById(R.id.icon);
        mLine = view.findViewById(R.id.line);
        mFlickerView = (ImageView) view.findViewById(R.id.flicker_view);

    }

    @Override
    public void onUpdateViews(SignRewardBean model, int position) {
        super.onUpdateViews(model, position);
        if(model==null)return;
        // Any rewardType other than 1 to 6 skips updateView, leaving the recycled cell's earlier
        // contents in place.
        if (model.rewardType == 1) {
            String name =TextUtils.isEmpty(model.rewardName)?PetStringUtil.getString(R.string.pet_text_1182):model.rewardName;
            // Types 1 to 4 show count plus name (count 3 and name "y" give "3y"), while types 5
            // and 6 show only the name. A "today" icon variant exists only for types 1, 5 and 6,
            // on today's cell with status 0.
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

        // Status 1 always shows the signed-in background, whatever icon URL the bean has.
        if (model.status == 1) {
            // The image is cleared with a null Uri in both background branches so a recycled cell
            // shows only the background.
            mIcon.setImageURI((Uri) null);
            mIcon.setBackgroundResource(R.drawable.sign_widget_already_sign_in_icon);
        } else {
            if (!TextUtils.isEmpty(model.icon)) {
                mIcon.setImageURI(UriUtils.parseUri(model.icon));

            } else {
                mIcon.setImageURI((Uri) null);
                mIcon.setBackgroundResource(iconId);
            }
        }
        // The listener reads model and position at click time, so it does not need re-creating for
        // each bind.
        mIcon.setOnClickListener(mOnClickListener);
        // The flicker view's drawable is cast to AnimationDrawable and started, so the layout must
        // give it one.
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

        // Only the last cell gets the shortened 35 dp line, with no alignment rule. Position 0
        // keeps the full width here, unlike the bottom-row item.
        if (getLastPosition()==position){
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mLine.getLayoutParams();
            layoutParams.width=ScreenUtils.dp2px(BaseApplication.app,35);
            mLine.setLayoutParams(layoutParams);
        }else{
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mLine.getLayoutParams();
            layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
            mLine.setLayoutParams(layoutParams);
        }

    }

    /**
     * Sends icon taps to the subclass through onClickSign; onClickItem stays empty.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickSign(model, position);
        }
    };

    /**
     * True when this cell's adapter position equals the current-day index from the subclass.
     */
    private boolean isSameDay(){
        return getCurrentDay()==position;
    }

    @Override
    public void onClickItem(SignRewardBean model, int position) {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.sign_widget_one_top;
    }

    @Override
    public void onLongClickItem(SignRewardBean model, int position) {
    }

    /**
     * Receives the bound bean and its position when the icon is tapped.
     */
    public  abstract void onClickSign(SignRewardBean model, int position);

    /**
     * Must give today's adapter position; it is compared directly with position.
     */
    public abstract int getCurrentDay();

    /**
     * Must give the last adapter position, the only cell whose line is shortened.
     */
    public abstract int getLastPosition();
}
