/*
 * Renders a post's tags as a wrapping row of rounded chips, one per TagBean, inside a FlowLayout.
 * The holder fetches that layout and caches the pixel size of one dp, which bind then uses to pad
 * each chip, so the holder's bindView must run before bind. Tag clicks go to the abstract
 * onClickTag.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TagBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.FlowLayout;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class MomentPostLabelModel extends YCEpoxyModelWithHolder<MomentPostLabelModel.TagHolder> implements IYCModel<MomentPostBean> {

    private MomentPostBean model;
    /**
     * Pixels per dp, set in the holder's bindView; chip padding multiplies it, so the factors 12
     * and 6 give 12dp by 6dp.
     */
    private int m1dp;

    public MomentPostLabelModel(MomentPostBean momentPostBean) {
        model = momentPostBean;
    }

    public void setup(MomentPostBean tags) {
        model = tags;
    }

    @Override
    protected TagHolder createNewHolder() {
        return new TagHolder();
    }

    @Override
    public void bind(TagHolder holder) {
        super.bind(holder);

        if (model != null) {
            // With no tags the whole row is hidden and bind stops early; a later bind with tags
            // makes it visible again.
            if (model.tags == null || model.tags.isEmpty()) {
                holder.rootView.setVisibility(View.GONE);
                return;
            } else {
                holder.rootView.setVisibility(View.VISIBLE);
            }

            // Chips from a previous bind are removed first; otherwise rebinding would append a
            // second copy of every tag.
            holder.rootView.removeAllViews();
            for (final TagBean tag : model.tags) {
                CornersTextView tagView = new CornersTextView(BaseApplication.app);
                tagView.setTextSize(12f);
                tagView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
                tagView.setPadding(m1dp * 12, m1dp * 6, m1dp * 12, m1dp * 6);
                // Chips are at least 24dp wide, even for a very short tag name.
                tagView.setMinWidth(ScreenUtils.dp2px(BaseApplication.app, 24f));
                tagView.setText(tag.tagName, R.color.c999999, R.drawable.bg_f9f9f9_corner_16);

                holder.rootView.addView(tagView);
                // The loop variable is final, so each listener reports its own tag.
                tagView.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickTag(tag);
                    }
                });
            }
        }
    }

    public abstract void onClickTag(TagBean tag);

    @Override
    public MomentPostBean getData() {
        return model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moments_post_detail_label_view;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    class TagHolder extends YCEpoxyHolder {
        private FlowLayout rootView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // Stored in the model's field rather than the holder's, so every later bind of this
            // model reads it.
            m1dp = ScreenUtils.dp2px(BaseApplication.app, 1f);
            rootView = (FlowLayout) itemView.findViewById(R.id.tag_flowlayout);
        }
    }
}
