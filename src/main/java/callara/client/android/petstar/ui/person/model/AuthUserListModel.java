/*
 * An Epoxy list row that shows one user taken from a UserInfoBean: avatar, display name, fan and
 * like counts, an optional title label, an optional signature and a follow button. The holder
 * looks up its views once in bindView, and bind fills them from the model each time the row is
 * shown. Tapping the follow button switches its look at once and then passes the user to
 * onClickAttention or onClickUnAttention, which a subclass must provide. The button is hidden when
 * the row shows the logged-in account.
 */
package callara.client.android.petstar.ui.person.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

public abstract class AuthUserListModel extends YCEpoxyModelWithHolder<AuthUserListModel.InnerHolder> {

    /**
     * 点击关注某个人
     */
    public abstract void onClickAttention(UserBean bean);

    /**
     * 点击取消关注某个人
     */
    public abstract void onClickUnAttention(UserBean bean);

    /**
     * The bean this row shows. bind does nothing when it or its user is null.
     */
    public UserInfoBean model;

    public AuthUserListModel(UserInfoBean model) {
        this.model = model;
    }

    @Override
    protected InnerHolder createNewHolder() {
        return new InnerHolder();
    }

    /**
     * Holds view references looked up once per inflated row, so bind does not search the view tree
     * again.
     */
    class InnerHolder extends YCEpoxyHolder {

        private TextView nameView;
        private UserAvatarView iconView;
        private TextView fensCountView;
        private TextView likesCountView;
        private TextView authExplainView;
        private TextView authSignView;
        private CornersTextView isAttention;
        private View authSignLayout;

        @Override
        protected void bindView(View view) {
            super.bindView(view);
            nameView = (TextView) view.findViewById(R.id.name);
            iconView = (UserAvatarView) view.findViewById(R.id.icon);
            fensCountView = (TextView) view.findViewById(R.id.fens_count);
            likesCountView = (TextView) view.findViewById(R.id.likes_count);
            authExplainView = (TextView) view.findViewById(R.id.auth_explain);
            authSignView = (TextView) view.findViewById(R.id.auth_sign);
            isAttention = (CornersTextView) view.findViewById(R.id.isAttention);
            authSignLayout = view.findViewById(R.id.auth_sign_layout);
            // Caps the name width at the screen width minus 150dp. For example, a 1080px screen at
            // density 3 gives 1080 - 450 = 630px.
            nameView.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) - ScreenUtils.dp2px(BaseApplication.app, 150.0F));
        }

    }

    @Override
    public void bind(InnerHolder holder) {
        super.bind(holder);
        // Returning early leaves a reused row showing whatever it was last bound to.
        if (model == null || model.user == null){
            return;
        }
        holder.iconView.showUser(model.user);

        holder.nameView.setText(model.user.getDisplayName());
        holder.fensCountView.setText(LanguageUtil.getUnitString(model.fansNum));
        holder.likesCountView.setText(LanguageUtil.getUnitString(model.likeNum));

        // A null or empty label hides the view entirely rather than showing a blank line.
        String vipName = getVipName(model);
        if (TextUtils.isEmpty(vipName)) {
            holder.authExplainView.setVisibility(View.GONE);
        } else {
            holder.authExplainView.setVisibility(View.VISIBLE);
            holder.authExplainView.setText(vipName);
        }

        // The whole signature layout is hidden, not just the text view.
        if (TextUtils.isEmpty(model.user.signText)){//如果签名为空
            holder.authSignLayout.setVisibility(View.GONE);
        }else{
            holder.authSignLayout.setVisibility(View.VISIBLE);
            holder.authSignView.setText(model.user.signText);
        }

        // Friend is checked before following, which gives three looks: friend (grey with friend
        // icon), following only (grey text) and neither (add icon with the follow text).
        if (model.user.isFriend()) {
            holder.isAttention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
        } else if (model.user.isAttention()) {
            holder.isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
        } else {
            holder.isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
        }

        holder.isAttention.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // When interceptAvatar returns true the tap stops here, and neither the button nor
                // the callbacks change.
                if (InterceptUtils.interceptAvatar()) {
                    return;
                }
                // Only the button's look changes here. The user's flags are left as they are, so
                // the next bind shows whatever state the subclass leaves in model.user.
                if (model.user.isAttentionOrFriend()) {
                    holder.isAttention.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
                    onClickUnAttention(model.user);
                } else {
                    // If this user already follows us, following them shows the same friend look
                    // that bind uses for isFriend.
                    if (model.user.isFans()) {
                        holder.isAttention.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                    } else {
                        holder.isAttention.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                    }
                    onClickAttention(model.user);
                }
            }
        });

        // The listener is still attached, but the button is hidden for one's own account, matched
        // by uid.
        if (model.user.uid == AccountManager.getInstance().getLoginAccount().getUid()) {
            holder.isAttention.setVisibility(View.GONE);
        } else {
            holder.isAttention.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps the user's VIP level to a label; a null model or user counts as level 0. Levels 1 and 5
     * prefer the row's authExplain and fall back to the user's. Levels 3 and 4 share one string
     * resource. Any other level, such as 0 or 2, returns null, so bind hides the label.
     */
    private String getVipName(UserInfoBean model) {
        int vipLevel = 0;
        if (model != null && model.user != null) {
            vipLevel = model.user.getVipLevel();
        }
        switch (vipLevel) {
            case 1:
            case 5:
                return !TextUtils.isEmpty(model.authExplain) ? model.authExplain : model.user.authExplain;
            case 3:
            case 4:
                return PetStringUtil.getString(R.string.vip_title_name_3);
            case 6:
                return PetStringUtil.getString(R.string.vip_title_name_6);
            case 7:
                return PetStringUtil.getString(R.string.vip_title_name_7);
        }
        return null;
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.auth_user_list_model_view;
    }

}
