/*
 * Renders one top-level comment row: author avatar, name and city, time, like count, body text,
 * and up to two inline reply lines with a "more" label when there are more. onBindViews looks up
 * the views once and attaches listeners; onUpdateViews fills them from the bound NewsReviewBean;
 * setReplyView and addReplyView rebuild the reply lines on each bind. Every listener reads the
 * shared model and position fields at click time, and reply lines carry their NewsReviewReplyBean
 * as the view tag so the shared reply listeners can recover it. Subclasses receive all
 * interactions through the abstract callbacks.
 */
package callara.client.android.petstar.ui.news.adapteritem;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.NewsReviewBean;
import callara.client.android.library.bean.NewsReviewReplyBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.item.AdapterItem;
import callara.client.android.uilibrary.expandablelayout.ExpandableLayout;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickableSpanListener;
import callara.client.android.utils.Helper;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

public abstract class NewsReviewItem
 extends AdapterItem<NewsReviewBean>{
	/**
	 * View references filled in onBindViews and reused by onUpdateViews for every model bound to
	 * this recycled row.
	 */
	public TextView floor;
	public TextView city;
	public UserAvatarView icon;
	public TextView name;
	public TextView time;
	public TextView like;
	public TextView receiveContent;
	public TextView replyButton;
	public TextView more;
	public View bottomLine;
	public LinearLayout reviewLayout;
	public ExpandableLayout expandableLayout;
	public View rootView;

	/**
	 * Shared by all reply lines; it relies on addReplyView having stored the reply bean as the
	 * view's tag, and passes it along with the currently bound parent review.
	 */
	private OnNotFastClickListener mReplyTextViewOnClickListener = new OnNotFastClickListener() {
		@Override
		public void onSafeClickNotFast(View v) {
			NewsReviewReplyBean bean = (NewsReviewReplyBean) v.getTag();
			if (bean != null) {
				onClickReply(model,bean);
			}
		}
	};

	/**
	 * onClickMore fires only when the parent's replyCount exceeds 2, so tapping a hidden or stale
	 * label for a short thread does nothing.
	 */
	private OnNotFastClickListener mMoreViewOnClickListener = new OnNotFastClickListener() {
		@Override
		public void onSafeClickNotFast(View v) {
			if (model.replyCount>2){
				onClickMore(model);
			}
		}
	};

	@Override
	public void onBindViews(View convertView) {
		super.onBindViews(convertView);

		rootView = convertView.findViewById(R.id.rl_layout);
		rootView.setBackgroundResource(R.color.f4f4f4);
		icon = (UserAvatarView) convertView.findViewById(R.id.icon);
		name = (TextView) convertView.findViewById(R.id.name);
		floor = (TextView) convertView.findViewById(R.id.floor);
		time = (TextView) convertView.findViewById(R.id.time);
		city = (TextView) convertView.findViewById(R.id.city);
		like = (TextView) convertView.findViewById(R.id.like);
		replyButton = (TextView) convertView.findViewById(R.id.receive_button);
		receiveContent = (TextView) convertView.findViewById(R.id.receive_content);
		bottomLine = convertView.findViewById(R.id.line);

		reviewLayout = (LinearLayout) convertView.findViewById(R.id.review_layout);
		expandableLayout = (ExpandableLayout) convertView.findViewById(R.id.expandableLayout);

		more = (TextView) convertView.findViewById(R.id.more);

		// Caps the name width at screen width minus 140dp, so a long name cannot take the space of
		// the rest of the row; for example, a 1080px-wide screen at 3x density gives 1080 - 420 =
		// 660px.
		name.setMaxWidth(ScreenUtils.getScreenWidth(BaseApplication.app) -ScreenUtils.dp2px(BaseApplication.app, 140));

		receiveContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(model != null) {
					onLongClickContent(model.content);
				}
				// Returning false leaves the long press unconsumed, unlike the reply-line
				// long-press listener, which returns true.
				return false;
			}
		});

		replyButton.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				// If either InterceptUtils check returns true, the click stops here and
				// onClickReplyBtn is not called.
				if (InterceptUtils.interceptVistor()){
					return;
				}

				if (InterceptUtils.interceptAvatar()){
					return;
				}
				// Passes the adapter position alongside the model so the subclass can locate the
				// row it replied from.
				onClickReplyBtn(model, position);
			}
		});
		icon.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				// Both the model and its user are checked, because a comment without a user has
				// its avatar hidden but the view can still receive a click.
				if (model != null && model.user != null) {
					onClickUser(model.user.uid, model.user);
				}
			}
		});
		like.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (InterceptUtils.interceptVistor()){
					return;
				}
				onClickLike(model);
			}
		});
		more.setOnClickListener(mMoreViewOnClickListener);
	}

	@Override
	public void onUpdateViews(NewsReviewBean model, int position) {
		super.onUpdateViews(model, position);

		// Without a user, the name and city are cleared and the avatar is hidden.
		if( model.user !=null){
			icon.setVisibility(View.VISIBLE);
			icon.showUser(model.user);
			name.setText(model.user.getDisplayName());
			if (!TextUtils.isEmpty(model.user.cityName) && model.user.cityId > 0) {
				city.setText(model.user.cityName);
				city.setVisibility(View.VISIBLE);
			} else {
				city.setVisibility(View.GONE);
			}
		} else {
			name.setText("");
			icon.setVisibility(View.INVISIBLE);
			city.setVisibility(View.GONE);
		}

		time.setText(PetTimeUtils.timeFormat(model.reviewTime));
		like.setText(String.format(PetStringUtil.getString(R.string.pet_text_1074), model.likeNum));
		like.setSelected(model.isLiked());
		receiveContent.setText(model.content);

		// Both branches rebuild the reply lines; they differ only in the "more" label, which shows
		// the full replyCount rather than the list size. For example, a replyList of 5 with
		// replyCount 12 shows two lines and a label formatted with 12.
		if ((model.replyList!=null&&!model.replyList.isEmpty())){
			if (model.replyList.size() <= 2) {
				setReplyView(model);
				more.setVisibility(View.GONE);
				reviewLayout.setVisibility(View.VISIBLE);
			} else {
				setReplyView(model);
				more.setText(String.format(PetStringUtil.getString(R.string.pet_text_612), model.replyCount));
				more.setVisibility(View.VISIBLE);
				reviewLayout.setVisibility(View.VISIBLE);
			}
		}else{
			reviewLayout.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing on a null or empty list, so the header keeps whatever it held; onUpdateViews
	 * hides reviewLayout in that case.
	 */
	private void setReplyView(NewsReviewBean reviewBean){
		if (reviewBean.replyList == null || reviewBean.replyList.isEmpty()){
			return;
		}
		LinearLayout headLayout =  (LinearLayout) expandableLayout.getHeaderLayout().findViewById(R.id.head);
		// The row view is recycled, so reply lines from the previously bound comment must be
		// removed first or they would pile up.
		headLayout.removeAllViews();

		// The bound i < 2 limits indexes, not lines shown. Entries with a null bean, a null user
		// or an empty display name are skipped, so a list of [null, A, B] renders only A.
		for (int i= 0; i<reviewBean.replyList.size() && i < 2 ;i++){
			NewsReviewReplyBean replyBean = reviewBean.replyList.get(i);
			if (replyBean!=null&&replyBean.user != null&&!TextUtils.isEmpty(replyBean.user.getDisplayName())){
				addReplyView(headLayout, replyBean);
			}
		}
	}

	private void addReplyView(LinearLayout headLayout, NewsReviewReplyBean reviewBean){
		// Each reply line is a new view created on every bind; its tag holds the reply bean, which
		// the click, long-click and name-span listeners read back.
		PetstarTextView reply = new PetstarTextView(icon.getContext());
		reply.setGravity(Gravity.CENTER_VERTICAL);
		reply.setPadding(0, ScreenUtils.dp2px(BaseApplication.app, 10), 0, 0);
		reply.setTag(reviewBean);
		reply.setOnClickListener(mReplyTextViewOnClickListener);
		reply.setOnLongClickListener(mReplyTextViewOnLongClickListener);
		String timeFormat = PetTimeUtils.timeFormat(reviewBean.reviewTime);
		// The author's user is non-null here because setReplyView filters out replies without one.
		String fromName = StringUtils.filterNewline(reviewBean.user.getDisplayName());
		SimplifySpanBuild build = new SimplifySpanBuild();
		// The author name is a clickable span routed to mUserListener, with a press background and
		// its own text color.
		build.append(new SpecialTextUnit(fromName).setClickableUnit(new SpecialClickableUnit(reply, mUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
		if (reviewBean.atUser!=null&&reviewBean.atUser.getDisplayName() != null) {
			// The "to" segment is added only when the target differs from the author by uid, so a
			// reply addressed to the author's own comment shows just one name.
			if (reviewBean.user.uid != reviewBean.atUser.uid){
				String toName = StringUtils.filterNewline(reviewBean.atUser.getDisplayName());
				build.append(PetStringUtil.getString(R.string.pet_text_458));
				build.append(new SpecialTextUnit(toName).setClickableUnit(new SpecialClickableUnit(reply, mAtUserListener).setPressBgColor(BaseApplication.app.getResources().getColor(R.color.clickoverlay))).setTextColor(BaseApplication.app.getResources().getColor(R.color.c507daf)));
			}
		}
		// Content passes through Helper.fromHtml and toString, so markup is reduced to plain text.
		// Two spaces then separate it from a smaller, separately colored time stamp.
		build.append(" : ").append(Helper.fromHtml(reviewBean.content).toString()+"  ").append((new SpecialTextUnit(timeFormat)).setTextSize(9f).setTextColor(BaseApplication.app.getResources().getColor(R.color.c999999)));
		reply.setText(build.build());
		headLayout.addView(reply);
	}
	/**
	 * Returns true even when the tag is null, consuming the long press on every reply line.
	 */
	private View.OnLongClickListener mReplyTextViewOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			NewsReviewReplyBean bean = (NewsReviewReplyBean) v.getTag();
			if(bean != null) {
				onLongClickContent(bean.content);
			}
			return true;
		}
	};
	/**
	 * Opens the reply author, read from the tapped widget's tag; the null checks cover a widget
	 * without a reply bean attached.
	 */
	private OnNotFastClickableSpanListener mUserListener = new OnNotFastClickableSpanListener(){
		@Override
		public void onSafeClickNotFast(TextView widget, String url) {
			NewsReviewReplyBean reviewBean  =  (NewsReviewReplyBean) widget.getTag();
			if(reviewBean != null && reviewBean.user != null){
				onClickUser(reviewBean.user.uid, reviewBean.user);
			}
		}
	};
	/**
	 * Same as the author listener but for the reply's target user, which may legitimately be
	 * absent.
	 */
	private OnNotFastClickableSpanListener mAtUserListener = new OnNotFastClickableSpanListener(){
		@Override
		public void onSafeClickNotFast(TextView widget, String url) {
			NewsReviewReplyBean reviewBean  =  (NewsReviewReplyBean) widget.getTag();
			if(reviewBean != null && reviewBean.atUser != null){
				onClickUser(reviewBean.atUser.uid, reviewBean.atUser);
			}
		}
	};

	/**
	 * Hooks the subclass supplies; they are invoked only from the listeners attached in
	 * onBindViews and addReplyView.
	 */
	public abstract void onClickLike(NewsReviewBean model);
	public abstract void onClickMore(NewsReviewBean model);
	public abstract void onClickReply(NewsReviewBean model, NewsReviewReplyBean replyBean);
	public abstract void onClickReplyBtn(NewsReviewBean model, int position);
	public abstract void onClickUser(long uid, UserBean user);
	public abstract void onLongClickContent(String content);

	@Override
	public int getLayoutResId() {
		return R.layout.item_news_review_detail_list;
	}

	/**
	 * Row-level clicks are ignored; all interaction goes through the individual views' listeners.
	 */
	@Override
	public void onClickItem(NewsReviewBean model, int position) {
	}

	@Override
	public void onLongClickItem(NewsReviewBean model, int position) {
	}
}
