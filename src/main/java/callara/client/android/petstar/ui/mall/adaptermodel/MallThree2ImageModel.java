/*
 * Binds one mall section as a horizontal row of three square images separated by two dividers.
 * bind hides the item when it has no bean. Otherwise it sets the spacing strip, adds or removes a
 * title at child index 1, and fills the row. A slot with no scene is cleared and loses its click
 * listener, and a null or empty list clears all three slots. One shared listener maps the clicked
 * view's id to an index from 0 to 2 and forwards it to the subclass.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.net.Uri;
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

public abstract class MallThree2ImageModel extends YCEpoxyModelWithHolder<MallThree2ImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallThree2ImageModel(MallScenesBean mallScenesBean) {
        this.mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_three_imgs_horizontal;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);


        // A null bean hides the item and ends the bind; otherwise visibility is restored for a
        // holder that may have been hidden earlier.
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
     * removes index 1 only if this holder added a title.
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

    private void setData(InnerHolder holder) {
        List<MallScenes> mallScenesList = mMallScenesBean.scenes;
        if (mallScenesList == null || mallScenesList.isEmpty()) {
            // Every slot is cleared so a recycled holder neither shows an earlier section's images
            // nor fires clicks. The cast selects the Uri overload of setImageURI.
            for (FrescoImageView icon : holder.mIcons) {
                icon.setImageURI((Uri) null);
                icon.setOnClickListener(null);
            }
            return;
        }

        // There are always three slots. A slot beyond the list is cleared and gets no click
        // listener.
        for (int i = 0; i < 3; i++) {
            if (i < mallScenesList.size()) {
                MallScenes mallScenes = mallScenesList.get(i);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));

                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));

                holder.mIcons[i].setOnClickListener(mOnClickListener);
            } else {
                holder.mIcons[i].setImageURI((Uri) null);
                holder.mIcons[i].setOnClickListener(null);
            }
            // Both dividers are coloured on every pass, even when their neighbouring slots are
            // empty, using the bean's color with ce0e0e0 as the second argument. The i < 2 guard
            // keeps indexes inside the two-element array.
            if (i < 2) {
                holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
            }
        }
    }

    /**
     * One instance serves all three icons. It tells them apart by view id and reads
     * mMallScenesBean when the click happens.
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

    public abstract void onClickGoodsItem(MallScenesBean bean, int itemIndex);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        private MallItemTitleView mMallItemTitleView;

        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;

        private View[] mDividers = new View[2];
        /**
         * mIcons, mIconIds and the listener's id checks share one order, and slot i here is the
         * index reported to onClickGoodsItem.
         */
        private FrescoImageView[] mIcons = new FrescoImageView[3];
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3};
        private int[] mDividerIds = new int[]{R.id.divider1, R.id.divider2};

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            this.mRootView = itemView;
            this.mSpeView = itemView.findViewById(R.id.spacing);
            this.mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = itemView.findViewById(mDividerIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
                // Every icon is square. The first takes a full third of the screen and the others
                // one pixel less: a 1080 px screen gives 360, 359 and 359.
                mIcons[i].setAspectRatio(1.0f);
                if (i == 0) {
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 3;
                } else {
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 3 - 1;
                }

            }
        }
    }
}
