/*
 * Draws a keyboard in which three special keys, found by a first key code of 10001, 10002 or
 * 10003, are painted over after the standard KeyboardView drawing. The first two get a plain fill
 * and a label from string resources. The third uses its own label from the keyboard XML, and its
 * colours are inverted. A single Paint and Rect held in fields are reused for every key.
 */
package callara.client.android.petstar.ui.services.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;

import java.util.List;

public class DrugsDosageKeyboardActivity extends KeyboardView {

    /**
     * Shared by every key in every draw pass, so settings left by one key carry over to the next;
     * each branch sets its own colour and text size before drawing.
     */
    private Paint mPaint = new Paint();
    private Rect mRect;
    private int mPaintTextSize_b1;
    private int mPaintTextSize_b2;
    public DrugsDosageKeyboardActivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaintTextSize_b1 = getContext().getResources().getDimensionPixelSize(R.dimen.txt_size_b1);
        mPaintTextSize_b2 = getContext().getResources().getDimensionPixelSize(R.dimen.txt_size_b2);
        mRect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The stock keys are drawn first, then the rectangles below are painted over the special
        // keys to hide their default look.
        super.onDraw(canvas);
        mPaint.setTextSize(mPaintTextSize_b1);
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == 10001) {
                mPaint.setColor(Color.parseColor(key.pressed ? "#f4f4f4" : "#ffffff"));
                mRect.set(key.x,key.y,key.x+key.width,key.y+key.height);
                canvas.drawRect(mRect, mPaint);

                mPaint.setTextSize(mPaintTextSize_b2);
                mPaint.setFakeBoldText(key.pressed);
                mPaint.setColor(key.pressed ? Color.parseColor("#507daf") : Color.BLACK);
                Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                // Centres the font's top-to-bottom box inside the key. Example: y 100, height 80,
                // top -30, bottom 8 gives fontHeight 38 and baseline 100 + 80 - 21 - 8 = 151, so
                // the glyphs span 121 to 159, leaving 21 pixels above and below.
                float fontBaseline = key.y + key.height - (key.height - fontHeight) / 2 - fontMetrics.bottom;

                canvas.drawText(PetStringUtil.getString(R.string.pet_text_487), key.x + key.width / 2, fontBaseline, mPaint);
            } else if (key.codes != null && key.codes[0] == 10002) {
                mPaint.setColor(Color.parseColor(key.pressed ? "#f4f4f4" : "#ffffff"));
                mRect.set(key.x,key.y,key.x+key.width,key.y+key.height);
                canvas.drawRect(mRect, mPaint);
                mPaint.setColor(key.pressed ? Color.parseColor("#507daf") : Color.BLACK);

                mPaint.setTextSize(getResources().getDimension(R.dimen.txt_size_b2));
                mPaint.setFakeBoldText(key.pressed);
                Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                float fontBaseline = key.y + key.height - (key.height - fontHeight) / 2 - fontMetrics.bottom;

                canvas.drawText(PetStringUtil.getString(R.string.pet_text_851), key.x + key.width / 2, fontBaseline, mPaint);
            } else if (key.codes != null && key.codes[0] == 10003) {
                // The colours are inverted relative to the other two keys: fill and text colours
                // swap when this key is pressed.
                mPaint.setColor(Color.parseColor(key.pressed ? "#ffffff" : "#507daf"));
                mRect.set(key.x,key.y,key.x+key.width,key.y+key.height);
                canvas.drawRect(mRect, mPaint);
                mPaint.setTextSize(getResources().getDimension(R.dimen.txt_size_b2));
                mPaint.setFakeBoldText(false);
                mPaint.setColor(key.pressed ? Color.BLACK : Color.WHITE);
                Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                float fontBaseline = key.y + key.height - (key.height - fontHeight) / 2 - fontMetrics.bottom;

                // The text comes from the key's label in the keyboard XML, so this key must define
                // one or toString fails.
                canvas.drawText(key.label.toString(), key.x + key.width / 2, fontBaseline, mPaint);
            }

        }
    }
}
