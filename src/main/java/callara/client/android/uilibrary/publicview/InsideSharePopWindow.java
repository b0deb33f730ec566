/*
 * Full-screen popup that asks the user to confirm sharing content with another user, with an
 * optional message. The constructor inflates the layout and finds its views. show binds a user and
 * content, installs the button handlers and displays the window centred on parent. Confirm hands
 * the window and the typed message to the caller's OnShareListener. Cancel, taps on the root view
 * and dismiss all close the window and hide the soft keyboard.
 */
package callara.client.android.uilibrary.publicview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import callara.client.android.library.bean.UserBean;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.KeyBoardUtils;

import dravidor.client.android.R;

public class InsideSharePopWindow extends PopupWindow {
    private Activity mActivity;

    private UserAvatarView mIcon;
    private TextView mNameTv;
    private TextView mContentTv;
    private EditText mMessageEditText;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;

    public InsideSharePopWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.third_share_to_user_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mActivity = activity;

        View contentView = getContentView();
        // A tap on the full-screen root view closes the popup.
        contentView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                dismiss();
            }
        });

        mIcon = (UserAvatarView) contentView.findViewById(android.support.v4.R.id.icon);
        mNameTv = (TextView) contentView.findViewById(R.id.name);
        mContentTv = (TextView) contentView.findViewById(R.id.content);
        mMessageEditText = (EditText) contentView.findViewById(android.support.design.R.id.message);
        mConfirmBtn = (TextView) contentView.findViewById(R.id.confirm);
        mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
    }

    public void show(View parent, UserBean bean, String content, final String contentPrefix, final OnShareListener listener) {
        mIcon.showUser(bean);
        mNameTv.setText(bean.getDisplayName());
        // Empty or null content falls back to contentPrefix, two spaces and the user's display
        // name.
        mContentTv.setText(TextUtils.isEmpty(content) ? contentPrefix + "  " + bean.getDisplayName() : content);
        // Handlers are replaced on every show, so only the latest listener receives onShare.
        // Confirm does not dismiss the window itself.
        mConfirmBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                String message = mMessageEditText.getText().toString();
                listener.onShare(InsideSharePopWindow.this, message);
            }
        });
        mCancelBtn.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                dismiss();
            }
        });
        // A background drawable is set so touches outside the window can dismiss it, and
        // focusability lets the EditText receive keyboard input.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        update();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every close goes through this method, so the keyboard opened for the message field is
        // closed too.
        KeyBoardUtils.hideSoftInput(mActivity);
    }

    public interface OnShareListener {
        void onShare(InsideSharePopWindow window, String message);
    }
}
