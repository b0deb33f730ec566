/*
 * Scrolls a background image left in an endless loop by drawing it twice side by side at a
 * shifting offset. run repaints every 20 ms by reposting itself, and the chain begins once
 * inflation finishes. stop sets a flag that ends the chain at the next run, and start reposts run
 * only after a stop.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dravidor.client.android.R;

public class WalkpetRuningBgView extends View implements Runnable {

    Bitmap bitmap;

    Matrix matrix;

    Paint paint;

    private boolean isStop;

    private int trans;

    private int mBgWidth;

    public WalkpetRuningBgView(Context context) {
        super(context);
        initView();
    }

    public WalkpetRuningBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public WalkpetRuningBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        post(this);
    }

    private void initView() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.walking_pet_amusement_bg);
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgWidth = bitmap.getWidth();
        // The offset moves 2 px per frame, so the loop width must be even for the offset to land
        // exactly on a multiple of it. For example, a 301 px image gives 300, and the offset
        // resets to 0 after -2, -4, ... -300.
        if (mBgWidth % 2 == 1) {
            mBgWidth -= 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trans -= 2;
        if (trans % mBgWidth == 0) {
            trans = 0;
        }
        canvas.translate(trans, 0);
        canvas.drawBitmap(bitmap, matrix, paint);
        // The second copy is drawn one image width further right, filling the gap the first copy
        // leaves as it slides left. save and restore undo only this extra shift.
        canvas.save();
        canvas.translate(bitmap.getWidth(), 0); // 再重复一次。
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }

    public void start() {
        if (isStop) {
            isStop = false;
            post(this);
        }
    }

    public void stop() {
        isStop = true;
    }

    @Override
    public void run() {
        if (isStop) {
            return;
        }
        postInvalidate();
        postDelayed(this, 20);
    }
}
