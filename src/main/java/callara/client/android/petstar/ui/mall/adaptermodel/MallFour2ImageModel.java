/*
 * Epoxy model that draws one mall section from a MallScenesBean as a row of up to four tappable
 * image tiles. bind shows or hides the row, then runs setSpacingView, setTitleView and setData in
 * that order, and each step reads the bean. A tap on a tile layout is turned into a position from
 * 0 to 3 by its view id and passed with the whole bean to the subclass's onClickGoodsItem. The
 * subclass also supplies the Activity used to build the title view. InnerHolder looks up the views
 * once in bindView and keeps the optional title view across binds of a recycled holder.
 */
package callara.client.android.petstar.ui.mall.adaptermodel;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MallScenes;
import callara.client.android.library.bean.MallScenesBean;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.mall.view.MallItemTitleView;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.java.UriUtils;

import java.util.Collections;
import java.util.List;

public abstract class MallFour2ImageModel extends YCEpoxyModelWithHolder<MallFour2ImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    /**
     * One listener serves all four tile layouts. The view id picks the position, and a view with
     * any other id gets no callback.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getId() == R.id.rl_layout1) {
                onClickGoodsItem(mMallScenesBean, 0);
            } else if (v.getId() == R.id.rl_layout2) {
                onClickGoodsItem(mMallScenesBean, 1);
            } else if (v.getId() == R.id.rl_layout3) {
                onClickGoodsItem(mMallScenesBean, 2);
            } else if (v.getId() == R.id.rl_layout4) {
                onClickGoodsItem(mMallScenesBean, 3);
            }
        }
    };

    public MallFour2ImageModel(MallScenesBean bean) {
        mMallScenesBean = bean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_four_imgs_horizontal;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // A null bean hides the whole row. The early return keeps the three helpers below from
        // reading the bean.
        if(mMallScenesBean == null){
            holder.mRootView.setVisibility(View.GONE);
            return;
        }else{
            holder.mRootView.setVisibility(View.VISIBLE);
        }
        setSpacingView(holder);
        setTitleView(holder);
        setData(holder);
    }

    /**
     * The spacer above the row takes the bean's pixel height from getSpeNumPx and is painted with
     * speColor, with bg_color passed to Helper.parseColor as the default.
     */
    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Types 1 and 2 get a MallItemTitleView at child index 1 of the root layout. It is created
        // only once per holder and rebound on later binds.
        if(mMallScenesBean.type == 1 || mMallScenesBean.type == 2){
            if(holder.mMallItemTitleView == null){
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mLootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        }else{
            // For any other type, a title view left by an earlier bind is removed from index 1.
            // This relies on nothing else having been inserted at that index since.
            if(holder.mMallItemTitleView != null){
                holder.mLootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    private void setData(InnerHolder holder) {
        List<MallScenes> scenesList = mMallScenesBean.scenes;
        // With no scenes every tile is hidden below, so a recycled holder drops the tiles from its
        // previous bind.
        if (scenesList == null) scenesList = Collections.emptyList();
        for (int i = 0; i < holder.mLayouts.length; i++) {
            // Tile i shows scene i. For example, with three scenes tiles 0 to 2 are made visible
            // and tile 3 is hidden, with its click listener detached.
            if (i < scenesList.size()) {
                holder.mLayouts[i].setVisibility(View.VISIBLE);
                holder.mLayouts[i].setOnClickListener(mOnClickListener);
                MallScenes scenes = scenesList.get(i);
                // A null scene leaves its tile visible and clickable but keeps the icon and red
                // flag from the holder's previous bind.
                if (scenes == null) continue;
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(scenes.icon)));
                // The same WebP URL that was just shown is also registered through the base
                // class's addReleaseImageUrl.
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(scenes.icon));
                // A tile can show its red flag only when its scene url contains the coupon path
                // and the preference store reports the flag for the logged-in account. Every other
                // tile has its flag hidden, so a recycled tile never keeps a stale flag. The url
                // must be non-null here.
                if(scenes.url.contains("coupon/index.do")){
                    if(RedDotMsgPreferencesStore.getMallRedDotIsShowed(AccountManager.getInstance().getLoginAccount()) ){
                        holder.mRedFlags[i].setVisibility(View.VISIBLE);
                    }else{
                        holder.mRedFlags[i].setVisibility(View.GONE);
                    }
                }else{
                    holder.mRedFlags[i].setVisibility(View.GONE);
                }

            } else {
                holder.mLayouts[i].setVisibility(View.GONE);
                holder.mLayouts[i].setOnClickListener(null);
            }
        }
    }


    /**
     * Receives the whole bean and a tile index from 0 to 3. The implementer looks up the matching
     * scene itself.
     */
    public abstract void onClickGoodsItem(MallScenesBean bean, int position);

    /**
     * Used as the context both when the title view is created and when it is bound.
     */
    public abstract Activity getCurrentActivity();

    /**
     * The id arrays run parallel to the view arrays, so index i refers to the same tile in mIcons,
     * mRedFlags and mLayouts. All three have four slots, matching the four click positions.
     */
    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private View mSpeView;
        private LinearLayout mLootLayout;
        /**
         * Stays null until a type 1 or 2 bean is bound. Whether it is non-null tells setTitleView
         * if index 1 of mLootLayout currently holds the title view.
         */
        private MallItemTitleView mMallItemTitleView;
        private FrescoImageView mIcons[] = new FrescoImageView[4];
        private ImageView mRedFlags[] = new ImageView[4];
        private RelativeLayout mLayouts[] = new RelativeLayout[4];
        private int mIconIds[] = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        private int mRedFlagIds[] = {R.id.icon1_flag, R.id.icon2_flag, R.id.icon3_flag, R.id.icon4_flag};
        private int mLayoutIds[] = {R.id.rl_layout1, R.id.rl_layout2, R.id.rl_layout3, R.id.rl_layout4};

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            mRootView = rootView;
            mSpeView = rootView.findViewById(R.id.spacing);
            mLootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
            for (int i = 0; i < mLayoutIds.length; i++) {
                mLayouts[i] = (RelativeLayout) rootView.findViewById(mLayoutIds[i]);
            }
            for (int i = 0; i < mRedFlagIds.length; i++) {
                mRedFlags[i] = (ImageView) rootView.findViewById(mRedFlagIds[i]);
            }
            for (int i = 0; i < mIconIds.length; i++) {
                mIcons[i] = (FrescoImageView) rootView.findViewById(mIconIds[i]);
            }
        }
    }
}
