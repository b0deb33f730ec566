/*
 * Shows one news entry in the ad layout as a list row. onBindViews looks up the title, mark,
 * picture and top-badge views, onUpdateViews fills them from a NewsBean, and onSetViews wires root
 * taps to onClickItem and onLongClickItem. The listeners read the inherited model and position
 * fields when the tap happens, so they act on whichever model was bound last.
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
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StringUtils;

public class NewsADItem extends AdapterItem<NewsBean> {

    public TextView mTvTitle;
    public TextView mTvMark;
    public FrescoImageView mNewsPic;
    public TextView mTvTop;

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        mTvTitle = (TextView) root.findViewById(R.id.tv_news_title);
        mTvMark = (TextView) root.findViewById(R.id.tv_mark);
        mNewsPic = (FrescoImageView) root.findViewById(R.id.img_pic);
        mTvTop = (TextView) root.findViewById(R.id.tv_top);
    }

    @Override
    public void onUpdateViews(NewsBean model, int position) {
        super.onUpdateViews(model, position);

        // A null model is logged and skipped, which leaves the views showing whatever was bound
        // before.
        if (model == null) {
            LogUtils.e("model null");
            return;
        }

        mTvTitle.setText(model.title);
        // Both branches set visibility, so rebinding with a model that has no mark hides a mark
        // left by an earlier model.
        if (!StringUtils.isEmpty(model.showMark)) {
            mTvMark.setVisibility(View.VISIBLE);
            mTvMark.setText(model.showMark);
        } else {
            mTvMark.setVisibility(View.GONE);
        }

        // Read items get the skin_news_read color and unread ones get skin_news_title_txt.
        // SkinManager is given both the skin color name and the app's own color resource.
        if (model.isRead) {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_read",R.color.skin_news_read));
        } else {
            mTvTitle.setTextColor(SkinManager.getInstance().getColor("skin_news_title_txt",R.color.skin_news_title_txt));
        }

        // With a null bigImage the picture is cleared.
        if (model.bigImage != null) {
            // ImageDisplayer.getWebPPicUrl rewrites the image address before it is parsed into a
            // Uri.
            mNewsPic.setImageURI(Uri.parse(ImageDisplayer.getWebPPicUrl(model.bigImage)));
        } else {
            mNewsPic.setImageURI((Uri) null);
        }

        // The top badge follows model.isTop() on every bind, in both directions.
        mTvTop.setVisibility(model.isTop() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSetViews() {
        super.onSetViews();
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
                // Returning false leaves the long press unconsumed, so the platform can still
                // deliver an ordinary click when the finger lifts.
                return false;
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_news_ad;
    }

    @Override
    public void onLongClickItem(NewsBean model, int position) {

    }

    @Override
    public void onClickItem(NewsBean model, int position) {

    }

}
