/*
 * Renders one selectable event tile in an Epoxy-style grid. bind writes the event's name and icon,
 * sets the highlight, sizes the tile to a fifth of the usable screen width and forwards clicks.
 * Selection and click handling belong to subclasses through isSelected and onItemClick. The model
 * keeps no selection of its own, so the highlight only changes when the model is bound again.
 */
package callara.client.android.petstar.ui.pet.model;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetEventBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.java.UriUtils;

public abstract class EventModel extends YCEpoxyModelWithHolder<EventModel.EventHolder> {
    /**
     * Set once at construction. Every bind reads from it, and the click listener passes this same
     * instance back to onItemClick.
     */
    private PetEventBean petEventBean;

    public EventModel(PetEventBean petEventBean) {
        this.petEventBean = petEventBean;
    }

    @Override
    protected EventHolder createNewHolder() {
        return new EventHolder();
    }

    @Override
    public void bind(EventHolder holder) {
        super.bind(holder);
        holder.name.setText(petEventBean.name);

        Drawable drawable;
        // Selected tiles get a full-opacity icon, blue text and a background drawable. Other tiles
        // dim the icon to 30% and get a null background, which clears any drawable a reused view
        // still carries.
        if (isSelected(petEventBean)) {
            drawable = ContextCompat.getDrawable(BaseApplication.app, R.drawable.event_center);
            holder.icon.setAlpha(1.0f);
            holder.name.setTextColor(0xFF6DA0DB);
        } else {
            holder.icon.setAlpha(0.3f);
            holder.name.setTextColor(0xFF999999);
            drawable = null;
        }
        holder.iconBg.setBackgroundDrawable(drawable);

        // A null or empty icon string skips the image load entirely.
        if (!TextUtils.isEmpty(petEventBean.icon)) {
            holder.icon.setImageURI(UriUtils.parseUri(petEventBean.icon));
        }

        // Five items per row, minus 44dp of horizontal padding
        ViewGroup.LayoutParams params = holder.getItemView().getLayoutParams();
        // Worked example: on a 1080px-wide screen where 44dp converts to 132px, each tile is (1080
        // - 132) / 5 = 189px wide, using integer division.
        params.width = (ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 44.0f)) / 5;

        // A new listener is attached on every bind, so a click reports this model's bean even when
        // the view last belonged to another model.
        holder.getItemView().setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                onItemClick(petEventBean);
            }
        });
    }

    public abstract void onItemClick(PetEventBean petEventBean);

    public abstract boolean isSelected(PetEventBean petEventBean);

    @Override
    protected int getDefaultLayout() {
        return R.layout.event_item;
    }

    class EventHolder extends YCEpoxyHolder {
        FrescoImageView icon;
        TextView name;
        View iconBg;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            icon = (FrescoImageView) itemView.findViewById(R.id.icon);
            iconBg = itemView.findViewById(R.id.icon_bg);
        }
    }
}
