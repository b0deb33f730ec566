/*
 * Renders one AdoptMateReviewBean as a comment row: avatar, display name, content text and
 * formatted review time. onSetViews attaches content listeners, but onUpdateViews replaces the
 * content click listener with the reply listener on each bind. Taps go to three abstract hooks:
 * the avatar to onClickUser, the name or content to onClickReview, and an inline mentioned name to
 * onClickAtUser. The listeners read the model and position fields inherited from AdapterItem when
 * the tap happens, so they act on whichever model was last bound.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AdoptMateReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class AdoptReviewItem extends AdapterItem<AdoptMateReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    /**
     * The subclass implements these hooks; each one receives the bound review, its position and
     * the user the tap concerns.
     */
    public abstract void onClickAtUser(AdoptMateReviewBean adoptMateReviewBean, int position, UserBean atUser);
    public abstract void onClickReview(AdoptMateReviewBean adoptMateReviewBean, int position, UserBean replyUser);
    public abstract void onClickUser(AdoptMateReviewBean adoptMateReviewBean, int position, UserBean user);

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);

        commentIcon = (UserAvatarView) itemView.findViewById(R.id.comment_icon);
        commentName = (TextView) itemView.findViewById(R.id.comment_user);
        commentContent = (TextView) itemView.findViewById(R.id.comment_content);
        commentTime = (TextView) itemView.findViewById(R.id.comment_time);
        commentLine = itemView.findViewById(R.id.line);

        // Caps the name width at the screen width less 140dp: on a 1080px-wide screen with density
        // 3 that is 1080 - 420 = 660px.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140.0F));
    }

    @Override
    public void onSetViews() {
        super.onSetViews();

        commentContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        commentContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning true consumes the long press, so it is not also delivered as a normal
                // click.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(AdoptMateReviewBean model, int position) {
        super.onUpdateViews(model, position);
        // A null review, or a review without a user, returns before any view is touched and leaves
        // the row as previously bound.
        if (model == null || model.user == null) {
            return;
        }

        commentIcon.showUser(model.user);
        commentName.setText(model.user.getDisplayName());

        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);

        // With a mentioned user, the content becomes the pet_text_186 prefix, then the mentioned
        // name as a coloured clickable span, then " : " and the review text. Without one, it is
        // the plain review text.
        if (model.atUser != null) {
            SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild();
            simplifySpanBuild.append(PetStringUtil.getString(R.string.pet_text_186));
            simplifySpanBuild.append(new SpecialTextUnit(model.atUser.getDisplayName()).
                    setClickableUnit(new SpecialClickableUnit(commentContent, onClickableSpanListener)).
                    setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            simplifySpanBuild.append(" : " + model.content);
            commentContent.setText(simplifySpanBuild.build());
        } else {
            commentContent.setText(model.content);

        }
        commentTime.setText(PetTimeUtils.timeFormat(model.reviewTime));
    }

    /**
     * Handles a tap on the mentioned name span inside the content text and passes model.atUser to
     * onClickAtUser; the link URI is not used.
     */
    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {
        @Override
        public void onSafeClickNotFast(TextView widget, String linkUri) {
            onClickAtUser(model, position, model.atUser);
        }
    };

    @Override
    public void onClickItem(AdoptMateReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(AdoptMateReviewBean model, int position) {

    }

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model, position, model.user);
        }
    };

    /**
     * 回复
     */
    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // When InterceptUtils.interceptAvatar() returns true, the tap is dropped before any
            // other check.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }

            // A reply is offered only on another user's review: when the review's uid equals the
            // logged-in account's uid, nothing happens.
            if (model.user != null && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                onClickReview(model, position, model.user);
            }
        }
    };
}
