/*
 * Shows a full-screen, semi-transparent popup with a centered success message over the anchor's
 * window, and closes it on a tap. Each show builds a new TextView and PopupWindow and replaces the
 * stored one, so isShowing and dismiss act only on the latest popup.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.http.bean.SignResultBean;
import dravidor.client.android.library.uilibrary.R;

/**
 * Popup telling that today's sign-in succeeded; a tap closes it.
 */
public class SignSuccessWindow {

    private final Context mContext;
    private PopupWindow mPopupWindow;

    public SignSuccessWindow(Context context) {
        mContext = context;
    }

    public void show(View anchor, SignResultBean result) {
        TextView content = new TextView(mContext);
        content.setText(R.string.uilibrary_sign_success);
        content.setTextColor(0xffffffff);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(0x99000000);
        // The last argument makes the popup focusable, so it takes touch and key input while it is
        // open.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    /**
     * Does nothing when show was never called or the popup is already closed.
     */
    public void dismiss() {
        if (isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
