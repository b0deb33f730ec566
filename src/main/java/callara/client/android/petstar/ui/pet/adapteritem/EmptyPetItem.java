/*
 * Footer item that shows the static no-pet layout; its three view hooks do nothing, so what it
 * displays never changes with data.
 */
package callara.client.android.petstar.ui.pet.adapteritem;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterFootItem;

public class EmptyPetItem extends AdapterFootItem {

    public EmptyPetItem(Activity activity, RecyclerView recyclerView) {
        super(activity, recyclerView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.pet_list_item_no_pet;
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
