/*
 * Shows one shop review row: the reviewer's avatar and name, the review text, the formatted review
 * time and up to three image thumbnails. onUpdateViews fills these from a BusinessReviewBean and
 * hands taps on the avatar or a thumbnail to abstract callbacks, so the subclass decides what
 * opening a user or an image does. A null model leaves the row unchanged.
 */
package callara.client.android.petstar.ui.services.cityshop.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ShopReviewItem extends AdapterItem<BusinessReviewBean> {

    public UserAvatarView icon;
    public TextView name;
    public TextView content;
    public TextView time;
    /**
     * Three fixed thumbnail slots: a review with more images still shows only three, though a tap
     * passes the full list.
     */
    private FrescoImageView[] imgs = new FrescoImageView[3];

    @Override
    public int getLayoutResId() {
        return R.layout.activity_shop_review_list_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        icon = (UserAvatarView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.nickname);
        content = (TextView) root.findViewById(R.id.content);
        time = (TextView) root.findViewById(R.id.tv_time);
        imgs[0] = (FrescoImageView) root.findViewById(R.id.img1);
        imgs[1] = (FrescoImageView) root.findViewById(R.id.img2);
        imgs[2] = (FrescoImageView) root.findViewById(R.id.img3);
    }

    @Override
    public void onUpdateViews(final BusinessReviewBean model, int position) {
        super.onUpdateViews(model, position);
        if (model != null) {
            // Without a user, the avatar is hidden and the name and avatar listener are cleared.
            if (model.user != null) {
                icon.setVisibility(View.VISIBLE);
                icon.showUser(model.user);
                name.setText(model.user.getDisplayName());
                icon.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickUserIcon(model.user);
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the avatar's space, so the row does not shift
                // for reviews without a user.
                icon.setVisibility(View.INVISIBLE);
                name.setText("");
                icon.setOnClickListener(null);
            }
            content.setText(model.content);
            time.setText(PetTimeUtils.timeFormat(model.reviewTime));
            // Each slot shows only if the review has an image at that index. For example, with 2
            // images, slots 0 and 1 show and slot 2 is GONE.
            for (int i = 0; i < 3; i++) {
                if(model.imageUrls != null && i < model.imageUrls.size()) {
                    ImageUrlBean imageUrlBean = model.imageUrls.get(i);
                    imgs[i].setVisibility(View.VISIBLE);
                    imgs[i].setAspectRatio(1);
                    // A null entry leaves the slot visible and clickable but with no image.
                    imgs[i].setImageURI(imageUrlBean == null ? null : UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(imageUrlBean.image)));
                    // The loop variable keeps changing, so the listener needs this fixed copy to
                    // report which thumbnail was tapped.
                    final int finalI = i;
                    imgs[i].setOnClickListener(new OnNotFastCommonClickListener() {
                        @Override
                        public void onClickNotFast(View v) {
                            // This array is built at tap time from the whole image list, not just
                            // the three shown, and uses getWebPPicUrl rather than the thumbnail
                            // URL. Null entries become empty strings so the indexes stay aligned.
                            // For example, with 5 images, a tap on the second thumbnail passes 5
                            // URLs and position 1.
                            String[] thumbUrls = new String[model.imageUrls.size()];
                            for (int i = 0; i < thumbUrls.length; i++) {
                                if(model.imageUrls.get(i) == null){
                                    thumbUrls[i] = "";
                                } else {
                                    thumbUrls[i] = ImageDisplayer.getWebPPicUrl(model.imageUrls.get(i).image);
                                }
                            }
                            onClickImage(model, thumbUrls, finalI);
                        }
                    });
                } else {
                    imgs[i].setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tapping or long-pressing the row itself does nothing; only the avatar and the thumbnails
     * react.
     */
    @Override
    public void onClickItem(BusinessReviewBean model, int position) {
    }

    @Override
    public void onLongClickItem(BusinessReviewBean model, int position) {
    }

    public abstract int getReviewCount();

    /**
     * Receives the review's user when the avatar is tapped; the listener is set only when the user
     * is present.
     */
    public abstract void onClickUserIcon(UserBean user);

    /**
     * thumbUrls covers every image of the review, and position is the tapped slot, from 0 to 2.
     */
    public abstract void onClickImage(BusinessReviewBean model, String[] thumbUrls, int position);
}
