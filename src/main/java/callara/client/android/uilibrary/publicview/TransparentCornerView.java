/*
 * Paints the view light gray and then erases a rounded rectangle covering its full bounds. This
 * leaves opaque corners and a transparent, round-cornered inside through which content beneath
 * shows.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

public class TransparentCornerView extends View {
    Paint mPaint;
    RectF mRectF;

    public TransparentCornerView(Context context) {
        super(context);
        initView();
    }

    public TransparentCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // Gives the view its own offscreen layer, so the CLEAR paint erases only this view's
        // pixels and leaves them transparent.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle is sized from the first canvas drawn and kept afterwards. The corner
        // radius is 8 dp on both axes.
        if(mRectF == null) {
            mRectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        }
        canvas.drawColor(0xfff4f4f4);
        canvas.drawRoundRect(mRectF, ScreenUtils.dp2px(BaseApplication.app, 8), ScreenUtils.dp2px(BaseApplication.app, 8), mPaint);
    }
}
