package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.petstar.ui.face.emoji.EmojiconEditText;
import callara.client.android.utils.ScreenUtils;

/**
 * Edit text that, besides emoji, turns the pet icon face names it holds (e.g. "[smile]") into
 * their icons as the text changes. The text itself keeps the names.
 */
public class IconFaceEditText extends EmojiconEditText {

    private float mIconSize;
    private float mIconFaceTextSize;

    public IconFaceEditText(Context context) {
        super(context);
        init();
    }

    public IconFaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IconFaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mIconFaceTextSize = (int) getTextSize();
        mIconSize = getTextSize() + ScreenUtils.dp2px(getContext(), 4);
        // The super constructors ran updateText before the sizes were known.
        setText(getText());
    }

    @Override
    protected void updateText(int start, int add) {
        super.updateText(start, add);
        if (mIconSize > 0) {
            IconFaceHandler.addIconFaces(getContext(), getText(), mIconSize, mIconFaceTextSize, start, add);
        }
    }
}
