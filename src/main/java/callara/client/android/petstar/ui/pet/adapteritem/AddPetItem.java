/*
 * Footer item that only supplies the add-pet layout; its bind, set and update hooks are empty, so
 * whatever it shows comes from that layout alone.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

public class AddPetItem extends AdapterFootItem {

    public AddPetItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_add_list_item;
    }

    @Override
    public void onBindViews(View convertView) {

    }

    @Override
    public void onSetViews() {

    }

    @Override
    public void onUpdateViews() {

    }
}
