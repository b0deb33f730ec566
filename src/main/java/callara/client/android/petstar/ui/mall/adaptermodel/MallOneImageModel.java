/*
 * Binds one mall section as a single banner image whose aspect ratio is fixed when the holder
 * binds its view. bind hides the item when it has no bean. Otherwise it sets the spacing strip,
 * adds or removes a title view at child index 1 of the root layout, and loads the first scene's
 * icon. A subclass supplies the activity and handles clicks, which always report index 0.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallOneImageModel extends YCEpoxyModelWithHolder<MallOneImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallOneImageModel(MallScenesBean mallScenesBean) {
        this.mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_one_imgs_no_carrying_data;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // A null bean hides the item and ends the bind; the next line makes it visible again for
        // any later non-null bind.
        if (mMallScenesBean == null) {
            holder.mRootView.setVisibility(View.GONE);
            return;
        }
        holder.mRootView.setVisibility(View.VISIBLE);

        setSpacingView(holder);
        setTitleView(holder);

        setData(holder);
    }

    /**
     * Height comes from getSpeNumPx. The colour is parsed from speColor, with bg_color passed as
     * the second argument.
     */
    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    /**
     * Types 1 and 2 get a title view, created once per holder at child index 1. Any other type
     * removes index 1 only if this holder had added a title.
     */
    private void setTitleView(InnerHolder holder) {
        if (mMallScenesBean.type == 1 || mMallScenesBean.type == 2) {
            if (holder.mMallItemTitleView == null) {
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else {
            if (holder.mMallItemTitleView != null) {
                holder.mRootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    /**
     * Only the first scene is used. A null or empty list returns before the icon is touched, so
     * the icon keeps whatever image and listener an earlier bind gave it.
     */
    private void setData(InnerHolder holder) {
        List<MallScenes> mallScenesList = mMallScenesBean.scenes;
        if (mallScenesList == null || mallScenesList.isEmpty()) {
            return;
        }

        MallScenes mallScenes = mallScenesList.get(0);
        holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));

        addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));

        holder.mIcon.setOnClickListener(new OnNotFastCommonClickListener() {
            @Override
            public void onClickNotFast(View v) {
                // The field is read when the click happens, and the index is always 0 because only
                // one image is shown.
                onClickGoodsItem(mMallScenesBean, 0);
            }
        });
    }

    public abstract void onClickGoodsItem(MallScenesBean bean, int itemIndex);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        MallItemTitleView mMallItemTitleView;

        View mRootView;
        View mSpeView;
        LinearLayout mRootLayout;
        FrescoImageView mIcon;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            this.mRootView = itemView;
            this.mSpeView = itemView.findViewById(R.id.spacing);
            this.mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            this.mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            // The ratio is set once per holder when its view is bound, not on each bind, so every
            // model sharing this layout gets the same shape.
            mIcon.setAspectRatio(3.33f);
        }
    }
}
