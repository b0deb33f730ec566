package callara.client.android.petstar.ui.skin;

import android.view.View;

/**
 * One skinnable attribute of a view: its type and the resource entry name looked up in the skin.
 */
public class SkinAttr {
    public int viewId;
    public SkinAttrType attrType;
    public String resName;

    public SkinAttr(SkinAttrType attrType, String resName) {
        this.attrType = attrType;
        this.resName = resName;
    }

    public void apply(View view) {
        attrType.apply(view, resName);
    }
}
