/*
 * A header bar for a share detail screen that shows the poster's avatar, name, location, time and
 * a follow-state button. Each constructor inflates the child layout, except in layout-editor
 * preview, so the fields stay null there. setup fills every child from a ShareBean and installs
 * one click handler. refreshShareAttentionData can be called again alone to update only the
 * button. The listener is read when a click happens, so it may be set before or after setup.
 */
package callara.client.android.petstar.ui.dynamic.share.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public class ShareDetailTitleView extends RelativeLayout {

    private UserAvatarView mUserIconView;
    private TextView mNameView;
    private TextView mLocationView;
    private CornersTextView mAttentionView;
    private TextView mTimeView;

    private OnShareTitleViewListener mListener;

    public ShareDetailTitleView(Context context) {
        super(context);
        // In edit mode, inflation and skin lookups are skipped, so setup must not be called on a
        // preview instance.
        if (!isInEditMode()) {
            initView();
        }
    }

    public ShareDetailTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    public ShareDetailTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initView();
        }
    }

    /**
     * The four-argument super constructor exists only from API 21, so this overload carries the
     * same requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShareDetailTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initView();
        }
    }

    private void initView() {
        // The layout is attached to this view, so the findViewById calls below resolve its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.share_detail_info_bar, this);
        mLocationView = (TextView) findViewById(R.id.location);
        mNameView = (TextView) findViewById(R.id.user_name);
        // Each color is looked up by skin key in SkinManager, with the bundled resource passed as
        // the second argument.
        mNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
        mLocationView.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt", R.color.skin_choice_share_location_txt));
        mUserIconView = (UserAvatarView) findViewById(R.id.user_icon);
        mAttentionView = (CornersTextView) findViewById(R.id.attention);
        mTimeView = (TextView) findViewById(R.id.time);
        LongToShortView v = (LongToShortView) findViewById(R.id.user_item_1);
        // Gives the LongToShortView an 80 dp minimum width for its short view, converted to pixels
        // for the current screen.
        v.setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 80));

    }

    public void setShareTitleClickListener(OnShareTitleViewListener l) {
        mListener = l;
    }

    /**
     * Expects shareBean and shareBean.user to be non-null. Each call creates a new handler that
     * replaces the one set by an earlier call.
     */
    public void setup(final ShareBean shareBean) {
        mUserIconView.showUser(shareBean.user);
        mNameView.setText(shareBean.user.getDisplayName());
        mLocationView.setText(shareBean.address);
        refreshShareAttentionData(shareBean);
        mTimeView.setText(PetTimeUtils.timeFormatForDynamic(shareBean.createTime));
        // One handler serves both the whole bar and the attention button, and tells them apart by
        // view id.
        OnNotFastClickListener clickListener = new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Clicks made before a listener is set are ignored, though the fast-click
                // filtering still applies.
                if (mListener == null) {
                    return;
                }
                if (v.getId() == mAttentionView.getId()) {
                    mListener.onClickAttention(v);
                } else if (ShareDetailTitleView.this.getId() == v.getId()) {
                    mListener.onClickShareTitle(v);
                }
            }
        };
        setOnClickListener(clickListener);
        mAttentionView.setOnClickListener(clickListener);
    }

    public void refreshShareAttentionData(ShareBean shareBean) {
        // The button is hidden on the viewer's own shares and for uids that UserController flags
        // as special.
        if (shareBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid() || UserController.getInstance().isSpecialUser(shareBean.user.uid)) {
            mAttentionView.setVisibility(View.GONE);
        } else {
            // The order of checks matters: special attention wins over plain attention, and the
            // plain follow prompt is the fallback.
            if (shareBean.isSpecialAttention()) {
                mAttentionView.setVisibility(View.VISIBLE);
                if (shareBean.user.isFriend()) {
                    mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                } else {
                    mAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
            } else if (shareBean.isAttention()) {
                mAttentionView.setVisibility(View.VISIBLE);
                // The label depends on the poster's own isAttention flag. The false branch reuses
                // the friend icon and text from the special-attention case.
                if (shareBean.user.isAttention()) {
                    mAttentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
            } else {
                mAttentionView.setVisibility(View.VISIBLE);
                // Only this branch uses setTextVi with the add-friend icon, while the branches
                // above use setTextGrey.
                mAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        }
    }

    /**
     * Callbacks for the two clickable areas, both fired through the fast-click-filtered handler
     * installed in setup.
     */
    public interface OnShareTitleViewListener {
        void onClickAttention(View v);

        void onClickShareTitle(View v);
    }

}
