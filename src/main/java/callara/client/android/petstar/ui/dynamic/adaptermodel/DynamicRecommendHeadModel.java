/*
 * A full-width header with four tappable tiles. When the holder binds its view it attaches one
 * shared listener to each tile. That listener dispatches by view id to the four abstract callbacks
 * that subclasses implement. The model carries no data, so bind only calls super.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.OnNotFastCommonClickListener;

public abstract class DynamicRecommendHeadModel extends YCEpoxyModelWithHolder<DynamicRecommendHeadModel.HeadHolder>{

    /**
     * A view whose id is not one of the four tiles is ignored.
     */
    OnNotFastCommonClickListener mOnclickListener = new OnNotFastCommonClickListener() {
        @Override
        public void onClickNotFast(View v) {
            if (v.getId() == R.id.charm_rank_layout) {
                onClickRankCharm();
            } else if (v.getId() == R.id.like_rank_layout) {
                onClickRankLike();
            } else if (v.getId() == R.id.new_pet) {
                onClickNewPet();
            } else if (v.getId() == R.id.near_list) {
                onClickPetNearby();
            }
        }
    };

    protected abstract void onClickRankCharm();

    protected abstract void onClickRankLike();

    protected abstract void onClickNewPet();

    protected abstract void onClickPetNearby();


    @Override
    protected HeadHolder createNewHolder() {
        return new HeadHolder();
    }

    @Override
    public void bind(HeadHolder holder) {
        super.bind(holder);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_recommend_head;
    }

    /**
     * Spanning every column puts the header on its own row in a grid.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * The listeners depend only on view ids, not on bound data, so setting them once here when the
     * view is looked up is enough.
     */
    class HeadHolder extends YCEpoxyHolder{
        View charmRankLayout;
        View likeRankLayout;
        View newPetLayout;
        View nearPetLayout;
        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            charmRankLayout = itemView.findViewById(R.id.charm_rank_layout);
            likeRankLayout = itemView.findViewById(R.id.like_rank_layout);
            newPetLayout = itemView.findViewById(R.id.new_pet);
            nearPetLayout = itemView.findViewById(R.id.near_list);
            likeRankLayout.setOnClickListener(mOnclickListener);
            charmRankLayout.setOnClickListener(mOnclickListener);
            newPetLayout.setOnClickListener(mOnclickListener);
            nearPetLayout.setOnClickListener(mOnclickListener);
        }
    }
}
