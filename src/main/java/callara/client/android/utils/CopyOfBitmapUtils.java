/*
 * Renders Android views into new ARGB_8888 bitmaps and draws one bitmap onto another. Each view
 * overload measures the view, lays it out at its current left and top with the measured size, then
 * draws it on a Canvas backed by the new bitmap; layout has to follow measure because draw uses
 * the laid-out bounds.
 */
package callara.client.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;

public class CopyOfBitmapUtils {

    public static android.graphics.Bitmap makeViewBitmap(View self, int width, int height) {
        return makeViewBitmap(self, width, height, Color.TRANSPARENT);
    }

    /**
     * EXACTLY specs force the view to width by height, and the bitmap is created at those same
     * sizes; bgColor is painted first so it shows through transparent parts of the view.
     */
    public static android.graphics.Bitmap makeViewBitmap(View self, int width, int height, int bgColor) {
        final int  mesureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final int mesureSpecH = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        self.measure(mesureSpecW, mesureSpecH);

        int viewWidth = self.getMeasuredWidth();
        int viewHeight = self.getMeasuredHeight();

        final int left = self.getLeft();
        final int top = self.getTop();
        final int right = left + viewWidth;
        final int bottom = top + viewHeight;

        self.layout(left, top, right, bottom);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        self.draw(canvas);
        canvas.save();
        return bitmap;
    }

    /**
     * AT_MOST lets the view pick any size up to width by height, and the bitmap takes the measured
     * size, so a view that wraps its content gives a smaller bitmap; context is not read.
     */
    public static android.graphics.Bitmap makeViewBitmap(Context context, View view, int width, int height) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop() + view.getMeasuredHeight());
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        canvas.save();
        return bmp;
    }

    /**
     * Draws wmBitmap with its top-left corner at (left, top) onto the passed bitmap itself, so the
     * caller's bitmap is changed and returned.
     */
    public static android.graphics.Bitmap makeBitmapWatermark(android.graphics.Bitmap bitmap, android.graphics.Bitmap wmBitmap, int left, int top) {
        TextPaint tp = new TextPaint();
        tp.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(wmBitmap, left, top, tp);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }
}
