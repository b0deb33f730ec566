/*
 * List model for one row of a walk record list, holding a single WalkBean given at construction.
 * createNewHolder supplies an InnerHolder, which finds the row's views in bindView. bind then
 * writes the walk's distance, duration and date, plus up to three pet icons, into that holder. A
 * tap on a pet icon goes to the abstract onClickPet, so a subclass decides what it does.
 */
package callara.client.android.petstar.ui.walk.adapteritem;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.LocationUtils;

public abstract class WalkRecordModel extends YCEpoxyModelWithHolder<WalkRecordModel.InnerHolder> {
    /**
     * The walk this row shows. It is set once by the constructor and may be null.
     */
    private WalkBean model;

    public WalkRecordModel(WalkBean model) {
        this.model = model;
    }


    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.walk_recordlist_item;
    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // With a null walk, bind writes nothing into the holder.
        if (model != null) {
            holder.walkDistance.setText(LocationUtils.covertSelfDistance(model.walkDistance));
            holder.walkTime.setText(PetTimeUtils.timeFormat8(model.walkTime));
            holder.createTime.setText(PetTimeUtils.timeFormat9(model.createTime));

            // Holders are reused across models, so every pet icon is hidden before the ones this
            // walk needs are turned back on. A walk with one pet shows only icon 1, and pets past
            // the third are not shown.
            holder.petsIcons1.setVisibility(View.GONE);
            holder.petsIcons2.setVisibility(View.GONE);
            holder.petsIcons3.setVisibility(View.GONE);
            if (model.pets.size() >= 1) {
                holder.petsIcons1.setVisibility(View.VISIBLE);
                holder.petsIcons1.setImageURI(model.pets.get(0).getSmallIconUri());
                // Each listener reads this model's walk when clicked and passes the pet at the
                // icon's fixed index, 0, 1 or 2.
                holder.petsIcons1.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickPet(WalkRecordModel.this.model, WalkRecordModel.this.model.pets.get(0));
                    }
                });
            }
            if (model.pets.size() >= 2) {
                holder.petsIcons2.setVisibility(View.VISIBLE);
                holder.petsIcons2.setImageURI(model.pets.get(1).getSmallIconUri());
                holder.petsIcons2.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickPet(WalkRecordModel.this.model, WalkRecordModel.this.model.pets.get(1));
                    }
                });
            }
            if (model.pets.size() >= 3) {
                holder.petsIcons3.setVisibility(View.VISIBLE);
                holder.petsIcons3.setImageURI(model.pets.get(2).getSmallIconUri());
                holder.petsIcons3.setOnClickListener(new OnNotFastClickListener() {
                    @Override
                    public void onSafeClickNotFast(View v) {
                        onClickPet(WalkRecordModel.this.model, WalkRecordModel.this.model.pets.get(2));
                    }
                });
            }
        }
    }

    /**
     * Receives the walk and the tapped pet, which is always one of the first three entries of
     * model.pets.
     */
    public abstract void onClickPet(WalkBean model, PetBean pet);

    /**
     * Holds the row's views, looked up once per inflated layout so bind does not search the view
     * tree on each bind.
     */
    class InnerHolder extends YCEpoxyHolder {
        public TextView createTime;
        private FrescoImageView petsIcons1;
        private FrescoImageView petsIcons2;
        private FrescoImageView petsIcons3;
        public TextView walkDistance;
        public TextView walkTime;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            createTime = (TextView) view.findViewById(R.id.create_time);
            petsIcons1 = (FrescoImageView) view.findViewById(R.id.pet_icon1);
            petsIcons2 = (FrescoImageView) view.findViewById(R.id.pet_icon2);
            petsIcons3 = (FrescoImageView) view.findViewById(R.id.pet_icon3);
            walkDistance = (TextView) view.findViewById(R.id.walk_distance);
            walkTime = (TextView) view.findViewById(R.id.walk_time);
        }
    }
}
