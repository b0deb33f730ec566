package callara.client.android.uilibrary.droppy;

import android.content.Context;
import android.view.View;

/**
 * An entry of a droppy menu: an item (type 1) or a separator (type 2), rendered once into a view.
 */
public abstract class DroppyMenuItemAbstract {

    protected int type = 1;
    protected int id = -1;
    protected boolean isClickable = true;
    protected View renderedView;

    public abstract View render(Context context);

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isClickable() {
        return isClickable;
    }
}
