/*
 * Draws a collapsing title band over the top of a RecyclerView: a background color and optional
 * bitmap, a dark tint, a white layer that fades in, and the title text. onDrawOver looks for the
 * attached child whose view id equals the id given at construction and turns its scroll position
 * into an offset from 0 (header fully shown) to 1 (collapsed to 44dp or gone). That offset drives
 * how far the band slides up, the white layer's alpha and the text gray level. The bitmap is
 * replaced through setImageBitmap, and the ellipsized title is cached until setTitle clears it.
 */
package callara.client.android.petstar.ui.raise.decoration;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.utils.ScreenUtils;

public class KnowledgeTitleDecoration extends RecyclerView.ItemDecoration {

    public static final int TITLE_HEIGHT = 150;

    private Context mContext;
    private String mTitle;
    private int mHeadLayoutId;
    private TextPaint mTextPaint;
    private CharSequence mDrawingString;
    private Paint mFrontPaint;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private ScaleType mScaleType = ScaleType.CENTER_CROP;
    private Matrix mMatrix;
    private float mLastOffset;
    private int mHeadHeight;

    public KnowledgeTitleDecoration(Context context, String title, int layout) {
        mTitle = title;
        mHeadLayoutId = layout;
        mMatrix = new Matrix();
        mContext = context;

        mBitmapPaint = new Paint();
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setColor(ContextCompat.getColor(mContext,R.color.f4f4f4));

        mFrontPaint = new Paint();
        mFrontPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(ScreenUtils.sp2px(context, 18));

        // The band is 150dp tall, converted to pixels once here.
        mHeadHeight = ScreenUtils.dp2px(context, TITLE_HEIGHT);
    }

    public void setTitle(String title) {
        mTitle = title;
        mDrawingString = null;
    }

    /**
     * Builds the matrix that maps the bitmap into the band. CENTER_CROP scales by the larger ratio
     * so the band is covered, then centers. For a 1080x450 band and a 500x500 bitmap, the band
     * ratio 2.4 exceeds 1, so scale is 2.16 and the 1080px-high image shifts up 315px. CENTER only
     * centers, without scaling.
     */
    private void reSizeBitmap(Matrix matrix, int drawRectWidth, int drawRectHeight, int bitmapWidth, int bitmapHeight) {
        matrix.reset();
        if (mScaleType == ScaleType.CENTER_CROP) {
            float scale = 1;
            if ((drawRectWidth * 1.f) / drawRectHeight > (bitmapWidth * 1.f) / bitmapHeight) {
                scale = (drawRectWidth * 1.f) / bitmapWidth;
            } else {
                scale = (drawRectHeight * 1.f) / bitmapHeight;
            }
            matrix.postScale(scale, scale);
            float translateX = (drawRectWidth - bitmapWidth * scale) / 2;
            float translateY = (drawRectHeight - bitmapHeight * scale) / 2;
            matrix.postTranslate(translateX, translateY);
        } else if (mScaleType == ScaleType.CENTER) {
            int x = (drawRectWidth - bitmapWidth) / 2;
            int y = (drawRectHeight - bitmapHeight) / 2;
            matrix.postTranslate(x, y);
        }

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View header = getHeaderViewById(parent);
        float offset = getTitleOffset(header);
        // Slides the band up by the collapsible part (band height minus 44dp) times the offset. At
        // offset 1 only the bottom 44dp stays on screen; at 0.5 it moves up 53dp.
        int translateY = (int) (-(mHeadHeight - ScreenUtils.dp2px(mContext, 44)) * offset);

        // Set before save, so the clip also holds for the tint layers and text drawn after
        // restore.
        c.clipRect(0, 0, parent.getWidth(), mHeadHeight);
        c.save();
        c.translate(0, translateY);
        c.drawRect(0, 0, parent.getWidth(), mHeadHeight, mBitmapPaint);
        drawBitmap(c, parent.getWidth(), mHeadHeight);
        c.restore();

        mLastOffset = offset;

        // Unlike the bitmap, these layers get translateY as a coordinate rather than through a
        // canvas translate.
        drawFrontGround(c, parent.getWidth(), mHeadHeight, getFrontAlpha(offset), translateY);
        drawText(c, ScreenUtils.dp2px(mContext, 12), mHeadHeight - ScreenUtils.dp2px(mContext, 12), getTextColor(offset), translateY);
    }

    /**
     * Returns null once the header is no longer an attached child, which getTitleOffset treats as
     * fully collapsed.
     */
    private View getHeaderViewById(RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childId = child.getId();
            if (childId == mHeadLayoutId) {
                return child;
            }
        }
        return null;
    }


    private void drawBitmap(Canvas c, int width, int height) {
        if (null != mBitmap && !mBitmap.isRecycled()) {
            reSizeBitmap(mMatrix, width, height, mBitmap.getWidth(), mBitmap.getHeight());
            c.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        }
    }

    /**
     * Paints the dark tint over the whole band, then white at the given alpha, so the band whitens
     * as the header collapses.
     */
    private void drawFrontGround(Canvas c, int width, int height, int alpha, int translateY) {
        mFrontPaint.setAlpha(100);
        mFrontPaint.setColor(ContextCompat.getColor(mContext,R.color.c4B000000));
        c.drawRect(0, translateY, width, translateY + height, mFrontPaint);
        mFrontPaint.setColor(ContextCompat.getColor(mContext,R.color.white));
        mFrontPaint.setAlpha(alpha);
        c.drawRect(0, translateY, width, translateY + height, mFrontPaint);
    }

    private void drawText(Canvas c, int xStart, int yStart, int color, int offset) {
        mTextPaint.setColor(color);
        if (mDrawingString == null) {
            TextPaint textPaint = mTextPaint;
            // Ellipsized to the canvas width only once; the cached result is reused on every frame
            // until setTitle resets it.
            mDrawingString = TextUtils.ellipsize(mTitle, textPaint, c.getWidth(), TextUtils.TruncateAt.END);
        }
        c.drawText(mDrawingString.toString(), xStart, yStart + offset, mTextPaint);
    }

    public synchronized void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, ScaleType.CENTER_CROP);
    }

    /**
     * Recycles the previous bitmap when a different one is passed in, so callers must not keep
     * using it. drawBitmap skips a recycled bitmap.
     */
    public synchronized void setImageBitmap(Bitmap bitmap, ScaleType scaleType) {
        if (mBitmap != null && !mBitmap.equals(bitmap)) {
            mBitmap.recycle();
        }
        mBitmap = bitmap;
        mScaleType = scaleType;
    }

    /**
     * Fades linearly from white (0xff) at offset 0 to 0x2e at offset 1. At offset 0.5: 255 -
     * 209*0.5 gives 150, so rgb(150,150,150).
     */
    public int getTextColor(float offset) {
        int max = 0xff;
        int min = 0x2e;

        int maxMinDiff = max - min;
        int value = (int) (max - maxMinDiff * offset);
        return Color.rgb(value, value, value);
    }

    /**
     * Returns how far the header has collapsed, or 1 when it is not on screen
     */
    private float getTitleOffset(View dateHeader) {
        if (dateHeader != null) {
            // The header height minus 44dp is the distance over which it collapses.
            float translationY = dateHeader.getHeight() - ScreenUtils.dp2px(dateHeader.getContext(), 44);
            float translation = dateHeader.getTop() + translationY;
            final float transitionDistance = translationY;
            // The ratio is clamped at 0, so scrolling past the collapse point keeps the offset at
            // 1. A positive top gives a ratio above 1 and a negative offset.
            float translationRatio = Math.max(0, translation / transitionDistance);
            return 1 - translationRatio;
        }
        return 1;
    }

    /**
     * At offset 1 the alpha is 0xd9 (217); at 0.5 it is 108.
     */
    public int getFrontAlpha(float offset) {
        int maxAlpha = 0xd9;
        return (int) (offset * maxAlpha);
    }

    public enum ScaleType {
        CENTER_CROP, CENTER
    }
}
