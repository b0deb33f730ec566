/*
 * Routes soft-keyboard deletions through key events. onCreateInputConnection wraps the default
 * connection in DeleteInputConnection. That wrapper turns a request to delete exactly one
 * character before the cursor into a DEL key press and release, so code that listens for DEL keys
 * also sees a soft-keyboard backspace. Every other deletion, and every key event, passes through
 * to the wrapped connection unchanged.
 */
package callara.client.android.petstar.ui.dynamic.article.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ArticleDeletableEditText extends EditText {

    public ArticleDeletableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ArticleDeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleDeletableEditText(Context context) {
        super(context);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new DeleteInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class DeleteInputConnection extends InputConnectionWrapper {

        public DeleteInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only the (1, 0) case, a single-character backspace, is rewritten; a selection delete
            // or a forward delete keeps the wrapped behaviour.
            if ((beforeLength == 1) && (afterLength == 0)) {
                // The release is sent only if the press returned true, so the result is true only
                // when both events were accepted.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }

}
