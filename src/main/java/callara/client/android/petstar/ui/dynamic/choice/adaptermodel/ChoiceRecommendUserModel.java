/*
 * Fills a card with up to four recommended users from an AttentionsBean and routes taps on it to
 * abstract callbacks. bind writes each user's avatar, name, gender icon, content and follow-button
 * state into four parallel holder arrays indexed 0..3. It also stores each AttentionBean as the
 * tag of that user's avatar and follow button. One shared click listener dispatches by view id and
 * reads the bean back from the tag. Tapping the retry area starts the rotation icon and calls
 * onClickChange, and the next bind stops the rotation.
 */
package callara.client.android.petstar.ui.dynamic.choice.adaptermodel;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.bean.AttentionBean;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import java.util.List;

public abstract class ChoiceRecommendUserModel extends YCEpoxyModelWithHolder<ChoiceRecommendUserModel.RecommendUserHolder> {

    /**
     * May be null, in which case bind returns early. setup replaces it.
     */
    private AttentionsBean mAttentionsBean;

    public ChoiceRecommendUserModel(AttentionsBean attentionsBean) {
        mAttentionsBean = attentionsBean;
    }

    /**
     * The avatar and follow cases rely on the tags set in bind. They do nothing when the tag is
     * missing or is not an AttentionBean.
     */
    private OnNotFastClickListener mOnClickListener = new OnNotFastClickListener() {
        @Override
        public void onSafeClickNotFast(View v) {
            switch (v.getId()) {
                case R.id.tv_attention1:
                case R.id.tv_attention2:
                case R.id.tv_attention3:
                case R.id.tv_attention4: {
                    if (v.getTag() != null && v.getTag() instanceof AttentionBean) {
                        AttentionBean attention = (AttentionBean) v.getTag();
                        onClickAttention(attention);
                    }
                }
                break;
                case R.id.view_user_head2:
                case R.id.view_user_head3:
                case R.id.view_user_head4:
                case R.id.view_user_head1: {
                    if (v.getTag() != null && v.getTag() instanceof AttentionBean) {
                        AttentionBean attention = (AttentionBean) v.getTag();
                        onClickUser(attention);
                    }
                }
                break;
                // The rotation starts before the callback is called. Only a later bind or a direct
                // call to stopRotateView stops it.
                case R.id.retry_layout: {
                    startRotateView();
                    onClickChange();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Only swaps the bean. The views keep showing the old users until the model is bound again.
     */
    public void setup(AttentionsBean attentionsBean) {
        mAttentionsBean = attentionsBean;
    }

    public AttentionsBean getData() {
        return mAttentionsBean;
    }

    @Override
    protected RecommendUserHolder createNewHolder() {
        return new RecommendUserHolder();
    }

    @Override
    public void bind(RecommendUserHolder holder) {
        super.bind(holder);
        // Runs first, so even the early return below stops a spinning retry icon.
        stopRotateView();
        // Returning here leaves the slots, the retry listener and the skin colors as the previous
        // bind set them.
        if (mAttentionsBean == null || mAttentionsBean.attentions == null) {
            return;
        }
        List<AttentionBean> attentions = mAttentionsBean.attentions;
        // Always exactly four slots. Example: with three users where the second has no user
        // object, slots 0 and 2 are shown, and slots 1 and 3 become INVISIBLE, which keeps their
        // space in the layout.
        for (int i = 0; i < 4; i++) {
            if (i < attentions.size()) {
                AttentionBean attentionBean = attentions.get(i);
                if (attentionBean.user != null) {
                    holder.layoutView[i].setVisibility(View.VISIBLE);
                    holder.userAvatarViews[i].setTag(attentionBean);
                    holder.userAvatarViews[i].setOnClickListener(mOnClickListener);
                    holder.userAvatarViews[i].showUser(attentionBean.user);
                    holder.petstarTextViews[i].setText(attentionBean.user.getDisplayName());
                    // Any user for whom isBoy is false gets the girl icon.
                    if (attentionBean.user.isBoy()) {
                        holder.petstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_boy, 0);
                    } else {
                        holder.petstarTextViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_space_girl, 0);
                    }
                    holder.contentTv[i].setText(attentionBean.content);
                    updateAttention(holder.attentionTv[i], attentionBean);
                    holder.attentionTv[i].setOnClickListener(mOnClickListener);
                    // The listener reads this tag only when the click happens, so setting it after
                    // the listener is enough.
                    holder.attentionTv[i].setTag(attentionBean);
                } else {
                    holder.layoutView[i].setVisibility(View.INVISIBLE);
                }
            } else {
                holder.layoutView[i].setVisibility(View.INVISIBLE);
            }
        }
        holder.retryView.setOnClickListener(mOnClickListener);
        // The color is looked up by skin name, and the color resource is passed as the fallback.
        holder.tvChange.setTextColor(SkinManager.getInstance().getColor("skin_share_change_txt", R.color.skin_share_change_txt));
        Drawable drawableByName = SkinManager.getInstance().getDrawableByName("skin_ic_blue_circle");
        if (drawableByName != null) {//重置一下刷新按钮图片
            holder.rotationImageView.setBackgroundDrawable(drawableByName);
        }
    }

    /**
     * A user who is followed, a friend or a special attention gets string 346 with a light
     * background and grey text. Every other user gets string 300 with white text on the other
     * background. It runs on every bind, so the button matches the state in the current bean.
     */
    private void updateAttention(TextView view, AttentionBean user) {
        if (user.user.isAttentionOrFriend() || user.user.isSpecialAttention()) {
            view.setText(R.string.pet_text_346);
            view.setBackgroundResource(R.drawable.corners_f9f9f9_16_background);
            view.setTextColor(view.getContext().getResources().getColor(R.color.cccccc));
        } else {
            view.setTextColor(view.getContext().getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.corners_92b9e5_10);
            view.setText(R.string.pet_text_300);
        }
    }

    public abstract void onClickAttention(AttentionBean attentionBean);

    public abstract void onClickUser(AttentionBean attentionBean);

    public abstract void onClickChange();

    /**
     * Both rotation helpers check the holder for null. startRotateView runs from a click, and
     * stopRotateView is public and may be called when no holder is bound.
     */
    private void startRotateView() {
        if (getHolder() != null && getHolder().rotationImageView != null) {
            getHolder().rotationImageView.startReverse();
        }
    }

    public void stopRotateView() {
        if (getHolder() != null && getHolder().rotationImageView != null) {
            getHolder().rotationImageView.stop();
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.share_recomment_user_model;
    }

    /**
     * The four arrays are parallel: index i of each array holds slot i's views, and bindView fills
     * them in the same order of ids.
     */
    class RecommendUserHolder extends YCEpoxyHolder {
        private TextView tvChange;

        private UserAvatarView[] userAvatarViews = new UserAvatarView[4];
        private PetstarTextView[] petstarTextViews = new PetstarTextView[4];
        private TextView[] contentTv = new TextView[4];
        private TextView[] attentionTv = new TextView[4];
        private View[] layoutView = new View[4];
        private RotationImageView rotationImageView;
        private View retryView;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            tvChange = (TextView) view.findViewById(R.id.tv_change);

            layoutView[0] = view.findViewById(R.id.item_layout);
            layoutView[1] = view.findViewById(R.id.item_layout2);
            layoutView[2] = view.findViewById(R.id.item_layout3);
            layoutView[3] = view.findViewById(R.id.item_layout4);

            userAvatarViews[0] = (UserAvatarView) view.findViewById(R.id.view_user_head1);
            userAvatarViews[1] = (UserAvatarView) view.findViewById(R.id.view_user_head2);
            userAvatarViews[2] = (UserAvatarView) view.findViewById(R.id.view_user_head3);
            userAvatarViews[3] = (UserAvatarView) view.findViewById(R.id.view_user_head4);

            petstarTextViews[0] = (PetstarTextView) view.findViewById(R.id.tv_name);
            petstarTextViews[1] = (PetstarTextView) view.findViewById(R.id.tv_name2);
            petstarTextViews[2] = (PetstarTextView) view.findViewById(R.id.tv_name3);
            petstarTextViews[3] = (PetstarTextView) view.findViewById(R.id.tv_name4);

            contentTv[0] = (TextView) view.findViewById(R.id.tv_common);
            contentTv[1] = (TextView) view.findViewById(R.id.tv_common2);
            contentTv[2] = (TextView) view.findViewById(R.id.tv_common3);
            contentTv[3] = (TextView) view.findViewById(R.id.tv_common4);

            attentionTv[0] = (TextView) view.findViewById(R.id.tv_attention1);
            attentionTv[1] = (TextView) view.findViewById(R.id.tv_attention2);
            attentionTv[2] = (TextView) view.findViewById(R.id.tv_attention3);
            attentionTv[3] = (TextView) view.findViewById(R.id.tv_attention4);
            rotationImageView = (RotationImageView) view.findViewById(R.id.retry_icon);
            retryView = view.findViewById(R.id.retry_layout);
        }
    }
}
