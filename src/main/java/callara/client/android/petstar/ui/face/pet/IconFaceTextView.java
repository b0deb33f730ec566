/*
 * Renders text with inline icon faces and sizes itself to a grid cell. Each incoming text is
 * copied into a SpannableStringBuilder and IconFaceHandler adds icon spans over its full length,
 * using an icon size set from the text size plus 4 dp. mText keeps the last raw text given, so
 * passing the same reference again skips the span work. Inside a GridView, measuring ignores the
 * specs it is given and takes one sixth of the parent's width and one third of its height.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;

import callara.client.android.petstar.ui.face.emoji.EmojiconTextView;
import callara.client.android.utils.ScreenUtils;

public class IconFaceTextView extends EmojiconTextView {

    private float mIconFaceTextSize;

    private float mIconSize;

    private CharSequence mText;

    public IconFaceTextView(Context context) {
        super(context);
        init(null);
    }

    public IconFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public IconFaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The text size is cut to a whole pixel count before it is stored. Example: a text size of
        // 42 px with 4 dp at density 3 (12 px) gives an icon size of 54.
        mIconFaceTextSize = (int) getTextSize();
        mIconSize = getTextSize() + ScreenUtils.dp2px(getContext(), 4.0f);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // This is a reference check on the raw text, not a content check, so an equal but distinct
        // CharSequence is still processed.
        if (text == mText) {
            return;
        }
        mText = text;
        if (!TextUtils.isEmpty(text)) {
            final SpannableStringBuilder faceText = new SpannableStringBuilder(text);
            IconFaceHandler.addIconFaces(getContext(), faceText, mIconSize, mIconFaceTextSize, 0, text.toString().length());
            text = faceText;
        }
        super.setText(text, type);
    }

    @Override
    public void setIconSize(int iconSize) {
        this.mIconSize = iconSize;
        // TextView's one-argument setText sends the current text back through the override above,
        // so the new icon size can apply.
        super.setText(getText());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent parent = getParent();
        // Example: a 720 x 300 grid gives each item exactly 120 x 100.
        if ((View) parent instanceof GridView) {
            final View parentView = (View) parent;
            int parentWidth = parentView.getMeasuredWidth();
            int parentHeight = parentView.getMeasuredHeight();
            // Inside a grid, each item fills one cell of a 6 x 3 layout
            int childWidth = parentWidth / 6;
            int childHeight = parentHeight / 3;
            super.onMeasure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
