/*
 * Displays a pet card from a GetPetDetailBean and an optional UserBean passed as serializable
 * extras. The card shows the pet's name, age, breed, share and like counts, the user's name and
 * avatar, and a bundled card image. onSafeCreate must set the layout and bind the views before
 * initData fills them. The title bar's right button opens a share panel whose builder and panel
 * are created on first use, reused afterwards, and released in onSafeRelease. Without pet detail,
 * both initData and share return early, leaving the views unfilled and the share button inert.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.GetPetDetailBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ThirdSharePannel;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.drawable.GradientDrawable;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class PetCardActivity extends PetstarActivity {
    private UserBean mUserBean;
    private GetPetDetailBean mPetDetailBean;
    private UserAvatarView mUserIcon;
    private TextView mNicknameTextView;
    private TextView mAgeTextView;
    private TextView mBreedTextView;
    private TextView mShareCountTextView;
    private TextView mLikeCountTextView;
    private TextView mUserNameTextView;
    private FrescoImageView mPetIcon;
    private View mIconBgView;
    private ThirdSharePannel.Builder mThirdShareBuilder;
    private ThirdSharePannel mThirdSharePannel;
    private ActionShareView mActionShareView;

    /**
     * userBean may be null. initData and share both handle that case, but petDetailBean is needed
     * for anything to appear.
     */
    public static void launch(Activity activity, GetPetDetailBean petDetailBean, UserBean userBean) {
        Intent intent = new Intent(activity, PetCardActivity.class);
        intent.putExtra("petDetailBean", petDetailBean);
        intent.putExtra("userBean", userBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        setContentView(R.layout.activity_pet_card);

        // A missing extra yields null, which initData and share check before reading pet fields.
        mPetDetailBean = (GetPetDetailBean)getIntent().getSerializableExtra("petDetailBean");
        mUserBean = (UserBean)getIntent().getSerializableExtra("userBean");

        initTitleBar();
        initView();
        initData();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The right title action is a white text button that opens the share panel.
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_981));
        titleBar.setRightViewTextColor(ContextCompat.getColor(BaseApplication.app, R.color.white));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                share();
            }
        });
    }

    private void share() {
        // Sharing needs the pet, because the title, image, links and target id all come from it.
        if (mPetDetailBean == null || mPetDetailBean.pet == null) {
            return;
        }
        UmengStatistics.addStatisticEvent(13052);
        // The share title is the pet's name followed by a fixed string resource.
        String title = mPetDetailBean.pet.name + PetStringUtil.getString(R.string.pet_text_666);
        String imageUrl = mPetDetailBean.pet.getIcon();
        String content = PetStringUtil.getString(R.string.third_share_pet_space_content);

        // The builder is created once and kept. Each call to share rewrites its parameters from
        // the current bean before showing.
        if (mThirdShareBuilder == null) {
            mThirdShareBuilder = new ThirdSharePannel.Builder(this);
        }
        // Each channel gets its own card link. The links differ only in the SHARE_FROM constant.
        // Without the user extra the pet's owner uid is used.
        long uid = mUserBean != null ? mUserBean.uid : mPetDetailBean.pet.uid;
        mThirdShareBuilder.setWeiboParams(content, WebUrlConfig.getPetCardWebUrl(uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WEIBO), imageUrl);
        mThirdShareBuilder.setQQParams(title, content, imageUrl, WebUrlConfig.getPetCardWebUrl(uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QQ));
        mThirdShareBuilder.setQzoneParams(" ", content, imageUrl, WebUrlConfig.getPetCardWebUrl(uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_QZONE));
        mThirdShareBuilder.setWechatParams(title, content, imageUrl, WebUrlConfig.getPetCardWebUrl(uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT), 4);
        mThirdShareBuilder.setWechatMomentsParams(content, " ", imageUrl, WebUrlConfig.getPetCardWebUrl(uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS), 4);
        mThirdShareBuilder.setFacebookParams(content, WebUrlConfig.getPetCardWebUrl(uid, getLoginAccount().getCode(), mPetDetailBean.pet.id, WebUrlConfig.SHARE_FROM_FACEBOOK), imageUrl);
        mThirdShareBuilder.setType(4);
        mThirdShareBuilder.setTargetId(mPetDetailBean.pet.id);

        // The panel is built only on the first share. Later taps show the same instance, which is
        // released in onSafeRelease.
        if (mThirdSharePannel == null) {
            mThirdSharePannel = mThirdShareBuilder.build();
        }

        mThirdSharePannel.show();
    }

    private void initView() {
        mNicknameTextView = (TextView)findViewById(R.id.nickname);
        mAgeTextView = (TextView)findViewById(R.id.age);
        mBreedTextView = (TextView)findViewById(R.id.breed);
        mShareCountTextView = (TextView)findViewById(R.id.share_num);
        mLikeCountTextView = (TextView)findViewById(R.id.like_num);
        mUserNameTextView = (TextView)findViewById(R.id.user_name);
        mUserIcon = (UserAvatarView) findViewById(R.id.user_icon);
        mPetIcon = (FrescoImageView)findViewById(R.id.icon);
        FrescoImageView petCard = (FrescoImageView) findViewById(R.id.pet_card);
        // The card background comes from the bundled asset pet_card.webp through FrescoUtils, not
        // from the network.
        petCard.setImageURI(FrescoUtils.getUriFromAsset(getContext(), "pet_card.webp"));
        mIconBgView = findViewById(R.id.icon_bg);
    }

    private void initData() {
        // Without pet detail, every field keeps its layout default.
        if (mPetDetailBean == null || mPetDetailBean.pet == null) {
            return;
        }

        mNicknameTextView.setText(mPetDetailBean.pet.name);
        // The age text is derived from the birthday by PetTimeUtils.getPetAge.
        mAgeTextView.setText(PetTimeUtils.getPetAge(mPetDetailBean.pet.birthday));
        mBreedTextView.setText(mPetDetailBean.pet.breed.name);

        // The count is formatted into the template, and its digits are located with indexOf, which
        // takes the first match. Those digits are then coloured and set to 18 dip, because the
        // second AbsoluteSizeSpan argument marks the size as dip. For a formatted string such as
        // "Shared 25 times", the digits "25" give start 7 and end 9.
        String shareContent = String.format(getString(R.string.pet_text_1435), mPetDetailBean.shareCount);
        String shareHitString = String.valueOf(mPetDetailBean.shareCount);
        int shareStart = shareContent.indexOf(shareHitString);
        int shareEnd = shareStart + shareHitString.length();
        SpannableString shareSpannable = new SpannableString(shareContent);
        ForegroundColorSpan shareSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fbd858));
        shareSpannable.setSpan(shareSpan, shareStart, shareEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan shareSizeSpan = new AbsoluteSizeSpan(18, true);
        shareSpannable.setSpan(shareSizeSpan, shareStart, shareEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mShareCountTextView.setText(shareSpannable);

        // Same highlighting as the share count, applied to likeNum.
        String likeContent = String.format(getString(R.string.pet_text_493), mPetDetailBean.likeNum);
        String likeHitString = String.valueOf(mPetDetailBean.likeNum);
        int likeStart = likeContent.indexOf(likeHitString);
        int likeEnd = likeStart + likeHitString.length();
        SpannableString likeSpannable = new SpannableString(likeContent);
        ForegroundColorSpan likeSpan = new ForegroundColorSpan(ContextCompat.getColor(BaseApplication.app, R.color.fbd858));
        likeSpannable.setSpan(likeSpan, likeStart, likeEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan likeSizeSpan = new AbsoluteSizeSpan(18, true);
        likeSpannable.setSpan(likeSizeSpan, likeStart, likeEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mLikeCountTextView.setText(likeSpannable);

        // The user's name and avatar are filled only when a user was passed. Otherwise those views
        // keep their layout content.
        if (mUserBean != null) {
            mUserNameTextView.setText(mUserBean.getDisplayName());
            mUserIcon.showUser(mUserBean);
        }

        // The nickname gets a sex icon on its right, and any pet for which isBoy is false gets the
        // girl icon.
        if (mPetDetailBean.pet.isBoy()) {
            ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_boy);
        } else {
            ViewUtils.setRightDrawable(mNicknameTextView, R.drawable.space_pet_sex_girl);
        }

        if (mUserBean != null) {
            // The user name gets its own sex icon, chosen the same way from the user bean.
            ViewUtils.setRightDrawable(mUserNameTextView, mUserBean.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        }

        mPetIcon.setImageURI(mPetDetailBean.pet.getBigIconUri());
        // The background behind the pet icon uses the uilibrary GradientDrawable, built from the
        // context.
        mIconBgView.setBackgroundDrawable(new GradientDrawable(getContext()));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // The panel exists only if share was opened at least once.
        if (mThirdSharePannel != null) {
            mThirdSharePannel.release();
        }
    }
}
