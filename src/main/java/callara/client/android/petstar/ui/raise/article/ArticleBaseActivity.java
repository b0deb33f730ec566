/*
 * Hosts each page's layout inside a SwipeBackLayout laid over a translucent shadow view, so the
 * page can be dragged from its left edge while the shadow behind it fades. setContentView builds
 * this container first and then inflates the requested layout into the swipe layout. The skin
 * module's recording flag is turned on only while the new views are inflated and handed to
 * createSkinView.
 */
package callara.client.android.petstar.ui.raise.article;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.http.bean.PageBean;
import callara.client.android.petstar.PetstarListActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.uilibrary.swipeback.SwipeBackLayout;

/**
 * activity基类 实现侧滑关闭页面和皮肤更换
 */
public abstract class ArticleBaseActivity<K, T extends PageBean<K>> extends PetstarListActivity<K, T>
        implements SwipeBackLayout.SwipeBackListener {
    private SwipeBackLayout swipeBackLayout;    //滑动组件
    private ImageView ivShadow;                 //滑动阴影

    @Override
    public void setContentView(int layoutResID) {
        // The container must be installed first because getContainer creates swipeBackLayout,
        // which the addView and setDragEdge calls below dereference.
        super.setContentView(getContainer());
        SkinModule skinModule = getSkinModule();
        if (skinModule != null) {
            // The flag is raised only for the span of inflation and createSkinView and is lowered
            // again once the new views have been passed on.
            skinModule.isNeedRecordChangeView = true;
        }
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(view);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        if (skinModule != null) {
            skinModule.createSkinView(view);
            skinModule.isNeedRecordChangeView = false;
        }
    }

    private View getContainer() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        //初始化阴影
        ivShadow = new ImageView(this);
        ivShadow.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.translucent_background_50));
        //重要
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The shadow is added before the swipe layout, so it is drawn underneath it and shows
        // through as the page slides away.
        container.addView(ivShadow, params);
        container.addView(swipeBackLayout);
        return container;
    }

    /**
     * 设置滑动方向
     *
     * @param dragEdge
     */
    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // Shadow alpha falls as the page moves across the screen: fractionScreen 0 gives alpha 1,
        // 0.25 gives 0.75, and 1 leaves it fully transparent.
        ivShadow.setAlpha(1 - fractionScreen);
    }

    /**
     * 设置滑动相关监听
     * @param swipeHorizontalListener
     */
    public void setSwipeHorizontalListener(callara.client.android.uilibrary.swipeback.SwipeBackLayout.SwipeHorizontalListener swipeHorizontalListener) {
        // swipeBackLayout is null until setContentView has run, so a call made before that is
        // ignored.
        if(swipeBackLayout!=null) {
            swipeBackLayout.setOnSwipeHorizontalListener(swipeHorizontalListener);
        }
    }
}
