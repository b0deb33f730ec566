/*
 * Follows the same inflate-then-bind pattern for a footer row. Each constructor inflates
 * getLayoutResId into root against the given list parent, then calls onBindViews. onSetViews and
 * onUpdateViews are left empty for callers to invoke.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class AdapterFootItem {
    public View root;

    public AdapterFootItem(Activity context, RecyclerView recyclerView) {
        // Any overridden getLayoutResId and onBindViews run here, before the subclass's own field
        // initializers have executed.
        root = LayoutInflater.from(context).inflate(getLayoutResId(), recyclerView, false);
        onBindViews(root);
    }

    public AdapterFootItem(Activity context, ListView listView) {
        root = LayoutInflater.from(context).inflate(getLayoutResId(), listView, false);
        onBindViews(root);
    }

    @LayoutRes
    public int getLayoutResId() {
        return 0;
    }

    public void onBindViews(View rootView) {
    }

    public void onSetViews() {
    }

    public void onUpdateViews() {
    }
}
