/*
 * Wraps a full-screen, focusable PopupWindow that inflates its own content and closes when the
 * content's close button is tapped. show anchors the window below a view, and dismiss closes it
 * only if it is showing. Both methods print and swallow any exception thrown by the window.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

public class RaiseDiaryWriteWindow {

    private PopupWindow mPopupWindow;

    public RaiseDiaryWriteWindow(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.raise_diary_write_window_view, null);
        // The true argument makes the window focusable, and touches outside it are not treated as
        // dismissal.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        contentView.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
    }

    public void show(View anchor){
        // showAsDropDown can throw, for example when the anchor's window token is no longer valid.
        // The error is printed and the popup stays closed.
        try {
            mPopupWindow.showAsDropDown(anchor);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismiss(){
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
