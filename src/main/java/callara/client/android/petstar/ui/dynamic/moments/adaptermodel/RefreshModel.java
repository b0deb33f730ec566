/*
 * Renders a full-width clickable text row that keeps no data of its own. Its click is routed
 * through the library's OnNotFastClickListener to the subclass's onClickItem.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

public abstract class RefreshModel extends YCEpoxyModelWithHolder<RefreshModel.RefreshHolder> {

    @Override
    protected RefreshHolder createNewHolder() {
        return new RefreshHolder();
    }

    @Override
    public void bind(RefreshHolder holder) {
        super.bind(holder);
        // The listener is set again on every bind, so a recycled holder always calls back into the
        // model it is currently bound to.
        holder.content.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                onClickItem();
            }
        });
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_refresh_model_view;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    public abstract void onClickItem();

    class RefreshHolder extends YCEpoxyHolder {
        private TextView content;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            content = (TextView) itemView.findViewById(R.id.content);
        }
    }

}
