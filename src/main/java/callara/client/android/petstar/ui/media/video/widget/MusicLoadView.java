/*
 * Shows download progress as a white 2 dp arc around a centered background bitmap. setProgress
 * stores a percentage and invalidates the view. onDraw draws the bitmap, then sweeps the arc
 * clockwise from the top over the bitmap's bounds in proportion to that percentage.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class MusicLoadView extends View {

    /**
     * A percentage in which 100 is a full circle.
     */
    private int progress;

    Paint paint;

    private RectF rectF;

    Bitmap bitmap;

    public MusicLoadView(Context context) {
        super(context);
        initView();
    }

    public MusicLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MusicLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_music_download_background);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dp2px(getContext(), 2));
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    private int width;
    private int height;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //计算圆心
        float iWidth = bitmap.getWidth();
        float iHeight = bitmap.getHeight();
        // The bounds are cached on the first draw while width is still 0, so later size changes
        // keep the first centered position.
        if (width == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();

            // For a 200×200 view and a 100×100 bitmap, the rect is (50, 50, 150, 150).
            float left = (width - iWidth) / 2;
            float top = (height - iHeight) / 2;
            float right = (width + iWidth) / 2;
            float bottom = (height + iHeight) / 2;
            rectF = new RectF(left, top, right, bottom);
        }

        canvas.drawBitmap(bitmap, rectF.left, rectF.top, paint);

        // -90° is twelve o'clock; a progress of 25 sweeps 90° to three o'clock.
        float sweepAngle = progress * 360f / 100;
        canvas.drawArc(rectF, -90, sweepAngle, false, paint);
    }
}
