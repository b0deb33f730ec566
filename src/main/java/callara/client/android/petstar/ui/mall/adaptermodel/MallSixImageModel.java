/*
 * Binds one mall section as six image slots separated by five dividers, where the first and fourth
 * slots are twice as wide as the rest. bind hides the item when it has no bean. Otherwise it sets
 * the spacing strip, adds or removes a title at child index 1, and fills the slots. Each slot
 * shows its scene's icon, or a placeholder drawable on a light grey background when the list is
 * shorter than six. One shared listener maps the clicked view's id to a slot index from 0 to 5 and
 * forwards it to the subclass.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.graphics.Color;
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

public abstract class MallSixImageModel extends YCEpoxyModelWithHolder<MallSixImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    private int mSpeNum = -1;

    public MallSixImageModel(MallScenesBean mallScenesBean) {
        this.mMallScenesBean = mallScenesBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_six_imgs;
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

    /**
     * A null or empty list returns before any slot is touched, so the slots keep their content
     * from an earlier bind.
     */
    private void setData(InnerHolder holder) {
        List<MallScenes> mallScenesList = mMallScenesBean.scenes;
        if (mallScenesList == null || mallScenesList.isEmpty()) {
            return;
        }

        // All six slots are visited. When the list has, for example, four scenes, slots 0 to 3
        // load icons and slots 4 and 5 get the placeholder on a grey background.
        for (int i = 0; i < 6; i++) {
            if (i >= mallScenesList.size()) {
                if (i == 0 || i == 1) {
                    holder.mIcons[i].setImageURI(UriUtils.newWithResourceId(R.drawable.default_pic_m));
                    holder.mIcons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                } else {
                    holder.mIcons[i].setImageURI(UriUtils.newWithResourceId(R.drawable.default_pic_m));
                    holder.mIcons[i].setBackgroundColor(Color.parseColor("#eeeeee"));
                }
            } else {
                MallScenes mallScenes = mallScenesList.get(i);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(mallScenes.icon)));

                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(mallScenes.icon));

                // There are five dividers for six icons, so this guard keeps divider indexes in
                // bounds. A divider is coloured only when its scene exists, using the bean's color
                // with ce0e0e0 passed as the second argument.
                if (i < 5) {
                    holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                }
            }
            // Placeholder slots get the listener too, so onClickGoodsItem can receive an index
            // that is not below scenes.size().
            holder.mIcons[i].setOnClickListener(mOnClickListener);
        }

    }
    /**
     * One instance serves all six icons. It tells them apart by view id, reads mMallScenesBean
     * when the click happens, and ignores any other id.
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
            } else if (v.getId() == R.id.icon4) {
                onClickGoodsItem(mMallScenesBean, 3);
            } else if (v.getId() == R.id.icon5) {
                onClickGoodsItem(mMallScenesBean, 4);
            } else if (v.getId() == R.id.icon6) {
                onClickGoodsItem(mMallScenesBean, 5);
            }
        }
    };

    /**
     * itemIndex is the slot position from 0 to 5, not a checked position in scenes.
     */
    public abstract void onClickGoodsItem(MallScenesBean bean, int itemIndex);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        private MallItemTitleView mMallItemTitleView;

        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;

        private View[] mDividers = new View[5];
        private FrescoImageView[] mIcons = new FrescoImageView[6];
        /**
         * The order of these ids fixes slot order: position i here is icon i, and it is also the
         * index the listener reports for that id.
         */
        private int[] mIconIds = new int[]{R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5, R.id.icon6};
        private int[] mDividerIds = new int[]{R.id.divider1, R.id.divider2, R.id.divider3, R.id.divider4, R.id.divider5};

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            this.mRootView = itemView;
            this.mSpeView = itemView.findViewById(R.id.spacing);
            this.mRootLayout = (LinearLayout) itemView.findViewById(R.id.root_layout);
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = itemView.findViewById(mDividerIds[i]);
            }
            // The first and fourth icons are twice as wide as the others
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) itemView.findViewById(mIconIds[i]);
                if (i == 0 || i == 3) {
                    mIcons[i].setAspectRatio(2.0f);
                    // The division by 4 runs before the multiply. For example, a 1080 px screen
                    // gives 540 for the wide slots and 269 for the narrow ones.
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 * 2;
                } else {
                    mIcons[i].setAspectRatio(1.0f);
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 4 - 1;
                }
            }
        }
    }
}
