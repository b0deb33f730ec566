/*
 * Renders one recommended NewsBean as a row with a title, author, view count, a thumbnail from its
 * first image, and a divider line. onBindViews caches the views, onUpdateViews fills them, and
 * onSetViews routes root taps to onClickItem and onLongClickItem with the inherited model and
 * position. The divider is public so that an adapter can hide it per position, as the detail
 * header does for its last row.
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

public abstract class NewsDetailRecommendItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public TextView mTvWatchTimes;
    public FrescoImageView mNewsPic;
    public TextView mTvAuthor;
    /**
     * This class never changes the divider's visibility itself.
     */
    public View mLine;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvWatchTimes = (TextView) root.findViewById(R.id.tv_view_num);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvAuthor = (TextView) root.findViewById(R.id.tv_author);
        mLine = root.findViewById(R.id.line);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        if (model.isRead) {
            // Read items take the skin_news_read color, and others take skin_news_title_txt.
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt",
                    R.color.skin_news_title_txt));
        }
        mTvAuthor.setText(model.authorName);
        // The count is shown for every viewsNum, including negative values, because there is no
        // sign check here.
        mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        // Without images the thumbnail is cleared and the method returns, so anything added
        // below is skipped for such items.
        if (model.images == null || model.images.isEmpty()) {
            mNewsPic.setImageURI((Uri) null);
            return;
        }
        // Only images.get(0) is used, through ImageDisplayer.getWebP160PicUrl, and any further
        // images are ignored.
        mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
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
                // Returning false leaves the long press unconsumed, so an ordinary click can still
                // follow it.
                return false;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_detail_recommend;
    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

}
