/*
 * Shows the header of a shared dynamic post: author name, location, avatar, a follow badge, an
 * optional pet strip and optional share text, all read from a DynamicBean, with every tap
 * forwarded to one OnShareTitleViewListener. Each constructor inflates the layout and looks up the
 * child views, except in edit mode, so setUp can only run on a view built outside the editor.
 * setUp binds the data and attaches one shared click listener that tells the tapped child apart by
 * view id and picks one of four callbacks. Topic spans in the share text call onClickTopicLink
 * instead. refreshShareAttentionData can be called alone to redraw just the follow badge.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public class ChoiceDynamicTitleView extends RelativeLayout {
    private FrescoImageView mPetIconView;
    private UserAvatarView mUserIconView;
    private TextView mPetNameView;
    private TextView mPetTypeView;
    private View mPetLayout;
    private TextView mNameView;
    private TextView mLocationView;

    private View mRootView;
    private TextView mShareContentView;
    private CornersTextView mAttentionView;

    private OnShareTitleViewListener mListener;

    public ChoiceDynamicTitleView(Context context) {
        super(context);
        // In edit mode inflation is skipped, so every view field stays null and setUp would fail
        // on the first field it touches.
        if (!isInEditMode()) {
            initView();
        }
    }

    public ChoiceDynamicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    public ChoiceDynamicTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initView();
        }
    }

    @RequiresApi(api = 21)
    public ChoiceDynamicTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            initView();
        }
    }

    /**
     * Inflating with this view as the parent attaches the layout's children to it, so the
     * findViewById calls below resolve against them. The two LongToShortView items get minimum
     * short widths of 80dp and 56dp, converted to pixels for the current screen density.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.choice_dynamic_title_bar_model, this);
        mRootView = findViewById(R.id.info_layout);
        mLocationView = (TextView) findViewById(R.id.location);
        mNameView = (TextView) findViewById(R.id.user_name);
        mUserIconView = (UserAvatarView) findViewById(R.id.user_icon);
        mAttentionView = (CornersTextView) findViewById(R.id.attention);
        mPetLayout = findViewById(R.id.pet_info_layout);
        mPetIconView = (FrescoImageView) findViewById(R.id.pet_icon);
        mPetNameView = (TextView) findViewById(R.id.pet_name);
        mPetTypeView = (TextView) findViewById(R.id.pet_type);
        mShareContentView = (TextView) findViewById(R.id.share_content);
        ((LongToShortView) findViewById(R.id.user_item_1)).setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 80));
        ((LongToShortView) findViewById(R.id.user_item_2)).setShortViewMinWidth(ScreenUtils.dp2px(getContext(), 56));
    }

    /**
     * Only one listener is held, so setting another replaces it. With null, every click and topic
     * tap is ignored, because both handlers check mListener before calling it.
     */
    public void setShareTitleClickListener(OnShareTitleViewListener listener) {
        mListener = listener;
    }

    /**
     * The share text is shown only when showShareContent is true and the content is non-empty.
     * Otherwise it is hidden and its click listener is cleared, so a view bound earlier does not
     * keep a stale handler. The content check runs before setContent, so a post with empty content
     * never reaches it.
     */
    public void setUp(DynamicBean notifyBean, boolean showShareContent) {
        if (showShareContent && !TextUtils.isEmpty(notifyBean.getContent())) {
            setContent(mShareContentView, notifyBean);
            mShareContentView.setVisibility(View.VISIBLE);
            mShareContentView.setOnClickListener(mOnClickListener);
        } else {
            mShareContentView.setVisibility(View.GONE);
            mShareContentView.setOnClickListener(null);
        }
        // getUser() is dereferenced here and below without a null check, so a bean must carry a
        // user.
        mNameView.setText(notifyBean.getUser().getDisplayName());
        mNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt",
                R.color.skin_choice_user_name_txt));
        // For special users the location is blanked and its text color is left as it was. Every
        // other author gets the address and the skin color.
        if (UserController.getInstance().isSpecialUser(notifyBean.getUser().uid)) {
            mLocationView.setText("");
        } else {
            mLocationView.setText(notifyBean.getAddress());
            mLocationView.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt",
                    R.color.skin_choice_share_location_txt));
        }
        mUserIconView.showUser(notifyBean.getUser());
        refreshShareAttentionData(notifyBean);

        // A pet whose id is 0 counts as absent, the same as null, and hides the whole pet strip.
        if (notifyBean.getPet() == null || notifyBean.getPet().id == 0) {
            mPetLayout.setVisibility(View.GONE);
        } else {
            mPetLayout.setVisibility(View.VISIBLE);
            mPetIconView.setImageURI(notifyBean.getPet().getSmallIconUri());
            mPetNameView.setText(notifyBean.getPet().name);
            mPetNameView.setVisibility(View.VISIBLE);
            // The sex icon comes from isBoy(): the boy drawable when true, the girl drawable
            // otherwise.
            ViewUtils.setRightDrawable(mPetTypeView, notifyBean.getPet().isBoy() ? R.drawable.space_pet_sex_boy : R.drawable.space_pet_sex_girl);
            // With no breed, the type label is hidden but its sex drawable set above stays on the
            // hidden view.
            if (notifyBean.getPet().breed != null) {
                mPetTypeView.setText(notifyBean.getPet().breed.name);
                mPetTypeView.setTextColor(Helper.parseColor(notifyBean.getPet().breed.color, 0));
                mPetTypeView.setVisibility(View.VISIBLE);
            } else {
                mPetTypeView.setVisibility(View.GONE);
            }
        }
        // All eight clickable children share mOnClickListener, so adding a new clickable child
        // also needs a matching id branch there.
        mRootView.setOnClickListener(mOnClickListener);
        mUserIconView.setOnClickListener(mOnClickListener);
        mLocationView.setOnClickListener(mOnClickListener);
        mNameView.setOnClickListener(mOnClickListener);
        mPetTypeView.setOnClickListener(mOnClickListener);
        mPetIconView.setOnClickListener(mOnClickListener);
        mPetNameView.setOnClickListener(mOnClickListener);
        mAttentionView.setOnClickListener(mOnClickListener);

        // Returning false leaves the touch unconsumed, so the icon's normal click handling still
        // runs after the coordinates are logged.
        mPetIconView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouch", "x=" + event.getX() + "y=" + event.getY()
                        + "left=" + mPetIconView.getLeft());

                return false;
            }
        });
    }

    /**
     * The badge is hidden when the author is the logged-in account or a special user. Otherwise
     * the checks run in order: special attention, then attention, then the default "add" style
     * drawn with setTextVi. For example, a post that is not special attention, with isAttention()
     * true and the user's own isAttention() false, shows the grey badge with the friend avatar and
     * pet_text_301.
     */
    public void refreshShareAttentionData(DynamicBean notifyBean) {
        // getLoginAccount() is dereferenced directly, so this requires a logged-in account.
        boolean isMe = notifyBean.getUser().uid == AccountManager.getInstance().getLoginAccount().getUid();
        if (isMe || UserController.getInstance().isSpecialUser(notifyBean.getUser().uid)) {
            mAttentionView.setVisibility(View.GONE);
        } else {
            if (notifyBean.isSpecialAttention()) {
                mAttentionView.setVisibility(View.VISIBLE);
                if(notifyBean.getUser().isFriend()){
                    mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }else{
                    mAttentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
            } else if (notifyBean.isAttention()) {
                mAttentionView.setVisibility(View.VISIBLE);
                if (notifyBean.getUser().isAttention()) {
                    mAttentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    mAttentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
            } else {
                mAttentionView.setVisibility(View.VISIBLE);
                mAttentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        }
    }

    /**
     * Branches are tested in order: attention, then the pet views, then this view, the root or the
     * share text for the share title, then the user views. A tap whose id matches no branch does
     * nothing, and two views sharing an id go to the first branch that matches.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (mListener == null) {
                return;
            }
            if (v.getId() == mAttentionView.getId()) {
                mListener.onClickAttention();
            } else if (mPetNameView.getId() == v.getId()
                    || mPetIconView.getId() == v.getId()
                    || mPetTypeView.getId() == v.getId()) {
                mListener.onClickPet();
            } else if (getId() == v.getId()
                    || mRootView.getId() == v.getId()
                    || mShareContentView.getId() == v.getId()) {
                mListener.onClickShareTitle();
            } else if (mUserIconView.getId() == v.getId()
                    || mLocationView.getId() == v.getId()
                    || mNameView.getId() == v.getId()) {
                mListener.onClickUser();
            }
        }
    };

    /**
     * A null bean clears the text. dynamicType 1 shows the plain content. Type 2 builds spans from
     * the post's topics plus its content. Any other type leaves the TextView's previous text in
     * place.
     */
    private void setContent(TextView textView, final DynamicBean bean) {
        if (bean == null) {
            textView.setText("");
            return;
        }
        if (bean.dynamicType == 1) {
            String content = bean.getContent();
            textView.setText(content);
        } else if (bean.dynamicType == 2) {
            final MomentPostBean momentPostBean = bean.getMomentPostBean();
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            // Each topic title is appended back to back as a clickable colored span before the
            // post text, with no separator added here. For example, topics "A" and "B" with
            // content "x" give "ABx", where A and B are clickable.
            if (momentPostBean.topics != null && !momentPostBean.topics.isEmpty()) {
                for (final TopicBean topicLinkBean : momentPostBean.topics) {
                    spanBuild.append(new SpecialTextUnit(topicLinkBean.title)
                            .setClickableUnit(new SpecialClickableUnit(textView, new
                                    OnClickableSpanListener() {
                                        @Override
                                        public void onSafeClickNotFast(TextView v, String word) {
                                            // mListener is checked at tap time rather than at bind
                                            // time, so a listener set or cleared after setUp is
                                            // honored.
                                            if (mListener != null) {
                                                mListener.onClickTopicLink(bean, topicLinkBean);
                                            }
                                        }
                                    }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
                }
            }
            spanBuild.append(StringUtils.filterSpace(momentPostBean.content));
            textView.setText(spanBuild.build());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The first four callbacks come from mOnClickListener. onClickTopicLink comes from topic spans
     * and receives both the whole post and the topic that was tapped.
     */
    public interface OnShareTitleViewListener {
        void onClickShareTitle();

        void onClickAttention();

        void onClickPet();

        void onClickUser();

        void onClickTopicLink(DynamicBean noticeBean, TopicBean bean);
    }
}
