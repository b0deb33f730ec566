package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dim layer laid over the page while the comment input is open.
 */
public class InputMaskView extends View {

    public InputMaskView(Context context) {
        this(context, null);
    }

    public InputMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0x66000000);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
