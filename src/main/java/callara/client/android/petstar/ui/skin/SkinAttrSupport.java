/*
 * Scans one inflated view's XML attributes and collects those whose value references a resource
 * with a name starting with the skin prefix, so the view can be re-skinned later. Only background,
 * textColor and drawableTop are checked, and each hit is tagged with the view's numeric id.
 */
package callara.client.android.petstar.ui.skin;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.utils.StringUtils;

import java.util.ArrayList;

public class SkinAttrSupport {
    public static ArrayList<SkinAttr> getSkinAttrs(AttributeSet attrs, Context context) {
        //AttributeSet为null 时
        if (attrs == null) {
            // Returns null, not an empty list, when there are no attributes, no id or a bad id; an
            // empty list means the view has an id but nothing skinnable.
            return null;
        }

        ArrayList<SkinAttr> mSkinAttrs = new ArrayList<>();

        //获取属性名字
        String backgroundName = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background");
        String idName = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "id");
        String colorName = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor");
        String drawableTopName = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "drawableTop");

        if (StringUtils.isEmpty(idName)) {
            return null;
        }

        // An id value without a leading @ keeps viewId 0.
        int viewId = 0;
        if (idName.startsWith("@")) {//以@开头代表引用到资源文件
            // Compiled layouts expose references as @ followed by the decimal id, e.g.
            // "@2131230801" gives 2131230801; any other text after @ makes parseInt throw.
            viewId = Integer.parseInt(idName.substring(1));//获取属性ID
            if (viewId < 1) {           //非正常的ID
                return null;
            }
        }

        //获取属性名
        if (!StringUtils.isEmpty(backgroundName)) {
            SkinAttr skinAttr = getSkinAttr(context, backgroundName, SkinAttrType.BACKGROUND);
            if (skinAttr != null) {
                skinAttr.viewId = viewId;
                mSkinAttrs.add(skinAttr);//添加到列表
            }
        }

        if (!StringUtils.isEmpty(colorName)) {
            SkinAttr skinAttr = getSkinAttr(context, colorName, SkinAttrType.COLOR);
            if (skinAttr != null) {
                skinAttr.viewId = viewId;
                mSkinAttrs.add(skinAttr);
            }
        }

        if (!StringUtils.isEmpty(drawableTopName)) {
            SkinAttr skinAttr = getSkinAttr(context, drawableTopName, SkinAttrType.DRAWABLE_TOP);
            if (skinAttr != null) {
                skinAttr.viewId = viewId;
                mSkinAttrs.add(skinAttr);
            }
        }
        return mSkinAttrs;
    }

    /**
     * 如果引用了资源文件则将他的 资源名字和属性类型保证到SkinAttr
     */
    private static SkinAttr getSkinAttr(Context context, String attrValue, SkinAttrType attrType) {
        SkinAttr skinAttr = null;
        if (attrValue.startsWith("@")) {
            int id = Integer.parseInt(attrValue.substring(1));
            if (id < 1) {
                return null;
            }

            String entryName = context.getResources().getResourceEntryName(id);
            // Only entries named with the skin prefix count: an entry "skin_title_bg" becomes a
            // SkinAttr holding that name, while "title_bg" is ignored and null is returned.
            if (entryName.startsWith(SkinManager.ATTR_PREFIX)) {
                skinAttr = new SkinAttr(attrType, entryName);
            }
        }
        return skinAttr;
    }
}
