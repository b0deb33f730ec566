/*
 * Shows a row of avatars of users who liked a post, ending in a cell that shows the like count.
 * The number of avatar slots is computed once from the screen width, and every child is created up
 * front with an integer tag: 0 to sLikeItemMaxNum-1 for avatars, and sLikeItemMaxNum for the count
 * cell. bindData shows and hides these children for each post, so one view can be rebound. When
 * the like count exceeds the slots, the last one or two avatar slots give way to the count cell,
 * which opens the full likes list.
 */
package callara.client.android.petstar.ui.dynamic.choice.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.DynamicLikesActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.ScreenUtils;

import java.util.List;

public class ChoiceDynamicLikeListView extends LinearLayout {
	
	/**
	 * Usable width (screen minus 48dp) divided by 28dp per avatar plus gap, plus one because the
	 * last avatar needs no gap; at 3x density, 936/84 = 11, so there are 12 slots.
	 */
	public static int sLikeItemMaxNum = 0;
	
	static {
		sLikeItemMaxNum = (ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 48))/ScreenUtils.dp2px(BaseApplication.app, 24+4)+1;
	}
	
	public static int sLikeItemWidth = ScreenUtils.dp2px(BaseApplication.app, 24);
	public static int sLikeItemHeight = sLikeItemWidth;
	/**
	 * Spreads leftover width evenly: 936/11 = 85 px minus the 72 px avatar leaves a 13 px gap. It
	 * runs after the static block above, so sLikeItemMaxNum is already set.
	 */
	public static int sLikeDividerWidth = (ScreenUtils.getScreenWidth(BaseApplication.app)-ScreenUtils.dp2px(BaseApplication.app, 48))/(sLikeItemMaxNum-1)-ScreenUtils.dp2px(BaseApplication.app, 24);
	
	public ChoiceDynamicLikeListView(Context context) {
		super(context);
		initView();
	}

	public ChoiceDynamicLikeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	private void initView() {

		LayoutInflater inflater = LayoutInflater.from(getContext());
		for(int i=0; i<sLikeItemMaxNum; i++) {
			// Inflated without attaching, so the XML layout params can be overridden before
			// addView.
			UserAvatarView likeItemView = (UserAvatarView) inflater.inflate(R.layout.dynamic_model_like_item, this, false);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) likeItemView.getLayoutParams();
			if(lp==null) {
				lp = new LinearLayout.LayoutParams(sLikeItemWidth, sLikeItemHeight);
			} else {
				lp.width = sLikeItemWidth;
				lp.height = sLikeItemHeight;
			}
			if(i!=sLikeItemMaxNum) {
				lp.rightMargin = sLikeDividerWidth;
			}
			likeItemView.setLayoutParams(lp);
			addView(likeItemView);
			// bindData finds each avatar by this tag through findViewWithTag.
			likeItemView.setTag(i);
		}
		addMoreView();
	}
	
	/**
	 * The count cell is tagged one past the last avatar slot.
	 */
	private void addMoreView() {
		TextView moreView = new TextView(getContext());
		moreView.setLayoutParams(new LinearLayout.LayoutParams(sLikeItemWidth, sLikeItemHeight));
		addView(moreView);
		moreView.setTag(sLikeItemMaxNum);
		moreView.setPadding(0, 0, 0, 0);
		moreView.setTextSize(11);
		moreView.setGravity(Gravity.CENTER);
	}
	
	public void bindData(final Activity activity, final DynamicBean dynamicBean, boolean showComplete) {
		
		// A count above 99 needs a double-width count cell, which leaves room for one fewer
		// avatar.
		final boolean over99 = dynamicBean.getLikeCount()>99;
		final int maxShowNum = sLikeItemMaxNum-(over99?1:0);
		final List<UserBean> likes = dynamicBean.getLikes();
		int datasize = likes.size();
		// With 12 slots, a count of 50 fills slots 0 to 10, hides slot 11 and shows "50". A count
		// of 150 fills slots 0 to 9 and hides slots 10 and 11 for the wide cell. A count of 5
		// leaves the count cell hidden.
		boolean overMaxSize = dynamicBean.getLikeCount()>sLikeItemMaxNum-1;
		int max = maxShowNum-(overMaxSize?1:0);
		
		for(int i=0; i<max; i++) {
			UserAvatarView likeItemView = (UserAvatarView) findViewWithTag(i);
			if(i<datasize) {
				final UserBean user = likes.get(i);
				likeItemView.setVisibility(View.VISIBLE);
				UserBean t = likes.get(i);
				// When showComplete is false, avatars load only up to the disk cache level,
				// without a network fetch.
				if(showComplete) {
					likeItemView.showUser(t);
				} else {
					likeItemView.showUser(t, ImageRequest.RequestLevel.DISK_CACHE, false);
				}
				likeItemView.setOnClickListener(new OnNotFastClickListener() {

					@Override
					public void onSafeClickNotFast(View v) {
						if(activity==null) {
							return;
						}
						UserSpaceActivity.launch(activity, user.uid, user);
					}
				});
			} else {
				// Slots past the end of the likes list are hidden, since views are reused from the
				// previous post.
				likeItemView.setVisibility(View.GONE);
			}
		}
		
		TextView moreView = (TextView) findViewWithTag(sLikeItemMaxNum);
		
		if(overMaxSize) {
			final UserAvatarView secondView = (UserAvatarView) findViewWithTag(sLikeItemMaxNum-1);
			final UserAvatarView firstView = (UserAvatarView) findViewWithTag(sLikeItemMaxNum-2);
			secondView.setVisibility(View.GONE);
			moreView.setOnClickListener(new OnNotFastClickListener() {
				
				@Override
				public void onSafeClickNotFast(View v) {
					if(activity==null) {
						return;
					}
					DynamicLikesActivity.launch(activity, dynamicBean.getUser().uid, dynamicBean.getDynamicType(), dynamicBean.getId());
					UmengStatistics.addStatisticEvent(12089);
				}
			});
			moreView.setVisibility(View.VISIBLE);
			String showText = String.valueOf(dynamicBean.getLikeCount());
			// Counts longer than six digits are shown as "999999+".
			moreView.setText(showText.length() > 6 ? "999999+" : String.valueOf(dynamicBean.getLikeCount()));
			moreView.setTextColor(SkinManager.getInstance().getColor("skin_share_review_name_more", R.color.skin_share_review_name_more));
			if(over99) {
				// The wide cell spans two avatar widths plus 4dp, taking the place of the two
				// hidden slots.
				moreView.getLayoutParams().width = sLikeItemWidth*2+ScreenUtils.dp2px(getContext(),4);
				moreView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.selector_corners_stroke_gray_share_like_bg));
				firstView.setVisibility(View.GONE);
			} else {
				moreView.getLayoutParams().width = sLikeItemWidth;
				moreView.setBackgroundDrawable(ContextCompat.getDrawable(BaseApplication.app, R.drawable.selector_corners_stroke_gray_share_like_bg));
				// The slot before the count cell stays visible only if the likes list has an entry
				// for it.
				firstView.setVisibility(sLikeItemMaxNum-2<datasize?View.VISIBLE:View.GONE);
			}
		} else {
			moreView.setVisibility(View.GONE);
		}

		// The whole row hides when the likes list is empty, even if the like count is positive.
		setVisibility(datasize>0?View.VISIBLE:View.GONE);
	}
	
}
