/*
 * Holds what SimplifySpanBuild needs to make a text unit clickable: the TextView that gets the
 * movement method and highlight, the listener called with that view and the tapped text, the press
 * highlight color and the underline choice. The two setters return this for chaining.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.widget.TextView;

import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;

/**
 * Makes a text unit clickable in the given view; the press color highlights it while touched.
 */
public class SpecialClickableUnit {

    private final TextView curTextView;
    private final OnClickableSpanListener onClickListener;
    private int pressBgColor;
    private boolean showUnderline;

    public SpecialClickableUnit(TextView curTextView, OnClickableSpanListener onClickListener) {
        this.curTextView = curTextView;
        this.onClickListener = onClickListener;
    }

    public SpecialClickableUnit setPressBgColor(int pressBgColor) {
        this.pressBgColor = pressBgColor;
        return this;
    }

    public SpecialClickableUnit showUnderline() {
        // There is no setter back to false; the underline stays on for this unit once asked for.
        this.showUnderline = true;
        return this;
    }

    public boolean isShowUnderline() {
        return showUnderline;
    }

    public TextView getCurTextView() {
        return curTextView;
    }

    public OnClickableSpanListener getOnClickListener() {
        return onClickListener;
    }

    public int getPressBgColor() {
        return pressBgColor;
    }
}
