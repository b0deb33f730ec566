/*
 * Binds one PetRaceBean into a breed filter row using the wiki_choice_pet_race_list_item layout,
 * setting an icon and a name; clicks and long clicks do nothing at this level.
 */
package callara.client.android.petstar.ui.services.adopt.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public class AdoptPetFilterRaceItem extends AdapterItem<PetRaceBean>{
    public FrescoImageView icon;
    public TextView name;

    @Override
    public int getLayoutResId() {
        return R.layout.wiki_choice_pet_race_list_item;
    }

    @Override
    public void onBindViews(View itemView) {
        super.onBindViews(itemView);
        icon = (FrescoImageView) itemView.findViewById(R.id.icon);
        name = (TextView) itemView.findViewById(R.id.name);
    }

    @Override
    public void onUpdateViews(PetRaceBean model, int position) {
        super.onUpdateViews(model, position);
        // Position 0 always shows the bundled all_breed_icon drawable and ignores the model's
        // icon. Every other position loads the WebP 160 URL that ImageDisplayer builds from
        // model.icon. The name comes from the model at every position.
        if(position==0) {
            icon.setImageURI(UriUtils.newWithResourceId(R.drawable.all_breed_icon));
        } else {
            icon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        }
        name.setText(model.name);
    }

    @Override
    public void onClickItem(PetRaceBean model, int position) {

    }

    @Override
    public void onLongClickItem(PetRaceBean model, int position) {

    }
}
