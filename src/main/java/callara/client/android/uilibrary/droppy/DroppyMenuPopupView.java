/*
 * A scrolling container used as the body of a popup menu, sized and painted from styled
 * attributes. The two shorter constructors chain to the three-argument one, passing the
 * droppyPopupStyle theme attribute as the default style, so a theme can restyle every popup
 * without per-view XML. Width and height fall back to wrap-content, and the background falls back
 * to a bundled default drawable when neither XML nor style supplies one.
 */
package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import dravidor.client.android.library.uilibrary.R;

public class DroppyMenuPopupView extends ScrollView {

    public DroppyMenuPopupView(Context context) {
        this(context, null);
    }

    public DroppyMenuPopupView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.droppyPopupStyle);
    }

    public DroppyMenuPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Loaded before the attributes are read so it is ready as the fallback when
        // android:background resolves to nothing.
        Drawable defaultBackgroundDrawable = getResources().getDrawable(R.drawable.default_popup_background);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DroppyMenuPopupView, defStyle, 0);
        Drawable backgroundDrawable = a.getDrawable(R.styleable.DroppyMenuPopupView_android_background);

        // getLayoutDimension yields either the MATCH_PARENT or WRAP_CONTENT constant or a pixel
        // size; when the attribute is absent the WRAP_CONTENT default is used.
        int viewHeight = a.getLayoutDimension(R.styleable.DroppyMenuPopupView_android_layout_height, LayoutParams.WRAP_CONTENT);
        int viewWidth = a.getLayoutDimension(R.styleable.DroppyMenuPopupView_android_layout_width, LayoutParams.WRAP_CONTENT);
        a.recycle();

        // With no layout params yet, new ones are built from the styled size; otherwise the
        // existing object is changed in place.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(viewWidth, viewHeight);
        } else {
            lp.width = viewWidth;
            lp.height = viewHeight;
        }
        setLayoutParams(lp);

        if( backgroundDrawable != null ){
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackgroundDrawable(defaultBackgroundDrawable);
        }
    }
}
