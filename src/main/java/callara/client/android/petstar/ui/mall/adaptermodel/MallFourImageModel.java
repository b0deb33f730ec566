/*
 * Epoxy model that draws one mall section as four image tiles, each sized to half the screen width
 * with a 2:1 aspect ratio, plus dividers tinted with the bean's color. bind hides the row for a
 * null bean, and otherwise sets the spacer, then the optional title view, then the icons. Taps are
 * taken on the icon views themselves and mapped to positions 0 to 3 for the subclass's
 * onClickGoodsItem. The icon sizes are fixed once per holder in bindView, so binds only change
 * images, listeners and divider colors.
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

public abstract class MallFourImageModel extends YCEpoxyModelWithHolder<MallFourImageModel.InnerHolder> {
    private MallScenesBean mMallScenesBean;
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        // Positions come from the icon ids, so icon1 to icon4 map to 0 to 3. Clicks from any other
        // view are ignored.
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
            }
        }
    };

    public MallFourImageModel(MallScenesBean bean) {
        mMallScenesBean = bean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.mall_index_item_view_four_imgs;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // The early return for a null bean keeps setSpacingView, setTitleView and setData from
        // reading it.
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

    private void setSpacingView(InnerHolder holder) {
        ViewGroup.LayoutParams params = holder.mSpeView.getLayoutParams();
        params.height = mMallScenesBean.getSpeNumPx();
        holder.mSpeView.setLayoutParams(params);
        holder.mSpeView.setBackgroundColor(Helper.parseColor(mMallScenesBean.speColor, ContextCompat.getColor(BaseApplication.app, R.color.bg_color)));
    }

    private void setTitleView(InnerHolder holder) {
        // Title handling matches the other section models. Types 1 and 2 insert or rebind a title
        // view at index 1 of mRootLayout, and other types remove one left by a previous bind.
        if(mMallScenesBean.type == 1 || mMallScenesBean.type == 2){
            if(holder.mMallItemTitleView == null){
                holder.mMallItemTitleView = new MallItemTitleView(getCurrentActivity());
                holder.mRootLayout.addView(holder.mMallItemTitleView, 1);
            }
            holder.mMallItemTitleView.bindData(getCurrentActivity(), mMallScenesBean);
        }else{
            if(holder.mMallItemTitleView != null){
                holder.mRootLayout.removeViewAt(1);
                holder.mMallItemTitleView = null;
            }
        }
    }

    private void setData(InnerHolder holder) {
        List<MallScenes> scenesList = mMallScenesBean.scenes;
        // A null list counts as zero scenes, so every icon takes the clearing branch.
        int sceneCount = scenesList == null ? 0 : scenesList.size();
        // Only the first four scenes are used. With fewer scenes, the remaining icons are cleared.
        for (int i = 0; i < holder.mIcons.length; i++) {
            if (i < sceneCount) {
                MallScenes scenes = scenesList.get(i);
                holder.mIcons[i].setImageURI(UriUtils.parseUri(ImageDisplayer.getWebPPicUrl(scenes.icon)));
                addReleaseImageUrl(ImageDisplayer.getWebPPicUrl(scenes.icon));
                holder.mIcons[i].setOnClickListener(mOnClickListener);
                // Only three dividers exist, so the fourth icon has none. A divider is recolored
                // only when its icon has a scene, and otherwise it keeps its earlier color.
                if(i < 3) {
                    holder.mDividers[i].setBackgroundColor(Helper.parseColor(mMallScenesBean.color, ContextCompat.getColor(BaseApplication.app, R.color.ce0e0e0)));
                }
            } else {
                // The cast selects the Uri overload of setImageURI for the null argument.
                // Detaching the listener keeps an empty tile from reporting clicks.
                holder.mIcons[i].setImageURI((Uri) null);
                holder.mIcons[i].setOnClickListener(null);
            }
        }
    }


    public abstract void onClickGoodsItem(MallScenesBean bean, int position);

    public abstract Activity getCurrentActivity();

    class InnerHolder extends YCEpoxyHolder {
        private View mRootView;
        private View mSpeView;
        private LinearLayout mRootLayout;
        private MallItemTitleView mMallItemTitleView;
        /**
         * There is one divider for each of the first three icons, which is why setData checks i <
         * 3.
         */
        private View mDividers[] = new View[3];
        private FrescoImageView mIcons[] = new FrescoImageView[4];
        private int mIconIds[] = {R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4};
        private int mDividerIds[] = {R.id.divider1, R.id.divider2, R.id.divider3};

        @Override
        protected void bindView(View rootView) {
            super.bindView(rootView);
            mRootView = rootView;
            mSpeView = rootView.findViewById(R.id.spacing);
            mRootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
            for (int i = 0; i < mDividers.length; i++) {
                mDividers[i] = rootView.findViewById(mDividerIds[i]);
            }
            for(int i = 0; i < mIconIds.length; i++){
                mIcons[i] = (FrescoImageView) rootView.findViewById(mIconIds[i]);
                // The aspect ratio and widths are applied once when the holder is bound to its
                // views, not on every model bind.
                mIcons[i].setAspectRatio(2f);
                // The first two icons get exactly half the screen width and the last two get one
                // pixel less. On a 1080 px wide screen that gives 540 and 539 px.
                if(i == 0 || i == 1){
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2;
                }else{
                    mIcons[i].getLayoutParams().width = ScreenUtils.getScreenWidth(BaseApplication.app) / 2 - 1;
                }
            }
        }
    }
}
