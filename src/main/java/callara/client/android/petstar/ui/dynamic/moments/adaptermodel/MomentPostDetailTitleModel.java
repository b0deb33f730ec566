/*
 * Renders the author header of a post detail: name, location, avatar, follow button, time and an
 * optional body with clickable topic links. bind fills the views from the stored MomentPostBean
 * and routes clicks to abstract callbacks. refreshAttentionData is public so the follow button can
 * be redrawn on its own. isShowContent, supplied by the subclass, decides whether the body is
 * built or hidden.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.CornersTextView;
import callara.client.android.uilibrary.publicview.LongToShortView;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class MomentPostDetailTitleModel extends YCEpoxyModelWithHolder<MomentPostDetailTitleModel.DetailTitleHolder> implements IYCModel<MomentPostBean>{

    private MomentPostBean mMomentPostBean;

    @Override
    protected DetailTitleHolder createNewHolder() {
        return new DetailTitleHolder();
    }
    public MomentPostDetailTitleModel(MomentPostBean momentPostBean) {
        this.mMomentPostBean = momentPostBean;
    }
    public void setup(MomentPostBean momentPostBean) {
        this.mMomentPostBean = momentPostBean;
    }

    @Override
    public MomentPostBean getData() {
        return mMomentPostBean;
    }

    @Override
    public void bind(DetailTitleHolder holder) {
        super.bind(holder);
        if (mMomentPostBean != null) {
            // Once the bean is non-null, bind reads user without a null check, so a bean with a
            // null user fails here.
            holder.mNameView.setText(mMomentPostBean.user.getDisplayName());
            holder.mLocationView.setText(mMomentPostBean.address);
            holder.mUserIconView.showUser(mMomentPostBean.user);
            refreshAttentionData(holder.mAttentionView, mMomentPostBean);
            holder.mTimeView.setText(PetTimeUtils.timeFormat(mMomentPostBean.createTime));

            // Both listeners read the mMomentPostBean field when clicked, so after setup they
            // report the new post.
            holder.rootLayout.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickTitleView(mMomentPostBean);
                }
            });
            holder.mAttentionView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    onClickAttention(mMomentPostBean);
                }
            });
            // The body is filled last and depends on the subclass's isShowContent.
            setPostContent(holder.contentView);
        }
    }

    /**
     * 刷新关注数据
     */
    public void refreshAttentionData(CornersTextView attentionView, MomentPostBean momentPostBean) {
        // Compares the post author's uid with the logged-in account. If they match, or if
        // UserController marks the author as special, the button is hidden, and no other branch
        // runs.
        boolean isSelf = momentPostBean.user.uid == AccountManager.getInstance().getLoginAccount().getUid();
        if (isSelf || UserController.getInstance().isSpecialUser(momentPostBean.user.uid)) {
            attentionView.setVisibility(View.GONE);
        } else {
            // Special attention is checked before ordinary attention, so a post flagged as both
            // takes the first branch.
            if (momentPostBean.isSpecialAttention()) {
                attentionView.setVisibility(View.VISIBLE);
                //特别关注
                if (momentPostBean.user.isFriend()) {
                    attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                } else {
                    attentionView.setTextGrey(PetStringUtil.getString(R.string.special_care));
                }
            } else if (momentPostBean.isAttention()) {
                attentionView.setVisibility(View.VISIBLE);
                //关注
                if (momentPostBean.user.isAttention()) {
                    attentionView.setTextGrey(PetStringUtil.getString(R.string.pet_text_346));
                } else {
                    attentionView.setTextGrey(R.drawable.share_friend_avatar, PetStringUtil.getString(R.string.pet_text_301));
                }
            } else {
                // When neither flag is set, the button uses setTextVi with the add-friend icon,
                // instead of the grey style used above.
                attentionView.setVisibility(View.VISIBLE);
                attentionView.setTextVi(R.drawable.share_addfriend_avatar, PetStringUtil.getString(R.string.pet_text_300));
            }
        }
    }

    public abstract void onClickAttention(MomentPostBean momentPostBean);

    public abstract void onClickTitleView(MomentPostBean momentPostBean);

    public abstract void onClickTopicLink(TopicBean linkBean);

    public abstract boolean isShowContent();

    @Override
    /**
     * 是否需要在payload刷新
     */
    public boolean needPayload() {
        return false;
    }

    private void setPostContent(TextView contentView) {
        // When isShowContent is false the content view is hidden and no span is built.
        if (isShowContent()) {
            SimplifySpanBuild build = new SimplifySpanBuild();
            //设置话题链接
            if (mMomentPostBean.topics != null && !mMomentPostBean.topics.isEmpty()) {
                // Topic titles are appended in list order before the body, with no separator
                // added. For example, topics A and B with content x give "A", "B", "x" joined
                // together. Each title is a clickable span that calls onClickTopicLink with its
                // own TopicBean.
                for (final TopicBean topicLinkBean : mMomentPostBean.topics) {
                    build.append(new SpecialTextUnit(topicLinkBean.title)
                            .setClickableUnit(new SpecialClickableUnit(contentView, new OnClickableSpanListener() {
                                @Override
                                public void onSafeClickNotFast(TextView textView, String content) {
                                    onClickTopicLink(topicLinkBean);
                                }
                            }).setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
                }
            }
            //设置内容
            build.append(StringUtils.filterSpace(mMomentPostBean.content));
            // The text runs through StringUtils.filterSpace before it is appended, and the
            // finished span is set on the view.
            contentView.setText(build.build());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Skin colours for the name and location are applied once here in bindView, so they are not
     * refreshed on each bind.
     */
    class DetailTitleHolder extends YCEpoxyHolder {

        private View rootLayout;
        private UserAvatarView mUserIconView;
        private TextView mNameView;
        private TextView mLocationView;
        private CornersTextView mAttentionView;
        private TextView mTimeView;
        private PetstarTextView contentView;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);
            rootLayout = itemView.findViewById(R.id.root_layout);
            contentView = itemView.findViewById(R.id.content);
            mNameView = itemView.findViewById(R.id.user_name);
            mNameView.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
            mLocationView = itemView.findViewById(R.id.location);
            mLocationView.setTextColor(SkinManager.getInstance().getColor("skin_choice_share_location_txt", R.color.skin_choice_share_location_txt));
            mUserIconView = itemView.findViewById(R.id.user_icon);
            mAttentionView = itemView.findViewById(R.id.attention);
            mTimeView = itemView.findViewById(R.id.time);
            LongToShortView shortView = itemView.findViewById(R.id.user_item_1);
            // The minimum width of 80 dp is converted to pixels for the current screen through
            // ScreenUtils.dp2px.
            shortView.setShortViewMinWidth(ScreenUtils.dp2px(BaseApplication.app, 80));
        }
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_detail_title_model;
    }

    @Override
    public int getSpanSize(int position, int totalSpanSize, int position1) {
        return position;
    }
}
