/*
 * Shows text with one substring recolored: the three-argument setText saves the color,
 * setHighlight wraps the full text and a colored unit for the substring in a SimplifySpanBuild,
 * and the built result goes to the inherited TextView setText.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;

public class HighlightedTextView extends TextView{
    private static final String TAG = "Highlight";
    /**
     * Color from the latest three-argument setText call; setHighlight reads this field, so it must
     * be stored before setHighlight runs.
     */
    private int highlightColor;

    public HighlightedTextView(Context context) {
        super(context);
    }

    public HighlightedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setText(String completeText, String highlightText, int highlightColor){
        this.highlightColor = highlightColor;
        setHighlight(completeText, highlightText);
    }

    private void setHighlight(String completeText, String highlightText){
        SimplifySpanBuild simplifySpanBuild =  new SimplifySpanBuild(completeText, setSpecialTextUnit(highlightText,highlightColor));
        setText(simplifySpanBuild.build());
    }

    private SpecialTextUnit setSpecialTextUnit(String spanTextContent, int highlightColor) {
        // The unit carries the substring and its color; convert mode 3 is passed through unchanged
        // to SpecialTextUnit.
        SpecialTextUnit firstUserSpecialterUnit = new SpecialTextUnit(spanTextContent).setTextColor(highlightColor).setConvertMode(3);
        return firstUserSpecialterUnit;
    }
}
