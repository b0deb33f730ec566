/*
 * Renders one news entry as a row with a cover picture, title, author, read count and top and
 * essence tags. onBindViews looks up the child views once and fixes the author colour.
 * onUpdateViews refills them from a NewsBean each time it is called. onSetViews attaches root
 * listeners that forward to onClickItem and onLongClickItem, and neither of those does anything in
 * this class.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;

public class NewsImageTextItem extends AdapterItem<NewsBean> {
    public FrescoImageView mNewsPic;//封面图
    public View mNewsItemLayout;
    public TextView mTvTitle;// 标题
    public ImageView imgIconVideo;// 视频图标
    public TextView mTvAuthorName;// 作者名称
    public TextView mTvCount; //阅读次数
    public TextView mTvTop;// 置顶
    public TextView mTvEssence;// 精华

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mNewsItemLayout = root.findViewById(R.id.news_item_layout);
        imgIconVideo = (ImageView) root.findViewById(R.id.img_ic_video);
        mTvAuthorName = (TextView) root.findViewById(R.id.tv_author);
        mTvCount = (TextView) root.findViewById(R.id.tv_count);
        // The author colour does not depend on the model, so it is applied only once, when the
        // views are found, rather than on every update.
        mTvAuthorName.setTextColor(SkinManager.getInstance().getColor("skin_news_info_txt", R.color.skin_news_info_txt));
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
        mTvEssence = (TextView) root.findViewById(R.id.tv_essence);
    }

    @Override
    public void onSetViews() {
        // The listener reads the model and position fields when the click arrives rather than when
        // it is registered, so it stays correct after later updates without being attached again.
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
                // Returning false leaves the long press unconsumed, so Android may still deliver a
                // normal click to the root when the finger lifts, and onClickItem can then run
                // after onLongClickItem.
                return false;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);
        mTvTitle.setText(model.title);
        // Both branches set a colour, so a row updated from a read entry to an unread one never
        // keeps the read colour.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        // Zero still shows the counter and only a negative viewsNum hides it: 0 is passed to
        // getNewsUnitString and shown, while -1 sets the view to GONE.
        if (model.viewsNum >= 0) {
            mTvCount.setVisibility(View.VISIBLE);
            mTvCount.setText(LanguageUtil.getNewsUnitString(model.viewsNum));
        } else {
            mTvCount.setVisibility(View.GONE);
        }

        // Only the first image is used, in the 160 WebP variant. A null or empty list clears the
        // picture.
        if (model.images != null && !model.images.isEmpty()) {
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebP160PicUrl(model.images.get(0))));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }
        mTvAuthorName.setText(model.authorName);
        // The video icon is hidden for every entry, and nothing in this class makes it visible.
        imgIconVideo.setVisibility(View.GONE);

        // isTop and isEssence each toggle their own tag independently, so an entry can show both
        // tags, one of them or neither.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
        mTvEssence.setVisibility(model.isEssence() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_pic_text;
    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }
}
