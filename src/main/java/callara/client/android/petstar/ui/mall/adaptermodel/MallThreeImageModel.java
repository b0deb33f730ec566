/*
 * Renders one mall scene bean as a list row made of a spacing strip, an optional section title and
 * up to three scene images, where the first image is square and the other two are 2:1 at about
 * half the screen width. bind runs three steps in order: spacing, then title, then images. Taps on
 * an image reach the abstract onClickGoodsItem with the slot index, and subclasses supply the host
 * activity. The holder looks up its views once per inflated row, and the title view is inserted
 * into or removed from the row as the bean's type changes, so a recycled holder keeps state from
 * earlier binds.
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
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

import java.util.List;

public abstract class MallThreeImageModel extends YCEpoxyModelWithHolder<MallThreeImageModel.InnerHolder>{
    /**
     * May be null; bind then hides the whole row instead of filling it.
     */
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallThreeImageModel(MallScenesBean bean) {
        mMallScenesBean = bean;
    }

    @Override
    protected MallThreeImageModel.InnerHolder createNewHolder() {
        return new MallThreeImageModel.InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_three_imgs_left_one;
    }

    @Override
    public void bind(MallThreeImageModel.InnerHolder holder) {
        // A null bean collapses the row with GONE. Otherwise the row is made VISIBLE again, since
        // a recycled holder may have been hidden by an earlier bind.
        super.bind(holder);
        if (mMallScenesBean == null) {
            holder.mRootView.setVisibility(View.GONE);
            return;
        }
        holder.mRootView.setVisibility(View.VISIBLE);
        setSpacingView(holder);
        setTitleView(holder);
        setData(holder);
    }

    private void setSpacingView(InnerHolder holder) {
        // Sets the strip height from the bean's getSpeNumPx and its color from speColor, with
        // R.color.bg_color passed to Helper.parseColor as the default.
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Only types 1 and 2 carry a title. The title view is created on first need and placed at
        // child index 1 of the root layout, and removal takes index 1 again. Any other child added
        // ahead of it must keep the title at that index. Rebinding reuses the existing title view.
        if (mMallScenesBean.type == 1  || mMallScenesBean.type == 2) {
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

    private void setData(InnerHolder holder) {
        // Fills the three slots in order from the first three scenes, and any further scenes are
        // ignored. With two scenes, slots 0 and 1 get images and the click listener, while slot 2
        // turns INVISIBLE, keeping its space, and loses its listener. A null or empty list leaves
        // every slot as the last bind left it.
        final List<MallScenes> scenesList = mMallScenesBean.scenes;
        if (scenesList != null && !scenesList.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                if (i < scenesList.size()) {
                    MallScenes mallScenes = scenesList.get(i);
                    holder.mIcons[i].setVisibility(View.VISIBLE);
                    holder.mIcons[i].setOnClickListener(mOnClickListener);
                    holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));
                    // Passes the same converted WebP URL that was just loaded, so both calls refer
                    // to one image.
                    addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));
                    // Only two dividers exist, so this bound keeps the index inside mDividers.
                    // Divider i is recolored only when scene i is present.
                    if (i < 2) {
                        holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                    }
                } else {
                    holder.mIcons[i].setVisibility(View.INVISIBLE);
                    holder.mIcons[i].setOnClickListener(null);
                }
            }
        }
    }

    /**
     * One listener shared by all three icons. It maps the clicked view's id back to slot 0, 1 or 2
     * and forwards the bean with that index. Any other id does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(mMallScenesBean, 0);
            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(mMallScenesBean, 1);
            } else if (v.getId() == R.id.icon3) {
                onClickGoodsItem(mMallScenesBean, 2);
            }
        }
    };

    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean, int index);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private View mSpeView;
        private MallItemTitleView mMallItemTitleView;
        private LinearLayout mRootLayout;
        private View[] mDividers = new View[2];
        private FrescoImageView[] mIcons = new FrescoImageView[3];
        /**
         * Parallel to mIcons and mDividers: entry i here is the id looked up into slot i there.
         */
        private int[] mIconIds = {R.id.icon1, R.id.icon2, R.id.icon3};
        private int[] mDividerIds = {R.id.divider1, R.id.divider2};

        @Override
        protected void bindView(View itemView) {
            // Lookups and sizing run once per inflated view, not on every bind. Icon 0 is square.
            // Icons 1 and 2 get ratio 2 and a width of half the screen minus one pixel, so a 1080
            // px screen gives 539 px.
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = itemView.findViewById(mDividerIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
                if (i == 0) {
                    mIcons[i].setAspectRatio(1);
                } else {
                    mIcons[i].setAspectRatio(2);
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
                }
            }
        }
    }
}
