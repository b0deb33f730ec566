/*
 * Pull-to-zoom header for a RecyclerView: behind the item whose id is mFirstChildId it paints a
 * background and a bitmap, and that area grows as the user drags down at the top of the list.
 * onInterceptTouchEvent decides when a pull starts, onTouchEvent feeds moves to a GestureDetector
 * whose onScroll grows mOffset, and getItemOffsets turns mOffset into space above the item. On
 * release an ObjectAnimator drives phaseY from 1 to 0 and onAnimationUpdate shrinks mOffset back
 * to zero.
 */
package callara.client.android.itemdecoration;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class PullZoomDecoration extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener, ValueAnimator.AnimatorUpdateListener {
    private RecyclerView mRecyclerView;
    private Bitmap mBitmap;
    private Rect mDrawingRect;
    private Rect mImageDrawingRect;
    private Matrix mMatrix;
    private Paint mPaint;
    /**
     * 应用下拉放大效果的第一个item，要给他设置他的id，否则不生效
     */
    private int mFirstChildId;
    private float mInitialX;
    private float mInitialY;
    /**
     * Extra top space in pixels for the zoom item; nothing clamps it, so dragging back up past the
     * start point makes it negative.
     */
    private float mOffset;
    private float mDistanceY;
    /**
     * Set once a pull is recognized and cleared only by the next ACTION_DOWN, so later moves of
     * that gesture are intercepted at once.
     */
    private boolean mIsBeginToDrag;
    /**
     * 回弹动画的进度，从1变到0
     */
    protected float mPhaseY = 1.0f;
    private ObjectAnimator mObjectAnimator;
    private DrawingController mController;
    private GestureDetector mGesture;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;

    public enum ScaleType {
        CENTER_CROP, CENTER
    }

    public PullZoomDecoration(RecyclerView recyclerView, int firstChildId) {
        mRecyclerView = recyclerView;
        // Deferred with post so a layout manager set after this constructor is still found; only a
        // LinearLayoutManager gets scrolled to item 0 with a one-pixel upward offset.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -1);
                }
            }
        });
        mDrawingRect = new Rect();
        mImageDrawingRect = new Rect();
        mFirstChildId = firstChildId;
        mGesture = new GestureDetector(recyclerView.getContext(), new GestureListener());
        // The animator calls setPhaseY by reflection through the name "phaseY", so that setter
        // must keep its name.
        mObjectAnimator = ObjectAnimator.ofFloat(this, "phaseY", 1, 0);
        mObjectAnimator.setInterpolator(new DecelerateInterpolator());
        mObjectAnimator.setDuration(300);
        mObjectAnimator.addUpdateListener(this);
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xfff4f4f4);
    }

    public void setDrawingController(DrawingController controller) {
        mController = controller;
    }

    public synchronized void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, ScaleType.CENTER_CROP);
    }

    /**
     * Takes ownership of bitmaps: a previous bitmap not equal to the new one, or any previous one
     * when null is passed, is recycled and must not be used by the caller afterwards. Synchronized
     * with onDraw so recycling never overlaps a draw.
     */
    public synchronized void setImageBitmap(Bitmap bitmap, ScaleType scaleType) {
        if (mBitmap != null && !mBitmap.equals(bitmap)) {
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        mScaleType = scaleType;
        mRecyclerView.invalidate();
    }

    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (view.getId() == mFirstChildId) {
            outRect.top = (int) mOffset;
        }
    }

    @Override
    public synchronized void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        if (childCount > 0) {
            View firstChild = getFirstChild(parent);
            if (firstChild == null) {
                return;
            }

            // A pulled item sits below y 0, so the area starts at the list top and grows with the
            // pull; a scrolled item has a negative top and the area moves up with it. Example: top
            // 120, bottom 720 gives a rect from 0 to 720.
            int top = Math.min(firstChild.getTop(), 0);
            int right = parent.getWidth();
            int bottom = firstChild.getBottom();
            mDrawingRect.set(0, top, right, bottom);
            c.drawRect(mDrawingRect, mPaint);

            drawImage(c, mDrawingRect);
        }

        // Also runs with no children, then receiving the rectangle from the last draw; it is
        // skipped only when the zoom item is not attached.
        if (mController != null) {
            mController.onDraw(c, parent, state, mDrawingRect);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (mController != null) {
            mController.onDrawOver(c, parent, state, mDrawingRect);
        }
    }

    private View getFirstChild(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view.getId() == mFirstChildId) {
                return view;
            }
        }

        return null;
    }

    protected void setImageDrawingRect(Rect target, Rect source) {
        target.set(source);
    }

    protected void drawImage(Canvas canvas, Rect srcRect) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }

        Rect targetRect = mImageDrawingRect;
        //目标
        setImageDrawingRect(targetRect, srcRect);
        //原图
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();

        canvas.save();
        canvas.clipRect(targetRect);
        canvas.translate(0, targetRect.top);
        //重新设置变化矩阵，并把变换后的图画到指定区域
        reSizeBitmap(mMatrix, targetRect.width(), targetRect.height(), bitmapWidth, bitmapHeight);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        canvas.restore();
    }

    /**
     * CENTER_CROP picks the larger of the width and height scale factors so the image covers the
     * box, centers it and lets the clip cut the overflow. Example: box 1080x600 and bitmap 800x800
     * give scale 1080/800 = 1.35, an image 1080x1080 shifted by (600-1080)/2 = -240 vertically.
     * CENTER keeps the original size and centers with integer division.
     */
    private void reSizeBitmap(Matrix matrix, int moduleWidth, int moduleHeight, int bitmapWidth, int bitmapHeight) {
        matrix.reset();
        if (mScaleType == ScaleType.CENTER_CROP) {
            //按原图和容器的比例，选择能铺满容器的缩放比例
            float scale = moduleWidth * 1F / moduleHeight > bitmapWidth * 1F / bitmapHeight ?
                    moduleWidth * 1F / bitmapWidth : 1F * moduleHeight / bitmapHeight;
            matrix.postScale(scale, scale);
            //居中显示，目标宽高度比 - 缩放后的宽高的一半 (moduleWidth / 2 - bitmapWidth * scale /2 ) == (moduleWidth - bitmapWidth * scale)/2
            matrix.postTranslate((moduleWidth - bitmapWidth * scale) / 2, (moduleHeight - bitmapHeight * scale) / 2);
        } else if (mScaleType == ScaleType.CENTER) {
            //居中显示
            matrix.postTranslate((moduleWidth - bitmapWidth) / 2, (moduleHeight - bitmapHeight) / 2);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeginToDrag = false;
                // The detector must see the down too, or its later onScroll distances have no
                // starting point.
                mInitialY = e.getY();
                mInitialX = e.getX();
                mGesture.onTouchEvent(e);
                return false;

            case MotionEvent.ACTION_MOVE:
                if (mIsBeginToDrag) {
                    return true;
                } else {
                    float y = e.getY();
                    float x = e.getX();
                    // A pull starts only at the list top, moving down, with a steep slope |dy/dx|
                    // > 0.5: dy 30, dx 40 gives 0.75 and starts, dy 10, dx 40 gives 0.25 and does
                    // not. A purely vertical move divides by zero and yields infinity, which
                    // passes.
                    if (isRecyclerViewOnTop(rv) && y - mInitialY > 0 && Math.abs((y - mInitialY) / (x - mInitialX)) > 0.5) {
                        mIsBeginToDrag = true;
                        // Cancelling a running rebound leaves mOffset where it is, so a new pull
                        // continues from that offset.
                        stopScroll();
                        return true;
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                return mIsBeginToDrag;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel always starts the rebound, even at zero offset.
                scrollBack();
                break;

            case MotionEvent.ACTION_MOVE:
                mGesture.onTouchEvent(e);
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Snapshots the offset; each frame sets mOffset to that distance times mPhaseY, reaching 0 as
     * the phase falls to 0.
     */
    private void scrollBack() {
        mDistanceY = mOffset;
        mObjectAnimator.setFloatValues();
        mObjectAnimator.start();
    }

    private void stopScroll() {
        mObjectAnimator.cancel();
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = phase;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mOffset = mDistanceY * mPhaseY;
        mRecyclerView.invalidateItemDecorations();
    }

    /**
     * An empty list counts as not at the top; otherwise child 0 must be adapter position 0 and not
     * start above the list.
     */
    private boolean isRecyclerViewOnTop(RecyclerView rv) {
        if (rv.getChildCount() > 0) {
            View child = rv.getChildAt(0);
            /**
             * 第一个元素完全显示，相当于第一个可见的元素
             */
            return rv.getLayoutManager().getPosition(child) == 0 && child.getTop() >= 0;
        }

        return false;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // 拉动的时候需要阻力的效果，所以让他的实际滑动距离小于手指滑动距离
            mOffset -= (distanceY / 2);
            mRecyclerView.invalidateItemDecorations();
            mRecyclerView.invalidate();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
    }

    /**
     * Lets callers draw below the items (onDraw) or above them (onDrawOver) using the current zoom
     * rectangle.
     */
    public interface DrawingController {
        void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state, Rect pullZoomRect);

        void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state, Rect pullZoomRect);
    }
}
