/*
 * Builds a full-width section label whose text and left icon come from resource ids given at
 * construction, and tints its divider line from the skin on each bind. A zero id leaves that part
 * of the view as the layout or an earlier bind left it.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.ViewUtils;

public class DynamicLabelModel extends YCEpoxyModelWithHolder<DynamicLabelModel.LabelHolder> {

    private int mLabelResId;
    private int mIconResId;

    public DynamicLabelModel(int labelResId, int iconResId) {
        mLabelResId = labelResId;
        mIconResId = iconResId;
    }

    @Override
    protected LabelHolder createNewHolder() {
        return new LabelHolder();
    }

    @Override
    public void bind(LabelHolder holder) {
        super.bind(holder);
        // Zero means no resource is given, so setText or setLeftDrawable is skipped rather than
        // called with an invalid id.
        if (mLabelResId != 0) {
            holder.labelText.setText(mLabelResId);
        }
        if (mIconResId != 0) {
            ViewUtils.setLeftDrawable(holder.labelText, mIconResId);
        }
        holder.line.setBackgroundColor(SkinManager.getInstance().getColor("skin_bg", R.color.skin_bg));
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.label_dynamic_layout;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * Holds the divider and label views from label_dynamic_layout, looked up once in bindView.
     */
    class LabelHolder extends YCEpoxyHolder {
        View line;
        TextView labelText;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            line = itemView.findViewById(R.id.line);
            labelText = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
