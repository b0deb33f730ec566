/*
 * Base activity that wraps each subclass layout in a swipe-back container drawn over a translucent
 * shadow. The shadow fades as the page is dragged away. setContentView builds the container,
 * places the inflated layout inside the SwipeBackLayout and sets dragging from the left edge. The
 * skin module records views only while that layout is inflated and handed to it. Drag callbacks
 * from the SwipeBackLayout drive the shadow's alpha.
 */
package callara.client.android.petstar.ui.news;

import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.uilibrary.swipeback.SwipeBackLayout;

public class NewsBaseActivity extends PetstarActivity implements SwipeBackLayout.SwipeBackListener {
    private SwipeBackLayout swipeBackLayout;
    private ImageView ivShadow;

    @Override
    public void setContentView(int layoutResID) {
        // The container must be built first, because it creates swipeBackLayout, which addView and
        // setDragEdge below rely on.
        super.setContentView(getContainer());
        SkinModule mSkinModule = getSkinModule();
        if(mSkinModule!=null){
            // The flag is on only during inflation and createSkinView, and is cleared right after.
            mSkinModule.isNeedRecordChangeView = true;
        }
        // Inflated with no parent, so the layout's root layout_ attributes are not applied.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        swipeBackLayout.addView(view);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        if(mSkinModule!=null){
            mSkinModule.createSkinView(view);
            mSkinModule.isNeedRecordChangeView = false;
        }
    }

    private View getContainer() {
        RelativeLayout container = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        ivShadow = new ImageView(this);
        ivShadow.setBackgroundColor(ContextCompat.getColor(BaseApplication.app, R.color.translucent_background_50));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Added before swipeBackLayout so the shadow draws beneath the page and fills the whole
        // container.
        container.addView(ivShadow, params);
        container.addView(swipeBackLayout);
        return container;
    }


    /**
     * Only valid after setContentView; before that swipeBackLayout is null.
     */
    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // fractionScreen 0 gives alpha 1, 0.5 gives 0.5, and 1 gives 0, so the backdrop fades as
        // the page slides off.
        ivShadow.setAlpha(1 - fractionScreen);
    }

    public void setSwipeHorizontalListener(SwipeBackLayout.SwipeHorizontalListener mSwipeHorizontalListener) {
        // The null check makes calls before setContentView do nothing.
        if (swipeBackLayout != null) {
            swipeBackLayout.setOnSwipeHorizontalListener(mSwipeHorizontalListener);
        }

    }
}
