/*
 * Binds one mall section as a single row of images that share the screen width equally, with each
 * image's height set from the ratio in showDetail. bind hides the item when it has no bean.
 * Otherwise it sizes and colours the spacing strip, adds or removes a title view at child index 1
 * of the root layout, and then rebuilds the image row from scratch. A subclass supplies the
 * activity used for inflating and receives clicks as the bean plus a slot index. A red-dot flag
 * can appear on a slot whose link contains the coupon path, driven by a stored per-account
 * preference.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.bean.SceneShowDetailBean;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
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

public abstract class MallMoreImageModel extends YCEpoxyModelWithHolder<MallMoreImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallMoreImageModel(MallScenesBean mallScenesBean) {
        this.mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_more_imgs;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);

        // A null bean hides the whole item and skips every other step, so a recycled holder shows
        // nothing from an earlier section.
        if (mMallScenesBean == null) {
            holder.mRootView.setVisibility(View.GONE);
            return;
        }
        // Visibility is reset on each bind because this holder may have been hidden by an earlier
        // bind with a null bean.
        holder.mRootView.setVisibility(View.VISIBLE);

        setSpacingView(holder);
        setTitleView(holder);

        addImages(holder, mMallScenesBean);
    }

    private void addImages(InnerHolder holder, final MallScenesBean model) {
        final SceneShowDetailBean sceneShowDetailBean = model.showDetail;
        final List<MallScenes> mallScenesList = model.scenes;
        // Children are removed before the early return, so a rebind with missing data leaves an
        // empty row instead of the previous section's images.
        holder.mImagesLayout.removeAllViews();
        if (sceneShowDetailBean == null || mallScenesList == null || mallScenesList.isEmpty()) {
            return;
        }
        int contentWidth = ScreenUtils.getScreenWidth(BaseApplication.app);
        // showNum must be above zero, since zero would throw on this integer division; for
        // example, a 1080 px screen and showNum 4 give 270 px per slot.
        int widthPerView = contentWidth / sceneShowDetailBean.showNum;
        // Width is scaled by ratioHeight over ratioWidth and rounded by adding 0.5 before
        // truncating; for example, width 270 with a ratio of 1.5 gives 405.5, which becomes 405.
        int heightPerView = (int) ((((sceneShowDetailBean.ratioHeight / sceneShowDetailBean.ratioWidth) * widthPerView) + 0.5));
        // The loop runs showNum times whatever the list size. Each slot is inflated fresh and gets
        // a click listener carrying its own captured index.
        for (int i = 0; i < sceneShowDetailBean.showNum; i++) {
            final int index = i;
            View view = getCurrentActivity().getLayoutInflater().inflate(R.layout.mall_more_imge_model_item, holder.mImagesLayout, false);
            FrescoImageView itemImgView = (FrescoImageView) view.findViewById(R.id.icon);
            final ImageView moreView = (ImageView) view.findViewById(R.id.icon_flag);
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(widthPerView, heightPerView);
            view.setLayoutParams(itemLayoutParams);
            holder.mImagesLayout.addView(view);

            itemImgView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickGoodsItem(model, index);
                }
            });
            // Slots past the end of the scenes list keep the inflated layout with no image, but
            // they still report clicks.
            if (mallScenesList.size() > i) {
                MallScenes mallScenes = mallScenesList.get(i);
                itemImgView.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));

                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));

                // Red-dot flag on the coupon entry
                if (mallScenes.url.contains("coupon/index.do")) {
                    // The flag shows only when the preference for the logged-in account returns
                    // true. Its margins are fractions of the slot size: for a 270 by 405 slot, the
                    // right margin is 54 and the top margin is 81 minus 4 dp in pixels.
                    if (RedDotMsgPreferencesStore.getMallRedDotIsShowed(AccountManager.getInstance().getLoginAccount())) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) moreView.getLayoutParams();
                        layoutParams.rightMargin = (int) (widthPerView * 0.2);
                        layoutParams.topMargin = (int) (heightPerView * 0.2 - (ScreenUtils.dp2px(getCurrentActivity(), 4.0f)));
                        moreView.setLayoutParams(layoutParams);
                        moreView.setVisibility(View.VISIBLE);
                    } else {
                        moreView.setVisibility(View.GONE);
                    }
                } else {
                    // Every non-coupon slot hides the flag explicitly, whatever the inflated
                    // layout's default is.
                    moreView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Height comes from getSpeNumPx. The colour is parsed from speColor, with bg_color passed as
     * the second argument to parseColor.
     */
    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.mSpeView.getLayoutParams();
        layoutParams.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(layoutParams);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    /**
     * Types 1 and 2 get a title view that is created once per holder and inserted at child index
     * 1. Removal takes out index 1 blindly, so nothing else may be inserted ahead of the title in
     * the root layout.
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
     * Called with the bean and the tapped slot index, which may be past the end of scenes when
     * showNum exceeds the list size.
     */
    public abstract void onClickGoodsItem(MallScenesBean bean, int itemIndex);

    public abstract Activity getCurrentActivity();

    /**
     * Caches the views found in bindView. mMallItemTitleView stays null until setTitleView adds a
     * title, and it survives across rebinds of the same holder.
     */
    class InnerHolder extends YCEpoxyHolder {
        private MallItemTitleView mMallItemTitleView;

        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private LinearLayout mImagesLayout;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            this.mRootView = itemView;
            this.mSpeView = itemView.findViewById(R.id.spacing);
            this.mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            this.mImagesLayout = (LinearLayout) itemView.findViewById(R.id.images_layout);
        }
    }
}
