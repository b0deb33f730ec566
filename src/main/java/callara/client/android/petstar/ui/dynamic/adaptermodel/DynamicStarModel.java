/*
 * Binds one recommended user into a row with an avatar, the display name and a follow-state
 * button. Taps on the avatar and on that button go to the abstract onClickUser and
 * onClickAttention callbacks, which subclasses supply. The user is fixed at construction and is
 * read by bind, getData and the shared click listener. StarHolder finds the three views once in
 * bindView, and bind fills them each time the row is shown.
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

public abstract class DynamicStarModel extends YCEpoxyModelWithHolder<DynamicStarModel.StarHolder>
        implements IYCModel<UserBean> {

    /**
     * Set only in the constructor and never null-checked. bind reads it directly, so a null user
     * fails on the first bind.
     */
    private UserBean mUserBean;

    public DynamicStarModel(UserBean user) {
        mUserBean = user;
    }

    @Override
    protected StarHolder createNewHolder() {
        return new StarHolder();
    }

    @Override
    public void bind(StarHolder holder) {
        super.bind(holder);
        // The avatar and the button share one listener, which tells them apart by view id.
        holder.userAvatarViews.setOnClickListener(mOnClickListener);
        holder.userAvatarViews.showUser(mUserBean);
        holder.petstarTextViews.setText(mUserBean.getDisplayName());
        updateAttention(holder.attentionTv, mUserBean);
        holder.attentionTv.setOnClickListener(mOnClickListener);
    }

    @Override
    public UserBean getData() {
        return mUserBean;
    }

    /**
     * Picks the button style from the follow flags. A followed, friend or specially followed user
     * gets one string, drawable and text colour; any other user gets a second set. Both branches
     * set text, background and colour, so a recycled view never keeps the other state's look.
     */
    private void updateAttention(TextView textView, UserBean userBean) {
        if (userBean.isAttentionOrFriend() || userBean.isSpecialAttention()) {
            textView.setText(R.string.pet_text_346);
            textView.setBackgroundResource(R.drawable.corners_f9f9f9_16_background);
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.cccccc));
        } else {
            textView.setTextColor(textView.getContext().getResources().getColor(R.color.white));
            textView.setBackgroundResource(R.drawable.corners_92b9e5_10);
            textView.setText(R.string.pet_text_300);
        }
    }

    public abstract void onClickUser(UserBean user);

    public abstract void onClickAttention(UserBean user);

    @Override
    protected int getDefaultLayout() {
        return R.layout.model_recommend_star;
    }

    @Override
    public boolean needPayload() {
        return false;
    }


    /**
     * Holds the avatar, name and button views found in the row root, so bind does not search the
     * view tree each time.
     */
    class StarHolder extends YCEpoxyHolder {
        private UserAvatarView userAvatarViews;
        private PetstarTextView petstarTextViews;
        private TextView attentionTv;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            userAvatarViews = (UserAvatarView) root.findViewById(R.id.view_user_head);
            petstarTextViews = (PetstarTextView) root.findViewById(R.id.tv_name);
            attentionTv = (TextView)root.findViewById(R.id.attention);
        }

    }

    /**
     * Dispatches on the tapped view's id. Ids other than the avatar and the attention button do
     * nothing. Each branch passes the model's own user, not data read from the view.
     */
    private OnNotFastClickListener mOnClickListener =new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()){
                case R.id.view_user_head:
                    onClickUser(mUserBean);
                    break;
                case R.id.attention:
                    onClickAttention(mUserBean);
                    break;
            }
        }
    };
}
