/*
 * Builds the detail card for one adoption listing: each constructor inflates a fixed layout into
 * this FrameLayout and caches its child views in fields, and bindView later fills those views from
 * a GetAdoptDetailBean. Optional rows are shown or hidden depending on whether their text is
 * empty, and a numeric status code chooses the badge image, its margins and whether the tools bar
 * appears. setCommentLayoutVisible ties the creation time to that choice, so the time appears in
 * whichever of two text views fits the tools bar state. Taps on the collect, comment, share and
 * avatar views are forwarded to an optional OnViewClickListener.
 */
package callara.client.android.petstar.ui.services.adopt;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.RoundLetterView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class AdoptPetInfoView extends FrameLayout {

    private TextView mAge;
    private TextView mSterilization;
    private TextView mImmunity;
    private TextView mInDisinfestation;
    private LinearLayout mAddressLayout;
    private LinearLayout mIntroduceLayout;
    private LinearLayout mContentLayout;
    private LinearLayout mSourceLayout;
    private TextView mAddress;
    private TextView mSource;
    private TextView mIntroduce;
    private TextView mContent;
    private TextView mPublishname;
    private UserAvatarView mPublishIcon;
    private ImageView mStatusView;
    private TextView mCollectText;
    private TextView mTimeView;
    /**
     * Second time label, filled only while the tools bar is hidden; mTimeView is the one filled
     * while the bar is shown.
     */
    private TextView mTimeView2;
    private RoundLetterView mType;
    private View mToolsLayout;
    /**
     * May stay null; every click handler checks it before forwarding, so taps before
     * setOnViewClickListener is called do nothing.
     */
    private OnViewClickListener mOnViewClickListener;

    public AdoptPetInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AdoptPetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdoptPetInfoView(Context context) {
        super(context);
        initView();
    }

    /**
     * Passing this as the inflate root puts the layout's children under this view, which is why
     * the findViewById calls below resolve. Every field is null until this runs, so bindView
     * depends on it having run in the constructor.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.adopt_pet_info_view, this);
        mAge = (TextView) findViewById(R.id.age);
        mType = (RoundLetterView) findViewById(R.id.type);
        mSterilization = (TextView) findViewById(R.id.sterilization);
        mImmunity = (TextView) findViewById(R.id.immunity);
        mInDisinfestation = (TextView) findViewById(R.id.inDisinfestation);
        mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
        mIntroduceLayout = (LinearLayout) findViewById(R.id.introduce_layout);
        mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
        mSourceLayout = (LinearLayout) findViewById(R.id.source_layout);
        mAddress = (TextView) findViewById(R.id.address);
        mSource = (TextView) findViewById(R.id.source);
        mIntroduce = (TextView) findViewById(R.id.introduce);
        mContent = (TextView) findViewById(R.id.content);
        mPublishname = (TextView) findViewById(R.id.publishname);
        // Caps the publisher name at the screen width less 205 dp, so a long name cannot crowd out
        // the rest of its row.
        mPublishname.setMaxWidth(ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 205));
        mPublishIcon = (UserAvatarView) findViewById(R.id.publishIcon);
        LinearLayout collectLayout = (LinearLayout) findViewById(R.id.collect_text_layout);
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.comment_text_layout);
        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.share_text_layout);
        mToolsLayout = findViewById(R.id.tools_layout);
        mCollectText = (TextView) findViewById(R.id.collect);
        mTimeView = (TextView) findViewById(R.id.time);
        mTimeView2 = (TextView) findViewById(R.id.time2);
        mStatusView = (ImageView) findViewById(R.id.status);
        // Hidden until bindView picks a badge from the status code.
        mStatusView.setVisibility(GONE);

        // Each of the four handlers below follows the same pattern: the work happens in
        // onSafeClickNotFast and is forwarded only when a listener is set.
        collectLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onCollect();
                }
            }
        });

        commentLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onComment();
                }
            }
        });

        shareLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onShare();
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

    /**
     * A null bean or null adoptInfo returns at once and leaves the previous content on screen.
     * Because every optional row is set to VISIBLE or GONE on each call, the view can be rebound
     * to another listing without leftover rows.
     */
    public void bindView(GetAdoptDetailBean bean) {
        if (bean == null || bean.adoptInfo == null) {
            return;
        }
        AdoptDetailBean adoptInfo = bean.adoptInfo;
        // The collected state chooses both the label text and the left icon, so the two always
        // agree.
        mCollectText.setText(PetStringUtil.getString(bean.isCollect() ? R.string.pet_text_262 : R.string.pet_text_1350));
        ViewUtils.setLeftDrawable(mCollectText, bean.isCollect() ? R.drawable.adopt_collected : R.drawable.adopt_un_collect);
        mAge.setText(PetTimeUtils.getPetAge(adoptInfo.age));
        // With no breed, the type label is left untouched and keeps whatever it showed before.
        if (adoptInfo.breed != null) {
            mType.setTitleText(adoptInfo.breed.name);
            // The same color, parsed from breed.color with R.color.vi passed as the second
            // argument, is applied to both the background and the title.
            mType.setBackgroundColor(Helper.parseColor(adoptInfo.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
            mType.setTitleColor(Helper.parseColor(adoptInfo.breed.color, ContextCompat.getColor(BaseApplication.app, R.color.vi)));
        }
        // TextUtils.isEmpty is true for both null and "", so a tag is shown only when its getter
        // returns at least one character.
        if (TextUtils.isEmpty(adoptInfo.getSterilization())) {
            mSterilization.setVisibility(GONE);
        } else {
            mSterilization.setVisibility(VISIBLE);
            mSterilization.setText(adoptInfo.getSterilization());
        }
        if (TextUtils.isEmpty(adoptInfo.getImmunity())) {
            mImmunity.setVisibility(GONE);
        } else {
            mImmunity.setVisibility(VISIBLE);
            mImmunity.setText(adoptInfo.getImmunity());
        }
        if (TextUtils.isEmpty(adoptInfo.getInDisinfestation())) {
            mInDisinfestation.setVisibility(GONE);
        } else {
            mInDisinfestation.setVisibility(VISIBLE);
            mInDisinfestation.setText(adoptInfo.getInDisinfestation());
        }
        // For address, introduction and content, the whole row layout is hidden rather than just
        // the text, so its label disappears as well.
        if (TextUtils.isEmpty(adoptInfo.address)) {
            mAddressLayout.setVisibility(GONE);
        } else {
            mAddressLayout.setVisibility(VISIBLE);
            mAddress.setText(adoptInfo.address);
        }
        if (TextUtils.isEmpty(adoptInfo.introduce)) {
            mIntroduceLayout.setVisibility(GONE);
        } else {
            mIntroduceLayout.setVisibility(VISIBLE);
            mIntroduce.setText(adoptInfo.introduce);
        }
        if (TextUtils.isEmpty(adoptInfo.content)) {
            mContentLayout.setVisibility(GONE);
        } else {
            mContentLayout.setVisibility(VISIBLE);
            mContent.setText(adoptInfo.content);
        }
        // Only gender 1 gets the boy icon; every other value, including 0, gets the girl icon.
        ViewUtils.setLeftDrawable(mAge, adoptInfo.gender == 1 ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
        // Source 1 shows the domestic text and 2 shows the stray text; any other value hides the
        // source row.
        if (adoptInfo.source == 1) {
            mSourceLayout.setVisibility(VISIBLE);
            mSource.setText(PetStringUtil.getString(R.string.domestic));
        } else if (adoptInfo.source == 2) {
            mSourceLayout.setVisibility(VISIBLE);
            mSource.setText(PetStringUtil.getString(R.string.stray));
        } else {
            mSourceLayout.setVisibility(GONE);
        }

        // adoptInfo.user is dereferenced without a check, so it must be non-null by the time
        // bindView reaches this line.
        mPublishname.setText(adoptInfo.user.getDisplayName());
        mPublishIcon.showUser(adoptInfo.user);

        // Fresh params on each bind, with gravity END so the badge sits at the end edge of the
        // FrameLayout. The base margin is 12 dp: status 1 uses half of it (6 dp) on top only,
        // while statuses 3 and 4 use the full 12 dp on both the top and end sides.
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statusParams.gravity = Gravity.END;
        int statusMargin = ScreenUtils.dp2px(BaseApplication.app, 12);
        // Status 1 shows the in-review badge and hides the tools bar; 2 shows no badge with the
        // bar; 3 shows the failed badge without the bar; 4 shows the adopted badge with the bar;
        // any other code shows no badge and no bar.
        if (adoptInfo.status == 1) {
            statusParams.setMargins(0, statusMargin / 2, 0, 0);
            mStatusView.setLayoutParams(statusParams);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_icon);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(adoptInfo, GONE);
        } else if (adoptInfo.status == 2) {
            // The badge's layout params are not reset here; only its visibility changes.
            mStatusView.setVisibility(GONE);
            setCommentLayoutVisible(adoptInfo, VISIBLE);
        } else if (adoptInfo.status == 3) {
            statusParams.setMargins(0, statusMargin, statusMargin, 0);
            mStatusView.setLayoutParams(statusParams);
            mStatusView.setBackgroundResource(R.drawable.adopt_in_review_fail);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(adoptInfo, GONE);
        } else if (adoptInfo.status == 4) {
            statusParams.setMargins(0, statusMargin, statusMargin, 0);
            mStatusView.setLayoutParams(statusParams);
            mStatusView.setBackgroundResource(R.drawable.adopted_status_icon);
            mStatusView.setVisibility(VISIBLE);
            setCommentLayoutVisible(adoptInfo, VISIBLE);
        } else {
            mStatusView.setVisibility(GONE);
            setCommentLayoutVisible(adoptInfo, GONE);
        }
    }

    /**
     * Sets the tools bar to the given visibility and puts the formatted createTime in exactly one
     * place: mTimeView when the bar is VISIBLE, mTimeView2 otherwise. mTimeView's own visibility
     * is never changed here.
     */
    private void setCommentLayoutVisible(AdoptDetailBean adoptInfo, int visibility) {
        mToolsLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            mTimeView2.setVisibility(GONE);
            mTimeView.setText(PetTimeUtils.timeFormat(adoptInfo.createTime));
        } else {
            mTimeView2.setText(PetTimeUtils.timeFormat(adoptInfo.createTime));
            mTimeView2.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all forwarding.
     */
    public void setOnViewClickListener(OnViewClickListener l) {
        this.mOnViewClickListener = l;
    }

    /**
     * Callbacks for taps on this card. The click handlers in initView invoke onCollect, onComment,
     * onShare and onClickPublishUser.
     */
    public interface OnViewClickListener {
        void onClickPublishUser();

        void onClickPet();

        void onCollect();

        void onComment();

        void onShare();
    }

}
