/*
 * Shows one comment on a shared post: the commenter's avatar and name, the comment text with an
 * optional clickable reply target, and a formatted time. The constructor stores the comment bean,
 * and bind copies it into the views of a ChoiceDynamicReviewHolder. The listener fields read that
 * bean when tapped and turn taps into the abstract onClickUser, onClickAtUser, onClickReview,
 * onClickItem and onLongClickItem callbacks that a subclass implements.
 */
package callara.client.android.petstar.ui.dynamic.share.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class ShareDetailReviewModel
        extends YCEpoxyModelWithHolder<ShareDetailReviewModel.ChoiceDynamicReviewHolder> {

    public abstract void onClickUser(ShareReviewBean reviewBean, UserBean userBean);

    public abstract void onClickAtUser(ShareReviewBean reviewBean, UserBean userBean);

    public abstract void onClickReview(ShareReviewBean reviewBean, UserBean userBean);

    public abstract void onClickItem(ShareReviewBean reviewBean);

    public abstract void onLongClickItem(ShareReviewBean reviewBean);

    /**
     * Set once in the constructor. bind and every listener read it, so the row always reflects
     * this one comment.
     */
    private ShareReviewBean mShareReviewBean;

    public ShareDetailReviewModel(ShareReviewBean bean) {
        mShareReviewBean = bean;
    }

    @Override
    protected ChoiceDynamicReviewHolder createNewHolder() {
        return new ChoiceDynamicReviewHolder();
    }

    public ShareReviewBean getData() {
        return mShareReviewBean;
    }

    @Override
    public void bind(ChoiceDynamicReviewHolder holder) {
        super.bind(holder);
        // Without a user the avatar is made INVISIBLE rather than GONE, so the name and content
        // keep their positions. The name is cleared so a recycled row shows no stale name.
        if (mShareReviewBean.user != null) {
            holder.commentIcon.setVisibility(View.VISIBLE);
            holder.commentIcon.showUser(mShareReviewBean.user);
            holder.commentName.setText(mShareReviewBean.user.getDisplayName());
        } else {
            holder.commentIcon.setVisibility(View.INVISIBLE);
            holder.commentName.setText("");
        }
        holder.commentIcon.setOnClickListener(mIconOnClickListener);
        holder.commentName.setOnClickListener(mNameOnClickListener);
        holder.commentContent.setOnClickListener(mNameOnClickListener);

        // Type 2 is a reply addressed to another user
        if (mShareReviewBean.type == 2 && mShareReviewBean.atUser != null) {
            // Builds the prefix string, then the reply target's name as a colored span that is
            // clickable inside commentContent, then " : " and the content. With a target named Mia
            // and content hi, the text ends in Mia : hi.
            SimplifySpanBuild build = new SimplifySpanBuild();
            build.append(PetStringUtil.getString(R.string.pet_text_186));
            build.append(new SpecialTextUnit(mShareReviewBean.atUser.getDisplayName())
                    .setClickableUnit(new SpecialClickableUnit(holder.commentContent, onClickableSpanListener))
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646)));
            build.append(" : " + mShareReviewBean.content);
            holder.commentContent.setText(build.build());
        } else {
            // Other types, or type 2 without a target, show the content as plain text.
            holder.commentContent.setText(mShareReviewBean.content);
        }
        holder.commentTime.setText(PetTimeUtils.timeFormatForDynamic(mShareReviewBean.createTime));

        // A View keeps one click listener, so this replaces the one set on commentContent above,
        // and content taps reach onClickItem.
        holder.commentContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(mShareReviewBean);
            }
        });
        holder.commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(mShareReviewBean);
                // Returning true marks the long press as consumed, so a click is not also
                // delivered when the finger lifts.
                return true;
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_review_model;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * The url argument is ignored; tapping the reply-target span always reports the bean's atUser.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView linkTextView, String url) {
            onClickAtUser(mShareReviewBean, mShareReviewBean.atUser);
        }
    };

    /**
     * Passes user as is. When it is null the icon was made INVISIBLE, and invisible views get no
     * taps.
     */
    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(mShareReviewBean, mShareReviewBean.user);
        }
    };

    /**
     * Checks run in order: the interception hook may stop the tap, then a missing user or the
     * logged-in user's own comment stops it, so onClickReview only sees other users.
     */
    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (InterceptUtils.interceptAvatar()) {
                return;
            }
            if (mShareReviewBean.user == null) {
                return;
            }
            if (mShareReviewBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
                return;
            }
            onClickReview(mShareReviewBean, mShareReviewBean.user);
        }
    };

    class ChoiceDynamicReviewHolder extends YCEpoxyHolder {
        private UserAvatarView commentIcon;
        private TextView commentName;
        private TextView commentContent;
        private TextView commentTime;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            commentIcon = (UserAvatarView) itemView.findViewById(R.id.comment_icon);
            commentName = (TextView) itemView.findViewById(R.id.comment_user);
            commentContent = (TextView) itemView.findViewById(R.id.comment_content);
            commentTime = (TextView) itemView.findViewById(R.id.comment_time);

            // Leaves 140dp of the screen width for the row's other views. On a 1080px screen at
            // density 3, the name may use 1080 - 420 = 660px.
            commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app)
                    - ScreenUtils.dp2px(BaseApplication.app, 140));
        }
    }
}
