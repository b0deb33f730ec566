/*
 * Shows a circular avatar image with a small badge in its lower right corner, chosen from the
 * user's VIP level. The showIcon and showUser entry points set the current user and the
 * professional flag. setIcon then picks the rounding style and a small or large image based on the
 * view's width, and setRightBottomIcon picks and sizes the badge. onMeasure re-runs the badge
 * sizing after each measure, since both sizes depend on width. In layout-editor preview, init and
 * onMeasure skip inflation and sizing.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class UserAvatarView extends FrameLayout {
    
    private FrescoImageView mAvatarView;

    private ImageView mVipIconView;

    private UserBean mUserBean;

    /**
     * Decides whether levels 6 and 7 get a badge. showIcon and the single-argument showUser reset
     * it to true.
     */
    private boolean isShowProfessionalType = true;

    public UserAvatarView(Context context) {
        super(context);
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (isInEditMode()) {
            return;
        }

        LayoutInflater.from(getContext()).inflate(R.layout.view_user_avatar, this);
        mVipIconView = (ImageView) findViewById(R.id.vip_icon);
        mAvatarView = (FrescoImageView) findViewById(R.id.avatar);
        mAvatarView.setAspectRatio(1.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInEditMode()) {
            return;
        }

        // The badge starts at 30% of the measured width. setRightBottomIcon overrides this for
        // levels that show a badge, so the 30% size remains only when the badge is hidden.
        int iconSize = getMeasuredWidth() * 3 / 10;
        ViewGroup.LayoutParams lp = mVipIconView.getLayoutParams();
        lp.width = iconSize;
        lp.height = iconSize;
        mVipIconView.setLayoutParams(lp);

        setRightBottomIcon();
    }

    public void showIcon(Uri uri) {
        String icon = "";
        if (uri != null) {
            icon = uri.toString();
        }
        showIcon(icon);
    }

    /**
     * Clears the user, so setIcon draws a plain circle loaded with Uri.EMPTY and the badge is
     * hidden. The given URL is loaded last and replaces the empty image.
     */
    public void showIcon(String url) {
        mUserBean = null;
        isShowProfessionalType = true;
        setIcon(null);
        setRightBottomIcon();
        mAvatarView.setImageURI(url);
    }

    public void showUser(UserBean userBean) {
        mUserBean = userBean;
        isShowProfessionalType = true;
        setIcon(null);
        setRightBottomIcon();
    }

    public void showUser(UserBean userBean, boolean isShowProfessionalType) {
        mUserBean = userBean;
        this.isShowProfessionalType = isShowProfessionalType;
        setIcon(null);
        setRightBottomIcon();
    }

    public void showUser(UserBean userBean, ImageRequest.RequestLevel rl, boolean isShowProfessionalType) {
        mUserBean = userBean;
        this.isShowProfessionalType = isShowProfessionalType;
        setIcon(rl);
        setRightBottomIcon();
    }

    /**
     * A null request level means FULL_FETCH. Level 1 gets a 2 dp inset and a 1 dp border in the
     * ffb422 color resource; every other level gets a plain circle.
     */
    private void setIcon(ImageRequest.RequestLevel rl) {
        if (rl == null) {
            rl = ImageRequest.RequestLevel.FULL_FETCH;
        }
        int vipLevel = 0;
        if (mUserBean != null) {
            vipLevel = mUserBean.getVipLevel();
        }
        if (vipLevel == 1) {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setPadding(ScreenUtils.dp2px(getContext(), 2));
            roundingParams.setBorder(ContextCompat.getColor(getContext(), R.color.ffb422), ScreenUtils.dp2px(getContext(), 1));
            mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, roundingParams);
        } else {
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setPadding(0);
            mAvatarView.setDraweeHierarchy(ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, R.drawable.default_persion_small, ScalingUtils.ScaleType.FOCUS_CROP, roundingParams);
        }
        if (mUserBean == null) {
            mAvatarView.setImageURI(Uri.EMPTY);
        } else {
            // A width below 40 dp picks the small image. For example, at density 3, 40 dp is 120
            // px, so a width of 100 px loads the small URI and 120 px loads the big one. Before
            // measurement, with no fixed width, the width is 0 and the small image is chosen.
            if (getWidgetWith() < ScreenUtils.dp2px(BaseApplication.app, 40)) {
                mAvatarView.setImageURI(mUserBean.getSmallIconUri(), rl);
            } else {
                mAvatarView.setImageURI(mUserBean.getBigIconUri(), rl);
            }
        }
    }

    private void setRightBottomIcon() {
        int vipLevel = 0;
        if (mUserBean != null) {
            vipLevel = mUserBean.getVipLevel();
        }
        // Levels 1, 3 and 4 always show the VIP badge, and 6 and 7 show it only when
        // isShowProfessionalType is set. Level 2 shows the expert badge and 5 the hot badge. Any
        // other level, including 0 when there is no user, hides the badge and returns before
        // sizing.
        if (vipLevel == 1 ||
                vipLevel == 3 ||
                vipLevel == 4 ||
                (vipLevel == 6 && isShowProfessionalType) ||
                (vipLevel == 7 && isShowProfessionalType)) {
            mVipIconView.setImageResource(R.drawable.user_vip_icon);
        } else if (vipLevel == 2) {
            mVipIconView.setImageResource(R.drawable.expert_vip_icon);
        } else if (vipLevel == 5) {
            mVipIconView.setImageResource(R.drawable.user_hot_icon);
        } else {
            mVipIconView.setVisibility(GONE);
            return;
        }
        if (vipLevel > 0) {
            ViewGroup.LayoutParams lp = mVipIconView.getLayoutParams();
            if (lp != null) {
                // The badge side is 40% of the width, clamped between 8 and 16 dp. At density 2,
                // for example, a 100 px width gives 40 px, capped to 32 px, while a 30 px width
                // gives 12 px, raised to 16 px.
                lp.width = Math.min(Math.max((int)(getWidgetWith() * 0.4f), ScreenUtils.dp2px(getContext(), 8)), ScreenUtils.dp2px(getContext(), 16));
                lp.height = lp.width;
                mVipIconView.setLayoutParams(lp);
            }
            mVipIconView.setVisibility(VISIBLE);
        }
    }

    /**
     * Prefers a positive fixed layout width, so sizing works before measurement. MATCH_PARENT and
     * WRAP_CONTENT are negative constants and fall back to the measured width.
     */
    private int getWidgetWith() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            if (lp.width > 0) {
                return lp.width;
            }
        }
        return getMeasuredWidth();
    }
}
