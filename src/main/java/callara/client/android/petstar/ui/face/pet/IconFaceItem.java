/*
 * Pairs a face name with a drawable resource and can turn it into a short span that draws the
 * drawable as a square image.
 */
package callara.client.android.petstar.ui.face.pet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import callara.client.android.library.BaseApplication;

public class IconFaceItem {
    
    public String name;
    public int resId;
    
    public IconFaceItem(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
    
    public CharSequence getSpan(Context context, int iconSize) {
        // The drawable is loaded through the application context rather than the context passed
        // in.
        Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, resId);
        // Bounds must be set on the drawable before ImageSpan can draw it; here both sides equal
        // iconSize.
        drawable.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(drawable);
        String iconStr = "icon";
        SpannableString spanStr = new SpannableString(iconStr);
        // The image span covers all four placeholder characters, so the placeholder text is drawn
        // as the image alone.
        spanStr.setSpan(imageSpan, 0, iconStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }
}
