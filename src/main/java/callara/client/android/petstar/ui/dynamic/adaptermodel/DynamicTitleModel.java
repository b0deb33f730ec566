/*
 * Renders the header of a feed entry: author avatar, name, optional text, a relative time and a
 * follow button. Taps go to abstract callbacks that subclasses implement. bind reads the
 * DynamicBean held since construction and fills the TitleHolder views. It then calls
 * refreshShareAttentionData, which chooses the button's visibility and label from the logged-in
 * account and the user's follow flags. For type 2 entries the text becomes a span string, with
 * clickable topic titles ahead of the post body. One listener instance serves the row, content,
 * avatar, name and button, and tells them apart by comparing view ids.
 */
package callara.client.android.petstar.ui.dynamic.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.MediaBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.StringUtils;

/**
 * 用户头像、用户名、动态文字内容 标题栏
 */
public abstract class DynamicTitleModel extends
        YCEpoxyModelWithHolder<DynamicTitleModel.TitleHolder>
        implements IYCModel<DynamicBean> {
    public static final String TAG = "DynamicTitleModel";

    private DynamicBean mDynamicBean;
    /**
     * When true, the follow button is also hidden for users who are already followed or specially
     * followed. The one-argument constructor leaves it false.
     */
    private boolean mIsDynamic;

    public DynamicTitleModel(DynamicBean dynamicBean) {
        mDynamicBean = dynamicBean;
        mIsDynamic = false;
    }

    public DynamicTitleModel(DynamicBean dynamicBean, boolean isDynamic) {
        mDynamicBean = dynamicBean;
        mIsDynamic = isDynamic;
    }

    @Override
    public DynamicBean getData() {
        return mDynamicBean;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    /**
     * Returning totalSize makes this header take the whole row when the list is laid out as a
     * grid.
     */
    @Override
    public int getSpanSize(int totalSize, int position, int itemCount) {
        return totalSize;
    }

    @Override
    protected TitleHolder createNewHolder() {
        return new TitleHolder();
    }

    @Override
    public void bind(TitleHolder holder) {
        super.bind(holder);

        // With a null bean nothing is bound, so a reused holder keeps the previous entry's views.
        if (mDynamicBean != null) {
            UserBean shareUserBean = mDynamicBean.getUser();
            // If the author is missing, the avatar, name, content and button keep whatever was
            // bound before; only the time below is set.
            if (shareUserBean != null) {
                holder.iconView.showUser(shareUserBean);
                holder.userNameView.setText(shareUserBean.getDisplayName());
                holder.userNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
                // The content shows only when the subclass allows it and the text is non-empty.
                // Otherwise its listener is removed, so the hidden view takes no taps.
                if (isShowContent(mDynamicBean) && !TextUtils.isEmpty(mDynamicBean.getContent())) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    setContent(holder.contentView, mDynamicBean);
                    holder.contentView.setOnClickListener(onClickListener);
                } else {
                    holder.contentView.setVisibility(View.GONE);
                    holder.contentView.setOnClickListener(null);
                }

                holder.iconView.setOnClickListener(onClickListener);
                holder.userNameView.setOnClickListener(onClickListener);
                holder.attentionView.setOnClickListener(onClickListener);
                refreshShareAttentionData(holder, shareUserBean);
            }
            // Type 2 entries take the time from the moment post. Every other type takes it from
            // the share bean, so that bean must be present for them.
            long time = mDynamicBean.getDynamicType() == 2 ? mDynamicBean.getMomentPostBean().getCreateTime() : mDynamicBean.getShareBean().getCreateTime();
            holder.timeView.setText(PetTimeUtils.timeFormatForDynamic(time));

            // The whole row also uses the listener, and a tap on the item view is handled like a
            // tap on the content.
            setOnItemClickListener(onClickListener);
        }
    }

    /**
     * Checks the item view and the content id first, then the avatar and name ids, then the
     * attention id. A tap on the avatar or name reads the uid from the entry's author.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onSafeClick(View v) {
            if (v.getId() == getHolder().getItemView().getId() || v.getId() == R.id.content) {
                onClickContent(mDynamicBean);
            } else if (v.getId() == R.id.user_icon || v.getId() == R.id.user_name) {
                onClickUserInfo(mDynamicBean, mDynamicBean.getUser().uid);
            } else if (v.getId() == R.id.attention) {
                onClickAttention(mDynamicBean);
            }
        }
    };

    /**
     * isShowContent lets a subclass hide the text line per entry. The click callbacks declare
     * MediaBean, and this model passes its DynamicBean to them.
     */
    public abstract boolean isShowContent(DynamicBean dynamicBean);

    public abstract void onClickContent(MediaBean dynamicBean);

    public abstract void onClickTopic(MediaBean dynamicBean, TopicBean topic);

    public abstract void onClickUserInfo(MediaBean dynamicBean, long uid);

    public abstract void onClickAttention(MediaBean dynamicBean);

    /**
     * Hides the button for the logged-in account itself and for users that UserController marks as
     * special; otherwise it makes the button visible first. In dynamic mode, a followed or
     * specially followed user then hides it again. Special follow is tested before plain follow,
     * so a user with both flags gets the special label. Example: mIsDynamic false, special follow
     * true, friend false gives the grey special_care text without an icon.
     */
    private void refreshShareAttentionData(TitleHolder holder, UserBean user) {
        boolean isOwn = user.uid == AccountManager.getInstance().getLoginAccount().getUid();
        if (isOwn || UserController.getInstance().isSpecialUser(user.uid)) {
            //当 自己 或 特殊用户不进行关注操作
            holder.attentionView.setVisibility(View.GONE);
        } else {
            holder.attentionView.setVisibility(View.VISIBLE);
            if (mIsDynamic && (user.isSpecialAttention() || user.isAttentionOrFriend())) {
                //不显示已关注和已特殊关注 按钮
                holder.attentionView.setVisibility(View.GONE);
            } else if (user.isSpecialAttention()) {
                if (user.isFriend()) {
                    holder.attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                } else {
                    holder.attentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
            } else if (user.isAttentionOrFriend()) {
                // A user who is a friend but not a plain follow gets the friend icon with its
                // label. A plain follow gets grey text only.
                if (user.isAttention()) {
                    holder.attentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    holder.attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
            } else {
                //未关注
                holder.attentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        }
    }

    /**
     * Type 1 sets the plain content, and type 2 builds spans. Other types do not set any text
     * here.
     */
    private void setContent(TextView contentView, DynamicBean dynamicBean) {
        if (dynamicBean == null) {
            contentView.setText("");
            return;
        }

        if (dynamicBean.dynamicType == 1) {
            contentView.setText(dynamicBean.getContent());
        } else if (dynamicBean.dynamicType == 2) {
            final MomentPostBean postBean = dynamicBean.getMomentPostBean();
            SimplifySpanBuild build = new SimplifySpanBuild();
            // Each topic title is appended as its own clickable unit, in list order, ahead of the
            // body. Tapping one calls onClickTopic with this model's bean and that topic. A null
            // or empty topic list yields the body alone.
            if (postBean.topics != null && !postBean.topics.isEmpty()) {
                for (final TopicBean topicLinkBean : postBean.topics) {
                    build.append(new SpecialTextUnit(topicLinkBean.title).setClickableUnit(new SpecialClickableUnit(contentView, new OnClickableSpanListener() {

                        @Override
                        public void onSafeClickNotFast(TextView textView, String url) {
                            onClickTopic(mDynamicBean, topicLinkBean);
                        }
                    }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay))).setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
                }
            }

            // The body goes through StringUtils.filterSpace and is appended after all topic units.
            build.append(StringUtils.filterSpace(postBean.content));
            contentView.setText(build.build());
        }
    }

    /**
     * Holds the five header views, found once per inflated row.
     */
    class TitleHolder extends YCEpoxyHolder {
        private UserAvatarView iconView;
        private TextView userNameView;
        private TextView contentView;
        private TextView timeView;
        private CornersTextView attentionView;

        @Override
        protected void bindView(View root) {
            super.bindView(root);
            iconView = (UserAvatarView) root.findViewById(R.id.user_icon);
            userNameView = (TextView) root.findViewById(R.id.user_name);
            contentView = (TextView) root.findViewById(R.id.content);
            timeView = (TextView) root.findViewById(R.id.time);
            contentView = (TextView) root.findViewById(R.id.content);
            attentionView = (CornersTextView) root.findViewById(R.id.attention);
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.dynamic_title_layout;
    }
}
