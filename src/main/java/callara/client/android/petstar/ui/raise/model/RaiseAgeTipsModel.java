/*
 * Epoxy item that only inflates the item_raise_age_tips layout; it carries no data, and its holder
 * binds no views of its own.
 */
package callara.client.android.petstar.ui.raise.model;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseAgeTipsModel extends YCEpoxyModelWithHolder<RaiseAgeTipsModel.RaiseAgeTipsHolder> {

    @Override
    protected RaiseAgeTipsHolder createNewHolder() {
        return new RaiseAgeTipsHolder();
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_age_tips;
    }

    class RaiseAgeTipsHolder extends YCEpoxyHolder {

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
        }

    }

}
