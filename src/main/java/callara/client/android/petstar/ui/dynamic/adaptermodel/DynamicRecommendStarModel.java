/*
 * Shows up to four recommended users in fixed slots, each with an avatar, a name and an attention
 * button, plus a "more" entry. bind copies each user into its slot's views and tags the avatar and
 * the button with that UserBean. The shared click listener reads the tag back and routes by view
 * id to onClickUser or onClickAttention. Slots past the end of the list are hidden, and subclasses
 * supply what each tap does.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicRecommendStarModel extends YCEpoxyModelWithHolder<DynamicRecommendStarModel.RecommendUserHolder> implements IYCModel<List<UserBean>> {
    /**
     * Never null, because the constructor and setData both ignore null and keep the current list.
     */
    private List<UserBean> mUserListBean=new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so later changes to it show at the next bind. setData
     * stores a copy instead.
     */
    public DynamicRecommendStarModel(List<UserBean> managerList) {
        if(managerList!=null) {
            mUserListBean = managerList;
        }
    }

    public void setData(List<UserBean> dataList){
        if (dataList!=null){
           mUserListBean = new ArrayList<>(dataList);
        }
    }

    @Override
    public List<UserBean> getData() {
        return mUserListBean;
    }
    @Override
    protected RecommendUserHolder createNewHolder() {
        return new RecommendUserHolder();
    }

    /**
     * An empty list returns before any slot is touched. Slot visibility and the more button's
     * listener stay as they were.
     */
    @Override
    public void bind(RecommendUserHolder holder) {
        super.bind(holder);
        if(mUserListBean==null || mUserListBean.size()==0){
            return;
        }
        // i <= 3 caps binding at four slots, matching the holder arrays. A null user leaves its
        // slot visible and showing whatever it showed before.
        for(int i=0;i<mUserListBean.size()&&i<=3;i++){
            holder.layoutView[i].setVisibility(View.VISIBLE);
            UserBean user = mUserListBean.get(i);
            if (user != null) {
                // The shared listener learns which user was tapped only from this tag, so it has
                // to be set on both the avatar and the attention button.
                holder.userAvatarViews[i].setTag( user);
                holder.userAvatarViews[i].setOnClickListener(mOnClickListener);
                holder.userAvatarViews[i].showUser( user);
                holder.petstarTextViews[i].setText( user.getDisplayName());
                updateAttention(holder.attentionTv[i], user);
                holder.attentionTv[i].setOnClickListener(mOnClickListener);
                holder.attentionTv[i].setTag(user);
            }
        }
        // Hides every slot from the list size up to slot 3. For example, two users hide slots 2
        // and 3, while four or more users skip this loop. INVISIBLE keeps each hidden slot's
        // space, so the visible slots stay in place.
        for (int i = mUserListBean.size();i<=3;i++) {
            holder.layoutView[i].setVisibility(View.INVISIBLE);
        }
        holder.moreView.setOnClickListener(mMoreStarClickLstener);

    }
    /**
     * Users who are followed, friends or special attention get pet_text_346 with the f9f9f9
     * background and cccccc text. Everyone else gets pet_text_300 with white text on the
     * corners_92b9e5_10 background.
     */
    private void updateAttention(TextView attentionTv, UserBean ub){
        if (ub.isAttentionOrFriend() || ub.isSpecialAttention()){
            attentionTv.setText(R.string.pet_text_346);
            attentionTv.setBackgroundResource(R.drawable.corners_f9f9f9_16_background);
            attentionTv.setTextColor( attentionTv.getContext().getResources().getColor(R.color.cccccc));
        }else{
            attentionTv.setTextColor( attentionTv.getContext().getResources().getColor(R.color.white));
            attentionTv.setBackgroundResource(R.drawable.corners_92b9e5_10);
            attentionTv.setText(R.string.pet_text_300);
        }
    }
    /**
     * Ignores views without a UserBean tag. Avatar ids route to onClickUser and attention ids to
     * onClickAttention; any other id does nothing.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            if (v.getTag() == null || !(v.getTag() instanceof UserBean)) {
                return;
            }
            UserBean ub = (UserBean) v.getTag();
            switch (v.getId()) {
                case R.id.view_user_head:
                case R.id.view_user_head2:
                case R.id.view_user_head3:
                case R.id.view_user_head4:
                    onClickUser(ub);
                    break;
                case R.id.tv_attention1:
                case R.id.tv_attention2:
                case R.id.tv_attention3:
                case R.id.tv_attention4:
                    onClickAttention(ub);
                    break;
            }
        }
    };

    public abstract void onClickUser(UserBean ub);
    public abstract void onClickAttention(UserBean ub);

    private OnNotFastClickListener mMoreStarClickLstener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            onClickMoreStar();
        }
    };

    public abstract void onClickMoreStar();


    @Override
    protected int getDefaultLayout() {
        return R.layout.dynamic_recomment_star_user_model;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * Returns false, unlike DynamicMultiImageModel, so this model does not opt into payload binds.
     */
    @Override
    public boolean needPayload() {
        return false;
    }

    /**
     * The four slot arrays are parallel: index i in each belongs to the same slot, filled from
     * position i of mUserListBean.
     */
    class RecommendUserHolder extends YCEpoxyHolder {
        private UserAvatarView[] userAvatarViews = new UserAvatarView[4];
        private PetstarTextView[] petstarTextViews = new PetstarTextView[4];
        private TextView[] attentionTv = new TextView[4];
        private View moreView;
        private View[] layoutView = new View[4];

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            layoutView[0] = view.findViewById(R.id.item_layout);
            layoutView[1] = view.findViewById(R.id.item_layout2);
            layoutView[2] = view.findViewById(R.id.item_layout3);
            layoutView[3] = view.findViewById(R.id.item_layout4);
            userAvatarViews[0] = (UserAvatarView) view.findViewById(R.id.view_user_head);
            userAvatarViews[1] = (UserAvatarView) view.findViewById(R.id.view_user_head2);
            userAvatarViews[2] = (UserAvatarView) view.findViewById(R.id.view_user_head3);
            userAvatarViews[3] = (UserAvatarView) view.findViewById(R.id.view_user_head4);
            petstarTextViews[0] = (PetstarTextView) view.findViewById(R.id.tv_name);
            petstarTextViews[1] = (PetstarTextView) view.findViewById(R.id.tv_name2);
            petstarTextViews[2] = (PetstarTextView) view.findViewById(R.id.tv_name3);
            petstarTextViews[3] = (PetstarTextView) view.findViewById(R.id.tv_name4);
            attentionTv[0] = (TextView) view.findViewById(R.id.tv_attention1);
            attentionTv[1] = (TextView) view.findViewById(R.id.tv_attention2);
            attentionTv[2] = (TextView) view.findViewById(R.id.tv_attention3);
            attentionTv[3] = (TextView) view.findViewById(R.id.tv_attention4);
            moreView = view.findViewById(R.id.more);
        }
    }
}
