/*
 * Binds one recommended video news row in a recycled list: onBindViews looks up the title, play
 * count, picture and author views, and onUpdateViews fills them from the NewsBean for each
 * position. onSetViews attaches click and long-click listeners to the row root. They pass the
 * current model and position to onClickItem and onLongClickItem, which this class leaves empty for
 * subclasses to override.
 */
package callara.client.android.petstar.ui.news.adapteritem;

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

public abstract class NewsVideoRecommendItem extends AdapterItem<NewsBean> {
    public TextView mTvTitle;
    public TextView mTvWatchTimes;
    public FrescoImageView mNewsPic;

    private TextView mTvAuthor;

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_news_title);
        // Despite the tv_review_num id, this view shows the formatted play count.
        mTvWatchTimes = (TextView) itemView.findViewById(R.id.tv_review_num);
        mNewsPic = (FrescoImageView) itemView.findViewById(R.id.img_pic);
        mTvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
    }

    @Override
    public void onUpdateViews(NewsBean itemValue, int position) {
        super.onUpdateViews(itemValue, position);

        mTvTitle.setText(itemValue.title);
        mTvAuthor.setText(itemValue.authorName);
        // The play count is set only when present, so a reused row otherwise keeps the previous
        // item's value. A missing picture is cleared.
        if(itemValue.video != null) {
            mTvWatchTimes.setText(LanguageUtil.getNewsUnitString(itemValue.video.videoPlayTimes));
        }
        if (itemValue.images != null && !itemValue.images.isEmpty()) {
            mNewsPic.setImageURI(
                    Uri.parse(ImageDisplayer.getWebP160PicUrl(itemValue.images.get(0))));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
    }

    @Override
    public void onSetViews() {
        // The listener reads model and position when the tap happens, not when it is attached, so
        // after a rebind it reports the row's current item.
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
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
    }

    /**
     * Empty by default; a subclass overrides this and onLongClickItem to handle taps.
     */
    @Override
    public void onClickItem(NewsBean itemValue, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean itemValue, int position) {

    }

    @Override
    public int getLayoutResId() {
        // The layout must provide the four ids looked up in onBindViews, because onUpdateViews
        // calls methods on each of those views.
        return R.layout.item_news_video_series;
    }
}
