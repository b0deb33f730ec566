/*
 * Shows one place (a POIBean) as a location list row: onBindViews looks up the title, address and
 * choice-flag views, and onUpdateViews, which needs them bound first, fills them for a position.
 * Only the row whose position equals the subclass's getChoicePosition shows the flag.
 */
package callara.client.android.petstar.ui.location.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;

public abstract class LocationItem extends AdapterItem<POIBean> {
    public TextView title;
    public TextView address;
    public View choiceFlag;

    @Override
    public void onBindViews(View rootView) {
        super.onBindViews(rootView);

        title = (TextView) rootView.findViewById(R.id.title);
        address = (TextView) rootView.findViewById(R.id.address);
        choiceFlag = rootView.findViewById(R.id.choice_flag);

    }

    @Override
    public void onUpdateViews(POIBean poi, int position) {
        super.onUpdateViews(poi, position);

        // The first entry shows only its name, without an address line
        if (position == 0) {
            title.setText(poi.name);
            address.setVisibility(View.GONE);
        } else {
            title.setText(poi.name);
            address.setText(poi.address);
            address.setVisibility(View.VISIBLE);
        }

        // Both branches set the flag's visibility, so a row view reused for another position never
        // keeps a stale flag; e.g. with choice position 2, row 2 shows it and rows 0, 1 and 3 hide
        // it.
        if (position == getChoicePosition()) {
            choiceFlag.setVisibility(View.VISIBLE);
        } else {
            choiceFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Read on every row update, so a new value shows once rows are updated again.
     */
    public abstract int getChoicePosition();

    @Override
    public int getLayoutResId() {
        return R.layout.location_list_item;
    }

    @Override
    public void onClickItem(POIBean poi, int position) {

    }

    @Override
    public void onLongClickItem(POIBean poi, int position) {

    }
}
