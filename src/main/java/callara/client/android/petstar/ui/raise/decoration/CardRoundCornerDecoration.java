/*
 * Cuts small rounded corners into the top-left and top-right of the RecyclerView's area. It does
 * this by drawing two corner-shaped paths after the items are drawn, with a paint using PorterDuff
 * CLEAR, which erases pixels whatever the paint colour. The paths are built lazily on the first
 * onDrawOver with a 4dp radius and then kept. mRect is a scratch rectangle shared between onDraw
 * and the path construction.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class CardRoundCornerDecoration extends RecyclerView.ItemDecoration {

    private Path mLeftCornerPath;
    private Path mRightCornerPath;
    /**
     * The corner radius in pixels, so each arc lies in a square of twice this size.
     */
    private int mDp4;
    private Paint mPaint;
    private Paint mExtraPaint;
    /**
     * onDraw resets this to the parent's full size on every pass, while onDrawOver reads it only
     * while building a path.
     */
    private RectF mRect = new RectF();
    private PorterDuffXfermode mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public CardRoundCornerDecoration(Context context) {
        mDp4 = ScreenUtils.dp2px(context, 4);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        // CLEAR makes the drawn path area fully transparent in the canvas it lands on, so the set
        // colour has no visible effect.
        mPaint.setXfermode(mPorterDuffXfermode);
        mPaint.setColor(ContextCompat.getColor(context, R.color.vi));

        mExtraPaint = new Paint();
        mExtraPaint.setStyle(Paint.Style.FILL);
        mExtraPaint.setColor(ContextCompat.getColor(context, R.color.title_bar_transparent_bg));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        mRect.set(0, 0, parent.getWidth(), parent.getHeight());
        mExtraPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.white));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // The left corner traces (0,0) down to (0,r), then a 90° arc from 180° to (r,0), and
        // closes back to (0,0). This is the sliver between the square corner and the curve. With r
        // at 8px, the arc's box is 0..16px.
        if (mLeftCornerPath == null) {
            mRect.set(0, 0, mDp4 * 2, mDp4 * 2);
            mLeftCornerPath = new Path();
            mLeftCornerPath.moveTo(0, 0);
            mLeftCornerPath.lineTo(0, mDp4);
            mLeftCornerPath.arcTo(mRect, 180, 90, false);
            mLeftCornerPath.close();
        }

        // The right path is built once from the parent width at its first draw. It traces
        // (right,0) left along the top edge, arcs from (right−r,0) round to (right,r), and closes
        // back to (right,0).
        if (mRightCornerPath == null) {
            int right = parent.getWidth();
            mRect.set(right - mDp4 * 2, 0, right, mDp4 * 2);
            mRightCornerPath = new Path();
            mRightCornerPath.moveTo(right, 0);
            mRightCornerPath.lineTo(right - mDp4 * 2, 0);
            mRightCornerPath.arcTo(mRect, 270, 90, false);
            mRightCornerPath.close();
        }

        mExtraPaint.setColor(ContextCompat.getColor(parent.getContext(), R.color.title_bar_transparent_bg));
        // Both paths are drawn after the children, so they erase the rows' own pixels at the two
        // top corners.
        c.drawPath(mLeftCornerPath, mPaint);
        c.drawPath(mRightCornerPath, mPaint);
    }
}
