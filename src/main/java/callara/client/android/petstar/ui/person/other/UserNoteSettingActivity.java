/*
 * Edits the note kept about another user and hands the new text back to the calling screen. launch
 * starts it for a result with a user id and a UserBean; onSafeCreate rejects a non-positive id,
 * limits the text field and wires the clear button, onSafePostCreate fills the field from the
 * bean's existing note, and the title bar's right button calls save. save writes the trimmed text
 * into the bean, sends it through UserController, and at once returns it as result code 1 under
 * RESULT_NOTE before closing, without waiting for the reply. Of the two callbacks, only onError
 * shows a toast.
 */
package callara.client.android.petstar.ui.person.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.KeyBoardUtils;

public class UserNoteSettingActivity extends PetstarActivity {
    /**
     * Extra key under which save returns the edited note in the result intent.
     */
    public static final String RESULT_NOTE = "note";

    /**
     * Request code is 0; the caller receives result code 1 from save, or the default cancelled
     * result when the screen is left by back.
     */
    public static void launch(Activity activity, long userId, UserBean userBean){
        activity.startActivityForResult(new Intent(activity, UserNoteSettingActivity.class)
            .putExtra("userId", userId).putExtra("user", userBean), 0);
    }

    private UserBean mUserBean;

    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mUserBean = (UserBean) getIntent().getSerializableExtra("user");

        // Only the id is checked; mUserBean may still be null, in which case initData and save
        // both return without doing anything.
        if(getIntent().getLongExtra("userId", -1) <= 0){
            finish();
            return;
        }
        setContentView(R.layout.activity_user_note_setting);

        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);

        // EditTextUtil enforces the 32 limit; its listener hides the clear button when count
        // equals maxCount and shows it otherwise, then writes the counter text against 16.
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long count, long maxCount) {
                if(count == maxCount){
                    mClearView.setVisibility(View.GONE);
                }else{
                    mClearView.setVisibility(View.VISIBLE);
                }

                mCountView.setText((count - maxCount) / 2 + "/16");
            }
        });


        mClearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                mEditView.setText("");
            }
        });

        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Runs after creation so the views bound in onSafeCreate already exist when the field is
        // filled.
        initData();
    }

    private void initData(){
        if(mUserBean == null){
            return;
        }

        String note = mUserBean.note;
        if(!TextUtils.isEmpty(note)){
            mEditView.setText(note);
            // Puts the cursor after the existing note so editing continues at its end.
            mEditView.setSelection(note.length());
            mClearView.setVisibility(View.VISIBLE);
        }else{
            // An empty or missing note leaves nothing to clear, so the button is hidden.
            mClearView.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_235));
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

    /**
     * Overridden so the soft keyboard is hidden whenever the screen closes; on the early exit from
     * onSafeCreate the views are not yet bound, hence the null check.
     */
    @Override
    public void finish() {
        super.finish();
        if(mEditView != null) {
            KeyBoardUtils.hideSoftInput(getActivity(), mEditView);
        }
    }

    public void save(){
        if(mUserBean == null){
            return;
        }

        String note = mEditView.getText().toString().trim();
        // The bean is updated before the request so it and the note argument passed to
        // updateUserNote carry the same text.
        mUserBean.note = note;

        registController(UserController.getInstance().updateUserNote(getLoginAccount(), mUserBean, note, new Listener<NoteBean>(){
            @Override
            public void onNext(Controller controller, NoteBean noteBean) {
                super.onNext(controller, noteBean);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);

                ToastUtils.show(getContext(), e.getDetail());
            }
        }));

        // The result is set right after the request is registered, not in onNext, so the caller
        // gets the new note whether or not the update later succeeds.
        Intent data = new Intent();
        data.putExtra(RESULT_NOTE, note);
        setResult(1, data);
        finish();
    }
}
