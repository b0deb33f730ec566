/*
 * Extends the pull-to-zoom header drawing so the header image fades as the list scrolls up, and
 * drives registered views in step with that fade. Each drawImage call computes an alpha from the
 * drawing rect's top, applies it to the image and pushes the same 0–255 value to every
 * ViewGradient in the list. The nested gradient classes turn that value into a background color, a
 * drawable cross-fade or a view alpha. setBottomMargin trims the image's drawing rect from below.
 */
package callara.client.android.petstar.ui.person.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.itemdecoration.PullZoomDecoration;
import callara.client.android.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class YCPullZoomDecoration extends PullZoomDecoration {
    private int mBottomMargin;
    private List<ViewGradient> mGradientList;

    private Context mContext;

    public YCPullZoomDecoration(RecyclerView recyclerView, int maxHeight) {
        super(recyclerView, maxHeight);
        mContext = recyclerView.getContext();
        mGradientList = new ArrayList();
    }

    /**
     * Maps the rect's top linearly onto 0–1: at one px per dp, top=-184 gives 0, top=-152 gives
     * 0.5 (int 127) and top=-120 or higher gives 1 (255). Every registered gradient receives the
     * int value as a side effect.
     */
    protected int computeTheAlpha(Context context, Rect rect) {
        float alpha = Math.max(0, (rect.top + ScreenUtils.dp2px(context, 120)) * 1.0f / ScreenUtils.dp2px(context, 64) + 1);
        alpha = Math.min(1, alpha);
        int intValue = (int)(alpha * 255);
        // The list is iterated on each draw, so additions made from other threads during a draw
        // are not handled here.
        for(ViewGradient g : mGradientList) {
            g.onGradient(intValue);
        }
        return intValue;
    }

    /**
     * 设置内容区底部的留白
     */
    public void setBottomMargin(int margin) {
        mBottomMargin = margin;
    }

    /**
     * 给view的背景色加渐变
     */
    public void addViewBackgroundColorForGradient(View view, int titleBarBackgroundColor) {
        mGradientList.add(new ViewBackgroundColorGradient(view, titleBarBackgroundColor));
    }

    public void addViewDrawableForGradient(View view, Drawable drawable, Drawable drawable1) {
        mGradientList.add(new ViewBackgroundDrawableGradient(view, drawable, drawable1));
    }

    public void addViewGradient(ViewGradient g) {
        mGradientList.add(g);
    }

    /**
     * 给view加从零到不透明的渐变效果
     */
    public void addViewForGradient(View view) {
        addViewForGradient(view, true);
    }

    /**
     * The view starts fully transparent until the first draw pushes an alpha; the flag becomes
     * SimpleGradient's reverse flag, so with true the view's alpha is one minus the image's.
     */
    public void addViewForGradient(View view, boolean asc) {
        view.setAlpha(0);
        mGradientList.add(new SimpleGradient(view, asc));
    }

    /**
     * Alpha must be set before super draws so the image uses the value for the current scroll.
     */
    @Override
    protected void drawImage(Canvas canvas, Rect drawingRect) {
        //设置背景图的透明度
        setAlpha(computeTheAlpha(mContext, drawingRect));
        super.drawImage(canvas, drawingRect);
    }

    @Override
    protected void setImageDrawingRect(Rect drawingRect, Rect bound) {
        // Drawing rect copies the bound but ends mBottomMargin pixels higher, leaving that band at
        // the bottom free of image.
        Rect rect = drawingRect;
        rect.set(bound);
        rect.bottom = bound.bottom - mBottomMargin;
    }

    /**
     * 释放
     */
    public void release() {
        // Only empties the list; the gradients' own release methods are not called here.
        mGradientList.clear();
    }

    /******************************************下面这些是渐变类******************************************/

    private interface ViewGradient {
        void onGradient(int alpha);
        void release();
    }

    /**
     * Cross-fades two drawables: the first follows the image alpha and the second gets its
     * complement, then the view is invalidated to repaint.
     */
    private class ViewBackgroundDrawableGradient implements ViewGradient {
        private View view;
        private Drawable drawable;
        private Drawable inverseDrawable;

        protected ViewBackgroundDrawableGradient(View view, Drawable drawable, Drawable inverseDrawable) {
            this.view = view;
            this.drawable = drawable;
            this.inverseDrawable = inverseDrawable;
        }

        @Override
        public void onGradient(int alpha) {
            if (view != null) {
                if (drawable != null) {
                    drawable.setAlpha(alpha);
                }

                if (inverseDrawable != null) {
                    // Complement, e.g. alpha 200 gives 55, so the two always sum to 255.
                    inverseDrawable.setAlpha(255 - alpha);
                }
                view.invalidate();
            }
        }

        @Override
        public void release() {
            view = null;
            inverseDrawable.setAlpha(255);
            drawable.setAlpha(255);
            drawable = null;
            inverseDrawable = null;
        }
    }

    private class ViewBackgroundColorGradient implements ViewGradient {
        private View view;
        private int backGroundColor;

        protected ViewBackgroundColorGradient(View view, int backGroundColor) {
            this.view = view;
            this.backGroundColor = backGroundColor;
        }

        @Override
        public void onGradient(int alpha) {
            if(view != null) {
                // Keeps the color's red, green and blue and uses 255 minus the image alpha, so the
                // background turns opaque as the image fades out.
                view.setBackgroundColor(Color.argb(255 - alpha, Color.red(backGroundColor), Color.green(backGroundColor), Color.blue(backGroundColor)));
            }
        }

        @Override
        public void release() {
            view = null;
        }
    }

    private class SimpleGradient implements ViewGradient {
        private View view;
        private boolean reverse;

        private SimpleGradient(View view, boolean reverse) {
            this.view = view;
            this.reverse = reverse;
        }

        @Override
        public void onGradient(int alpha) {
            // Scales the 0–255 value to 0–1, e.g. 127 gives about 0.5.
            float factor = alpha / 255.0f;
            view.setAlpha(reverse ? (1 - factor) : factor);
        }

        @Override
        public void release() {
            view = null;
        }
    }
}
