/*
 * Binds one news row with a picture, title, author, play count, video icon, and top and essence
 * badges, taking colours from SkinManager by key with a fallback colour resource. onBindViews
 * looks up the views once and sets the author colour. onUpdateViews fills them from each NewsBean,
 * choosing the title colour by read state and hiding the count when the item has no video.
 * onSetViews sends click and long-click on the row root to onClickItem and onLongClickItem, which
 * are empty here so that subclasses can override them.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsVideoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class NewsVideoTextItem extends AdapterItem<NewsBean> {
    public TextView mTvTitle;
    public FrescoImageView mNewsPic;
    public TextView mTvAuthorName;
    public TextView mTvCount;
    public TextView mTvTop;
    public TextView mTvEssence;
    public ImageView imgIconVideo;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        mTvTitle = (TextView) view.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) view.findViewById(R.id.img_pic);
        imgIconVideo = (ImageView) view.findViewById(R.id.img_ic_video);
        mTvAuthorName = (TextView) view.findViewById(R.id.tv_author);
        mTvCount = (TextView) view.findViewById(R.id.tv_count);
        // The author colour is set once when the views are looked up, not in onUpdateViews, so it
        // is not reapplied on each bind.
        mTvAuthorName.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) view.findViewById(R.id.tv_top);
        mTvEssence = (TextView) view.findViewById(R.id.tv_essence);
    }

    @Override
    public void onUpdateViews(NewsBean newsBean, int position) {
        super.onUpdateViews(newsBean, position);
        mTvTitle.setText(newsBean.title);
        // Both branches set a colour (skin_news_read for read items, skin_news_title_txt
        // otherwise), so a recycled row never keeps the previous item's title colour.
        if (newsBean.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        NewsVideoBean video = newsBean.video;
        // Hiding the count when there is no video keeps a recycled row from showing the previous
        // item's number.
        if (video != null){
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(newsBean.video.videoPlayTimes));
        }else{
            mTvCount.setVisibility(View.GONE);
        }

        // With no images, the picture is cleared.
        if (newsBean.images != null && !newsBean.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(newsBean.images.get(0))));
        } else {
            // The cast makes the null argument select the Uri-typed setImageURI.
            mNewsPic.setImageURI((Uri) null);
        }
        mTvAuthorName.setText(newsBean.authorName);
        // The video icon is made visible on every bind, whatever the item holds.
        imgIconVideo.setVisibility(View.VISIBLE);

        // Both badges are set in both directions on each bind, so a recycled row shows only the
        // current item's flags.
        mTvTop.setVisibility(newsBean.isTop() ? View.VISIBLE : View.GONE);
        mTvEssence.setVisibility(newsBean.isEssence() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetViews() {
        root.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // model and position are read when the tap happens, so the callback gets the item
                // currently bound to this row.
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
     * Empty here; since the class is concrete, taps do nothing unless a subclass overrides this or
     * onLongClickItem.
     */
    @Override
    public void onClickItem(NewsBean itemValue, int position) {
    }

    @Override
    public void onLongClickItem(NewsBean itemValue, int position) {
    }

    @Override
    public int getLayoutResId() {
        // The layout must provide every id looked up in onBindViews, because onUpdateViews calls
        // methods on each of those views.
        return R.layout.item_news_pic_text;
    }
}
