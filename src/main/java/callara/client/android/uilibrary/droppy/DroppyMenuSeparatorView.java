/*
 * A horizontal LinearLayout that draws a menu divider, sized and painted from styled attributes.
 * Width and height are read from the DroppyMenuItemView styleable, defaulting to MATCH_PARENT and
 * a dimension resource. The background is read from the DroppyMenuSeparatorView styleable and
 * falls back to a bundled separator drawable. The one- and two-argument constructors chain here
 * with droppyMenuSeparatorStyle as the default style.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import dravidor.client.android.library.uilibrary.R;

public class DroppyMenuSeparatorView extends LinearLayout {

    public DroppyMenuSeparatorView(Context context) {
        this(context, null);
    }

    public DroppyMenuSeparatorView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.droppyMenuSeparatorStyle);
    }

    public DroppyMenuSeparatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DroppyMenuItemView, defStyle, 0);

        Drawable defaultBackgroundDrawable = getResources().getDrawable(R.drawable.droppy_separator_background);
        // getDimensionPixelSize converts the resource to whole pixels, so a 1dp value becomes 3px
        // at density 3.
        int defaultViewHeight = getResources().getDimensionPixelSize(R.dimen.default_menu_separator_height);

        int viewWidth = a.getLayoutDimension(R.styleable.DroppyMenuItemView_android_layout_width, LayoutParams.MATCH_PARENT);
        // Without a height attribute the separator is exactly the default separator height, not
        // wrap-content.
        int viewHeight = a.getLayoutDimension(R.styleable.DroppyMenuItemView_android_layout_height, defaultViewHeight);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(viewWidth, viewHeight);

        setOrientation(HORIZONTAL);
        // A second styled array is needed because the background comes from a different styleable
        // than the size.
        TypedArray sa = context.obtainStyledAttributes(attrs, R.styleable.DroppyMenuSeparatorView, defStyle, 0);
        Drawable backgroundDrawable = sa.getDrawable(R.styleable.DroppyMenuSeparatorView_android_background);
        sa.recycle();
        if (backgroundDrawable != null) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackgroundDrawable(defaultBackgroundDrawable);
        }

        a.recycle();
        // LinearLayout.LayoutParams, not the generic type, are set here because
        // DroppyMenuSeparator.render casts getLayoutParams() to that class to apply its margins.
        setLayoutParams(lp);
    }
}
