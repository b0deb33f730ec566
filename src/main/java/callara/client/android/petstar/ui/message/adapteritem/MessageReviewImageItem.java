/*
 * Binds one row of a comment-message list: commenter avatar and name, time, comment text, a label
 * for what was commented on, and a thumbnail. onBindViews runs first, looking up the child views
 * into fields and wiring the avatar and name to a shared click listener. onUpdateViews then fills
 * those fields from a UserCommentBean, picking one of four sub-beans by model.type. Subclasses
 * supply onClickUser; item clicks and long clicks do nothing.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.UserAdoptCommentBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommentBean;
import callara.client.android.library.bean.UserMateCommentBean;
import callara.client.android.library.bean.UserMomentsPostCommentBean;
import callara.client.android.library.bean.UserShareReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class MessageReviewImageItem extends AdapterItem<UserCommentBean> {

    private UserAvatarView icon;
    private TextView name;
    private TextView time;
    private TextView comment;
    private TextView commentName;
    private FrescoImageView img;
    private ImageView videoFlag;

    @Override
    public int getLayoutResId() {
        return R.layout.user_review_list_item_image;
    }

    @Override
    public void onBindViews(View convertView) {
        super.onBindViews(convertView);
        icon = (UserAvatarView) convertView.findViewById(R.id.icon);
        name = (TextView) convertView.findViewById(R.id.nickname);
        time = (TextView) convertView.findViewById(R.id.time);
        comment = (TextView) convertView.findViewById(R.id.comment);
        commentName = (TextView) convertView.findViewById(R.id.comment_name);
        img = (FrescoImageView) convertView.findViewById(R.id.img);
        videoFlag = (ImageView) convertView.findViewById(R.id.video_flag);
        // Caps the name width at the screen width less 220dp. For example, a 1080px screen at
        // density 3 gives 1080 - 660 = 420px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 220.0F));
        name.setOnClickListener(mOnClickListener);
        icon.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onUpdateViews(UserCommentBean model, int position) {
        super.onUpdateViews(model, position);
        UserBean userCardBean = model.user;
        // Without a user, the name and avatar are not touched in this call.
        if (userCardBean != null) {
            name.setText(userCardBean.getDisplayName());
            icon.showUser(userCardBean);
        }

        // Type 1 reads the share review. shareType 1 shows the image url with no video flag, and
        // shareType 3 shows the attachment with the flag. Other share types leave the image and
        // flag as they were.
        if (model.type == 1) {
            UserShareReviewBean shareReviewBean = model.getUserShareReviewBean();
            time.setText(PetTimeUtils.timeFormat(shareReviewBean.createTime));
            comment.setText(shareReviewBean.content);
            if (shareReviewBean.shareType == 1) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareReviewBean.url)));
                videoFlag.setVisibility(View.GONE);
            } else if (shareReviewBean.shareType == 3) {
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(shareReviewBean.attachment)));
                videoFlag.setVisibility(View.VISIBLE);
            }
            // reviewType 1 labels the row as a comment on the post; any other value labels it as a
            // reply.
            if (shareReviewBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.comment_on_the_dynamic));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
            }
        } else if (model.type == 2) {
            UserAdoptCommentBean serviceCommentBean = model.getUserAdoptCommentBean();
            time.setText(PetTimeUtils.timeFormat(serviceCommentBean.createTime));
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(serviceCommentBean.url)));
            videoFlag.setVisibility(View.GONE);
            comment.setText(serviceCommentBean.content);
            // reviewType 1 picks its own label; any other value uses the reply label.
            if (serviceCommentBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.pet_text_122));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
            }
        } else if (model.type == 3) {
            UserMateCommentBean mateCommentBean = model.getUserMateCommentBean();
            time.setText(PetTimeUtils.timeFormat(mateCommentBean.createTime));
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(mateCommentBean.url)));
            videoFlag.setVisibility(View.GONE);
            comment.setText(mateCommentBean.content);
            if (mateCommentBean.reviewType == 1) {
                commentName.setText(PetStringUtil.getString(R.string.pet_text_1351));
            } else {
                commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
            }
        } else if (model.type == 4) {
            UserMomentsPostCommentBean momentsPostCommentBean = model.getUserMomentsPostCommentBean();
            if (momentsPostCommentBean != null) {
                // Inner type 1 hides the video flag and 3 shows it; other values leave it
                // unchanged.
                if (momentsPostCommentBean.type == 1) {
                    videoFlag.setVisibility(View.GONE);
                } else if (momentsPostCommentBean.type == 3) {
                    videoFlag.setVisibility(View.VISIBLE);
                }
                img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(momentsPostCommentBean.url)));
                // Only reviewType 1 or 2 sets a label here; other values keep the previous text.
                if (momentsPostCommentBean.reviewType == 1) {
                    commentName.setText(PetStringUtil.getString(R.string.moments_comment_message_title));
                } else if (momentsPostCommentBean.reviewType == 2) {
                    commentName.setText(PetStringUtil.getString(R.string.reply_comment_message_title));
                }
                comment.setText(momentsPostCommentBean.reply);
                time.setText(PetTimeUtils.timeFormat(momentsPostCommentBean.createTime));
            }
        }
    }

    /**
     * One listener serves both the avatar and the name views.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            // Only taps on the avatar or the name reach onClickUser; any other view routed here is
            // ignored.
            if (v == icon || v == name) {
                onClickUser(model);
            }
        }
    };

    /**
     * Subclasses decide what tapping the commenter's avatar or name does.
     */
    public abstract void onClickUser(UserCommentBean reviewBean);

    @Override
    public void onClickItem(UserCommentBean model, int position) {

    }

    @Override
    public void onLongClickItem(UserCommentBean model, int position) {

    }
}
