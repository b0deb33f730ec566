/*
 * Shows up to three comments under a post as styled text rows whose user names can be clicked to
 * open that user's space. Three rows are created once, tagged 0 to 2, and bindData fills or hides
 * them for each post. Clicking a row, unless stopped by the InterceptUtils checks, opens the post
 * detail screen set to reply to that comment, with the screen chosen by dynamic type.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.InterceptUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.PetstarTextView;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.utils.OnClickableSpanListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;

import java.util.List;

public class ChoiceDynamicReviewListView extends LinearLayout {
	
	/**
	 * bindData walks this many rows and initLayout builds exactly three tagged rows, so the two
	 * counts must agree.
	 */
	public static int mReviewItemMaxNum = 3;

	public ChoiceDynamicReviewListView(Context context) {
		super(context);
		initLayout();
	}

	public ChoiceDynamicReviewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}
	
	private void initLayout() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		for(int i=0; i<3; i++) {
			PetstarTextView reviewItemView = (PetstarTextView) inflater.inflate(R.layout.dynamic_model_review_item, this, false);
			// Full width, 12dp side margins and an 8dp gap below each row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin = ScreenUtils.dp2px(getContext(), 12);
			int vgap = ScreenUtils.dp2px(getContext(), 8);
			lp.setMargins(margin, 0, margin, vgap);
			reviewItemView.setLayoutParams(lp);
			addView(reviewItemView);
			reviewItemView.setTag(i);
		}
	}
	
	public void bindData(final Activity activity, final DynamicBean dynamicBean) {
		List<ChoiceDynamicReviewBean> reviews = dynamicBean.getReviews();
		
		for(int i=0; i<mReviewItemMaxNum; i++) {
			PetstarTextView reviewItemView = (PetstarTextView) findViewWithTag(i);
			// Visibility is reset first because rows are reused across posts; rows without a
			// review are hidden again below.
			reviewItemView.setVisibility(View.VISIBLE);
			// A null review list hides every row.
			if(reviews!=null&&i<reviews.size()) {
				final ChoiceDynamicReviewBean dynamicReviewBean = reviews.get(i);
				// Newlines are removed from names so each row keeps its name inline.
				String userName = StringUtils.filterNewline(dynamicReviewBean.user.getDisplayName());
				// A review of type 2 with an atUser renders as name, the pet_text_186 string, the
				// atUser name, then " : " and the content, with both names clickable. Any other
				// review renders as name : content.
				if(dynamicReviewBean.type==2&&dynamicReviewBean.atUser!=null) {
					String atUserName = StringUtils.filterNewline(dynamicReviewBean.atUser.getDisplayName());
					SimplifySpanBuild spanBuild = new SimplifySpanBuild();
					spanBuild.append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(reviewItemView, new UserClickSpan(activity, dynamicReviewBean.user))).setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
					spanBuild.append(PetStringUtil.getString(R.string.pet_text_186));
					spanBuild.append(new SpecialTextUnit(atUserName).setClickableUnit(new SpecialClickableUnit(reviewItemView, new UserClickSpan(activity, dynamicReviewBean.atUser))).setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
					spanBuild.append(" : "+dynamicReviewBean.content);
					reviewItemView.setText(spanBuild.build());
				} else {
					SimplifySpanBuild spanBuild = new SimplifySpanBuild();
					spanBuild.append(new SpecialTextUnit(userName).setClickableUnit(new SpecialClickableUnit(reviewItemView, new UserClickSpan(activity, dynamicReviewBean.user))).setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more)));
					spanBuild.append(" : "+dynamicReviewBean.content);
					reviewItemView.setText(spanBuild.build());
				}
				// The visitor check runs before the avatar check, and either one can stop the
				// navigation.
				reviewItemView.setOnClickListener(new OnNotFastClickListener() {

					@Override
					public void onSafeClickNotFast(View v) {
						
						if(InterceptUtils.interceptVistor()) {
							return;
						}
						
						if(InterceptUtils.interceptAvatar()) {
							return;
						}

						// Dynamic type 1 opens ShareDetailActivity and type 2 opens
						// MomentsPostDetailActivity; a click on any other type does nothing.
						if(dynamicBean.getDynamicType()== 1) {
							ShareDetailActivity.launchToCommentUser(activity, dynamicBean.getId(), dynamicReviewBean.user, dynamicReviewBean.id);
						} else if(dynamicBean.getDynamicType()== 2){
							MomentsPostDetailActivity.launchToCommentUser(activity, dynamicBean.getId(), dynamicReviewBean.user, dynamicReviewBean.id);
						}
					}
				});
			} else {
				reviewItemView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Click handler for one name span, holding the user that span opens.
	 */
	private class UserClickSpan extends OnClickableSpanListener {

		private UserBean userBean;
		private Activity activity;

		public UserClickSpan(Activity activity, UserBean userBean) {
			this.userBean = userBean;
			this.activity = activity;
		}
		
		@Override
		public void onSafeClickNotFast(TextView widget, String text) {
			// Unlike the row click, a name click runs no intercept checks.
			UserSpaceActivity.launch(activity, userBean.uid, userBean);
		}
	}
}
