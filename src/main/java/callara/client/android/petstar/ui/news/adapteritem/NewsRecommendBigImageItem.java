/*
 * Shows a recommended news entry with one big cover picture, a title, a read count and an image
 * count. Views are looked up once in onBindViews and filled from each NewsBean in onUpdateViews.
 * onSetViews connects root clicks and long clicks to the empty onClickItem and onLongClickItem.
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

public class NewsRecommendBigImageItem extends AdapterItem<NewsBean> {
    public FrescoImageView mNewsPics;//封面图
    public TextView mTvTitle;//标题
    public TextView mTvCount;//阅读次数
    public TextView mImgCount;//图片数量
    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPics = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
    }
    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // The title colours are fixed hex values rather than skin colours, grey #999999 for read
        // entries and white #ffffff for unread ones, so they do not follow the skin.
        if (model.isRead) {
            mTvTitle.setTextColor(Color.parseColor("#999999"));
        } else {
            mTvTitle.setTextColor(Color.parseColor("#ffffff"));
        }
        // Zero still shows the count and only a negative viewsNum hides it.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }

        // imagesNum is shown as plain digits, so 12 becomes "12", with no unit formatting and no
        // hiding when it is zero.
        mImgCount.setText(String.valueOf(model.imagesNum));

        // Only null clears the picture; an empty string still goes through getWebPPicUrl.
        if (model.bigImage != null) {
            mNewsPics.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPics.setImageURI((Uri) null);
        }

    }
    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The model and position fields are read at click time, so the listener follows
                // later updates.
                onClickItem(model, position);
            }
        });
        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false does not consume the long press, so the normal click may fire
                // too when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_recommend_big_pic;
    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

}
