/*
 * Shows a full-screen popup whose panel image is a bitmap supplied by the caller, and reports
 * panel taps and close taps to an optional callback. The constructor inflates the layout and wires
 * both click paths to call the callback first and then dismiss. This object takes over the bitmap.
 * It is recycled on dismissal, whether through dismiss() or the popup's own dismiss listener.
 * Because of that, show has to come before dismiss, and the caller must not draw the bitmap
 * afterwards.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import callara.client.android.library.bean.AdBean;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;

import dravidor.client.android.R;

public class TipWindow {

    public interface TipWindowsCallback {

        public void onClickLink();

        public void onClickDissmiss();
    }

    private PopupWindow mPopupWindow;

    private ImageView mPannelView;

    /**
     * Owned by this window from construction onward. It is set to null once recycled, so the later
     * null checks skip it.
     */
    private Bitmap mBackgroundBitmap;

    public TipWindow(Activity context, AdBean adBean, Bitmap bitmap, final TipWindowsCallback tipWindowsCallback) {
        View pannelContent = LayoutInflater.from(context).inflate(R.layout.new_account_dialog_view, null);
        mPopupWindow = new PopupWindow(pannelContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // An empty BitmapDrawable gives the popup a background, which PopupWindow relies on for
        // back-key dismissal on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);
        mPannelView = (ImageView) pannelContent.findViewById(R.id.pannel);
        mBackgroundBitmap = bitmap;
        mPannelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                if (tipWindowsCallback != null) {
                    tipWindowsCallback.onClickLink();
                }
                dismiss();
            }
        });

        pannelContent.findViewById(R.id.close).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                if (tipWindowsCallback != null) {
                    tipWindowsCallback.onClickDissmiss();
                }
                dismiss();
            }
        });

        // Covers dismissals that bypass dismiss(), such as the back key, so the bitmap is still
        // recycled.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
                    mBackgroundBitmap.recycle();
                    mBackgroundBitmap = null;
                }
            }
        });

    }

    /**
     * Binds the bitmap on every call. After a dismiss the bitmap is null, so showing again
     * displays an empty panel. Any exception thrown while showing is printed and swallowed.
     */
    public void show(View rootView) {
        try {
            mPannelView.setImageBitmap(mBackgroundBitmap);
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAsDropDown(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs even when the popup was not showing. When it was showing, the dismiss listener has
        // normally already recycled and cleared the bitmap, so this check then finds null.
        if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
            mBackgroundBitmap.recycle();
            mBackgroundBitmap = null;
        }
    }
}
