/*
 * Epoxy list model for a placeholder that shows one of three states: loading, load failed or
 * empty. The setup methods store a status code, title, button text and fullParent flag, and reSize
 * can force exact dimensions. bind reads these fields to show one of the three child layouts, fill
 * its texts, attach click listeners and size the root frame. Taps on the fail or empty button
 * reach the overridable hooks onClickLoadFailItem and onClickLoadEmptyItem, which do nothing
 * unless a subclass overrides them.
 */
package callara.client.android.petstar.ui.users.adaptermodel;

import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.FrescoUtils;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;

public class LoadingModel extends YCEpoxyModelWithHolder<LoadingModel.LoadingHolder> {
    /**
     * Stays -1 until a setup method runs: 0 is loading, 1 failed, 2 empty, and any other value
     * hides all three layouts.
     */
    private int status = -1;
    private boolean fullParent;
    private String title;
    private String button;

    /**
     * Both stay 0 until reSize is called; while both are 0, bind picks the height from fullParent
     * and status instead.
     */
    private int reSizeWidth;
    private int reSizeHeight;

    /**
     * The values go straight into LayoutParams, so they are pixels or the
     * MATCH_PARENT/WRAP_CONTENT constants; they take effect only on the next bind.
     */
    public void reSize(int w, int h) {
        this.reSizeWidth = w;
        this.reSizeHeight = h;
    }

    @Override
    protected LoadingHolder createNewHolder() {
        return new LoadingHolder();
    }

    @Override
    public void bind(LoadingHolder holder) {
        if (status == 0) {
            holder.loadingLayout.setVisibility(View.VISIBLE);
            holder.loadFailLayout.setVisibility(View.GONE);
            holder.loadEmptyLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(this.title)) {
                holder.loadingTitle.setText(title);
            } else {
                holder.loadingTitle.setText(PetStringUtil.getString(R.string.loading));
            }

            // The animated image is reloaded from the asset on each bind in the loading state, and
            // the fixed aspect ratio keeps its box the same shape.
            holder.loadingGif.setAspectRatio(0.846f);
            Uri uri = FrescoUtils.getUriFromAsset(holder.loadingGif.getContext(),"loading.gif");
            holder.loadingGif.setGifImageURI(uri);

        } else if (status == 1) {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadFailLayout.setVisibility(View.VISIBLE);
            holder.loadEmptyLayout.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(this.title)) {
                holder.loadFailTitle.setText(title);
            } else {
                holder.loadFailTitle.setText(PetStringUtil.getString(R.string.load_fail));
            }
            // The listener is set on each bind, so a recycled view always calls back into the
            // model currently bound to it.
            holder.loadFailButton.setOnClickListener(mOnClickLoadFailListener);

            // Unlike in the empty state, this button is always visible; a missing label falls back
            // to a string resource.
            if (!TextUtils.isEmpty(this.button)) {
                holder.loadFailButton.setText(button);
            } else {
                holder.loadFailButton.setText(PetStringUtil.getString(R.string.pet_text_548));
            }
        } else if (status == 2) {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadFailLayout.setVisibility(View.GONE);
            holder.loadEmptyLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(title)) {
                holder.loadEmptyTitle.setText(title);
            } else {
                // The empty state has no default message, so a missing title clears any text left
                // from an earlier bind.
                holder.loadEmptyTitle.setText("");
            }
            // The button appears only when a label was supplied: setupLoadEmpty(title) hides it,
            // while setupLoadEmpty(title, label) shows it and wires the empty-click hook.
            if (!TextUtils.isEmpty(button)) {
                holder.loadEmptyButton.setVisibility(View.VISIBLE);
                holder.loadEmptyButton.setOnClickListener(mOnClickLoadEmptyListener);
                holder.loadEmptyButton.setText(button);
            } else {
                holder.loadEmptyButton.setVisibility(View.GONE);
            }
        } else {
            holder.loadingLayout.setVisibility(View.GONE);
            holder.loadFailLayout.setVisibility(View.GONE);
            holder.loadEmptyLayout.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams lp = holder.layout.getLayoutParams();
        if (lp != null) {
            // Explicit dimensions win as soon as either one is non-zero, and then both are applied
            // as given, so reSize(300, 0) sets the height to 0.
            if (reSizeWidth == 0 && reSizeHeight == 0) {
                if (fullParent) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (status == 4) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // 64 dp in pixels, for example 128 px at density 2.0.
                    lp.height = (int) (64 * holder.layout.getResources().getDisplayMetrics().density);
                }
            } else {
                lp.width = reSizeWidth;
                lp.height = reSizeHeight;
            }
            holder.layout.setLayoutParams(lp);
        }
    }

    @Override
    public void unbind(LoadingHolder holder) {

    }

    /**
     * Created with the model and reused by every bind, so the hook it calls belongs to this model.
     */
    private OnClickListener mOnClickLoadEmptyListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickLoadEmptyItem();
        }
    };

    private OnClickListener mOnClickLoadFailListener = new OnClickListener() {
        @Override
        public void onSafeClick(View v) {
            onClickLoadFailItem();
        }
    };

    /**
     * Does nothing by default; subclasses override it to react to the empty-state button.
     */
    protected void onClickLoadEmptyItem() {
    }

    /**
     * Does nothing by default; subclasses override it to react to the fail-state button.
     */
    protected void onClickLoadFailItem() {
    }

    /**
     * Every setup method sets fullParent to true and overwrites title and button. The placeholder
     * therefore fills its parent unless reSize dimensions are set, and no text carries over from a
     * previous state.
     */
    public void setupLoading(String title) {
        this.fullParent = true;
        this.status = 0;
        this.title = title;
        this.button = null;
    }

    public void setupLoading() {
        this.fullParent = true;
        this.status = 0;
        this.title = null;
        this.button = null;
    }

    public void setupLoadFail(String title, String button) {
        this.fullParent = true;
        this.status = 1;
        this.title = title;
        this.button = button;
    }

    public void setupLoadFail(String title) {
        this.fullParent = true;
        this.status = 1;
        this.title = title;
        this.button = null;
    }

    public void setupLoadEmpty(String title, String button) {
        this.fullParent = true;
        this.status = 2;
        this.title = title;
        this.button = button;
    }

    public void setupLoadEmpty(String title) {
        this.fullParent = true;
        this.status = 2;
        this.title = title;
        this.button = null;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.loading_model_view;
    }

    @Override
    public int getSpanSize(int position, int totalSpanCount, int size) {
        return position;
    }

    class LoadingHolder extends YCEpoxyHolder {
        FrameLayout layout;
        LinearLayout loadingLayout;
        TextView loadingTitle;

        LinearLayout loadFailLayout;
        TextView loadFailTitle;
        TextView loadFailButton;

        LinearLayout loadEmptyLayout;
        TextView loadEmptyTitle;
        TextView loadEmptyButton;
        FrescoImageView loadingGif;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            layout = (FrameLayout) itemView.findViewById(R.id.layout);

            loadingLayout = (LinearLayout) itemView.findViewById(R.id.loading_layout);
            loadingTitle = (TextView) itemView.findViewById(R.id.loadingView_text);
            loadingGif = (FrescoImageView) itemView.findViewById(R.id.loading_gif);

            loadFailLayout = (LinearLayout) itemView.findViewById(R.id.load_fail_layout);
            loadFailTitle = (TextView) itemView.findViewById(R.id.load_fail_text);
            loadFailButton = (TextView) itemView.findViewById(R.id.load_fail_btn);

            loadEmptyLayout = (LinearLayout) itemView.findViewById(R.id.no_data_layout);
            loadEmptyTitle = (TextView) itemView.findViewById(R.id.no_data_text);
            loadEmptyButton = (TextView) itemView.findViewById(R.id.no_data_btn);

            // One typeface is applied to all five texts when the view is bound, not on each bind.
            Typeface typeface = Helper.getCustomTypeface(itemView.getContext());
            loadingTitle.setTypeface(typeface);
            loadFailTitle.setTypeface(typeface);
            loadFailButton.setTypeface(typeface);
            loadEmptyTitle.setTypeface(typeface);
            loadEmptyButton.setTypeface(typeface);
        }
    }
}
