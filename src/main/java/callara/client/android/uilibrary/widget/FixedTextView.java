/*
 * A TextView that ignores setText calls passing the same CharSequence instance it last accepted.
 * At construction it also switches to single-line mode when the maximum line count is 1, on API 16
 * and above.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

public class FixedTextView extends TextView {

    /**
     * The last text passed on to TextView, compared by reference only.
     */
    private CharSequence mText;

    public FixedTextView(Context context) {
        super(context);
        init();
    }

    public FixedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FixedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FixedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // This is an identity check, not equals: a new String with the same characters still
        // updates the view, while the same instance is skipped.
        if (text == mText) {
            return;
        }
        mText = text;
        super.setText(text, type);
    }

    private void init(){
        // getMaxLines exists only from API 16, which is why the version check comes first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                getMaxLines() == 1){
            setSingleLine(true);
        }
    }
}
