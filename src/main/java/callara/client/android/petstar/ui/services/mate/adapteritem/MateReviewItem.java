/*
 * Renders one review in a mate detail list: the author's avatar and name, the review text with an
 * optional clickable mention of another user, and the review time. Views are looked up in
 * onBindViews and default text handlers are set in onSetViews. onUpdateViews then fills the views
 * and swaps in listeners that send avatar taps to onClickUser, name and text taps to
 * onClickReview, and mention taps to onClickAtUser. The listeners read the item's model and
 * position at tap time, so they act on whichever review is bound at that moment.
 */
package callara.client.android.petstar.ui.services.mate.adapteritem;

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

public abstract class MateReviewItem extends AdapterItem<AdoptMateReviewBean> {
    public UserAvatarView commentIcon;
    public TextView commentName;
    public TextView commentContent;
    public TextView commentTime;
    public View commentLine;

    @Override
    public int getLayoutResId() {
        return R.layout.share_detail_list_item;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        commentIcon = (UserAvatarView) convertView.findViewById(R.id.comment_icon);
        commentName = (TextView) convertView.findViewById(R.id.comment_user);
        commentContent = (TextView) convertView.findViewById(R.id.comment_content);
        commentTime = (TextView) convertView.findViewById(R.id.comment_time);
        commentLine = convertView.findViewById(R.id.line);
        // This caps the name width at the screen width minus 140dp in pixels. On a 1080px screen
        // at density 3, that is 1080 - 420 = 660px.
        commentName.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 140));
    }


    @Override
    public void onSetViews(){
        super.onSetViews();
        // This handler lasts only until onUpdateViews binds a review that has a user, which
        // replaces it with mNameOnClickListener. onClickItem is empty here unless a subclass
        // overrides it.
        commentContent.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MateReviewItem.this.onClickItem(model, position);
            }
        });

        commentContent.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                MateReviewItem.this.onLongClickItem(model, position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public void onUpdateViews(AdoptMateReviewBean model, int position){
        super.onUpdateViews(model, position);
        // A null review or a null author skips all binding and listener swapping. The previous
        // row's content and the onSetViews handlers stay in place.
        if (model == null || model.user == null){
            return;
        }

        commentIcon.showUser(model.user);
        commentName.setText(model.user.getDisplayName());
        commentIcon.setOnClickListener(mIconOnClickListener);
        commentName.setOnClickListener(mNameOnClickListener);
        commentContent.setOnClickListener(mNameOnClickListener);
        if (model.atUser != null) {
            SimplifySpanBuild spanBuild = new SimplifySpanBuild();
            spanBuild.append(PetStringUtil.getString(R.string.pet_text_186));
            spanBuild.append(new SpecialTextUnit(model.atUser.getDisplayName())
                    .setClickableUnit(new SpecialClickableUnit(commentContent, onClickableSpanListener))
                    .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c507daf)));
            // With a mention, the text is the pet_text_186 prefix, then the mentioned user's name
            // as a colored clickable span, then " : " and the content. For content "hi", the text
            // ends in the name followed by " : hi".
            spanBuild.append(" : " + model.content);
            commentContent.setText(spanBuild.build());
        } else {
            commentContent.setText(model.content);
        }
        commentTime.setText(PetTimeUtils.timeFormat(model.reviewTime));
    }
    public abstract void onClickUser(AdoptMateReviewBean model, int position, UserBean user);

    public abstract void onClickAtUser(AdoptMateReviewBean model, int position, UserBean privateMessageUser);

    public abstract void onClickReview(AdoptMateReviewBean model, int position, UserBean user);

    @Override
    public void onClickItem(AdoptMateReviewBean model, int position) {

    }

    @Override
    public void onLongClickItem(AdoptMateReviewBean model, int position) {

    }

    private OnClickableSpanListener onClickableSpanListener = new OnClickableSpanListener() {

        @Override
        public void onSafeClickNotFast(TextView widget, String text) {
            // Passes the mentioned user of the review that is bound at tap time.
            onClickAtUser(model, position, model.atUser);
        }
    };

    private OnNotFastClickListener mIconOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickUser(model, position, model.user);
        }
    };

    private OnNotFastClickListener mNameOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // When interceptAvatar returns true, the tap is dropped before any user check.
            if (InterceptUtils.interceptAvatar()) {
                return;
            }

            // Tapping a review written by the logged-in account does nothing. getLoginAccount must
            // return non-null here for the uid comparison to work.
            if(model.user != null && model.user.uid != AccountManager.getInstance().getLoginAccount().getUid()) {
                onClickReview(model, position, model.user);
            }
        }
    };

}
