/*
 * Shows a count badge on a view by keeping one BadgeView per host view in that view's tag. The
 * first call builds and styles the badge, and later calls only change its text and visibility.
 * Counts above 99 show as "99+", and zero or negative counts hide the badge.
 */
package callara.client.android.uilibrary.utils;

import android.view.Gravity;
import android.view.View;

import callara.client.android.uilibrary.widget.BadgeView;

import dravidor.client.android.library.uilibrary.R;

public class BadgeUtils {
    private BadgeUtils() {
    }

    /**
     * Has no effect when the tag holds no BadgeView, for example on a view that never had a count
     * set.
     */
    public static void clearCount(View v) {
        if (v.getTag() != null && v.getTag() instanceof BadgeView) {
            ((BadgeView) v.getTag()).hide();
        }
    }

    public static void setCount(View v, long count, int centerX, int top) {
        BadgeView badgeView;
        // Margin, position and style are applied only when the badge is created, and the host's
        // tag is overwritten with it. Later calls with other centerX or top values keep the first
        // ones.
        if (v.getTag() != null && v.getTag() instanceof BadgeView) {
            badgeView = (BadgeView) v.getTag();
        } else {
            badgeView = new BadgeView(v.getContext(), v);
            badgeView.setBadgeMargin(centerX, top);
            badgeView.setBadgePosition(2);
            badgeView.setTextSize(11);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(R.drawable.badgeview_bg);
            v.setTag(badgeView);
        }
        if (count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    public static void setCountPosition(View v, long count, int centerX, int top, int position) {
        BadgeView badgeView;
        // Works like setCount but takes the position from the caller; that position is also fixed
        // by the first call for this view.
        if (v.getTag() != null && v.getTag() instanceof BadgeView) {
            badgeView = (BadgeView) v.getTag();
        } else {
            badgeView = new BadgeView(v.getContext(), v);
            badgeView.setBadgeMargin(centerX, top);
            badgeView.setBadgePosition(position);
            badgeView.setTextSize(11);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.setBackgroundResource(R.drawable.badgeview_bg);
            v.setTag(badgeView);
        }
        if (count > 0) {
            badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }
}
