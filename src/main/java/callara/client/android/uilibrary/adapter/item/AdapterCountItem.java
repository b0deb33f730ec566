/*
 * Holds one inflated row view for a RecyclerView or ListView. Each constructor inflates
 * getLayoutResId into root and passes it to onBindViews. onSetViews and onUpdateViews are empty
 * hooks that the constructors never call.
 */
package callara.client.android.uilibrary.adapter.item;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

public class AdapterCountItem {
    public View root;

    @LayoutRes
    public int getLayoutResId() {
        return 0;
    }

    public AdapterCountItem(Activity context, RecyclerView recyclerView) {
        // Passing the parent with attachToRoot false gives the view the parent's layout params
        // without adding it to the list.
        root = LayoutInflater.from(context).inflate(getLayoutResId(), recyclerView, false);
        onBindViews(root);
    }

    public AdapterCountItem(Activity context, ListView listView) {
        root = LayoutInflater.from(context).inflate(getLayoutResId(), listView, false);
        onBindViews(root);
    }

    public void onBindViews(View rootView) {
    }

    public void onSetViews() {
    }

    public void onUpdateViews() {
    }
}
