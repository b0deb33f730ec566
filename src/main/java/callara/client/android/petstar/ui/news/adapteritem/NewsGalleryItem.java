/*
 * Renders a NewsBean as a row with up to three square thumbnails plus a title, author, view count,
 * image count, and top and essence badges. onBindViews caches the views and sets the thumbnails'
 * aspect ratio and the author color once. onUpdateViews fills everything from the model on each
 * bind. onSetViews routes root taps to onClickItem and onLongClickItem with the inherited model
 * and position.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class NewsGalleryItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    /**
     * Slots 0 to 2 map to img_pic, img_pic2 and img_pic3, and the update loop never indexes past
     * slot 2.
     */
    public FrescoImageView[] mNewsPics = new FrescoImageView[3];
    public TextView mTvCount;
    public TextView mImgCount;
    public TextView mTvTop;
    public TextView mTvEssence;
    public TextView mTvAuthorName;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPics[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        // setAspectRatio(1.0f) asks for a thumbnail as tall as it is wide.
        mNewsPics[0].setAspectRatio(1.0f);
        mNewsPics[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1.0f);
        mNewsPics[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1.0f);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
        mTvEssence = (TextView) root.findViewById(R.id.tv_essence);

        mTvAuthorName = (TextView) root.findViewById(R.id.tv_author);
        // The author color is applied here only and is not reapplied in onUpdateViews.
        mTvAuthorName.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt",R.color.skin_news_info_txt));
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt",
                    R.color.skin_news_title_txt));
        }
        // A negative viewsNum hides the count, and zero or more is shown formatted.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        mTvAuthorName.setText(model.authorName);

        // The image count appears only from three images up: imagesNum = 2 hides it, and 3 or more
        // shows it. It follows imagesNum, not the size of the images list.
        mImgCount.setVisibility(model.imagesNum < 3 ? View.GONE : View.VISIBLE);
        mImgCount.setText(String.valueOf(model.imagesNum));
        mTvTop.setVisibility(model.isTop()? View.VISIBLE : View.GONE);
        mTvEssence.setVisibility(model.isEssence()? View.VISIBLE : View.GONE);

        // All three thumbnails are reset to INVISIBLE first, so they keep their space and none
        // stays visible from an earlier bind unless the loop below shows it again.
        mNewsPics[0].setVisibility(View.INVISIBLE);
        mNewsPics[1].setVisibility(View.INVISIBLE);
        mNewsPics[2].setVisibility(View.INVISIBLE);

        if (model.images == null || model.images.isEmpty()) {
            return;
        }
        // Shows at most three thumbnails, each through ImageDisplayer.getWebP320PicUrl. With two
        // images, slots 0 and 1 become visible and slot 2 stays invisible. With five images, only
        // the first three are used.
        for (int i = 0; i < model.images.size() && i <= 2; i++) {
            mNewsPics[i].setVisibility(View.VISIBLE);
            mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model.images.get(i))));
        }
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onClickItem(model, position);
            }
        });

        root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed, so a click can still follow
                // it.
                return false;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_gallery;
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

}
