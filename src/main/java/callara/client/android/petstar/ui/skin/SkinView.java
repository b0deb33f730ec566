package callara.client.android.petstar.ui.skin;

import android.view.View;

import java.util.List;

/**
 * A view with its skin attributes. Two SkinViews are equal when they hold the same view.
 */
public class SkinView {
    public View view;
    public List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        this.view = view;
        this.attrs = attrs;
    }

    public void apply() {
        if (view == null || attrs == null) return;
        for (SkinAttr attr : attrs) {
            attr.apply(view);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkinView && ((SkinView) o).view == view;
    }

    @Override
    public int hashCode() {
        return view == null ? 0 : view.hashCode();
    }
}
