/*
 * A full-width row for adding a record. It carries no data, and bind does nothing beyond the base
 * class, so all content comes from the layout. Through the date decoration interface, it reports
 * the current time as its date, asks for the date to be shown and asks for the year to be hidden.
 */
package callara.client.android.petstar.ui.pet.model;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.decoration.RecordDateDecoration;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;

public class PetRecordAddModel extends YCEpoxyModelWithHolder<PetRecordAddModel.AddHolder> implements RecordDateDecoration.DateDecoration {

    public void bind(AddHolder holder) {
        super.bind(holder);

    }

    protected AddHolder createNewHolder() {
        return new AddHolder();
    }

    protected int getDefaultLayout() {
        return R.layout.pet_record_add_layout;
    }

    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Fills the whole row, whatever the span count.
        return totalSpanCount;
    }

    static class AddHolder extends YCEpoxyHolder {

        protected void bindView(View itemView) {
            super.bindView(itemView);
        }
    }

    @Override
    public long getDate() {
        // Read on every call, so the reported time moves forward between calls.
        return System.currentTimeMillis();
    }

    @Override
    public boolean isShowDate() {
        return true;
    }

    @Override
    public boolean isShowYear() {
        return false;
    }
}
