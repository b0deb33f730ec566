/*
 * Shows one help category as a row with a remote icon, a name, a description and a check mark. The
 * check mark appears only when the row's type equals the type the subclass reports through
 * getChooseType. Clicks are left empty here.
 */
package callara.client.android.petstar.ui.services.help.adapteritem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.library.bean.HelpCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class ExpertHelpTypeItem extends AdapterItem<HelpCategoryBean> {
    public FrescoImageView typeIcon;
    public ImageView icon;
    public TextView name;
    public TextView description;

    @Override
    public void onBindViews(View view) {
        super.onBindViews(view);
        typeIcon = (FrescoImageView)view.findViewById(R.id.icon);
        icon = (ImageView)view.findViewById(R.id.type_choose_icon);
        name = (TextView)view.findViewById(R.id.type_name);
        description = (TextView)view.findViewById(R.id.description);
    }

    @Override
    public void onUpdateViews(HelpCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        // Setting background resource 0 in the other branch removes the check mark, so this view
        // does not keep a mark from an earlier bind.
        if (model.type == getChooseType()){
            icon.setBackgroundResource(R.drawable.space_gender_check_light);
        }else {
            icon.setBackgroundResource(0);
        }
        name.setText(model.name);
        // The raw icon value is first rewritten by ImageDisplayer.getWebP160PicUrl and then parsed
        // into a Uri for the Fresco view.
        typeIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(model.icon)));
        description.setText(model.content);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help_public_type_list_item;
    }

    @Override
    public void onClickItem(HelpCategoryBean model, int pos) {

    }

    @Override
    public void onLongClickItem(HelpCategoryBean model, int pos) {

    }

    /**
     * The selected category type, compared by plain equality with each row's model.type.
     */
    public abstract int getChooseType();
}
