/*
 * Renders a NewsBean as a row with one large picture, a title, a view count, an image count and a
 * top badge. onBindViews caches the child views and onUpdateViews fills them from the model. The
 * click and long-click listeners set in onSetViews pass the inherited model and position to
 * onClickItem and onLongClickItem. onUpdateViews reads the model's fields without a null check, so
 * it needs a non-null bean.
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

public class NewsBigImgItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public TextView mTvCount;
    public TextView mImgCount;
    public FrescoImageView mNewsPic;
    public TextView mTvTop;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        mImgCount = (TextView) root.findViewById(R.id.img_count);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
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
        // A negative viewsNum hides the count, and zero or more is formatted by
        // LanguageUtil.getNewsUnitString. So viewsNum = 0 still shows a count, while -1 hides it.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }
        // The image count is always visible and shows imagesNum as plain digits, whatever the
        // images list holds.
        mImgCount.setText(String.valueOf(model.imagesNum));

        // With a null bigImage the picture is cleared.
        if (model.bigImage != null) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
        // The badge is set in both directions, so rebinding never keeps a badge from a previous
        // model.
        mTvTop.setVisibility(model.isTop()?View.VISIBLE:View.GONE);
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
                // Returning false does not consume the long press, so a normal click can still
                // follow it.
                return false;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_big;
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

}
