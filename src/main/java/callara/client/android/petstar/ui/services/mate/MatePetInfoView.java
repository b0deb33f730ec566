/*
 * Custom LinearLayout that inflates mate_pet_info_view and fills it from a GetMateDetailBean. It
 * shows the pet's picture, name with sex icon, age, breed tag, address, content, publisher,
 * collect state and creation time. Taps on collect, comment, share, the pet picture and the
 * publisher avatar all go to one OnViewClickListener, and do nothing while none is set. bindView
 * chooses the layout from mateInfo.status: statuses 1 and 3 show a badge and hide the tools row,
 * status 2 shows the tools row, and any other status hides both. setCommentLayoutVisible then puts
 * the creation time either in the tools row's time view or in the separate time2 view.
 */
package callara.client.android.petstar.ui.services.mate;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MateDetailBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class MatePetInfoView extends LinearLayout {

    /**
     * May be null; every click handler checks it before calling.
     */
    private OnViewClickListener mOnViewClickListener;

    private FrescoImageView mIcon;
    private TextView mName;
    private TextView mAge;
    private RoundLetterView mType;
    private View mAddressLayout;
    private TextView mAddress;
    private View mIntroduceLayout;
    private View mContentLayout;
    private TextView mContent;
    private TextView mPublishname;
    private UserAvatarView mPublishIcon;
    private TextView mCollectText;
    private TextView mTimeView;
    private TextView mTimeView2;
    private View mToolsLayout;
    private ImageView mStatusView;

    /**
     * All three constructors call initView, so the view is built the same way whether it is
     * created in code or inflated from XML.
     */
    public MatePetInfoView(Context context) {
        super(context);
        initView();
    }

    public MatePetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MatePetInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Inflating with this as the root attaches the layout's children here, which the
        // findViewById lookups below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.mate_pet_info_view, this);

        mIcon = (FrescoImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.nickname);
        // The name's width is capped at screen width minus 140 dp. For example, on a 1080 px
        // screen where 140 dp is 420 px, the cap is 660 px, so a long name cannot take the whole
        // row.
        mName.setMaxWidth(ScreenUtils.getScreenWidth(getContext())-ScreenUtils.dp2px(getContext(),140));
        mAge = (TextView) findViewById(R.id.age);
        mType = (RoundLetterView) findViewById(R.id.type);
        mAddressLayout = findViewById(R.id.address_layout);
        mIntroduceLayout = findViewById(R.id.introduce_layout);
        mContentLayout = findViewById(R.id.content_layout);
        mAddress = (TextView) findViewById(R.id.address);
        mContent = (TextView) findViewById(R.id.content);
        mPublishname = (TextView) findViewById(R.id.publishname);
        // Same cap for the publisher name, with 205 dp reserved instead of 140 dp.
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext())-ScreenUtils.dp2px(getContext(),205));
        mPublishIcon = (UserAvatarView) findViewById(R.id.publishIcon);
        // Only the click listeners of these three layouts are needed, so they are kept as locals
        // rather than fields.
        View mCollectLayout = findViewById(R.id.collect_text_layout);
        View mCommentLayout = findViewById(R.id.comment_text_layout);
        View mShareLayout = findViewById(R.id.share_text_layout);
        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView) findViewById(R.id.collect);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeView2 = (TextView) findViewById(R.id.time2);
        mStatusView = (ImageView) findViewById(R.id.status);
        // Hidden until bindView picks a badge from the status.
        mStatusView.setVisibility(GONE);

        mCollectLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onCollect();
                }
            }
        });
        mCommentLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onComment();
                }
            }
        });
        mShareLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onShare();
                }
            }
        });
        mIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPet();
                }
            }
        });
        mPublishIcon.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onClickPublishUser();
                }
            }
        });
    }

    public void bindView(GetMateDetailBean getPetDetailBean) {
        // A null bean or null mateInfo returns early and leaves the view showing its previous
        // content.
        if (getPetDetailBean == null || getPetDetailBean.mateInfo == null) {
            return;
        }
        final MateDetailBean mateInfo = getPetDetailBean.mateInfo;
        // The label and its left drawable both follow isCollect, so they always agree.
        mCollectText.setText(PetStringUtil.getString(getPetDetailBean.isCollect() ? R.string.pet_text_262 : R.string.pet_text_1350));
        ViewUtils.setLeftDrawable(mCollectText, getPetDetailBean.isCollect() ? R.drawable.adopt_collected : R.drawable.adopt_un_collect);

        // mateInfo.pet and, below, mateInfo.user are used without null checks, so both must be set
        // on any bean that gets past the check above.
        mIcon.setImageURI(mateInfo.pet.getBigIconUri());
        mName.setText(mateInfo.pet.name);
        mAge.setText(PetTimeUtils.getPetAge(mateInfo.pet.birthday));
        ViewUtils.setRightDrawable(mName, mateInfo.pet.isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // With no breed, mType is not touched and keeps whatever an earlier bind set.
        if (mateInfo.pet.breed != null) {
            mType.setTitleText(mateInfo.pet.breed.name);
            // R.color.vi is passed to Helper.parseColor as the default alongside the breed's color
            // string, and the same result sets both the background and the title color.
            mType.setBackgroundColor(Helper.parseColor(mateInfo.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            mType.setTitleColor(Helper.parseColor(mateInfo.pet.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        }
        if (TextUtils.isEmpty(mateInfo.address)) {
            mAddressLayout.setVisibility(GONE);
        } else {
            mAddressLayout.setVisibility(VISIBLE);
            mAddress.setText(mateInfo.address);
        }
        // The introduce section is hidden on every bind, whatever the data.
        mIntroduceLayout.setVisibility(GONE);
        if(TextUtils.isEmpty(mateInfo.content)) {
            mContentLayout.setVisibility(GONE);
        } else {
            mContentLayout.setVisibility(VISIBLE);
            mContent.setText(mateInfo.content);
        }
        mPublishname.setText(mateInfo.user.getDisplayName());
        mPublishIcon.showUser(mateInfo.user);

        // New layout params are built on each bind, aligned to the parent's right edge. Only the
        // margins differ between status 1 and status 3.
        RelativeLayout.LayoutParams likeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        likeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int right_12dp = ScreenUtils.dp2px(BaseApplication.app, 12);

        // Status 1 uses half of 12 dp as its only margin, at the top; for example, 36 px gives 18
        // px. Status 3 uses the full 12 dp on both the top and the right.
        if (mateInfo.status == 1){
            likeParams.setMargins(0, right_12dp/2, 0, 0);
            mStatusView.setLayoutParams(likeParams);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(mateInfo,GONE);
        } else if (mateInfo.status == 2){
            mStatusView.setVisibility(GONE);
            setCommentLayoutVisible(mateInfo,VISIBLE);
        } else if (mateInfo.status == 3){
            likeParams.setMargins(0, right_12dp, right_12dp, 0);
            mStatusView.setLayoutParams(likeParams);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(mateInfo,GONE);
        }else{
            mStatusView.setVisibility(GONE);
            setCommentLayoutVisible(mateInfo,GONE);
        }

    }

    /**
     * Any value other than VISIBLE takes the else branch. In that case the tools row is hidden and
     * the creation time moves to mTimeView2, so the time stays on screen either way.
     */
    private void setCommentLayoutVisible(MateDetailBean mateInfo,int visible){
        mToolsLayout.setVisibility(visible);
        if (visible == VISIBLE){
            mTimeView2.setVisibility(GONE);
            mTimeView.setText(PetTimeUtils.timeFormat(mateInfo.createTime));
        } else {
            mTimeView2.setText(PetTimeUtils.timeFormat(mateInfo.createTime));
            mTimeView2.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off all five callbacks.
     */
    public void setOnViewClickListener(OnViewClickListener listeneer) {
        mOnViewClickListener = listeneer;
    }

    /**
     * One method per clickable area wired in initView.
     */
    public interface OnViewClickListener {
        void onCollect();

        void onComment();

        void onShare();

        void onClickPet();

        void onClickPublishUser();
    }
}
