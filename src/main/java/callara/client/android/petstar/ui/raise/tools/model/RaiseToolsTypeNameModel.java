/*
 * Binds a header row that shows a tool type name in the grid; it spans every column, and setup
 * replaces the text for the next bind.
 */
package callara.client.android.petstar.ui.raise.tools.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class RaiseToolsTypeNameModel extends YCEpoxyModelWithHolder<RaiseToolsTypeNameModel.RaiseToolsTypeNameHolder> {

    private String toolsTypeName;

    public RaiseToolsTypeNameModel(String typeName) {
        this.toolsTypeName = typeName;
    }

    public void setup(String typeName) {
        this.toolsTypeName = typeName;
    }

    @Override
    protected RaiseToolsTypeNameHolder createNewHolder() {
        return new RaiseToolsTypeNameHolder();
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Taking all spans puts the header on its own row, for example all 4 spans in a 4-column
        // grid.
        return totalSpanCount;
    }

    @Override
    public void bind(RaiseToolsTypeNameHolder holder) {
        super.bind(holder);
        holder.name.setText(toolsTypeName);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_raise_tools_type_name;
    }

    class RaiseToolsTypeNameHolder extends YCEpoxyHolder {
        TextView name;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            // The text view is looked up once when the holder is created and reused on each bind.
            name = (TextView) itemView.findViewById(R.id.tools_type_name);
        }
    }
}
