/*
 * Renders one mall scene bean as a list row made of a spacing strip, an optional section title and
 * two side-by-side square images. bind runs three steps in order: spacing, then title, then
 * images. A tap on either image reaches the abstract onClickGoodsItem as slot 0 or 1, and
 * subclasses supply the host activity. The holder looks up its views once, and the title view is
 * added to or removed from the row as the bean's type changes across binds of a recycled holder.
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

public abstract class MallTwoImageModel extends YCEpoxyModelWithHolder<MallTwoImageModel.InnerHolder>{
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallTwoImageModel(MallScenesBean mallScenesBean) {
        mMallScenesBean = mallScenesBean;
    }

    @Override
    protected MallTwoImageModel.InnerHolder createNewHolder() {
        return new MallTwoImageModel.InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_two_imgs;
    }

    @Override
    public void bind(MallTwoImageModel.InnerHolder holder) {
        super.bind(holder);
        // A null bean hides the row and skips the other steps. Otherwise the row is made VISIBLE
        // again in case an earlier bind of this holder hid it.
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
        // Strip height comes from getSpeNumPx and its color from speColor, with R.color.bg_color
        // given as the default.
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Types 1 and 2 show a title. It is created lazily and inserted at child index 1 of the
        // root layout, and removal also uses index 1, so that position must stay reserved for the
        // title.
        if (mMallScenesBean.type == 1  || mMallScenesBean.type == 2) {
            if (holder.mallItemTitleView == null) {
                holder.mallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mallItemTitleView, 1);
            }
            holder.mallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        } else {
            if (holder.mallItemTitleView != null) {
                holder.mRootLayout.removeViewAt(1);
                holder.mallItemTitleView = null;
            }
        }
    }

    
    private void setData(InnerHolder holder) {
        // Each of the two slots shows the matching scene's image, or turns INVISIBLE when the list
        // is shorter. For example, one scene shows icon 0 and hides icon 1 while keeping its
        // space. A null or empty list changes nothing, so the slots keep their previous content.
        final List<MallScenes> scenes = mMallScenesBean.scenes;
        if (scenes != null && !scenes.isEmpty()) {
            for (int i = 0; i < 2; i++) {
                if (i < scenes.size()) {
                    MallScenes mallScenes = scenes.get(i);
                    holder.mIcons[i].setVisibility(View.VISIBLE);
                    holder.mIcons[i].setImageURI(UriUtils
                            .parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));
                    addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));
                } else {
                    holder.mIcons[i].setVisibility(View.INVISIBLE);
                }
                // The single divider takes the bean's color, with R.color.ce0e0e0 as the default.
                // It is repainted on each pass, and both icons get the shared listener whichever
                // slots are filled.
                holder.mDividers.setBackgroundColor(Helper.parseColor(
                        mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                holder.mIcons[0].setOnClickListener(mOnClickListener);
                holder.mIcons[1].setOnClickListener(mOnClickListener);
            }
        }
    }

    /**
     * Maps the clicked view's id to slot 0 or 1 and forwards it with the bean. Any other id is
     * ignored.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.icon1) {
                onClickGoodsItem(mMallScenesBean, 0);
            } else if (v.getId() == R.id.icon2) {
                onClickGoodsItem(mMallScenesBean, 1);
            }
        }
    };

    public abstract void onClickGoodsItem(MallScenesBean mallScenesBean, int index);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private MallItemTitleView mallItemTitleView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private View mDividers;
        private FrescoImageView[] mIcons = new FrescoImageView[2];

        @Override
        protected void bindView(View itemView) {
            // Runs once per inflated view. Both icons are kept square, and the second is fixed at
            // half the screen width minus one pixel, for example 539 px on a 1080 px screen.
            super.bindView(itemView);
            mRootView = itemView;
            mSpeView = itemView.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            mDividers = itemView.findViewById(R.id.divider1);
            mIcons[0] = (FrescoImageView) itemView.findViewById(R.id.icon1);
            mIcons[1] = (FrescoImageView) itemView.findViewById(R.id.icon2);
            mIcons[0].setAspectRatio(1);
            mIcons[1].setAspectRatio(1);
            mIcons[1].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
        }
    }
}
