/*
 * Edits the account's free-text interest field, with a 100-unit length limit, and sends the new
 * text through UserController. refreshAccountInfo loads the current value into the editor and
 * keeps it in mOldStr, so save can tell whether a request is needed. EditTextUtil enforces the
 * limit while the user types and reports counts to the listener that writes the counter label. The
 * soft keyboard is opened in onSafePostCreate and hidden in the overridden finish.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class EditInterestActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    /**
     * Lets save send an empty text to clear an interest that was set before. If both the new text
     * and the old value are empty, nothing is sent.
     */
    private String mOldStr;
    private int maxLength;

    public static void launch(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditInterestActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_interest);

        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);

        // The counter label divides this by two, so its total reads 50.
        maxLength = 100;
        EditTextUtil.autoLimitLength(mEditView, maxLength, new EditTextUtil.OnLimitLengthListener() {

            @Override
            public void limit(long currentCounts, long maxCounts) {
                // The watcher passes the limit first and what is left second, so currentCounts is
                // 100 here. With 80 units left: ceil((100 - 80) / 2) = 10, shown as "10/50".
                int surpCounts = (int) Math.ceil((currentCounts - maxCounts) / 2f);
                mCountView.setText(surpCounts + "/" + maxLength / 2);
            }
        });

        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        refreshAccountInfo();
        KeyBoardUtils.showSoftInput(this, mEditView);
    }

    private void save() {
        // Newlines are stripped only for this emptiness test, so text made only of line breaks and
        // spaces counts as empty.
        String checkText = mEditView.getText().toString().replace("\n", "").trim();
        if (!TextUtils.isEmpty(checkText) || !TextUtils.isEmpty(mOldStr)) {
            // The text that is sent keeps its inner newlines. Only leading and trailing whitespace
            // is trimmed.
            String text = mEditView.getText().toString().trim();

            // Uses the same counting as the live limit. Text that is too long shows a toast and
            // returns without closing, so it can be shortened.
            if (EditTextUtil.calculateLength(text, true) > maxLength) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_762));
                return;
            }

            // The request is not awaited, because finish runs at once. A failure appears later as
            // a toast with the exception's detail.
            registController(UserController.getInstance().updateInterest(getLoginAccount(), text, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException exception) {
                    super.onError(controller, exception);
                    ToastUtils.show(getContext(), exception.getDetail());
                }
            }));
        }

        // The screen closes whether or not a request was sent.
        finish();
    }

    @Override
    public void finish() {
        // The keyboard is hidden after super.finish. mEditView is null only if finish runs before
        // the views are bound.
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }

    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1376));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                save();
            }
        });
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getInterest());
        mOldStr = account.getInterest();
        // Puts the cursor at the trimmed length, which is never past the end of the text, so
        // setSelection stays in range.
        int size = mEditView.getText().toString().trim().length();
        mEditView.setSelection(size);
    }
}
