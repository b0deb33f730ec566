/*
 * Lets the logged-in user edit their nickname. onSafeCreate binds the input, clear icon and
 * counter, and caps input through EditTextUtil. onSafePostCreate fills the field from the login
 * account. The title bar's right action runs save, which checks the trimmed text and sends it
 * through UserController, closing the screen without waiting for the reply; the keyboard is hidden
 * whenever the screen finishes.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditNickNameActivity extends PetstarActivity {
    private ImageView mClearView;
    private EditText mEditView;
    private TextView mCountView;

    public static void launch(Activity activity){
        if(activity == null){
            return;
        }
        activity.startActivity(new Intent(activity, EditNickNameActivity.class));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);
        // The callback hides the clear icon only when the two reported values are equal. It writes
        // half their difference, with integer division, against 16 into the counter; for input 10
        // and max 4 it shows "3/16".
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long input, long max) {
                if(input == max){
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                mCountView.setText((input - max) / 2 + "/16");
            }
        });
        initTitleBar();
    }



    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // refreshAccountInfo dereferences the views bound in onSafeCreate, so it must run after
        // that method.
        refreshAccountInfo();
    }

    @Override
    public void finish() {
        super.finish();
        // The null guard skips hiding the keyboard if finish runs before the edit view was bound.
        if(mEditView != null) KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
    }

    private void refreshAccountInfo() {
        Account account = getLoginAccount();
        mEditView.setText(account.getNickName());
        // The cursor goes to the trimmed length, not the raw end: for "Rex " it lands at index 3,
        // before the trailing space.
        mEditView.setSelection(mEditView.getText().toString().trim().length());
        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                String nickName = "";
                mEditView.setText(nickName);
            }
        });
    }

    private void save(){
        String nickName = mEditView.getText().toString().trim();
        nickName = StringUtils.filterNewline(nickName);
        int length = EditTextUtil.calculateLength(nickName,true);
        // Emptiness is checked before length so a blank name gets its own message; for example "
        // \n" trims to an empty string and takes this branch.
        if (ValidationUtils.isEmpty(nickName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
        } else if (length > 32 || length <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
        } else {
            registController(UserController.getInstance().updateNickName(getLoginAccount(), nickName, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    super.onError(controller, e);
                    ToastUtils.show(getContext(), e.getDetail());
                }
            }));
            // finish runs right after the request is registered, so the screen closes without
            // waiting for the reply; only a failure reaches the user, as a toast with the error
            // detail.
            finish();
        }
    }


    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_385));
        // The right title action acts as the save button; both title actions use
        // OnNotFastClickListener.
        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1303));
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                save();
            }
        });
    }


}
