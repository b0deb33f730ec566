/*
 * Epoxy model for one breed row that shows its icon, name and raising age. The model keeps a
 * PetRaceBean that upData can replace, and bind reads it into the views that InnerHolder looks up
 * from the default layout.
 */
package callara.client.android.petstar.ui.person.me.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetRaceBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

/**
 * 品种饲养年龄条目
 */
public class RaiseAgeModel extends YCEpoxyModelWithHolder<RaiseAgeModel.InnerHolder> {

    public PetRaceBean petRaceBean;

    public RaiseAgeModel(PetRaceBean petRaceBean) {
        this.petRaceBean = petRaceBean;
    }

    /**
     * Only swaps the bean; the views change on the next bind.
     */
    public void upData(PetRaceBean petRaceBean) {
        this.petRaceBean = petRaceBean;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // petRaceBean is dereferenced for every view, so it must be set before bind runs.
        holder.mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(petRaceBean.icon)));
        holder.mName.setText(petRaceBean.name);
        // petLife picks one of three texts. Zero or less shows not_set, 12 or more formats
        // pet_text_1189 with petLife / 12, and 1 to 11 formats pet_text_1127 with petLife itself.
        // Integer division drops the remainder, so 30 gives 2, and every value from 12 to 23 gives
        // 1.
        if (petRaceBean.petLife <= 0) {
            holder.mRaiseAge.setText(PetStringUtil.getString(R.string.not_set));
        } else if (petRaceBean.petLife >= 12) {
            holder.mRaiseAge.setText(String.format(PetStringUtil.getString(R.string.pet_text_1189),petRaceBean.petLife / 12));
        } else {
            holder.mRaiseAge.setText(String.format(PetStringUtil.getString(R.string.pet_text_1127), petRaceBean.petLife));
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.activity_raise_age_item;
    }

    /**
     * Holds the row's three views, found once in bindView and reused by each bind.
     */
    class InnerHolder extends YCEpoxyHolder {
        public FrescoImageView mIcon;
        public TextView mName;
        public TextView mRaiseAge;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            mIcon = (FrescoImageView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.name);
            mRaiseAge = (TextView) itemView.findViewById(R.id.raise_age);
        }
    }
}
