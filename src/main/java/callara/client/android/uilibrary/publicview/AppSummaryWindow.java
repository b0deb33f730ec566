/*
 * Presents an app's icon, name, developer and description in a full-screen popup with one action
 * button whose role depends on whether the app is installed. The constructor builds the popup and
 * looks up its views once. show fills them from the given AppBean and rebinds every listener, so
 * one instance can be reused for different apps. For an installed app the button only closes the
 * popup; otherwise it hands the window and the bean to the OnDoneListener, which decides whether
 * to dismiss.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.bean.AppBean;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.widget.FrescoImageView;
import callara.client.android.utils.java.UriUtils;

import dravidor.client.android.R;

public class AppSummaryWindow {
    /**
     * The bean and listener from the latest show call, read when the action button is tapped.
     */
    private AppBean mLastAppBean;
    private OnDoneListener mOnDoneListener;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private RelativeLayout mPannel;
    private FrescoImageView mIcon;
    private TextView mTitleView;
    private TextView mDeveloperView;
    private TextView mSummaryView;
    private TextView mDoneView;

    public AppSummaryWindow(Activity activity) {
        mContentView = LayoutInflater.from(activity).inflate(R.layout.app_summary_dialog, null);
        // Match-parent size makes the content view cover the screen, so a tap anywhere outside the
        // panel reaches the content view's dismissing click listener.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        // A background drawable is set because on older platform versions a PopupWindow only
        // reacts to back presses and outside touches when it has one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.Popup_Windowanimation);

        mPannel = (RelativeLayout) mContentView.findViewById(R.id.pannel);
        mIcon = (FrescoImageView) mContentView.findViewById(android.support.v4.R.id.icon);
        mTitleView = (TextView) mContentView.findViewById(android.support.v4.R.id.title);
        mDeveloperView = (TextView) mContentView.findViewById(R.id.developer);
        mSummaryView = (TextView) mContentView.findViewById(R.id.summary);
        mDoneView = (TextView) mContentView.findViewById(R.id.done);
    }

    public void show(View anchor, AppBean appBean, OnDoneListener onDoneListener) {
        mLastAppBean = appBean;
        mOnDoneListener = onDoneListener;
        mIcon.setImageURI(UriUtils.parseUri(ImageDisplayer.getWebP160PicUrl(appBean.icon)));
        mTitleView.setText(appBean.name);
        mDeveloperView.setText(appBean.developer);
        // Lets a long description be scrolled inside its text view.
        mSummaryView.setMovementMethod(new ScrollingMovementMethod());
        mSummaryView.setText(appBean.introduce);

        // Setting even a null listener makes the panel clickable, so taps inside it are consumed
        // instead of reaching the content view and closing the popup.
        mPannel.setOnClickListener(null);
        mContentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                dismiss();
            }
        });
        if (appBean.isInstall) {
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_1219));
            mDoneView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    dismiss();
                }
            });
        } else {
            mDoneView.setText(PetStringUtil.getString(R.string.pet_text_538));
            // This button does not dismiss by itself; the listener receives the window so it can
            // call dismiss when it is done.
            mDoneView.setOnClickListener(new OnNotFastClickListener() {
                @Override
                public void onSafeClickNotFast(View v) {
                    if (mOnDoneListener != null) {
                        mOnDoneListener.onDone(AppSummaryWindow.this, mLastAppBean);
                    }
                }
            });
        }

        // Any failure to show is printed and swallowed, so the caller does not crash.
        try {
            mPopupWindow.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the popup is showing; errors while closing are only printed.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            try {
                mPopupWindow.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the action button for an app that is not installed.
     */
    public interface OnDoneListener {
        void onDone(AppSummaryWindow window, AppBean appBean);
    }
}
