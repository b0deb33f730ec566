/*
 * Shows the human-equivalent age from an AgeConvertBean as a sentence with highlighted parts, and
 * lets the user share it. The two launch overloads store pet type, age label, optional weight and
 * the bean as Intent extras; onSafeCreate reads them back, finishes at once if the bean is missing
 * or the type is neither dog nor cat, and picks the matching layout. refreshData then turns
 * humanAge into an age phrase, builds the styled sentence and sets mShareContent. share fills a
 * reused ThirdSharePannel.Builder with that text for several platforms and shows a panel built on
 * first use, which onSafeRelease releases.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public class AgeConvertResultActivity extends PetstarActivity {
    private AgeConvertBean mAgeConvertBean;
    /**
     * Only set by the dog launch overload; stays null for cats.
     */
    private String mWeight;
    private int mPetType;
    private String mPetBirthMonth;
    private TextView mMonthsTextView;
    private ThirdSharePannel mThirdSharePannel;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    /**
     * Filled by refreshData and used as the message body for every share target.
     */
    private String mShareContent;

    /**
     * Cat overload: no weight extra, so the weight stays null, and the cat branch of refreshData
     * never reads it.
     */
    public static void launch(Activity from, int petType, String petAgeString, AgeConvertBean result) {
        if (from != null) {
            from.startActivity(new Intent(from, AgeConvertResultActivity.class).putExtra("petType", petType).putExtra("petBirthMonth", petAgeString).putExtra("result", result));
        }
    }

    public static void launch(Activity from, int petType, String petAgeString, String weight, AgeConvertBean result) {
        if (from != null) {
            from.startActivity(new Intent(from, AgeConvertResultActivity.class).putExtra("petType", petType).putExtra("petBirthMonth", petAgeString).putExtra("weight", weight).putExtra("result", result));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The bean travels as a Serializable extra, so this cast relies on it being put in as one.
        mAgeConvertBean = (AgeConvertBean) getIntent().getSerializableExtra("result");
        mWeight = getIntent().getStringExtra("weight");
        // -1 marks a missing type extra, caught by the check below.
        mPetType = getIntent().getIntExtra("petType", -1);
        mPetBirthMonth = getIntent().getStringExtra("petBirthMonth");

        // Finishes before any layout is set, so nothing else in onSafeCreate may touch views on
        // this path.
        if (mAgeConvertBean == null || mPetType < 0) {
            finish();
            return;
        }

        // Any type other than the two known codes also finishes without showing anything.
        if (isDog()) {
            setContentView(R.layout.activity_age_convert_result_dog);
        } else if (isCat()) {
            setContentView(R.layout.activity_age_convert_result_cat);
        } else {
            finish();
            return;
        }

        initTitleBar();

        mMonthsTextView = (TextView) findViewById(R.id.months);

        getUIModule().setViewInertOnClickListener(R.id.share, new OnNotFastClickListener(){
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });

        refreshData();
    }

    private boolean isDog() {
        return mPetType == AgeConvertActivity.PET_TYPE_DOG;
    }

    private boolean isCat() {             
        return mPetType == AgeConvertActivity.PET_TYPE_CAT;
    }

    private void refreshData() {       
        // Plain label first; refreshData replaces it with the styled sentence when the type
        // matches a branch below.
        mMonthsTextView.setText(mPetBirthMonth);

        // humanAge is given in months; split it into years and remaining months
        int months = mAgeConvertBean.humanAge % 12;
        int years = mAgeConvertBean.humanAge / 12;
        String ageString;
        // Picks a phrase by case: humanAge 0 gives pet_text_812 with 0, 6 gives the fixed
        // half-year string, 7 gives pet_text_1473 with 7, 24 gives pet_text_812 with 2, 30 gives
        // pet_text_1272 with 2, and 31 gives pet_age_format with 2 and 7.
        if (years == 0) {
            if (months == 0) {
                ageString = String.format(PetStringUtil.getString(R.string.pet_text_812), years);
            } else if (months == 6) {
                ageString = PetStringUtil.getString(R.string.pet_text_1472);
            } else {
                ageString = String.format(PetStringUtil.getString(R.string.pet_text_1473), months);
            }
        } else {
            if (months == 0) {
                ageString = String.format(PetStringUtil.getString(R.string.pet_text_812), years);
            } else if (months == 6) {
                ageString = String.format(PetStringUtil.getString(R.string.pet_text_1272), years);
            } else {
                ageString = String.format(PetStringUtil.getString(R.string.pet_age_format), years, months);
            }
        }

        if (mPetType == AgeConvertActivity.PET_TYPE_DOG) {
            // The dog sentence embeds weight, age label and age phrase; each is then found with
            // indexOf and coloured and sized at 19dp.
            String utilString = "" + String.format(getString(R.string.pet_text_1311), mWeight, mPetBirthMonth, ageString);

            SpannableStringBuilder spannableString = new SpannableStringBuilder(utilString);
            // indexOf finds the first occurrence, so if one piece's text also appears earlier in
            // the sentence, the highlight lands on that earlier spot.
            int weightAtIndex = utilString.indexOf(mWeight);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), weightAtIndex, weightAtIndex + mWeight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(19, true), weightAtIndex, weightAtIndex + mWeight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            int mPetBirthMonthAtIndex = utilString.indexOf(mPetBirthMonth);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), mPetBirthMonthAtIndex, mPetBirthMonthAtIndex + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);           
            spannableString.setSpan(new AbsoluteSizeSpan(19, true), mPetBirthMonthAtIndex, mPetBirthMonthAtIndex + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            int ageStringAtIndex = utilString.indexOf(ageString);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), ageStringAtIndex, ageStringAtIndex + ageString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(19, true), ageStringAtIndex, ageStringAtIndex + ageString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mMonthsTextView.setText(spannableString);
            // Share text holds only the age phrase, not the weight or the pet's age.
            mShareContent = "" + String.format(PetStringUtil.getString(R.string.pet_text_1444), ageString);
        } else if (mPetType == AgeConvertActivity.PET_TYPE_CAT) {
            // Cat sentence has no weight, so only the age label and the age phrase are
            // highlighted.
            String utilString = "" + String.format(getString(R.string.pet_text_1001), mPetBirthMonth, ageString);

            SpannableStringBuilder spannableString = new SpannableStringBuilder(utilString);
            int mPetBirthMonthAtIndex = utilString.indexOf(mPetBirthMonth);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), mPetBirthMonthAtIndex, mPetBirthMonthAtIndex + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);           
            spannableString.setSpan(new AbsoluteSizeSpan(19, true), mPetBirthMonthAtIndex, mPetBirthMonthAtIndex + mPetBirthMonth.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            int ageStringAtIndex = utilString.indexOf(ageString);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)), ageStringAtIndex, ageStringAtIndex + ageString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(19, true), ageStringAtIndex, ageStringAtIndex + ageString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);           

            mMonthsTextView.setText(spannableString);
            mShareContent = "" + String.format(PetStringUtil.getString(R.string.pet_text_1468), ageString);
        }
    }

    private void share() {
        // One title string is reused for the QQ and WeChat targets.
        String title = PetStringUtil.getString(R.string.third_share_from_pet_age_convert); 

        // The builder is created once, and every share call sets its parameters again with the
        // current mShareContent.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        mThirdShareBuilder.setWeiboParams(mShareContent, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WEIBO), ThirdShareModule.LOGO_IMAGE_PATH_WEIBO);

        mThirdShareBuilder.setQQParams(mShareContent, title, ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", mShareContent, ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_QZONE));

        mThirdShareBuilder.setWechatParams(mShareContent, title, ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(mShareContent, " ", ThirdShareModule.LOGO_IMAGE_PATH, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);

        mThirdShareBuilder.setFacebookParams(mShareContent, WebUrlConfig.getSiteIndexUrl(WebUrlConfig.SHARE_FROM_FACEBOOK), ThirdShareModule.LOGO_IMAGE_PATH);

        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(0L);
        // The panel is built only on the first share and reused afterwards.
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }
        mThirdSharePannel.show();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_141));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener(){
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
