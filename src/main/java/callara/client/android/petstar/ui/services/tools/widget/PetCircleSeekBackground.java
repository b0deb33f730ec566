/*
 * Draws the still backdrop behind the rotating dial: a thin grey outline of a large circle, a wide
 * light band just inside it, a white disc with a soft shadow inside the band, and a cursor
 * drawable at the bottom centre. Its geometry comes from PetCircleSeekBarLayout.RADIUS and TOP,
 * computed the same way as in PetCircleSeekBar, so the ticks turn exactly over this band. Every
 * paint, bound and path is computed once in initView from the screen width, so the circle is
 * centred on the screen rather than on the view's own width.
 */
package callara.client.android.petstar.ui.services.tools.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class PetCircleSeekBackground extends View {

    /**
     * Width of the light band. With 46dp the band is stroked at RADIUS minus 23dp, so it spans
     * from RADIUS minus 46dp out to RADIUS and sits flush against the outline.
     */
    public static final int STOKE_WIDTH = ScreenUtils.dp2px(BaseApplication.app, 46);

    private Path mCirclePath;
    private RectF mRectF;
    private Paint mCirclePaint;
    private Paint mBackgroundPaint;
    private Paint mShadowPaint;
    private Drawable mCursorDrawable;

    public PetCircleSeekBackground(Context context) {
        super(context);
        initView();
    }

    public PetCircleSeekBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PetCircleSeekBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // Shapes drawn with a paint carrying setShadowLayer render their shadow only on a software
        // layer on many Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        int w = ScreenUtils.getScreenWidth(getContext());
        // TOP is negative, so most of the circle lies above the view and only its bottom arc
        // shows. With TOP at -521dp and RADIUS at 360dp, the bottom edge lands at 199dp.
        mRectF = new RectF(w / 2 - PetCircleSeekBarLayout.RADIUS, PetCircleSeekBarLayout.TOP,
                w / 2 + PetCircleSeekBarLayout.RADIUS, PetCircleSeekBarLayout.TOP + PetCircleSeekBarLayout.RADIUS * 2);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(0xFFCCCCCC);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(1);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.WHITE);
        mShadowPaint.setShadowLayer(17, 0, 0, 0x0C000000);

        // Copies the anti-alias flag and STROKE style of the outline paint; only the colour and
        // width change.
        mBackgroundPaint = new Paint(mCirclePaint);
        mBackgroundPaint.setColor(0xFFF7F7F7);
        mBackgroundPaint.setStrokeWidth(STOKE_WIDTH);

        mCursorDrawable = getResources().getDrawable(R.drawable.pet_seek_cursor);
        // The cursor's top sits at the band's inner edge at the bottom of the circle. With the
        // numbers above, that is 199dp minus 46dp, or 153dp, and the cursor is centred
        // horizontally.
        int top = (int) (mRectF.centerY() + PetCircleSeekBarLayout.RADIUS - STOKE_WIDTH);
        int left = (int) (mRectF.centerX() - mCursorDrawable.getIntrinsicWidth() / 2);
        mCursorDrawable.setBounds(left, top, left + mCursorDrawable.getIntrinsicWidth(), top + mCursorDrawable.getIntrinsicHeight());

        mCirclePath = new Path();
        mCirclePath.addArc(mRectF, 0, 360);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: the outline first, then the band, then the shadowed disc over the band's
        // inner side, and the cursor last so nothing covers it.
        super.onDraw(canvas);
        drawCircle(canvas);
        drawBackground(canvas);
        drawShadow(canvas);
        mCursorDrawable.draw(canvas);
    }


    private void drawCircle(Canvas canvas) {
        canvas.drawPath(mCirclePath, mCirclePaint);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), PetCircleSeekBarLayout.RADIUS - STOKE_WIDTH / 2, mBackgroundPaint);
    }

    private void drawShadow(Canvas canvas) {
        // The disc's radius equals the band's inner edge, so its shadow falls along that edge.
        canvas.drawCircle(mRectF.centerX(), mRectF.centerY(), PetCircleSeekBarLayout.RADIUS - STOKE_WIDTH, mShadowPaint);
    }
}
