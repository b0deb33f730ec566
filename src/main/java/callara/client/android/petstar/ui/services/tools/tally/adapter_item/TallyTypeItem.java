/*
 * Cell for one TallyCategoryBean that shows its name and icon, with a highlight drawable behind
 * the icon when the subclass's isSelect returns true. Selection state lives entirely in the
 * subclass, and taps and long presses do nothing here.
 */
package callara.client.android.petstar.ui.services.tools.tally.adapter_item;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

public abstract class TallyTypeItem extends AdapterItem<TallyCategoryBean> {

    private TextView name;
    private FrescoImageView icon;
    private View iconBg;

    @Override
    public int getLayoutResId() {
        return R.layout.tally_category_item;
    }

    @Override
    public void onBindViews(View root) {
        super.onBindViews(root);
        name = (TextView) root.findViewById(R.id.name);
        icon = (FrescoImageView) root.findViewById(R.id.icon);
        iconBg = root.findViewById(R.id.icon_bg);
    }

    @Override
    public void onUpdateViews(TallyCategoryBean model, int position) {
        super.onUpdateViews(model, position);
        name.setText(model.name);
        Drawable bgDrawable;
        // The background is set in both cases; setting null clears the highlight on a reused cell
        // that is no longer selected.
        if(isSelect()){
            bgDrawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.event_center);
        }else{
            bgDrawable = null;
        }
        iconBg.setBackgroundDrawable(bgDrawable);
        // When the icon string is empty the image view is left unchanged.
        if(!TextUtils.isEmpty(model.icon)){
            icon.setImageURI(UriUtils.parseUri(model.icon));
        }
    }

    @Override
    public void onClickItem(TallyCategoryBean model, int position) {

    }

    @Override
    public void onLongClickItem(TallyCategoryBean model, int position) {

    }

    /**
     * Called during every onUpdateViews with no arguments, so the subclass has to work out for
     * itself whether the cell's current model is the selected one.
     */
    protected abstract boolean isSelect();
}
