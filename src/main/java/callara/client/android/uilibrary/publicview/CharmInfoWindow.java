/*
 * Shows a fixed, full-screen informational popup below an anchor view and closes it from its close
 * button, which first records statistic event 11026. The popup is built once in the constructor,
 * so show and dismiss can be called repeatedly on the same instance; show swallows failures and
 * dismiss acts only while the popup is showing.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

public class CharmInfoWindow {
    private PopupWindow mPopupWindow;

    public CharmInfoWindow(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.charm_info_view, null);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // The background drawable lets the popup handle back presses and outside touches on older
        // platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        contentView.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                UmengStatistics.addStatisticEvent(11026);
                dismiss();
            }
        });
    }

    public void show(View anchor) {
        try {
            mPopupWindow.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
