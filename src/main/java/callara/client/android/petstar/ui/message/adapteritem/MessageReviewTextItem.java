/*
 * Abstract list-row item that renders one comment or reply notification from a UserCommentBean
 * into a fixed text layout. onBindViews looks up the avatar and text views once and attaches the
 * shared click listener. onUpdateViews then fills those views for each bean, choosing the sub-bean
 * and title string by bean.type and by that sub-bean's reviewType. Taps on the avatar or nickname
 * go to onClickIcon, which subclasses supply; item clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserExpertHelpCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserNewsCommentBean;
import callara.client.android.library.bean.UserPartyCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MessageReviewTextItem extends AdapterItem<UserCommentBean> {
    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public TextView comment;
    public TextView commentName;
    public TextView content;

    /**
     * The avatar and the nickname share this listener, so it tells them apart by identity and
     * ignores any other view. It passes the inherited model field to onClickIcon, not a parameter.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View view) {
            if (view == icon || view == name) {
                onClickIcon(model);
            }
        }
    };

    public MessageReviewTextItem() {
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        // These lookups must run before the setMaxWidth and listener calls below, and
        // onUpdateViews dereferences all six fields without null checks.
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.nickname);
        time = (TextView) convertView.findViewById(R.id.time);
        comment = (TextView) convertView.findViewById(R.id.comment);
        commentName = (TextView) convertView.findViewById(R.id.comment_name);
        content = (TextView) convertView.findViewById(R.id.content);

        // Caps the nickname at the screen width minus 220 dp; for example, a 1080 px wide screen
        // where dp2px gives 660 px allows 420 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 220));
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);

    }

    @Override
    public void onUpdateViews(UserCommentBean bean, int position) {
        super.onUpdateViews(bean, position);
        // With no user, the name and avatar are not cleared and keep whatever they showed before.
        UserBean user = bean.user;
        if (user != null) {
            name.setText(user.getDisplayName());
            if (bean.type == 5) {
                icon.showUser(user);
            } else {
                icon.showUser(user);
            }
        }
        // Dispatches on bean.type: 1 share review, 4 moments post, 5 expert help, 6 news, 7 party.
        // Any other type sets none of time, comment, content or commentName, so they keep their
        // earlier text.
        if (bean.type == 1) {
            UserShareReviewBean userShareReviewBean = bean.getUserShareReviewBean();
            time.setText(PetTimeUtils.timeFormat(userShareReviewBean.createTime));
            comment.setText(userShareReviewBean.content);
            content.setText(userShareReviewBean.shareContent);
            // reviewType 1 gets the dynamic-comment title; every other value falls through to the
            // reply title.
            if (userShareReviewBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.comment_on_the_dynamic));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
            }
        } else if (bean.type == 4) {
            UserMomentsPostCommentBean userMomentsPostCommentBean = bean.getUserMomentsPostCommentBean();
            if (userMomentsPostCommentBean != null) {
                // Only reviewType 1 and 2 set commentName here; any other value leaves its
                // previous text, while comment, content and time are still updated.
                if (userMomentsPostCommentBean.reviewType == 1) {
                    commentName.setText(PetStringUtil.getString(R.string.moments_comment_message_title));
                } else if (userMomentsPostCommentBean.reviewType == 2) {
                    commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                }
                comment.setText(userMomentsPostCommentBean.reply);
                content.setText(userMomentsPostCommentBean.title);
                time.setText(PetTimeUtils.timeFormat(userMomentsPostCommentBean.createTime));
            }
        } else if (bean.type == 5) {
            UserExpertHelpCommentBean userExpertHelpCommentBean = bean.getUserExpertHelpCommentBean();
            if (userExpertHelpCommentBean != null) {
                // reviewType also picks the content source: title for 1 and 3, content for 2. A
                // value outside 1 to 3 updates only comment and time.
                if (userExpertHelpCommentBean.reviewType == 1) {
                    commentName.setText(PetStringUtil.getString(R.string.help_comment_message_title));
                    content.setText(userExpertHelpCommentBean.title);
                } else if (userExpertHelpCommentBean.reviewType == 2) {
                    commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                    content.setText(userExpertHelpCommentBean.content);
                } else if (userExpertHelpCommentBean.reviewType == 3) {
                    commentName.setText(PetStringUtil.getString(R.string.accept_your_anser));
                    content.setText(userExpertHelpCommentBean.title);
                }
                comment.setText(userExpertHelpCommentBean.reply);
                time.setText(PetTimeUtils.timeFormat(userExpertHelpCommentBean.createTime));
            }
        } else if (bean.type == 6) {
            UserNewsCommentBean userNewsCommentBean = bean.getUserNewsCommentBean();
            if (userNewsCommentBean != null) {
                // News and party comments always use the reply title, with no reviewType check.
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                comment.setText(userNewsCommentBean.reply);
                content.setText(userNewsCommentBean.content);
                time.setText(PetTimeUtils.timeFormat(userNewsCommentBean.createTime));
            }
        } else if (bean.type == 7) {
            UserPartyCommentBean userPartyCommentBean = bean.getUserPartyCommentBean();
            if (userPartyCommentBean != null) {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                comment.setText(userPartyCommentBean.reply);
                // Here content shows the party title, whereas the news branch above shows its
                // content field.
                content.setText(userPartyCommentBean.title);
                time.setText(PetTimeUtils.timeFormat(userPartyCommentBean.createTime));
            }
        }
    }

    /**
     * Subclasses implement this; it is called with the item's model when the avatar or nickname is
     * tapped.
     */
    public abstract void onClickIcon(UserCommentBean bean);

    @Override
    public void onClickItem(UserCommentBean bean, int position) {
    }

    @Override
    public void onLongClickItem(UserCommentBean bean, int position) {

    }

    @Override
    public int getLayoutResId() {
        // This layout must contain the icon, nickname, time, comment, comment_name and content
        // ids, because onBindViews casts each lookup.
        return R.layout.user_review_list_item_text;
    }
}
