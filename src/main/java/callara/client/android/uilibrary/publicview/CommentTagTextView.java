/*
 * TextView styled as a small tag: 12 sp grey text, vertically centred, with 12 dp side padding and
 * a 4 dp gap before a left icon. setHot and setNew have identical bodies. Each sets the text and
 * replaces the left compound drawable with the given drawable resource.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class CommentTagTextView extends AppCompatTextView {

    public CommentTagTextView(Context context) {
        super(context);
        init(context);
    }

    public CommentTagTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentTagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this after super, so it replaces any text size, padding, colour
     * or gravity given in XML attributes.
     */
    private void init(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(12f);
        setPadding(ScreenUtils.dp2px(context, 12), 0, ScreenUtils.dp2px(context, 12), 0);
        setTextColor(ContextCompat.getColor(context, R.color.c999999));
        setCompoundDrawablePadding(ScreenUtils.dp2px(context, 4));
    }

    public void setHot(CharSequence text, int resid) {
        setText(text);
        // The drawable is loaded through the application context and drawn at its intrinsic size;
        // the top, right and bottom drawables are cleared.
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, resid), null, null, null);
    }

    public void setNew(CharSequence text, int resid) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, resid), null, null, null);
    }
}
