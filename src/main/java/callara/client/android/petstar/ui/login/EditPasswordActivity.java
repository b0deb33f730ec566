/*
 * Changes the logged-in user's password. The title bar's right button calls submit, which checks
 * the three fields in order and stops at the first failure with a toast. Only after all checks
 * pass does it call UserController.updatePassword. A progress dialog is shown while the request
 * runs, and dismissing it cancels the request. A true result shows a toast and closes the screen;
 * a false result or an error shows a toast and stays.
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import callara.client.android.exception.ClientException;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPasswordActivity extends PetstarActivity {
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mAgainNewPasswordEditText;

    /**
     * Holds the current password request; each submit replaces it, and the progress dialog's
     * dismiss listener cancels it.
     */
    private Controller mFindPasswordObservableController;

    public static void launch(Activity from) {
        if (from != null) {
            from.startActivity(new Intent(from, EditPasswordActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        initTitleBar();

        mOldPasswordEditText = (EditText) findViewById(R.id.old_password_edit);
        mNewPasswordEditText = (EditText) findViewById(R.id.new_password_password_edit);
        mAgainNewPasswordEditText = (EditText) findViewById(R.id.again_new_password_password_edit);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                EditPasswordActivity.this.finish();
            }
        });

        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // All three values are trimmed, so leading or trailing spaces are neither checked nor
        // sent.
        String oldPassword = mOldPasswordEditText.getText().toString().trim();
        String newPassword = mNewPasswordEditText.getText().toString().trim();
        String againNewPassword = mAgainNewPasswordEditText.getText().toString().trim();

        // The old password only has to be non-empty; the format rules apply to the new one alone.
        if (oldPassword.isEmpty()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_154));
            return;
        }

        if (!ValidationUtils.isPassword(newPassword)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
            return;
        }

        // Compared after trimming, so "abc123 " and "abc123" count as equal.
        if (!againNewPassword.equals(newPassword)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_922));
            return;
        }

        // Any earlier request is cancelled before starting, so two updates are never left running
        // from this screen.
        if (mFindPasswordObservableController != null) {
            mFindPasswordObservableController.cancelController();
        }
        mFindPasswordObservableController = UserController.getInstance().updatePassword(getLoginAccount(), oldPassword, newPassword, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // Dismissing the progress dialog, such as with back, cancels the request.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mFindPasswordObservableController != null) {
                            mFindPasswordObservableController.cancelController();
                        }
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                getDialogModule().dismissDialog();

                // true means the server changed the password; false is a refusal without an
                // exception, shown as a toast, and the user may try again.
                if (result) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_26));
                    finish();
                } else {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_259));
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                getDialogModule().dismissDialog();

                // The error's detail text is shown as-is, and the screen stays open so the user
                // can try again.
                ToastUtils.show(getContext(), clientException.getDetail());
            }
        });
        registController(mFindPasswordObservableController);
    }
}
