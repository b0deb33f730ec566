/*
 * Shows a recommended gallery entry as three square thumbnails plus a title, a read count and an
 * image count. onBindViews stores the three picture views in mNewsPics in slot order.
 * onUpdateViews fills as many slots as there are images, up to three, and clears the rest.
 * onSetViews routes root clicks and long clicks to the empty onClickItem and onLongClickItem.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class NewsRecommendGalleryItem extends AdapterItem<NewsBean> {

    /**
     * The array is fixed at three slots, and both the fill loop and the clear loop in
     * onUpdateViews depend on this length.
     */
    public FrescoImageView[] mNewsPics = new FrescoImageView[3];//封面图
    public TextView mTvTitle;//标题
    public TextView mTvCount;//阅读次数
    public TextView mImgCount;//图片数量

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPics[0] = (FrescoImageView) root.findViewById(R.id.img_pic);
        // Each slot gets a ratio of 1.0, so all three thumbnails are square.
        mNewsPics[0].setAspectRatio(1.0f);
        mNewsPics[1] = (FrescoImageView) root.findViewById(R.id.img_pic2);
        mNewsPics[1].setAspectRatio(1.0f);
        mNewsPics[2] = (FrescoImageView) root.findViewById(R.id.img_pic3);
        mNewsPics[2].setAspectRatio(1.0f);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.isRead) {
            // The title colours are hard-coded: grey #999999 for read entries and white #ffffff
            // for unread ones, independent of the skin.
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }

        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }

        // imagesNum is displayed as given and is not compared with images.size(), so the shown
        // count can differ from the number of thumbnails filled.
        mImgCount.setText(String.valueOf(model.imagesNum));

        // filled counts the slots that received a picture and marks where clearing starts. It
        // stays 0 when images is null or empty, and then all three slots are cleared.
        int filled = 0;
        if (model.images != null && !model.images.isEmpty()) {
            // i <= 2 caps the loop at the three slots. With 5 images all three slots are filled;
            // with 2 images only slots 0 and 1 are set and slot 2 is cleared below.
            for (int i = 0; i < model.images.size() && i <= 2; i++) {
                mNewsPics[i].setImageURI(Uri.parse(ImageDisplayer.getWebP320PicUrl(model
                        .images.get(i))));
                filled = i + 1;
            }
        }
        // Clearing the remaining slots keeps a thumbnail from an earlier update from staying
        // visible; for example, filled = 1 clears slots 1 and 2.
        for (int i = filled; i < mNewsPics.length; i++) {
            mNewsPics[i].setImageURI((Uri) null);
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
                // Returning false leaves the long press unconsumed, so onClickItem may also run
                // after onLongClickItem.
                return false;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_pic_gallery;
    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }
}
