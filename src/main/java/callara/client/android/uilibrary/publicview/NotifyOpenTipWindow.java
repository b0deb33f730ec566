/*
 * Full-screen popup telling the user that notifications are off. Its cancel button records a
 * statistic event and closes it; its go button records another event, tries to open the app's
 * detail settings page and shows a failure toast in the cases noted below. Callers create it with
 * an Activity and then call show with an anchor view.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.CopyOfDeviceUtils;

import dravidor.client.android.R;

/**
 * 通知 未打开提示窗口
 */
public class NotifyOpenTipWindow {
    /**
     * Created in the constructor and never replaced, so show and dismiss always act on the same
     * window.
     */
    private PopupWindow mPopupWindow;

    public NotifyOpenTipWindow(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.notify_open_tip_window_layout, null);
        // The layout is inflated without a parent, and the window fills the screen and takes
        // focus.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        //设置PopupWindow可获得焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // Touches outside do not dismiss it; the window closes only through its buttons or the
        // platform's back handling with the background drawable set.
        mPopupWindow.setOutsideTouchable(false);
        //设置PopupWindow的背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        view.findViewById(R.id.button_cancle).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Records a statistic event, then closes the window.
                UmengStatistics.addStatisticEvent(36029002, 1L);
                dismiss();
            }
        });

        view.findViewById(R.id.button_goto).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                try {
                    UmengStatistics.addStatisticEvent(36029001, 2L);
                    // A true result from startAppDetailSettingActivity, or any Throwable, shows
                    // the failure toast; the window is dismissed in every case.
                    if(CopyOfDeviceUtils.startAppDetailSettingActivity(activity)){
                        ToastUtils.show(activity, PetStringUtil.getString(R.string.notify_open_tip_window_fail));
                    }
                } catch (Throwable e) {
                    ToastUtils.show(activity, PetStringUtil.getString(R.string.notify_open_tip_window_fail));
                }
                dismiss();
            }
        });
    }

    /**
     * 显示 PopupWindow
     * @param parent view
     */
    public void show(View parent) {
        // Anchors the window below parent; any exception thrown while showing is printed and
        // ignored.
        try {
            mPopupWindow.showAsDropDown(parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only when the window is showing, and prints any exception instead of throwing.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
