/*
 * Fills a list row from a LikeUserBean with the bean's user, its creation time, and a thumbnail of
 * its post plus a video marker. Unlike the notice rows, the avatar listener is attached in
 * onUpdateViews, and only when a user is present. The thumbnail gets a fresh listener on each bind
 * that has a post, and that listener passes the bound bean and its post to onClickDynamic. Avatar
 * taps go to onClickIcon.
 */
package callara.client.android.petstar.ui.message.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.LikeUserBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class ShareLikeImageMessageItem extends AdapterItem<LikeUserBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView time;
    public FrescoImageView img;
    public ImageView videoFlag;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        time = (TextView) root.findViewById(R.id.time);
        // Caps the nickname at the screen width minus 180 dp. For example, with a 1080 px screen
        // and 540 px from dp2px, the cap is 540 px.
        name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 180));
        img = (FrescoImageView) root.findViewById(R.id.img);
        videoFlag = (ImageView) root.findViewById(R.id.video_flag);
    }

    @Override
    public void onUpdateViews(final LikeUserBean model, int position) {
        super.onUpdateViews(model, position);

        UserBean userBean = model.user;
        if (userBean != null) {
            icon.showUser(userBean);
            // The same listener object is set on each bind with a user, so setting it repeatedly
            // does not stack handlers.
            icon.setOnClickListener(mOnClickListener);
            name.setText(userBean.getDisplayName());
        }

        // The time is set whether or not a user is present.
        time.setText(PetTimeUtils.timeFormat(model.createTime));

        if (model.post != null) {
            // Only the first image of the post is shown, so the post must hold at least one;
            // get(0) on an empty list throws.
            img.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPWh160PicUrl(model.post.getImages().get(0).image)));
            // content type 3 is a shared video
            videoFlag.setVisibility(model.post.getContentType() == 3 ? View.VISIBLE : View.GONE);
            // A new listener per bind captures this bind's final model parameter, so a tap reports
            // the bean shown now together with its post.
            img.setOnClickListener(new OnNotFastClickListener() {

                @Override
                public void onSafeClickNotFast(View v) {
                    onClickDynamic(model, model.post);
                }
            });
        } else {
            // The cast picks the Uri overload of setImageURI, since a bare null would be
            // ambiguous. With no post, the picture, video marker and tap handler are all cleared
            // so nothing from an earlier bind stays visible or clickable.
            img.setImageURI((Uri) null);
            videoFlag.setVisibility(View.GONE);
            img.setOnClickListener(null);
        }
    }

    /**
     * Row taps and long presses have no action; taps are handled by the avatar and thumbnail
     * listeners.
     */
    @Override
    public void onClickItem(LikeUserBean model, int positon) {

    }

    @Override
    public void onLongClickItem(LikeUserBean model, int positon) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.user_share_like_list_item_image;
    }

    public abstract void onClickIcon(LikeUserBean model);

    public abstract void onClickDynamic(LikeUserBean model, DynamicBean dynamicBean);

    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {

        @Override
        public void onSafeClickNotFast(View v) {
            // Unlike the thumbnail listener, this one reads the inherited model field, not the
            // onUpdateViews parameter.
            onClickIcon(model);
        }
    };
}
