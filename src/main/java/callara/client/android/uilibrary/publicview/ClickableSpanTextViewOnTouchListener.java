/*
 * Maps a touch on a TextView to a character offset in its text. If a ClickableSpan covers that
 * offset, the listener consumes the touch and runs the span's onClick when the finger lifts.
 */
package callara.client.android.uilibrary.publicview;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 用于响应span的点击监听事件
 */
public class ClickableSpanTextViewOnTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res = false;
        int action = event.getAction();
        // The listener must be attached to a TextView; any other view makes this cast throw
        // ClassCastException.
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);

        // Only DOWN and UP are examined; every other action returns false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, e.g. x 40 with 16 px total left padding and no scroll becomes 24.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range matches only spans that cover that exact offset; if several
            // overlap, only the first one returned is clicked.
            ClickableSpan[] classSpans = buffer.getSpans(off, off, ClickableSpan.class);

            if (classSpans.length != 0) {
                res = true;
                if (action == MotionEvent.ACTION_UP) {
                    classSpans[0].onClick(widget);
                }
            }
        }
        return res;
    }
}
