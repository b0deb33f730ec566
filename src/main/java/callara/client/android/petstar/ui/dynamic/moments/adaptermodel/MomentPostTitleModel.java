/*
 * Renders the header of a moment post as a full-width row: author avatar and name, an optional
 * time, optional content text and a label. bind reads the post bean and three abstract switches
 * from the subclass to decide what is visible. setPostContent builds the content text from an
 * optional tag icon, clickable topic titles and the post text. One shared click listener tells the
 * avatar, name, content and whole item apart by view id and forwards each tap to an abstract
 * callback.
 */
package callara.client.android.petstar.ui.dynamic.moments.adaptermodel;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.epoxy.IYCModel;
import callara.client.android.uilibrary.epoxy.YCEpoxyHolder;
import callara.client.android.uilibrary.epoxy.YCEpoxyModelWithHolder;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialImageUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.utils.StringUtils;

public abstract class MomentPostTitleModel extends YCEpoxyModelWithHolder<MomentPostTitleModel.TitleHolder> implements IYCModel<MomentPostBean> {

	private MomentPostBean model;

    public MomentPostTitleModel(MomentPostBean data) {
        this.model = data;
		// The label stays hidden until setupShowLabel turns it on.
		this.isShowLabel = false;
    }

    @Override
    public void bind(TitleHolder holder) {
        super.bind(holder);
		if (model == null) {
			return;
		}

        // Avatar and name share onClickListener, which tells them apart by view id.
        if (model.user != null) {
			holder.userIcon.showUser(model.user);
			holder.userIcon.setOnClickListener(onClickListener);
            holder.name.setText(model.user.getDisplayName());
			holder.name.setOnClickListener(onClickListener);
        }

		if (isShowTime()) {
            holder.time.setVisibility(View.VISIBLE);
		    // Shows the reply time when the subclass sorts by reply, otherwise the creation time.
		    if (isSortReplyTime()) {
                holder.time.setText(PetTimeUtils.timeFormat(model.replyTime));
		    } else {
                holder.time.setText(PetTimeUtils.timeFormat(model.createTime));
		    }
        } else {
            holder.time.setVisibility(View.GONE);
        }

		if (isShowContent()) {
			setPostContent(holder.content);
            holder.content.setOnClickListener(onClickListener);
			holder.content.setVisibility(View.VISIBLE);
		} else {
			holder.content.setVisibility(View.GONE);
		}

		// The flag is read on every bind, so setupShowLabel takes effect on the next bind.
		holder.label.setVisibility(this.isShowLabel ? View.VISIBLE : View.GONE);

		// The same listener is handed over for the item; its branch that matches the item view's
		// id sends those taps to onClickContent.
		setOnItemClickListener(onClickListener);

		// The name color is looked up from SkinManager by key, with the resource color also passed
		// in.
		holder.name.setTextColor(SkinManager.getInstance().getColor("skin_choice_user_name_txt", R.color.skin_choice_user_name_txt));
    }

    /**
     * 设置动态内容
     * @param contentText
     */
    private void setPostContent(TextView contentText) {
		// Text order: tag icon and a space, then each topic title as a clickable span, then the
		// post text.
		SimplifySpanBuild simplifySpanBuild = new SimplifySpanBuild();
		int resId = getTagIcon();
		// A value of -1 from getTagIcon means the post has no tag, so neither the icon nor the
		// space is added.
		if (resId != -1) {
			simplifySpanBuild.append(new SpecialImageUnit(BaseApplication.app,
					BitmapFactory.decodeResource(BaseApplication.app.getResources(), resId))
					.setGravity(SpecialImageUnit.GRAVITY_CENTER))
					.append(" ");
		}

		List<TopicBean> topics = model.topics;
		if (topics != null && !topics.isEmpty()) {
			// Declared final so each span's listener reports its own topic.
			for (final TopicBean topicLinkBean : topics) {
				simplifySpanBuild.append(new SpecialTextUnit(topicLinkBean.title)
						.setClickableUnit(
								new SpecialClickableUnit(contentText,
								new OnClickableSpanListener() {
									@Override
									public void onSafeClickNotFast(TextView textView, String summary) {
										onClickTopicLink(topicLinkBean);
									}
								})
										.setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
						.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c4f7daf)));
			}
		}
		// 去除内容中的空格符号
		simplifySpanBuild.append(StringUtils.filterSpace(model.content));
		contentText.setText(simplifySpanBuild.build());
	}

	/**
	 * At most one icon is chosen: top beats hot and hot beats essence, e.g. a post that is both
	 * hot and essence gets the hot icon.
	 */
	private int getTagIcon() {
		if (model.isTop()) { // 置顶
			return R.drawable.moment_top_icon;
		} else if (model.isHot()) { // 热门
			return R.drawable.moment_hot_icon;
		} else if (model.isEssence()) { // 精华
			return R.drawable.moment_essence_icon;
		}
		return -1;
	}

	private boolean isShowLabel;

	public void setupShowLabel(boolean showLabel) {
		isShowLabel = showLabel;
	}

    @Override
    public MomentPostBean getData() {
        return model;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.moment_post_title_view;
    }

    @Override
    public boolean needPayload() {
        return false;
    }

    /**
     * Returning the total span count makes the header span the full grid width.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    @Override
    protected TitleHolder createNewHolder() {
        return new TitleHolder();
    }

	/**
	 * 点击
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onSafeClick(View v) {
			// Ids are compared because one listener serves several views: avatar or nickname go to
			// onClickUser, content or the item view to onClickContent, and any other id does
			// nothing.
			if (v.getId() == R.id.user_icon || v.getId() == R.id.nickname) {
				onClickUser();
			} else if (v.getId() == R.id.content || v.getId() == MomentPostTitleModel.this.getHolder().getItemView().getId()) {
				onClickContent(model);
			}
		}
	};


	public abstract boolean isShowTime();
	public abstract boolean isShowContent();
	public abstract boolean isSortReplyTime();

	public abstract void onClickContent(MomentPostBean momentPostBean);

	public abstract void onClickUser();

	public abstract void onClickTopicLink(TopicBean topicLinkBean);

	class TitleHolder extends YCEpoxyHolder {

        private TextView time;
        private TextView name;
		private TextView content;
		private UserAvatarView userIcon;
		private TextView label;

        @Override
        protected void bindView(View itemView) {
            super.bindView(itemView);

            label = (TextView) itemView.findViewById(R.id.label);
			time = (TextView) itemView.findViewById(R.id.time);
			// The name view uses the nickname id, which the listener's id check depends on.
			name = (TextView) itemView.findViewById(R.id.nickname);
			content = (TextView) itemView.findViewById(R.id.content);
			userIcon = (UserAvatarView) itemView.findViewById(R.id.user_icon);
		}
	}
}
