/*
 * Shows a section title row in a grid list. The label is fixed at construction and written into
 * the holder's text view on each bind. getSpanSize makes the title occupy a whole row, so it
 * separates the items placed around it.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;
import android.widget.TextView;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class EventTypeModel extends YCEpoxyModelWithHolder<EventTypeModel.EventTypeHolder> {
    private String typeName;


    public EventTypeModel(String typeName) {
        this.typeName = typeName;
    }

    @Override
    protected EventTypeHolder createNewHolder() {
        return new EventTypeHolder();
    }

    @Override
    public void bind(EventTypeHolder holder) {
        super.bind(holder);
        holder.name.setText(typeName);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.item_event_type;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the full count makes the item fill the row; for example, it takes 5 of 5
        // spans.
        return totalSpanCount;
    }

    class EventTypeHolder extends YCEpoxyHolder {
        TextView name;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            name = (TextView) itemView.findViewById(R.id.type_name);
        }
    }

}
