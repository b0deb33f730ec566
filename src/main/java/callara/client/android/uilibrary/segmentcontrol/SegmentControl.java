/*
 * Draws a horizontal row of equal-width segments, one per title, filling the selected one with the
 * color and outlining the others, with each title centred in its segment. Titles, color and text
 * size are read from XML attributes in the constructor. onMeasure asks for every segment to be as
 * wide as the widest title plus gaps, while onDraw and onTouchEvent split the real width evenly by
 * the title count. A tap's ACTION_UP selects the segment under the finger and then calls the
 * listener.
 */
package callara.client.android.uilibrary.segmentcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dravidor.client.android.library.uilibrary.R;

/**
 * A row of joined segments (titles from the "texts" attribute, separated by '|'), one selected.
 * A tap selects a segment and reports its index.
 */
public class SegmentControl extends View {

    private String[] mTexts = new String[0];
    /**
     * Index of the filled segment; it is not range-checked, so a value outside 0 to count-1 leaves
     * every segment outlined.
     */
    private int mSelectedIndex;
    private int mHorizontalGap;
    private int mVerticalGap;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Used when the segmentColor attribute is absent.
     */
    private int mColor = 0xff6da1d7;
    private OnSegmentControlClickListener mListener;

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gaps, stroke width and default text size scale by density, so at density 2 the gaps
        // become 20 and 12 pixels and the default text size 28 pixels.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        String texts = a.getString(R.styleable.SegmentControl_texts);
        mColor = a.getColor(R.styleable.SegmentControl_segmentColor, mColor);
        mTextPaint.setTextSize(a.getDimension(R.styleable.SegmentControl_segmentTextSize, 14 * density));
        a.recycle();
        if (!TextUtils.isEmpty(texts)) {
            // split takes a regex, so the bar is escaped: "Day|Week|Month" gives three segments. A
            // missing or empty attribute leaves no segments, and the view then draws nothing and
            // declines touches.
            mTexts = texts.split("\\|");
        }
        mHorizontalGap = (int) (10 * density);
        mVerticalGap = (int) (6 * density);
        mFramePaint.setStrokeWidth(density);
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    public void setSelectedIndex(int index) {
        // Only redraws; the listener is called for taps, not for this setter.
        mSelectedIndex = index;
        invalidate();
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Gap left and right of each title.
     */
    public void setHorizontalGap(int horizontalGap) {
        mHorizontalGap = horizontalGap;
        // The gap changes the segment width, so both a new measure and a redraw are needed.
        requestLayout();
        invalidate();
    }

    /**
     * Width of all the titles together, without gaps.
     */
    public int getTextMeasureWidth() {
        float width = 0;
        for (String text : mTexts) {
            width += mTextPaint.measureText(text);
        }
        return (int) Math.ceil(width);
    }

    private float segmentWidth() {
        float max = 0;
        for (String text : mTexts) {
            max = Math.max(max, mTextPaint.measureText(text));
        }
        // With the widest title 60 pixels wide and a gap of 20, each segment is 100 pixels.
        return max + 2 * mHorizontalGap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three titles with those numbers ask for 300 pixels plus padding; resolveSize may then
        // cut this to what the parent allows.
        int width = (int) (segmentWidth() * mTexts.length) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The height is the font's ascent-to-descent height plus a vertical gap above and below.
        int height = (int) (fm.descent - fm.ascent) + 2 * mVerticalGap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTexts.length == 0) {
            return;
        }
        // Uses the actual width, not the measured wish, so the segments stay equal even when the
        // view was shrunk or stretched.
        float segment = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mTexts.length;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Subtracting half of ascent plus descent puts the text's vertical middle at the midpoint
        // between top and bottom.
        float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mTexts.length; i++) {
            float left = getPaddingLeft() + i * segment;
            mRect.set(left, top, left + segment, bottom);
            boolean selected = i == mSelectedIndex;
            mFramePaint.setColor(mColor);
            mFramePaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawRect(mRect, mFramePaint);
            // Titles are white on the filled segment and drawn in the color on the outlined ones.
            mTextPaint.setColor(selected ? 0xffffffff : mColor);
            float textWidth = mTextPaint.measureText(mTexts[i]);
            canvas.drawText(mTexts[i], left + (segment - textWidth) / 2, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is what brings the matching ACTION_UP to this view; with no
            // segments the touch is declined.
            return mTexts.length > 0;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mTexts.length > 0) {
            float segment = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mTexts.length;
            // With an inner width of 300 and three titles, segments are 100 wide and a release at
            // x = 250 (no padding) gives index 2; a release past the last segment gives an index
            // the check below discards.
            int index = (int) ((event.getX() - getPaddingLeft()) / segment);
            if (index >= 0 && index < mTexts.length) {
                setSelectedIndex(index);
                if (mListener != null) {
                    mListener.onSegmentControlClick(index);
                }
            }
            return true;
        }
        // Other actions go to the default View handling.
        return super.onTouchEvent(event);
    }
}
