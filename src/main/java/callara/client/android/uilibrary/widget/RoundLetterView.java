/*
 * Draws a short text centred on a rounded rectangle that is either filled or outlined in a
 * background color. Each constructor sets the defaults, then init overrides only the values
 * present in XML attributes and builds the text and background paints from them. The width follows
 * the text: onMeasure uses the text width plus 10 dp, and setTitleText writes the text width plus
 * horizontal padding into the layout params. Each setter updates the stored value and its paint,
 * then invalidates to redraw.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import dravidor.client.android.library.uilibrary.R;

public class RoundLetterView extends View {
    /**
     * Defaults used when no attribute overrides them. The title size is in pixels, because it goes
     * to Paint.setTextSize.
     */
    private static final String DEFAULT_TITLE = "A";
    private static float DEFAULT_TITLE_SIZE = 25f;
    private static int DEFAULT_TITLE_COLOR = Color.WHITE;
    private static int DEFAULT_BACKGROUND_COLOR = Color.CYAN;
    private static boolean DEFAULT_BACKGROUND_FILL = true;

    // Attr
    private String mTitleText;
    private int mTitleColor;
    private float mTitleSize;

    private int mBackgroundColor;
    /**
     * True draws a solid rectangle; false draws only its outline.
     */
    private boolean isBackgroundColorFill;

    private TextPaint mTitleTextPaint;
    private Paint mBackgroundPaint;
    /**
     * Reset to the view bounds on each draw instead of being allocated per frame.
     */
    private RectF mInnerRectF;
    private Typeface mFont;

    public RoundLetterView(Context context) {
        super(context);
        mTitleColor = DEFAULT_TITLE_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTitleText = DEFAULT_TITLE;
        mTitleSize = DEFAULT_TITLE_SIZE;
        isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;
        mFont = Typeface.defaultFromStyle(Typeface.NORMAL);

        init(null, 0);
    }

    public RoundLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleColor = DEFAULT_TITLE_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTitleText = DEFAULT_TITLE;
        mTitleSize = DEFAULT_TITLE_SIZE;
        isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;
        mFont = Typeface.defaultFromStyle(Typeface.NORMAL);
        init(attrs, 0);
    }

    public RoundLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTitleColor = DEFAULT_TITLE_COLOR;
        mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        mTitleText = DEFAULT_TITLE;
        mTitleSize = DEFAULT_TITLE_SIZE;
        isBackgroundColorFill = DEFAULT_BACKGROUND_FILL;
        mFont = Typeface.defaultFromStyle(Typeface.NORMAL);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // obtainStyledAttributes accepts null attrs from the one-argument constructor; then no
        // value is present and the defaults stay.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundLetterView, defStyle, 0);
        if (a != null) {
            // Each hasValue check keeps the constructor default for an attribute left out of the
            // XML.
            if (a.hasValue(R.styleable.RoundLetterView_rlv_titleText)) {
                mTitleText = a.getString(R.styleable.RoundLetterView_rlv_titleText);
            }

            if (a.hasValue(R.styleable.RoundLetterView_rlv_titleSize)) {
                mTitleSize = a.getDimension(R.styleable.RoundLetterView_rlv_titleSize, DEFAULT_TITLE_SIZE);
            }

            if (a.hasValue(R.styleable.RoundLetterView_rlv_titleColor)) {
                mTitleColor = a.getColor(R.styleable.RoundLetterView_rlv_titleColor, DEFAULT_TITLE_COLOR);
            }

            if (a.hasValue(R.styleable.RoundLetterView_rlv_backgroundColorValue)) {
                mBackgroundColor = a.getColor(R.styleable.RoundLetterView_rlv_backgroundColorValue, DEFAULT_BACKGROUND_COLOR);
            }

            if (a.hasValue(R.styleable.RoundLetterView_rlv_backgroundColorFill)) {
                isBackgroundColorFill = a.getBoolean(R.styleable.RoundLetterView_rlv_backgroundColorFill, DEFAULT_BACKGROUND_FILL);
            }

            // Returns the TypedArray to the system pool; it must not be read after this point.
            a.recycle();
        }

        mTitleTextPaint = new TextPaint();
        mTitleTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTitleTextPaint.setTypeface(mFont);
        // Centre alignment makes drawText treat the x coordinate as the middle of the text, which
        // is why onDraw passes the rectangle's centre x.
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
        mTitleTextPaint.setLinearText(true);
        mTitleTextPaint.setColor(mTitleColor);
        mTitleTextPaint.setTextSize(mTitleSize);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (!isBackgroundColorFill) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }
        mBackgroundPaint.setColor(mBackgroundColor);

        mInnerRectF = new RectF();
        // Padding is 5 dp left and right and 2 dp top and bottom; setTitleText adds the horizontal
        // part to the text width.
        setPadding(ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 2), ScreenUtils.dp2px(getContext(), 5), ScreenUtils.dp2px(getContext(), 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the text width plus 10 dp, or 0 for null or empty text, so the view then takes
        // no width. Height is the spec size, whatever the spec's mode.
        float width = 0;
        if (!TextUtils.isEmpty(mTitleText)) {
            width = StringUtils.getTextWidth(mTitleText, mTitleSize) + ScreenUtils.dp2px(getContext(), 10);
        }
        setMeasuredDimension((int)width, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(mTitleText)) {
            mInnerRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            final float rectCenterX = mInnerRectF.centerX();
            // Baseline that centres the glyphs vertically. Ascent is negative, so with centre y
            // 20, ascent -18 and descent 5 the baseline is 20 - (-13)/2 = 26.5, cast to 26.
            final int baseline = (int) (mInnerRectF.centerY() - (mTitleTextPaint.descent() + mTitleTextPaint.ascent()) / 2);
            // Corners have an 8 px radius; nothing at all is drawn when the text is empty.
            canvas.drawRoundRect(mInnerRectF, 8, 8, mBackgroundPaint);
            canvas.drawText(mTitleText, (int) rectCenterX, baseline, mTitleTextPaint);
        }
    }

    public String getTitleText() {
        return mTitleText;
    }

    public void setTitleText(String mTitleText) {
        // A null title becomes an empty string, so the width measurement and drawing that follow
        // get a non-null value.
        if (mTitleText == null) {
            mTitleText = "";
        }
        this.mTitleText = mTitleText;

        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params, a new set is made with a height of the title size plus 4 dp; its
        // WRAP_CONTENT width is replaced on the next line in every case.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)getTitleSize() + ScreenUtils.dp2px(getContext(), 4));
        }
        // For example, 5 dp padding at 3x density is 15 px per side, so a 40 px wide text gives a
        // width of 40 + 30 = 70 px.
        params.width = (int)StringUtils.getTextWidth(mTitleText, getTitleSize()) + getPaddingLeft() + getPaddingRight();
        setLayoutParams(params);

        invalidate();
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /**
     * Overrides View's version: only the badge paint changes, and no background drawable is set on
     * the view.
     */
    @Override
    public void setBackgroundColor(int mBackgroundColor) {
        this.mBackgroundColor = mBackgroundColor;
        mBackgroundPaint.setColor(this.mBackgroundColor);

        invalidate();
    }

    public boolean isBackgroundColorFill() {
        return isBackgroundColorFill;
    }

    public void setBackgroundColorFill(boolean isBackgroundColorFill) {
        this.isBackgroundColorFill = isBackgroundColorFill;
        // Picks outline or solid fill by the same rule that init applies to the attribute value.
        if (!this.isBackgroundColorFill) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }

        invalidate();
    }

    public float getTitleSize() {
        return mTitleSize;
    }

    public void setTitleSize(float mTitleSize) {
        this.mTitleSize = mTitleSize;
        mTitleTextPaint.setTextSize(this.mTitleSize);

        invalidate();
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public void setTitleColor(int mTitleColor) {
        this.mTitleColor = mTitleColor;
        mTitleTextPaint.setColor(this.mTitleColor);

        invalidate();
    }

    /**
     * Changes only the paint's typeface; width measurement goes through StringUtils with the text
     * size alone.
     */
    public void setTextTypeface(Typeface font) {
        this.mFont = font;
        mTitleTextPaint.setTypeface(this.mFont);

        invalidate();
    }

}
