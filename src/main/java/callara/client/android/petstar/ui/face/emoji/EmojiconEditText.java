/*
 * An EditText that turns emoji characters into sized spans as text changes, so typed or inserted
 * emojis are drawn by EmojiconHandler. Only the changed range is processed on each edit. Hints can
 * get the same treatment through setHintText.
 */
package callara.client.android.petstar.ui.face.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;

public class EmojiconEditText  extends EditText {
	
    private float mEmojiconSize;
    private float mEmojiconTextSize;

    public EmojiconEditText(Context context) {
        super(context);
        // The single-argument constructor skips init. Emoji size equals the text size and line
        // spacing is not changed.
        mEmojiconTextSize = (int) getTextSize();
        mEmojiconSize = (int) getTextSize();
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mEmojiconTextSize = (int) getTextSize();
        // Emoji spans are drawn 4dp larger than the text size.
        mEmojiconSize =  getTextSize() + ScreenUtils.dp2px(getContext(), 4);
        setLineSpacing(ScreenUtils.dp2px(getContext(), 3), 1.0f);
        // Setting the current text again fires onTextChanged, so text set from XML attributes gets
        // its emojis too.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Only the edited region, from start over lengthAfter characters, is passed on, so edits
        // don't rescan the whole text.
        updateText(start, lengthAfter);
    }
    
    public void setHintText(CharSequence hint) {
    	SpannableString string = new SpannableString(hint);
    	// Emoji rendering uses the system default when Helper.emojiCompat() is false.
    	EmojiconHandler.addEmojis(getContext(), string, mEmojiconSize, mEmojiconTextSize, 0, hint.length(), !Helper.emojiCompat());
    	setHint(string);
    }
    
    protected void updateText(int start, int add){
        EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, mEmojiconTextSize, start, add, !Helper.emojiCompat());
    }
}
