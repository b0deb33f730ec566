/*
 * Puts a white-text badge over a target view by moving the target into a new FrameLayout that
 * takes its old place in the parent, then stacking the badge on top of it. The corner and margins
 * are kept in fields and pushed into the badge's FrameLayout params by applyLayoutParams whenever
 * they change. Until the badge has such params (no target, or a target whose parent is not a
 * ViewGroup), that call does nothing and the values wait. show and hide only toggle visibility,
 * and the badge starts hidden.
 */
package callara.client.android.uilibrary.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A small count or dot shown over a corner of a target view. The target is wrapped in a
 * FrameLayout the first time a badge is made for it; the badge starts hidden.
 */
public class BadgeView extends AppCompatTextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mBadgeMarginH;
    private int mBadgeMarginV;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(0xffffffff);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        if (target != null) {
            attachTo(target);
        }
    }

    private void attachTo(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        FrameLayout container = new FrameLayout(getContext());
        // Index and layout params are read before removeView. This lets the container take the
        // target's exact slot and parent layout rules, so siblings see no change. The target must
        // come out first because a view can have only one parent.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);
        group.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The badge is added after the target so it draws above it; the target fills the
        // container.
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Only now does the badge hold FrameLayout params, so any position or margins set earlier
        // are applied here.
        applyLayoutParams();
    }

    public void setBadgePosition(int position) {
        mBadgePosition = position;
        applyLayoutParams();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        mBadgeMarginH = horizontal;
        mBadgeMarginV = vertical;
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Any value that is not one of the other four constants, POSITION_TOP_RIGHT included,
        // falls to the default top-right corner.
        switch (mBadgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.START | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.END | Gravity.TOP;
                break;
        }
        // Each margin is set on both sides of its axis, so it pushes the badge in from whichever
        // edge its gravity uses. With center gravity the equal margins leave it centered.
        lp.setMargins(mBadgeMarginH, mBadgeMarginV, mBadgeMarginH, mBadgeMarginV);
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
