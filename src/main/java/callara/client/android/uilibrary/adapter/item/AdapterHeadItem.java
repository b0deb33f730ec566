/*
 * Follows the same inflate-then-bind pattern for a header row. Each constructor inflates
 * getLayoutResId into root against the list parent, then calls onBindViews. The remaining hooks do
 * nothing until a subclass overrides them.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class AdapterHeadItem {
    public View root;

    public AdapterHeadItem(Activity context, RecyclerView recyclerView) {
        // The parent supplies layout params only, because attachToRoot is false. Adding the view
        // to the list is left to the caller.
        root = LayoutInflater.from(context).inflate(getLayoutResId(), recyclerView, false);
        onBindViews(root);
    }

    public AdapterHeadItem(Activity context, ListView listView) {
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
