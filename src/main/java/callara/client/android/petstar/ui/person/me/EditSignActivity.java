/*
 * Edits the login account's signature. The field is filled from the account, the keyboard opens,
 * and a counter is updated by a length-limiting watcher. Save sends the new text through
 * UserController and closes the screen at once, without waiting for the reply; an error only shows
 * a toast afterwards.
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

public class EditSignActivity extends PetstarActivity {
    private EditText mEditView;
    private TextView mCountView;
    /**
     * The signature as it was when the screen opened. It lets save send an emptied field when a
     * signature existed before.
     */
    private String mOldStr;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditSignActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sign);
        mEditView = (EditText) findViewById(R.id.edit);
        mCountView = (TextView) findViewById(R.id.count);
        // Limits the field to 100. The counter shows half of current minus max, rounded up.
        // Example: current 103 and max 100 give ceil(1.5) = 2, shown as "2/50".
        EditTextUtil.autoLimitLength(mEditView, 100, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long currentLength, long maxLength) {
                int count = (int) Math.ceil((currentLength - maxLength) / 2f);
                mCountView.setText(count + "/50");
            }
        });
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        refreshAccountInfo();
        // Runs after the text is filled, so the keyboard opens on the loaded signature.
        KeyBoardUtils.showSoftInput(this, mEditView);
    }

    private void save() {
        // Skips the request only when both the new text (with newlines removed and trimmed) and
        // the old signature are empty. Example: an old empty signature and input "\n \n" send
        // nothing, but the screen still closes.
        if (!TextUtils.isEmpty(mEditView.getText().toString().replace("\n", "").trim()) || !TextUtils.isEmpty(mOldStr)) {
            // Only the ends are trimmed; newlines inside the text are kept in what is sent.
            final String str = mEditView.getText().toString().trim();
            registController(UserController.getInstance().updateSignText(getLoginAccount(), str, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }));
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1229));
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View paramView) {
                finish();
            }
        });
        mTitleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        mTitleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View paramView) {
                save();
            }
        });

    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getSignText());
        mOldStr = account.getSignText();
        // The cursor goes to the trimmed length, so trailing spaces in the signature end up after
        // the cursor.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
    }
}
