/*
 * Dims the whole view with a translucent light colour and clears a centred rectangle of a given
 * size, so whatever lies beneath shows through only inside that box. The box size comes from
 * setContentFrame, and nothing is drawn until it is set.
 */
package callara.client.android.petstar.ui.media.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;

public class PhotoCropFrame extends View{
    private Paint mPaint;

    private int[] mContentSize;

    public PhotoCropFrame(Context context) {
        super(context);
        initView();
    }

    public PhotoCropFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PhotoCropFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The CLEAR mode erases pixels of this view's own hardware layer, leaving a transparent
        // hole in the dimming instead of cutting through to what lies behind the window.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // The colour has no effect on the result, because CLEAR ignores the source colour.
        mPaint.setColor(getResources().getColor(R.color.white));
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * frames[0] is the box width and frames[1] its height in pixels. The array is kept as given,
     * and invalidate redraws with the new box.
     */
    public void setContentFrame(int[] frames) {
        mContentSize = frames;
        invalidate();
    }

    public int[] getContentSize() {
        return mContentSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mContentSize == null) {
            return;
        }
        int mw = getMeasuredWidth();
        int mh = getMeasuredHeight();

        canvas.drawColor(0x99f4f4f4);

        // The box is centred; for example, a 1080 px wide view with an 800 px box gives left 140
        // and right 940. A box wider than the view gives a negative left and runs past both edges.
        int left = (mw - mContentSize[0]) / 2;
        int right = left + mContentSize[0];
        int top = (mh - mContentSize[1]) / 2;
        int bottom = top + mContentSize[1];
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}
