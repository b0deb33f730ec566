/*
 * Inline row of share icons inflated into this LinearLayout. Each icon forwards its own fixed
 * integer to a single ThirdShareListener, and no other action follows a click. setIsShowMoreBtn
 * toggles between the more icon and a hide_layout placeholder, so exactly one of the two is
 * visible after it is called.
 */
package callara.client.android.sharelib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.support.R;

public class ThirdShareView extends LinearLayout {

	private ImageView mMoreImg;

	/**
	 * May be null; taps that happen before setShareListener is called are ignored.
	 */
	private ThirdShareListener mListener;

	public ThirdShareView(Context context) {
		super(context);
		// All three constructors end in initView, so children and listeners are ready however the
		// view is created.
		initView();
	}

	public ThirdShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ThirdShareView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		// Inflates with this view as the root and attaches the children directly; every id looked
		// up below must exist in third_share_view.
		LayoutInflater.from(getContext()).inflate(R.layout.third_share_view, this);
		mMoreImg = (ImageView) findViewById(R.id.more);
		ImageView insideImg = (ImageView) findViewById(R.id.inside);
		ImageView wechatImg = (ImageView) findViewById(R.id.wechat);
		ImageView wechatMomentsImg = (ImageView) findViewById(R.id.wechat_moments);
		ImageView sinaImg = (ImageView) findViewById(R.id.weibo);
		ImageView qqImg = (ImageView) findViewById(R.id.qq);
		ImageView qzoneImg = (ImageView) findViewById(R.id.qzone);
		ImageView facebookImg = (ImageView) findViewById(R.id.fb);

		// Each icon follows the same pattern: report its constant if a listener is set, with no
		// dismissal or other state change.
		mMoreImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(MORE_POSION);
				}
			}
		});

		insideImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(INSIDE_POSION);
				}
			}
		});

		wechatImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(WECHAT_POSION);
				}
			}
		});

		wechatMomentsImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(WECHAT_MOMENTS_POSION);
				}
			}
		});

		sinaImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(SINA_POSION);
				}
			}
		});

		qqImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(QQ_POSION);
				}
			}
		});

		qzoneImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(QQ_ZONE_POSION);
				}
			}
		});

		facebookImg.setOnClickListener(new OnNotFastClickListener() {
			@Override
			public void onSafeClickNotFast(View v) {
				if (mListener != null) {
					mListener.onItemClick(FACEBOOK_POSION);
				}
			}
		});
	}

	public void setShareListener(ThirdShareListener listener) {
		mListener = listener;
	}

	/**
	 * Until this is called, the visibility of the more icon and hide_layout is whatever the layout
	 * XML declares.
	 */
	public void setIsShowMoreBtn(boolean isShowMoreBtn) {
		mMoreImg.setVisibility(isShowMoreBtn ? VISIBLE : GONE);
		findViewById(R.id.hide_layout).setVisibility(isShowMoreBtn ? GONE : VISIBLE);
	}

	/**
	 * Values 1 to 6 match the share constants in ActionShareView; MORE_POSION (-1) and
	 * INSIDE_POSION (0) apply only to this row.
	 */
	public static final int MORE_POSION = -1;
	public static final int INSIDE_POSION = 0;
	public static final int SINA_POSION = 1;
	public static final int QQ_POSION = 2;
	public static final int QQ_ZONE_POSION = 3;
	public static final int WECHAT_POSION = 4;
	public static final int WECHAT_MOMENTS_POSION = 5;
	public static final int FACEBOOK_POSION = 6;

	/**
	 * Receives one of the position constants above for each accepted icon tap.
	 */
	public interface ThirdShareListener {
		public void onItemClick(int which);
	}
}
