/*
 * Each constant names a view attribute and knows how to apply a skin resource, looked up by name,
 * to a view. The ResourceManager is fetched from the singleton on every apply call, so the skin
 * loaded at that moment is used. A missing resource leaves the view unchanged.
 */
package callara.client.android.petstar.ui.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public enum SkinAttrType {
    //背景
    BACKGROUND("background") {
        @Override
        public void apply(View view, String resName) {
            Drawable drawable = getResourceManager().getDrawableByName(resName);
            if (drawable == null) return;
                    view.setBackgroundDrawable(drawable);
        }
    },

    //设置颜色的时候
    COLOR("textColor") {
        @Override
        public void apply(View view, String resName) {
            ColorStateList colorList = getResourceManager().getColorStateList(resName);
            // Precondition: the view must be a TextView, or the cast throws ClassCastException.
            if (colorList == null) return;
            ((TextView) view).setTextColor(colorList);
        }
    },

    //DRAWABLE_TOP
    DRAWABLE_TOP("drawableTop") {
        @Override
        public void apply(View view, String resName) {
            Drawable top = getResourceManager().getDrawableByName(resName);
            // Sets only the top compound drawable and clears left, right and bottom.
            if (top == null)    return;
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        }
    },

    //图片
    SRC("src") {
        @Override
        public void apply(View view, String resName) {
            // Unlike the TextView types, views of other classes are skipped silently.
            if (view instanceof ImageView) {
                Drawable drawable = getResourceManager().getDrawableByName(resName);
                if (drawable == null) {
                    return;
                }
                ((ImageView) view).setImageDrawable(drawable);
            }
        }
    };

    //属性名
    public String attrType;
    SkinAttrType(String attrType) {
        this.attrType = attrType;
    }

    //获得属性名
    public String getAttrType() {
        return attrType;
    }

    public ResourceManager getResourceManager() {
        return SkinManager.getInstance().getResourceManager();
    }

    //将属性值加载View之上
    public abstract void apply(View view, String resName);
}
