/*
 * A menu entry that draws a divider instead of a clickable row. It marks itself with type 2 and id
 * -1, and renders into one cached DroppyMenuSeparatorView whose margins come from the four padding
 * fields.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class DroppyMenuSeparator extends DroppyMenuItemAbstract {

    /**
     * These are applied as layout margins, not view padding; the no-argument constructor leaves
     * all four at zero.
     */
    protected int paddingLeft;
    protected int paddingTop;
    protected int paddingRight;
    protected int paddingBottom;

    public DroppyMenuSeparator() {
        type = 2;
        setId(-1);//-1 le numero du separateur
        isClickable = false;
    }

    public DroppyMenuSeparator(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        type = 2;
        setId(-1);//-1 le numero du separateur
        isClickable = false;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public View render(Context context) {
        // The view is built once per separator and reused on later calls, but the margins are
        // reapplied each time.
        if (renderedView == null) {
            renderedView = new DroppyMenuSeparatorView(context);
        }
        // The cast holds because DroppyMenuSeparatorView sets LinearLayout.LayoutParams in its
        // constructor.
        LinearLayout.LayoutParams divParams = (LinearLayout.LayoutParams) renderedView.getLayoutParams();
        divParams.leftMargin = paddingLeft;
        divParams.topMargin = paddingTop;
        divParams.rightMargin = paddingRight;
        divParams.bottomMargin = paddingBottom;

        return renderedView;
    }
}
