/*
 * Shows one article entry with a title, an optional mark label, a summary, a top tag and a large
 * cover picture taken from bigImage. Views are looked up once in onBindViews and filled from each
 * NewsBean in onUpdateViews. onSetViews hooks root clicks and long clicks to the empty onClickItem
 * and onLongClickItem.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.StringUtils;

/**
 * 文章item
 */

public class NewsMagazineArticleItem extends AdapterItem<NewsBean> {

    public FrescoImageView mNewsPic;
    public TextView mTvTitle;//标题
    public TextView mTvMark;
    public TextView mTvSummary;//摘要
    public TextView mTvTop; //置顶

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine_article;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // A null or empty showMark hides the label and also clears its text, so no mark from an
        // earlier update is left in the view.
        if (TextUtils.isEmpty(model.showMark)) {
            mTvMark.setVisibility(View.GONE);
            mTvMark.setText("");
        } else {
            mTvMark.setVisibility(View.VISIBLE);
            mTvMark.setText(model.showMark);
        }
        // The summary is set without a check, and a null summary leaves the TextView showing empty
        // text.
        mTvSummary.setText(model.summary);
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);

        // Read entries get the skin_news_read colour and unread ones get skin_news_title_txt; both
        // branches assign a colour, so the previous state never carries over.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));

        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // The full WebP URL of bigImage is used. A null or empty value clears the image.
        if (!StringUtils.isEmpty(model.bigImage)) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
    }
    @Override
    public void onSetViews() {
        // super.onSetViews runs before the listeners are attached, so any setup in AdapterItem
        // happens first.
        super.onSetViews();
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The model and position fields are read at click time, so the click reports
                // whatever entry was most recently set on this item.
                onClickItem(model, position);
            }
        });

        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false leaves the long press unconsumed, so a normal click may still
                // follow when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }

}
