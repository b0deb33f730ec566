/*
 * A text view that routes each setText through EmojiconHandler so emoji characters become sized
 * spans. Sizes are read from the view's text size in init. setIconSize changes the span size for
 * later text. mText remembers the last text object passed in, so setting the same object again
 * does nothing.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import callara.client.android.uilibrary.widget.FixedTextView;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class EmojiconTextView extends FixedTextView  {
    private float mIconSize;
    private float mEmojiconTextSize;
    private boolean mUseSystemDefault = false;
    private CharSequence mText;

    public EmojiconTextView(Context context) {
        super(context);
        init(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mEmojiconTextSize = (int) getTextSize();
        // Icons default to 4dp larger than the text. EmojiAdapter overrides this with 27dp.
        mIconSize = getTextSize() + ScreenUtils.dp2px(getContext(), 4);
        mUseSystemDefault = !Helper.emojiCompat();
        setLineSpacing(ScreenUtils.dp2px(getContext(), 3), 1.0f);
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
    	// The check compares references, so only the same object is ignored. Equal but distinct
    	// text is processed again.
    	if (text == mText) {
    		return;
    	}
    	mText = text;
    	CharSequence dealText = text;
    	if (!TextUtils.isEmpty(text)) {
    		// The spans go on a copy, and the caller's CharSequence is left as given.
    		SpannableStringBuilder builder = new SpannableStringBuilder(text);
    		EmojiconHandler.addEmojis(getContext(), builder, 
    				mIconSize, mEmojiconTextSize, 0, text.toString().length(),
    				mUseSystemDefault);
    		dealText = builder;
    	}
        super.setText(dealText, type);
    }

    public void setIconSize(int pixel) {
        mIconSize = pixel;
        // The displayed text goes straight to the superclass, bypassing the emoji pass in the
        // overridden setText.
        super.setText(getText());
    }

    /**
     * The flag only applies to text set after this call.
     */
    public void setUseSystemDefault(boolean useSystemDefault) {
        mUseSystemDefault = useSystemDefault;
    }
}
