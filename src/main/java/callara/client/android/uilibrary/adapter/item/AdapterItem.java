/*
 * Base for a model-bound list row. onBindViews stores the inflated root, onSetViews attaches click
 * and long-click listeners to it, and onUpdateViews records the current model and position.
 * onBindViews must run before onSetViews, which dereferences root. The listeners read model and
 * position only when fired, so they report whatever the latest onUpdateViews stored.
 */
package callara.client.android.uilibrary.adapter.item;

import android.support.annotation.LayoutRes;
import android.view.View;

import callara.client.android.uilibrary.utils.OnClickListener;

public abstract class AdapterItem<T> {
    protected T model;
    protected int position;
    protected View root;

    @LayoutRes
    public abstract int getLayoutResId();

    public void onBindViews(View root) {
        this.root = root;
    }

    public void onSetViews() {
        if (hasOnClickItemListener()) {
            // Registered once, this listener stays correct after rebinding because model and
            // position are read at click time.
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    onClickItem(model, position);
                }
            });
        }
        if (hasOnLongClickItemListener()) {
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClickItem(model, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    public void onUpdateViews(T model, int position) {
        this.model = model;
        this.position = position;
    }

    public T getModel() {
        return this.model;
    }

    public int getPosition() {
        return this.position;
    }

    public View getItemView() {
        return this.root;
    }

    public boolean hasOnClickItemListener() {
        return true;
    }

    public boolean hasOnLongClickItemListener() {
        return true;
    }

    public abstract void onClickItem(T model, int position);

    public abstract void onLongClickItem(T model, int position);
}
