/*
 * Presents a bottom share sheet as a support fragment whose visible views live outside its own
 * container. Builder packs two boolean options into the fragment's arguments, instantiates the
 * fragment and calls show, which adds it to the back stack. When the framework then calls
 * onCreateView, the fragment hides the soft keyboard, builds a dimmed full-screen backdrop plus an
 * inflated panel, attaches them to the activity's decor view and animates them in. An item tap
 * reports a fixed integer to the ActionShareListener before dismiss pops and removes the fragment,
 * and onDestroyView animates the overlay out and detaches it. The mShowing flag keeps repeated
 * show and dismiss calls from stacking transactions.
 */
package callara.client.android.sharelib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import callara.client.android.uilibrary.utils.OnClickListener;

import dravidor.client.android.support.R;

public class ActionShareView extends Fragment {
	/**
	 * Styling resolved from the theme by readAttribute, rebuilt on every onCreateView.
	 */
	private Attributes mAttrs;
	/**
	 * Argument keys written by Builder.prepareArguments and read back through getArguments; a key
	 * that is absent reads as false.
	 */
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "share_cancelable_ontouchoutside";
	private static final String ARG_SHOW_INSIDE_SHARE = "is_show_inside_share";
	private boolean mShowing = false;
	/**
	 * The decor view that mView is added to, kept so onDestroyView can remove the overlay from the
	 * same parent.
	 */
	private ViewGroup mGroup;
	private LinearLayout mDravidorView;
	private LinearLayout mSinaView;
	private LinearLayout mQQView;
	private LinearLayout mQQZoneView;
	private LinearLayout mWechatCircleView;
	private LinearLayout mWechatView;
	private LinearLayout mFacebookView;
	private TextView mCancleView;
	private LinearLayout mPanel;
	/**
	 * Root FrameLayout of the overlay, holding mBg and mPanel.
	 */
	private View mView;
	private View mBg;
	/**
	 * May stay null; every click handler checks it before calling back and dismisses either way.
	 */
	private ActionShareListener mListener;

	/**
	 * This is a no-op while already showing. mShowing is set after the commit returns and again
	 * whenever the overlay view is created, including after re-creation. If the
	 * manager throws IllegalStateException, the exception is swallowed and the fragment stays not
	 * showing.
	 */
	public void show(FragmentManager manager, String tag) {
		if (mShowing) {
			return;
		}
		try {
			FragmentTransaction fragmentTransaction = manager.beginTransaction();
			fragmentTransaction.add(this, tag);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commitAllowingStateLoss();
			mShowing = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless showing and attached to a manager. It pops the back-stack entry that
	 * show added and also commits an explicit remove of this fragment; mShowing is cleared only
	 * when neither step throws IllegalStateException, otherwise the exception is printed and the
	 * flag stays true.
	 */
	public void dismiss() {
		if (!mShowing) {
			return;
		}
		if (getFragmentManager() == null) {
			return;
		}
		try {
			getFragmentManager().popBackStack();
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.remove(this);
			fragmentTransaction.commitAllowingStateLoss();
			mShowing = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Hides the soft keyboard from whichever view currently has focus before the sheet
		// appears; with no focused view, nothing is hidden.
		InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (mInputMethodManager.isActive()) {
			View focus = getActivity().getCurrentFocus();
			if (focus != null)
				mInputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		this.mAttrs = readAttribute();
		mShowing = true;
		mView = createView(inflater);
		// The sheet is attached to the activity's decor view, not to the fragment container
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mGroup.addView(mView);
		// The backdrop fades in over 300 ms while the panel slides up by its own height over 200
		// ms, both starting together.
		mBg.startAnimation(createAlphaInAnimation());
		mPanel.startAnimation(createTranslationInAnimation());
		// The visible overlay is attached to the decor view by hand, so the fragment returns the
		// default view from super instead of mView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/* Animation */
	private static final int TRANSLATE_DURATION = 200;
	/**
	 * Fade duration in milliseconds; onDestroyView also uses it as the delay before detaching the
	 * overlay, which covers the shorter 200 ms slide as well.
	 */
	private static final int ALPHA_DURATION = 300;

	private Animation createTranslationInAnimation() {
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		// Y runs from +1 to 0 relative to the panel's own height, so the panel starts one full
		// height below its resting place and slides up into view.
		TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type, +1, type, 0);
		an.setDuration(TRANSLATE_DURATION);
		return an;
	}

	private Animation createAlphaInAnimation() {
		AlphaAnimation an = new AlphaAnimation(0, 1);
		an.setDuration(ALPHA_DURATION);
		return an;
	}

	private Animation createTranslationOutAnimation() {
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		// Reverse of the in slide, 0 to +1 panel height; fillAfter keeps the panel off-screen
		// after the animation ends instead of snapping back until the overlay is removed.
		TranslateAnimation an = new TranslateAnimation(type, 0, type, 0, type, 0, type, +1);
		an.setDuration(TRANSLATE_DURATION);
		an.setFillAfter(true);
		return an;
	}

	private Animation createAlphaOutAnimation() {
		AlphaAnimation an = new AlphaAnimation(1, 0);
		an.setDuration(ALPHA_DURATION);
		// fillAfter keeps the backdrop fully transparent after the fade, for the time the overlay
		// is still attached.
		an.setFillAfter(true);
		return an;
	}

	/* View */
	private View createView(LayoutInflater mInflater) {
		// The panel is added after mBg, so it draws above the backdrop and taps on the panel do
		// not reach the backdrop's listener.
		FrameLayout view = new FrameLayout(getActivity());
		ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(mParams);

		mBg = new View(getActivity());
		mBg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Black with alpha 0x88 (136 of 255, about 53% opaque) dims the content behind the sheet.
		mBg.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
		mBg.setId(R.id.actionsheet_bg_view_id);
		// A backdrop tap dismisses only when the cancelable-on-touch-outside argument is true, and
		// onCancle is not called on this path.
		mBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onSafeClick(View v) {
				if (!getCancelableOnTouchOutside()) {
					return;
				}
				dismiss();
			}
		});

		// Inflated with a null parent, so the root's XML layout params are not applied; the params
		// set below put it full width at the bottom with its own content height.
		mPanel = (LinearLayout) mInflater.inflate(R.layout.share_view_layout, null);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.BOTTOM;
		mPanel.setLayoutParams(panelParams);
		setShareListener(mPanel);

		view.addView(mBg);
		view.addView(mPanel);
		return view;
	}

	/**
	 * Looks up the seven item views and the cancel view by id; each must exist in
	 * share_view_layout with the cast type used here. Every item reports its constant to the
	 * listener and then dismisses the sheet.
	 */
	private void setShareListener(LinearLayout shareView) {
		mDravidorView = (LinearLayout) shareView.findViewById(R.id.dravidor_layout);
		mSinaView = (LinearLayout) shareView.findViewById(R.id.sina_layout);
		mQQView = (LinearLayout) shareView.findViewById(R.id.qq_layout);
		mQQZoneView = (LinearLayout) shareView.findViewById(R.id.qq_zone_layout);
		mWechatView = (LinearLayout) shareView.findViewById(R.id.wechat_layout);
		mWechatCircleView = (LinearLayout) shareView.findViewById(R.id.wechat_circle_layout);
		mFacebookView = (LinearLayout) shareView.findViewById(R.id.facebook_layout);
		mCancleView = (TextView) shareView.findViewById(R.id.cancle);
		// With the inside-share option off, both the dravidor item and the empty placeholder are
		// GONE; with it on, the item shows and the placeholder is INVISIBLE, still taking up its
		// space in the row.
		mDravidorView.setVisibility(getIsShowInsideShanreBtn() ? View.VISIBLE : View.GONE);
		View emptyView = shareView.findViewById(R.id.empty_layout);
		emptyView.setVisibility(getIsShowInsideShanreBtn() ? View.INVISIBLE : View.GONE);
		// Cancel calls onCancle before dismissing, unlike a backdrop tap.
		mCancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onCancle();
				}
				dismiss();
			}
		});

		mDravidorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(DRAVIDOR_FRIEND);
				}
				dismiss();
			}
		});

		mSinaView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(SINA_POSION);
				}
				dismiss();
			}
		});

		mQQView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QQ_POSION);
				}
				dismiss();
			}
		});

		mQQZoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(QQ_ZONE_POSION);
				}
				dismiss();
			}
		});

		mWechatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(WECHAT_POSION);
				}
				dismiss();
			}
		});

		mWechatCircleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(WECHAT_MOMENTS_POSION);
				}
				dismiss();
			}
		});

		mFacebookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(FACEBOOK_POSION);
				}
				dismiss();
			}
		});
	}

	/**
	 * Starts both out animations, then detaches the overlay from the decor view 300 ms later. The
	 * overlay therefore stays on screen for that time after the fragment's own view is destroyed.
	 */
	public void onDestroyView() {
		mPanel.startAnimation(createTranslationOutAnimation());
		mBg.startAnimation(createAlphaOutAnimation());
		mView.postDelayed(new Runnable() {

			public void run() {
				mGroup.removeView(mView);
			}
		}, ALPHA_DURATION);
		super.onDestroyView();
	}

	/**
	 * Values passed to ActionShareListener.onItemClick. DRAVIDOR_FRIEND can be reported only when
	 * the inside-share option made its item visible.
	 */
	public static final int DRAVIDOR_FRIEND = 0;
	public static final int SINA_POSION = 1;
	public static final int QQ_POSION = 2;
	public static final int QQ_ZONE_POSION = 3;
	public static final int WECHAT_POSION = 4;
	public static final int WECHAT_MOMENTS_POSION = 5;
	public static final int FACEBOOK_POSION = 6;

	/**
	 * Both callbacks default to no-ops, so a caller overrides only the ones it needs.
	 */
	public static class ActionShareListener {
		public void onItemClick(int whichButton) {
		}

		public void onCancle() {
		}
	}

	public void setActionShareListener(ActionShareListener listener) {
		this.mListener = listener;
	}

	/**
	 * Default styling in pixels, with dp values converted by dp2px; readAttribute overwrites
	 * whichever fields the theme's actionSheetStyle defines.
	 */
	private static class Attributes {
		Drawable background;
		Drawable cancelButtonBackground;
		Drawable otherButtonTopBackground;
		Drawable otherButtonMiddleBackground;
		Drawable otherButtonBottomBackground;
		Drawable otherButtonSingleBackground;
		int cancelButtonTextColor;
		int otherButtonTextColor;
		int padding;
		int otherButtonSpacing;
		int cancelButtonMarginTop;
		float actionSheetTextSize;

		private Context mContext;

		public Attributes(Context context) {
			mContext = context;
			background = new ColorDrawable(Color.TRANSPARENT);
			cancelButtonBackground = new ColorDrawable(Color.BLACK);
			// All four button backgrounds start as the same gray ColorDrawable instance until the
			// theme replaces them.
			otherButtonSingleBackground = otherButtonBottomBackground = otherButtonMiddleBackground = otherButtonTopBackground = new ColorDrawable(Color.GRAY);
			cancelButtonTextColor = Color.WHITE;
			otherButtonTextColor = Color.BLACK;
			padding = dp2px(20);
			otherButtonSpacing = dp2px(2);
			cancelButtonMarginTop = dp2px(10);
			actionSheetTextSize = dp2px(16);
		}

		private int dp2px(int dp) {
			// Converts with the display density and truncates toward zero; at density 1.5, 20 dp
			// becomes 30 px and 2 dp becomes 3 px.
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
		}

		/**
		 * When the stored middle background is a StateListDrawable, it is read again from the
		 * theme on each call and the stored field is replaced by that result before returning it.
		 */
		public Drawable getOtherButtonMiddleBackground() {
			if (otherButtonMiddleBackground instanceof StateListDrawable) {
				TypedArray styledAttrs = mContext.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);
				otherButtonMiddleBackground = styledAttrs.getDrawable(R.styleable.ActionSheet_otherButtonMiddleBackground);
				styledAttrs.recycle();
			}
			return otherButtonMiddleBackground;
		}
	}

	/**
	 * Starts from the defaults, then reads the ActionSheet styleable through the actionSheetStyle
	 * theme attribute. Drawables replace a default only when the theme yields a non-null value,
	 * while colors and dimensions pass the current default as the fallback. The TypedArray is
	 * recycled once every read is done.
	 */
	private Attributes readAttribute() {
		Attributes attributes = new Attributes(getActivity());
		TypedArray styledAttrs = getActivity().getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet, R.attr.actionSheetStyle, 0);

		Drawable background = styledAttrs.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
		if (background != null) {
			attributes.background = background;
		}

		Drawable cancelButtonBackground = styledAttrs.getDrawable(R.styleable.ActionSheet_cancelButtonBackground);
		if (cancelButtonBackground != null) {
			attributes.cancelButtonBackground = cancelButtonBackground;
		}

		Drawable otherButtonTopBackground = styledAttrs.getDrawable(R.styleable.ActionSheet_otherButtonTopBackground);
		if (otherButtonTopBackground != null) {
			attributes.otherButtonTopBackground = otherButtonTopBackground;
		}

		Drawable otherButtonMiddleBackground = styledAttrs.getDrawable(R.styleable.ActionSheet_otherButtonMiddleBackground);
		if (otherButtonMiddleBackground != null) {
			attributes.otherButtonMiddleBackground = otherButtonMiddleBackground;
		}

		Drawable otherButtonBottomBackground = styledAttrs.getDrawable(R.styleable.ActionSheet_otherButtonBottomBackground);
		if (otherButtonBottomBackground != null) {
			attributes.otherButtonBottomBackground = otherButtonBottomBackground;
		}

		Drawable otherButtonSingleBackground = styledAttrs.getDrawable(R.styleable.ActionSheet_otherButtonSingleBackground);
		if (otherButtonSingleBackground != null) {
			attributes.otherButtonSingleBackground = otherButtonSingleBackground;
		}

		attributes.cancelButtonTextColor = styledAttrs.getColor(R.styleable.ActionSheet_cancelButtonTextColor, attributes.cancelButtonTextColor);
		attributes.otherButtonTextColor = styledAttrs.getColor(R.styleable.ActionSheet_otherButtonTextColor, attributes.otherButtonTextColor);

		// getDimension returns a float that the cast truncates; the text size below uses
		// getDimensionPixelSize instead, so at density 1.5 the 16 dp default stays 24 px.
		attributes.padding = (int) styledAttrs.getDimension(R.styleable.ActionSheet_actionSheetPadding, attributes.padding);
		attributes.otherButtonSpacing = (int) styledAttrs.getDimension(R.styleable.ActionSheet_otherButtonSpacing, attributes.otherButtonSpacing);
		attributes.cancelButtonMarginTop = (int) styledAttrs.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop, attributes.cancelButtonMarginTop);
		attributes.actionSheetTextSize = styledAttrs.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, (int) attributes.actionSheetTextSize);

		styledAttrs.recycle();
		return attributes;
	}

	/**
	 * The fragment must carry an arguments bundle, as Builder.show provides, because this getter
	 * and the next read getArguments without a null check.
	 */
	private boolean getCancelableOnTouchOutside() {
		return getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE);
	}

	private boolean getIsShowInsideShanreBtn() {
		return getArguments().getBoolean(ARG_SHOW_INSIDE_SHARE);
	}

	/**
	 * Convenience entry point; the FragmentManager passed here is the one show later adds the
	 * fragment to.
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public static class Builder {
		private Context mContext;
		private FragmentManager mFragmentManager;
		private boolean mCancelableOnTouchOutside;
		/**
		 * Tag used for the fragment transaction unless setTag replaces it.
		 */
		private String mTag = "actionShare";
		private boolean isShowInsideShare = false;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setTag(String tag) {
			mTag = tag;
			return this;
		}

		public Builder setIsShowInsideShareBtn(boolean isShowInsideShare) {
			this.isShowInsideShare = isShowInsideShare;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		/**
		 * Only the two boolean options go into the bundle; the tag and manager are used directly
		 * by show.
		 */
		public Bundle prepareArguments() {
			Bundle bundle = new Bundle();
			bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			bundle.putBoolean(ARG_SHOW_INSIDE_SHARE, isShowInsideShare);
			return bundle;
		}

		public ActionShareView show() {
			// Fragment.instantiate creates the fragment through its no-argument constructor and
			// sets the bundle as its arguments, so the options are available again when the
			// framework recreates it.
			Fragment classFragment = Fragment.instantiate(mContext, ActionShareView.class.getName(), prepareArguments());
			ActionShareView f = (ActionShareView) classFragment;
			// The fragment is returned even if show swallowed an IllegalStateException, in which
			// case isShowing reports false.
			f.show(mFragmentManager, mTag);
			return f;
		}
	}
}
