/*
 * Builds the text view for one menu entry on first render and returns that same view afterwards,
 * so the popup can reuse it; the entry is a full-width row of fixed height with centered text.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text entry of a droppy menu, in the given color ("#rrggbb") and size (sp).
 */
public class DroppyMenuItem extends DroppyMenuItemAbstract {

    private static final int ITEM_HEIGHT_DP = 72;

    private final String title;
    private final String textColor;
    private final int textSize;

    public DroppyMenuItem(String title, String textColor, int textSize) {
        this.title = title;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    public View render(Context context) {
        if (renderedView == null) {
            TextView textView = new TextView(context);
            // The 72 dp height is turned into pixels by the screen density and cut toward zero: at
            // density 2.0 the row is 144 px tall, at 1.5 it is 108 px.
            int height = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Color.parseColor throws IllegalArgumentException for a color string it cannot read,
            // so a bad color fails here at render time rather than in the constructor.
            textView.setTextColor(Color.parseColor(textColor));
            renderedView = textView;
        }
        return renderedView;
    }
}
