/*
 * Renders the interaction part of one post in a list: the like, comment and share buttons, up to
 * three liker avatars with a like count, and a preview of the reviews. bind fills these views from
 * the DynamicBean. It then attaches one shared listener to the buttons and to the whole item; that
 * listener picks an abstract callback by view id. The onClickLike result decides whether an
 * animation plays. A like draws a temporary overlay on the activity's content view, and an unlike
 * animates two heart views. The Activity is held weakly, and the bind helpers stop early once it
 * has been collected.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.dynamic.choice.view.ChoiceDynamicReviewListView;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.ShareLikeAnimView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.video.player.utils.CommonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceDynamicInfoModel extends YCEpoxyModelWithHolder<ChoiceDynamicInfoModel.ChoiceDynamicInfoHolder> implements IYCModel<DynamicBean> {

    /**
     * Every callback receives this same instance, and the like state is read from it each time a
     * click happens.
     */
    private DynamicBean mDynamicBean;
    /**
     * A weak reference does not keep the Activity from being collected; the bind helpers and
     * avatar or count clicks check get() for null before they use it.
     */
    private WeakReference<Activity> mActivityRef;

    public ChoiceDynamicInfoModel(Activity activity, DynamicBean mData) {
        this.mActivityRef = new WeakReference<>(activity);
        this.mDynamicBean = mData;
    }

    public abstract void onClickShareTo(DynamicBean mData);

    /**
     * Returns whether the like toggle was accepted; only a true result lets the click play an
     * animation.
     */
    public abstract boolean onClickLike(DynamicBean mData);

    public abstract void onClickComment(DynamicBean mData);

    public abstract void onClickMoreComment(DynamicBean mData);

    /**
     * 点击整个条目区域
     */
    public abstract void onClickContent(DynamicBean mData);

    @Override
    protected ChoiceDynamicInfoHolder createNewHolder() {
        return new ChoiceDynamicInfoHolder();
    }

    @Override
    public DynamicBean getData() {
        return mDynamicBean;
    }

    /**
     * One listener serves the four buttons and the item view. It compares the clicked id with
     * views from getHolder(), so it expects a holder to be bound when a click arrives.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onSafeClick(View view) {
            if (view.getId() == getHolder().like.getId()) {
                //点赞或者取消点赞
                if (mDynamicBean.isLiked()) {
                    if (onClickLike(mDynamicBean)) {
                        showUnLikeAnim(null);
                    }
                } else {
                    if (onClickLike(mDynamicBean)) {
                        showLikeAnim();
                    }
                }
            } else if (view.getId() == getHolder().shareTo.getId()) {
                onClickShareTo(mDynamicBean);
            } else if (view.getId() == getHolder().comment.getId()) {
                onClickComment(mDynamicBean);
            } else if (view.getId() == getHolder().moreReview.getId()) {
                onClickMoreComment(mDynamicBean);
            } else if (view.getId() == getHolder().getItemView().getId()) {
                onClickContent(mDynamicBean);
            }
        }
    };


    @Override
    public void bind(ChoiceDynamicInfoHolder holder) {
        super.bind(holder);
        // Both helpers read views through getHolder() rather than the holder parameter, so they
        // rely on getHolder() returning this holder by now.
        bindLikeData();
        bindReviewData();
        //设置监听
        holder.shareTo.setOnClickListener(mOnClickListener);
        holder.like.setOnClickListener(mOnClickListener);
        holder.comment.setOnClickListener(mOnClickListener);
        holder.moreReview.setOnClickListener(mOnClickListener);
        // This uses the same listener as the buttons; its last branch matches the item view's id
        // and calls onClickContent.
        setOnItemClickListener(mOnClickListener);
    }

    private void bindReviewData() {
        // With the Activity gone nothing is rebound, so the review area keeps whatever an earlier
        // bind put there.
        if (mActivityRef.get() == null) {
            return;
        }

        // The review list is null-checked because the lookup in bindView may find no such view in
        // the layout.
        if (getHolder().reviewListLayout != null) {
            if (mDynamicBean.getReviews() == null || mDynamicBean.getReviews().isEmpty()) {
                getHolder().reviewListLayout.setVisibility(View.GONE);
            } else {
                getHolder().reviewListLayout.setVisibility(View.VISIBLE);
                getHolder().reviewListLayout.bindData(mActivityRef.get(), mDynamicBean);
            }
        }
        // The "more" link shows only when the total review count is greater than
        // mReviewItemMaxNum. A count equal to that limit hides it.
        getHolder().moreReview.setVisibility(mDynamicBean.getReviewCount() > ChoiceDynamicReviewListView.mReviewItemMaxNum ? View.VISIBLE : View.GONE);
        getHolder().moreReview.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color
                .skin_share_review_name_more));
        // The text always uses the full review count, even when the link is hidden.
        getHolder().moreReview.setText(String.format(PetStringUtil.getString(R.string.pet_text_1174), mDynamicBean.getReviewCount()));
    }

    private void bindLikeData() {
        if (mActivityRef.get() == null) {
            return;
        }

        // A null or empty liker list hides the whole avatar row. setLikeView runs only when the
        // list has at least one entry, and it relies on that.
        if (mDynamicBean.getLikes() == null || mDynamicBean.getLikes().isEmpty()) {
            getHolder().likeUserLayout.setVisibility(View.GONE);
        } else {
            getHolder().likeUserLayout.setVisibility(View.VISIBLE);
            setLikeView();
        }
        // The like icon follows isLiked alone, so it is set even when the liker list is empty.
        if (mDynamicBean.isLiked()) {
            getHolder().like.setImageResource(R.drawable.choice_like_light_icon);
        } else {
            getHolder().like.setImageResource(R.drawable.choice_like_grey_icon);
        }
    }

    /**
     * Fills three fixed avatar slots from the first three likers and sets the like count text. A
     * tap on an avatar opens that user's space, and a tap on the count opens the list of likers.
     */
    private void setLikeView() {
        //最多显示三个点赞头像
        List<UserBean> likes = mDynamicBean.getLikes();
        final List<UserBean> mLikes = new ArrayList<>();
        // Only the first three entries are copied. With 5 likers, entries 0 to 2 are shown; with 2
        // likers, both are copied.
        if (likes.size() > 3) {
            mLikes.add(likes.get(0));
            mLikes.add(likes.get(1));
            mLikes.add(likes.get(2));
        } else {
            mLikes.addAll(likes);
        }
        // The loop covers all three slots, not just the filled ones, so slots left over from an
        // earlier bind of a reused holder are hidden. With 2 likers, slots 0 and 1 become visible
        // and slot 2 is set to GONE.
        for (int i = 0; i < 3; i++) {
            if (i < mLikes.size()) {
                final UserBean userBean = mLikes.get(i);
                getHolder().mIcons[i].setVisibility(View.VISIBLE);
                getHolder().mIcons[i].showUser(userBean, ImageRequest.RequestLevel.DISK_CACHE, false);
                // Each bind sets a new listener. It captures this slot's UserBean, so the tap
                // opens the user shown now and not an earlier one.
                getHolder().mIcons[i].setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        if (mActivityRef.get() == null) {
                            return;
                        }
                        UserSpaceActivity.launch(mActivityRef.get(), userBean.uid, userBean);
                    }
                });
            } else {
                getHolder().mIcons[i].setVisibility(View.GONE);
            }
        }
        // The check counts the digits of the number in decimal. 123456 has 6 digits and is shown
        // as is; 1234567 has 7 and becomes "999999+".
        String numStr = String.valueOf(mDynamicBean.getLikeCount()).length() > 6 ? "999999+" : String.valueOf(mDynamicBean.getLikeCount());
        getHolder().likeCount.setText(String.format(PetStringUtil.getString(R.string.like_count_format), numStr));

        getHolder().likeCount.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if (mActivityRef.get() == null) {
                    return;
                }
                // The likes screen is opened with the post author's uid, the post's type and its
                // id, all read when the tap happens.
                DynamicLikesActivity.launch(mActivityRef.get(), mDynamicBean.getUser().uid, mDynamicBean.getDynamicType(), mDynamicBean.getId());
                UmengStatistics.addStatisticEvent(12089);
            }
        });
    }


    /**
     * 取消点赞动画
     */
    private AnimatorSet mHideLikeAnimatorSet;

    /**
     * Cancels any unlike animation still running, then removes an overlay left by an earlier tap.
     * It adds a full-size RelativeLayout to the content view, holding a 100 by 200 dp
     * ShareLikeAnimView placed from heartRight's position in the window, and removes the overlay
     * when the animation ends. Any exception is printed, so a failure only skips the animation.
     */
    private void showLikeAnim() {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }
        try {
            ViewGroup viewGroup = getViewGroup(mActivityRef.get());
            // Clearing the old overlay first keeps at most one overlay on screen when taps come
            // quickly, because each tap adds a new wrapper.
            removePlayView(viewGroup, R.id.like_anim_view);
            RelativeLayout playViewParentView = new RelativeLayout(mActivityRef.get());
            viewGroup.addView(playViewParentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT));
            ShareLikeAnimView playView = new ShareLikeAnimView(mActivityRef.get());
            playView.setId(R.id.like_anim_view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dp2px(BaseApplication.app, 100),
                    ScreenUtils.dp2px(BaseApplication.app, 200));
            int[] location = new int[2];
            getHolder().heartRight.getLocationInWindow(location);
            // The top margin is 220 dp above heartRight's window y. For example, at y 1000 px on a
            // 3x screen, 220 dp is 660 px, so topMargin is 340.
            layoutParams.topMargin = location[1] - ScreenUtils.dp2px(BaseApplication.app, 220);
            layoutParams.leftMargin = ScreenUtils.dp2px(BaseApplication.app, 200);
            playViewParentView.addView(playView, layoutParams);
            playView.starLikeAnim(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The content view is looked up again through the weak reference, and the
                    // wrapper is removed by the play view's id.
                    ViewGroup viewGroup = getViewGroup(mActivityRef.get());
                    removePlayView(viewGroup, R.id.like_anim_view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private ViewGroup getViewGroup(Activity activity) {
        // This returns the android.R.id.content root of the activity, which holds the like
        // overlay.
        return (ViewGroup) CommonUtil.scanForActivity(activity).findViewById(android.R.id.content);
    }

    /**
     * Removes the parent of the view with this id, that is, the RelativeLayout wrapper, because
     * the wrapper is what was added directly to viewGroup. Nothing happens when no view has the
     * id.
     */
    private void removePlayView(ViewGroup viewGroup, int id) {
        View view = viewGroup.findViewById(id);
        if (view != null && view.getParent() != null) {
            viewGroup.removeView((ViewGroup) view.getParent());
        }
    }

    /**
     * Cancels a previous unlike set, then builds eight 1000 ms animators and plays them together.
     * The left heart turns to -90°, fades from 0.8 to 0 and moves 60 px left and down. The right
     * heart turns to 90°, fades, moves x from 10 to 70 and y to 80. listener is passed on only
     * from the left heart.
     */
    private void showUnLikeAnim(final Animator.AnimatorListener listener) {
        if (mHideLikeAnimatorSet != null) {
            mHideLikeAnimatorSet.cancel();
        }

        int time = 1000;
        ObjectAnimator autoRotatioLeft = ObjectAnimator.ofFloat(getHolder().heartLeft, "rotation", 0.0f, -90f).setDuration(time);
        ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(getHolder().heartLeft, "alpha", 0.8f, 0.0f).setDuration(time);
        ObjectAnimator leftTransX = ObjectAnimator.ofFloat(getHolder().heartLeft, "translationX", 0f, -60f).setDuration(time);
        ObjectAnimator leftTransY = ObjectAnimator.ofFloat(getHolder().heartLeft, "translationY", 0f, 60f).setDuration(time);
        leftTransY.setDuration(time);
        // The visibility of each heart hangs on its translationY animator. The heart shows on
        // start and hides on end, cancel or repeat, so a cancelled set leaves it hidden.
        leftTransY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The null check covers a layout in which this heart view was not found.
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (getHolder().heartLeft != null) {
                    getHolder().heartLeft.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });

        ObjectAnimator alpha = ObjectAnimator.ofFloat(getHolder().heartRight, "alpha", 0.8f, 0.0f).setDuration(time);
        ObjectAnimator transX = ObjectAnimator.ofFloat(getHolder().heartRight, "translationX", 10.0f, 70f).setDuration(time);
        ObjectAnimator autoRotatioRight = ObjectAnimator.ofFloat(getHolder().heartRight, "rotation", 0f, 90f).setDuration(time);
        ObjectAnimator transY = ObjectAnimator.ofFloat(getHolder().heartRight, "translationY", 0f, 80f).setDuration(time);
        transY.setDuration(time);
        // The right heart listener only toggles visibility. It passes nothing to listener and
        // prints any exception raised while reading the holder.
        transY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                try {
                    if (getHolder().heartRight != null) {
                        getHolder().heartRight.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The set is kept in a field so the next like or unlike can cancel it first. A cancel goes
        // through the onAnimationCancel handlers, which hide both hearts.
        mHideLikeAnimatorSet = new AnimatorSet();
        mHideLikeAnimatorSet.playTogether(autoRotatioLeft, leftAlpha, leftTransX, leftTransY, autoRotatioRight, alpha, transX, transY);
        mHideLikeAnimatorSet.start();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.choice_dynamic_info_model;
    }

    @Override
    public boolean needPayload() {
        return true;
    }

    /**
     * Looks up all views once per item view. The avatar slots are filled in the order of mIconIds,
     * so slot i is user_icon1, 2 or 3 in turn.
     */
    class ChoiceDynamicInfoHolder extends YCEpoxyHolder {

        private ImageView like;
        private ImageView comment;
        private ImageView shareTo;
        private TextView moreReview;
        private View heartLeft;
        private View heartRight;
        private View likeUserLayout;
        private UserAvatarView[] mIcons = new UserAvatarView[3];
        private int[] mIconIds = {R.id.user_icon1, R.id.user_icon2, R.id.user_icon3};
        private TextView likeCount;
        private ChoiceDynamicReviewListView reviewListLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            like = ((ImageView) itemView.findViewById(R.id.like_btn));
            comment = ((ImageView) itemView.findViewById(R.id.comment_btn));
            shareTo = ((ImageView) itemView.findViewById(R.id.share_btn));
            moreReview = ((TextView) itemView.findViewById(R.id.more_review));
            heartLeft = itemView.findViewById(R.id.share_like_heart_left);
            heartRight = itemView.findViewById(R.id.share_like_heart_right);
            reviewListLayout = (ChoiceDynamicReviewListView) itemView.findViewById(R.id.three_review_list);
            likeUserLayout = itemView.findViewById(R.id.like_user_layout);
            likeCount = (TextView) itemView.findViewById(R.id.like_count);
            // The loop runs over mIconIds.length, 3, which matches the size of the mIcons array.
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (UserAvatarView) itemView.findViewById(mIconIds[i]);
            }
        }
    }

}
