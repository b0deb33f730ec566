/*
 * Reserves a gap of mHeight pixels below RecyclerView items and paints a rectangle of the chosen
 * color into that gap after the children are drawn; the color is transparent unless given.
 * getItemOffsets makes the space and onDrawOver fills it. For the item at adapter position 0,
 * isNeedPaintHead controls both the gap and the paint, while isNeedPaintHeadView controls only the
 * paint.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * RecyclerView分隔符
 */
public class CommDividerDecoration extends RecyclerView.ItemDecoration {

    //分隔符高度
    private int mHeight;
    //画笔
    private Paint mPaint;

    //positon = 0的Item不要绘制分割线
    private boolean isNeedPaintHead = false;

    //positon = 0的Item下面需要绘制分割线
    private boolean isNeedPaintHeadView = true;

    public CommDividerDecoration(Context context, int height) {
        // COMPLEX_UNIT_PX returns the value unchanged, so height is taken as raw pixels: a height
        // of 2 gives a 2 px divider. The same holds in all three constructors.
        mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, context.getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
    }

    public CommDividerDecoration(Context context, int height, int color) {
        mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, context.getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setColor(color);
    }

    public CommDividerDecoration(Context context, int height, boolean isNeedPaintHeadView) {
        mHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, context.getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);
        // This is the only constructor that sets isNeedPaintHeadView, so it is the only way to
        // turn off painting below position 0 at construction.
        this.isNeedPaintHeadView = isNeedPaintHeadView;
    }

    /**
     * positon = 0的Item下面需要绘制分割线
     * @param needPaintHeadView true 绘制 false 不绘制
     */
    public void setNeedPaintHeadView(boolean needPaintHeadView) {
        isNeedPaintHeadView = needPaintHeadView;
    }

    public boolean isNeedPaintHeadView() {
        return isNeedPaintHeadView;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn beneath the children here. The divider is painted in onDrawOver, so it
        // sits above the item content.
        super.onDraw(c, parent, state);
    }

    public boolean isNeedPaintHead() {
        return isNeedPaintHead;
    }

    public void setNeedPaintHead(boolean needPaintHead) {
        isNeedPaintHead = needPaintHead;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerTop, dividerLeft, dividerBottom, dividerRight;

        super.onDrawOver(c, parent, state);
        int childCount = parent.getChildCount();
        for (int layoutPosition = 0; layoutPosition < childCount; layoutPosition++) {
            // The layout index counts only the attached children, so once the list scrolls it no
            // longer matches the adapter position. The head checks therefore use the adapter
            // position.
            int adapterPosition = parent.getChildAdapterPosition(parent.getChildAt(layoutPosition));
            // With isNeedPaintHead false, which is the default, no divider is painted for position
            // 0, and getItemOffsets also gives it no gap.
            if(!isNeedPaintHead && adapterPosition == 0)
                continue;
            // When isNeedPaintHeadView is false, no divider is painted below the item at adapter
            // position 0.
            if(!isNeedPaintHeadView && adapterPosition == 0)
                continue;
            View child = parent.getChildAt(layoutPosition);
            // The rectangle spans the child's width and the mHeight pixels starting at its bottom
            // edge.
            dividerTop = child.getBottom();
            dividerBottom = dividerTop + mHeight;
            dividerLeft = child.getLeft();
            dividerRight = child.getRight();
            c.save();
            c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, mPaint);
            c.restore();
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only isNeedPaintHead decides the gap. When isNeedPaintHeadView is false and
        // isNeedPaintHead is true, item 0 still gets mHeight pixels of space, left unpainted. With
        // mHeight 2, outRect's bottom is 2.
        if(!isNeedPaintHead && parent.getChildAdapterPosition(view)==0) {
           outRect.set(0, 0, 0, 0);
        } else {
           outRect.set(0, 0, 0, mHeight);
        }
    }

}
