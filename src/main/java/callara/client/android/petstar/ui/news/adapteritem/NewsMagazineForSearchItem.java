/*
 * Renders a news entry in search results with a title, a mark, a summary, a top tag and an SS300
 * cover picture. onBindViews finds the views and fixes the summary colour from the skin.
 * onUpdateViews fills the views from a NewsBean on every call, and onSetViews wires root clicks
 * and long clicks to the empty onClickItem and onLongClickItem.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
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
import callara.client.android.utils.java.UriUtils;

public class NewsMagazineForSearchItem extends AdapterItem<NewsBean> {

    public View mRootLayout;
    public FrescoImageView mNewsPic;//封面图
    public View mNewsItemLayout;
    public TextView mTvTitle;//标题
    public TextView mTvMark;//时间
    public TextView mTvSummary;//摘要
    public TextView mTvTop;//置顶

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine_search;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);
        mTvSummary = (TextView) root.findViewById(R.id.tv_news_intro);
        mRootLayout = root.findViewById(R.id.root_layout);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);

        // The summary colour is applied once here, while the title colour is reset on every update
        // according to the read state.
        mTvSummary.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The model and position fields are read when the click happens, not when the
                // listener is created, so no re-registration is needed after an update.
                onClickItem(model, position);
            }
        });

        root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onLongClickItem(model, position);
                // Returning false does not consume the long press, so the normal click may fire as
                // well when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        mTvTitle.setText(model.title);
        // The read state picks between the two skin colours, and each branch sets one so the
        // colour is always refreshed.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));

        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));

        }
        // Unlike the article row, the mark is never hidden here: a null or empty showMark just
        // leaves an empty label in place.
        mTvMark.setText(model.showMark);
        mTvSummary.setText(model.summary);
        // Only the top tag is shown for this row, and no essence tag is displayed.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);

        // Cover uses the SS300 variant parsed through UriUtils. A null or empty bigImage clears the
        // cover.
        if (!StringUtils.isEmpty(model.bigImage)) {
            mNewsPic.setImageURI(UriUtils.parseUri(ImageDisplayer.getSS300PicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
    }

    @Override
    public void onClickItem(NewsBean model, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {
    }

}
