/*
 * Draws a column of index entries, by default A to Z then "#", spread evenly over the view's
 * height below an optional top offset. Down and move events map the finger's y to an entry; each
 * change of entry stores the index, calls the listener once and redraws. The chosen entry is also
 * drawn large, to the left of the bar's centre. Lifting or cancelling the touch clears the choice.
 */
package callara.client.android.uilibrary.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Vertical index of letters beside a list: touching or sliding over it reports the letter under
 * the finger, which is also shown enlarged beside the bar.
 */
public class SlideBarView extends View {

    private static final String SPECIAL_LETTER = "#";

    /**
     * setLetters replaces this list with the one given, without copying it, so later changes to
     * that list show on the next draw.
     */
    private List<String> mLetters = new ArrayList<String>(Arrays.asList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z", SPECIAL_LETTER));
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLettersOffset;
    /**
     * -1 means no entry is chosen; it is reset on up or cancel, so touching the same letter again
     * calls the listener again.
     */
    private int mChoose = -1;
    private OnTouchLetterChangeListener mListener;

    public interface OnTouchLetterChangeListener {
        void onLetterChange(String letter);
    }

    public SlideBarView(Context context) {
        this(context, null);
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // scaledDensity makes sizes follow the user's font scale: at 2.0 the letters are 22 pixels
        // and the enlarged one 72.
        float density = getResources().getDisplayMetrics().scaledDensity;
        mTextPaint.setTextSize(11 * density);
        mTextPaint.setColor(0xff666666);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mWavePaint.setTextSize(36 * density);
        mWavePaint.setColor(0xff6da1d7);
        mWavePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    public void setLetters(List<String> letters) {
        mLetters = letters == null ? new ArrayList<String>() : letters;
        invalidate();
    }

    /**
     * Space above the first letter, in pixels.
     */
    public void setLettersOffset(int offset) {
        mLettersOffset = offset;
        invalidate();
    }

    /**
     * Size of the enlarged letter, in sp.
     */
    public void setWaveTextSize(int size) {
        mWavePaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    /**
     * True for anything that is not a single letter A to Z; such entries go under "#".
     */
    public boolean isSpecialLetter(String letter) {
        // matches needs the whole string to fit, so "ab", "Ä" and null are special while "b" is
        // not.
        return letter == null || !letter.matches("[A-Za-z]");
    }

    private float itemHeight() {
        // A height of 540, an offset of 0 and 27 entries give 20 pixels per entry; an empty list
        // gives 0, which touch handling treats as no entry.
        return mLetters.isEmpty() ? 0 : (getHeight() - mLettersOffset) / (float) mLetters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < mLetters.size(); i++) {
            // Slot i is centred at offset + (i + 0.5) * itemHeight; subtracting half of ascent
            // plus descent places the glyph's middle on that centre.
            float y = mLettersOffset + itemHeight * (i + 0.5f) - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            canvas.drawText(mLetters.get(i), x, y, mTextPaint);
        }
        if (mChoose >= 0 && mChoose < mLetters.size()) {
            float y = mLettersOffset + itemHeight * (mChoose + 0.5f);
            // Drawn one text-size to the left of centre, using the slot centre directly as its
            // baseline without the centring shift.
            canvas.drawText(mLetters.get(mChoose), x - mWavePaint.getTextSize(), y, mWavePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With 20-pixel slots, y = 45 gives index 2, "C"; a y below the last slot gives an
                // index past the end, which is ignored, so the previous choice stays.
                int index = itemHeight <= 0 ? -1 : (int) ((event.getY() - mLettersOffset) / itemHeight);
                // Comparing with mChoose keeps a slide inside one slot from calling the listener
                // on every move.
                if (index >= 0 && index < mLetters.size() && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChange(mLetters.get(index));
                    }
                    invalidate();
                }
                // Returning true for down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice removes the enlarged letter on the next draw.
                mChoose = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
