/*
 * Floats a randomly chosen like icon up a fixed 100dp by 200dp area along a curved path while it
 * tilts and returns, all over three seconds. initView creates one ImageView, sized from a random
 * icon's intrinsic size and pinned bottom-centre. Each starLikeAnim call swaps in another random
 * icon and runs a path animator and a rotation animator together. The point helpers share
 * starPointX, which getStarPoint writes and the others read, so the order they are called in
 * decides which start position they see.
 */
package callara.client.android.uilibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callara.client.android.library.BaseApplication;
import callara.client.android.uilibrary.anim.BezierEvaluator;
import callara.client.android.uilibrary.anim.BezierListener;
import callara.client.android.utils.ScreenUtils;

import dravidor.client.android.R;

public class ShareLikeAnimView extends RelativeLayout{
	private ImageView mImageView;
	/**
	 * dWidth and dHeight hold the first icon's intrinsic size, or stay 0 if that drawable is null;
	 * mWidth and mHeight are the animation area in pixels.
	 */
	private int dWidth,dHeight,mWidth,mHeight;
	
	/**
	 * Last start x, kept so getEndPoint can pick the opposite half.
	 */
	private int starPointX = 0;

	public ShareLikeAnimView(Context context) {
		super(context);
		initView();
	}
	
	public ShareLikeAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public ShareLikeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		Drawable drawable = ContextCompat.getDrawable(BaseApplication.app, getRandomImageResource());
		if (drawable != null) {
			dWidth = drawable.getIntrinsicWidth();
			dHeight = drawable.getIntrinsicHeight();
		}
		mWidth = ScreenUtils.dp2px(getContext(), 100);
		mHeight = ScreenUtils.dp2px(getContext(), 200);
		
		// The child box is fixed at the first icon's size, so icons set later by starLikeAnim are
		// shown in this same box.
		LayoutParams childParams = new LayoutParams(dWidth, dHeight);
		childParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		childParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		mImageView = new ImageView(getContext());
		mImageView.setLayoutParams(childParams);
		addView(mImageView);
	}
	
	private ValueAnimator getBezierAnim() {
		// Java evaluates these arguments left to right, so both control points are built before
		// getStarPoint updates starPointX, and getEndPoint runs after it.
		ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(getBezierPointF1(), getBezierPointF2()), getStarPoint(), getEndPoint());
        // BezierListener gets each evaluated point together with mImageView.
        valueAnimator.addUpdateListener(new BezierListener(mImageView));
        valueAnimator.setTarget(mImageView);
        valueAnimator.setDuration(3000);
        return valueAnimator;
	}
	
	private PointF getStarPoint() {
		// Range is [0, mWidth - dWidth), so the icon's right edge stays inside the area; with
		// mWidth 300 and dWidth 60, x is 0 to 239.
		starPointX = (int) (Math.random() * (mWidth - dWidth));
		return new PointF(starPointX, mHeight - dHeight);
	}
	
	// The end point lies on the opposite half from the start point
	private PointF getEndPoint() {
		int endPointX;
		// The midpoint is (mWidth - dWidth) / 2, which is 120 in that example: a start of 200
		// gives an end x of 0 to 119, and a start of 50 gives 120 to 239.
		if (starPointX > (mWidth - dWidth)/2 ) {
			endPointX = (int) (Math.random() * ((mWidth - dWidth)/2));
		} else {
			endPointX = (int) (Math.random() * ((mWidth - dWidth)/2)) + (mWidth - dWidth)/2;
		}
		// y 0 is the top edge, so the icon rises from mHeight - dHeight to the top.
		return new PointF(endPointX, 0);
	}
	
	private PointF getBezierPointF1() {
		PointF pointF = new PointF();
		
		// x lands in the right half when starPointX is past the midpoint, else in the left half.
		if(starPointX > (mWidth - dWidth)/2 ) {
			pointF.x = (int) (Math.random() * ((mWidth - dWidth)/2)) + (mWidth - dWidth)/2;
		} else {
			pointF.x = (int) ((mWidth - dWidth)/2 - Math.random() * ((mWidth - dWidth)/2));
		}
		
		// y falls in [mHeight / 2, mHeight), the lower half of the area.
		pointF.y = (float)(mHeight/2 + Math.random() * (mHeight/2));
		return pointF;
	}
	
	private PointF getBezierPointF2() {
		PointF pointF = new PointF();
		
		if(starPointX > (mWidth - dWidth)/2 ) {
			pointF.x = (int) (Math.random() * ((mWidth - dWidth)/2)) + (mWidth - dWidth)/2;
		} else {
			pointF.x = (int) ((mWidth - dWidth)/2 - Math.random() * ((mWidth - dWidth)/2));
		}
		
		// y falls in (0, mHeight / 2], the upper half, so the path bends through both halves.
		pointF.y = (float)(mHeight/2 - Math.random() * (mHeight/2));
		
		return pointF;
	}
	
	public void starLikeAnim(Animator.AnimatorListener listener) {
		mImageView.setImageResource(getRandomImageResource());
		
        ValueAnimator valueAnimator = getBezierAnim();
        
        AnimatorSet rotateAnim = new AnimatorSet();
        // Tilts from 0 up to a random angle below 30 degrees and back to 0, over the same 3000 ms
        // as the path.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, View.ROTATION, 0, (float) (Math.random() * 30), 0);
        animator.setDuration(3000);
        rotateAnim.setTarget(mImageView);
        rotateAnim.playTogether(animator, valueAnimator);
        // The listener gets the set's start and end events, not those of each child animator.
        rotateAnim.addListener(listener);
        rotateAnim.start();
	}
	
	public int getRandomImageResource() {
	    int[] imageRess = new int[]{R.drawable.ic_like_1, R.drawable.ic_like_2, R.drawable.ic_like_3, R.drawable.ic_like_4, R.drawable.ic_like_5, R.drawable.ic_like_6, 
	    		R.drawable.ic_like_7, R.drawable.ic_like_8, R.drawable.ic_like_9, R.drawable.ic_like_10, R.drawable.ic_like_11, R.drawable.ic_like_12, R.drawable.ic_like_13,
	    		R.drawable.ic_like_14, R.drawable.ic_like_15, R.drawable.ic_like_16, R.drawable.ic_like_17, R.drawable.ic_like_18};
	    // Rounding gives 0 to 18, and % 18 folds 18 into 0, so each of the 18 indexes has a 1/18
	    // chance; for example, 0.99 * 18 = 17.82 rounds to 18, which becomes 0.
	    long index = Math.round((Math.random() * 18)) % 18;
	    return imageRess[index < imageRess.length ? (int)index : 0];
	}
}
