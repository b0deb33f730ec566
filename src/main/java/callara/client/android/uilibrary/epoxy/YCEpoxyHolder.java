/*
 * An Epoxy view holder that keeps the root view passed to bindView and lets callers attach click
 * and long-click listeners to it.
 */
package callara.client.android.uilibrary.epoxy;

import android.view.View;

import com.airbnb.epoxy.EpoxyHolder;

import callara.client.android.uilibrary.utils.OnClickListener;

public class YCEpoxyHolder extends EpoxyHolder {
    private View mItemView;

    @Override
    protected void bindView(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    public void setItemOnClickListener(OnClickListener listener) {
        // A listener set before bindView runs is dropped, because the root view is still null.
        if (mItemView != null) {
            mItemView.setOnClickListener(listener);
        }
    }

    public void setItemOnLongClickListener(View.OnLongClickListener listener) {
        if (mItemView != null) {
            mItemView.setOnLongClickListener(listener);
        }
    }
}
