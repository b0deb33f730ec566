/*
 * Movement method that fires a ClickableSpan in a TextView only on a quick tap. A press on a span
 * selects it and records the time, and the matching release calls the span's onClick only if it
 * comes within CLICK_DELAY milliseconds. getInstance hands out one shared instance, so
 * lastClickTime is shared by every TextView using it.
 */
package callara.client.android.uilibrary.publicview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovementClickMethod extends LinkMovementMethod {
    private static final long CLICK_DELAY = 500;
    private long lastClickTime;
    private static LinkMovementClickMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget,
                                Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point into text layout coordinates by removing padding and adding
            // scroll, then finds the character offset under it.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only a quick tap (released within CLICK_DELAY of the press) triggers the span
                    long duration = System.currentTimeMillis() - lastClickTime;
                    // For example, a release 300 ms after the press fires the span, while one
                    // after 700 ms does nothing yet still consumes the event.
                    if (duration < CLICK_DELAY) {
                        link[0].onClick(widget);
                    }
                } else {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else
                Selection.removeSelection(buffer);
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementClickMethod();
        }

        return sInstance;
    }
}
