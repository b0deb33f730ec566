/*
 * TextView for bordered labels whose setters each restyle the view in one call: background
 * resource, text colour, optional left icon and text. The Vi variants use the vi colour and the
 * Grey variants the cccccc colour. Both use the corners_stroke_cccccc_transparent_bg background
 * unless a bgid is passed, and the two setText overloads take the colour as a resource id too.
 * Every setter sets all four properties, so the result does not depend on earlier calls.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class CornersTextView extends AppCompatTextView {

    public CornersTextView(Context context) {
        super(context);
        init(context);
    }

    public CornersTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CornersTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // One dp converted to pixels, then multiplied below to give 12 dp side padding and a 2 dp
        // icon gap.
        int i = ScreenUtils.dp2px(context, 1);
        // Uses an explicit SP unit; all constructors call init after super, so XML values for
        // size, padding, colour and gravity are replaced.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setPadding(i * 12, 0, i * 12, 0);
        setCompoundDrawablePadding(i * 2);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * resid is a drawable resource placed on the left at its intrinsic size.
     */
    public void setTextVi(int resid, String text) {
        setBackgroundResource(R.drawable.corners_stroke_cccccc_transparent_bg);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, resid), null, null, null);
        setText(text);
    }

    public void setTextVi(String text) {
        setBackgroundResource(R.drawable.corners_stroke_cccccc_transparent_bg);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
        // Passing null for all four sides removes any icon left from an earlier call.
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setTextGrey(String text) {
        setBackgroundResource(R.drawable.corners_stroke_cccccc_transparent_bg);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setTextGrey(int resid, String text) {
        setBackgroundResource(R.drawable.corners_stroke_cccccc_transparent_bg);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, resid), null, null, null);
        setText(text);
    }

    /**
     * bgid is a background drawable resource that replaces the default bordered one.
     */
    public void setTextGrey(String text, int bgid) {
        setBackgroundResource(bgid);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    public void setTextGrey(int resid, String text, int bgid) {
        setBackgroundResource(bgid);
        setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, resid), null, null, null);
        setText(text);
    }

    /**
     * color is a colour resource id resolved through ContextCompat, not an ARGB value. The final
     * setText(text) resolves to TextView's one-argument setText, not back to this overload.
     */
    public void setText(String text, int color, int bgid) {
        setBackgroundResource(bgid);
        setTextColor(ContextCompat.getColor(BaseApplication.app, color));
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setText(text);
    }

    /**
     * Combines the icon of the resid variants with the caller's colour and background resources.
     */
    public void setText(int resid, String text, int color, int bgid) {
        setBackgroundResource(bgid);
        setTextColor(ContextCompat.getColor(BaseApplication.app, color));
        setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(BaseApplication.app, resid), null, null, null);
        setText(text);
    }
}
