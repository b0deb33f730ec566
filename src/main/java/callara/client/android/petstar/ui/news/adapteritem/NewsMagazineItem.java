/*
 * Lays out one magazine entry as a tile with a cover at a fixed ratio, a title and a time mark,
 * using margins that alternate with the list position. onBindViews finds the views and sets the
 * ratio. onSetViews converts the margin sizes to pixels and attaches click handlers, and
 * onUpdateViews applies the margins and the content. Because the dp17, dp24 and dp33 fields are
 * filled in onSetViews and read in onUpdateViews, onSetViews has to run first, or every margin is
 * 0.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.UriUtils;

/**
 * newsitem
 */

public class NewsMagazineItem extends AdapterItem<NewsBean> {

    private FrescoImageView mNewsPic;
    private TextView mTvTime;//时间
    private TextView mTvTitle;//标题

    /**
     * These hold the pixel sizes of 17, 24 and 33 dp; they stay 0 until onSetViews fills them.
     */
    private int dp17;
    private int dp24;
    private int dp33;

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_magazine;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvTime = (TextView) root.findViewById(R.id.tv_mark);
        // 350f / 500 evaluates to 0.7 because the f suffix forces float division; the integer form
        // 350 / 500 would give 0.
        mNewsPic.setAspectRatio(350f / 500);
    }
    @Override
    public void onSetViews() {
        super.onSetViews();
        // BaseApplication.app supplies the context for the dp conversion, so these values do not
        // depend on the root view.
        dp17 = ScreenUtils.dp2px(BaseApplication.app, 17f);
        dp24 = ScreenUtils.dp2px(BaseApplication.app, 24f);
        dp33 = ScreenUtils.dp2px(BaseApplication.app, 33f);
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
                // Returning false leaves the long press unconsumed, so a normal click may follow
                // it.
                return false;
            }
        });
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        // Even positions get 33 dp on the left and 17 dp on the right, and odd positions get the
        // reverse. For example, position 0 gets margins (33, 0, 17, 24) and position 1 gets (17,
        // 0, 33, 24); both use no top margin and a 24 dp bottom margin.
        if (position % 2 == 0) {
            // A new WRAP_CONTENT params object replaces the root's params on every update, so any
            // width, height or margins declared for the root in the layout are overridden.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dp33, 0, dp17, dp24);
            root.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(dp17, 0, dp33, dp24);
            root.setLayoutParams(layoutParams);
        }

        // The title colour follows the read state on every update, using skin_news_read or
        // skin_news_title_txt.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read", R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt", R.color.skin_news_title_txt));
        }
        mTvTitle.setText(model.title);

        // mTvTime shows showMark, which is the same field the other rows use for their mark label,
        // and a null value leaves the label empty.
        mTvTime.setText(model.showMark);

        // Cover uses the SS300 variant. A null or empty bigImage clears the cover.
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
