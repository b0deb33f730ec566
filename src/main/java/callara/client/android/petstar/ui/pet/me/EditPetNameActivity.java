/*
 * Lets the user rename one pet, passed in as the "pet" extra; without that extra the screen closes
 * at once. Creation binds the views and caps the input at 32 length units, and post-creation then
 * fills the field with the current name, so the views must exist before refreshPetInfo runs. The
 * title bar's right view calls save, which checks the name, sends the update through PetController
 * and closes the screen without waiting for the reply; only a failure is reported, as a toast.
 */
package callara.client.android.petstar.ui.pet.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.EditTextUtil;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

public class EditPetNameActivity extends PetstarActivity {
    private EditText mEditView;
    private ImageView mClearView;
    private TextView mCountView;

    private PetBean mPetBean;

    public static void launch(Activity activity, PetBean pet) {
        // With a null activity nothing is started.
        if (activity != null) {
            activity.startActivity(new Intent(activity, EditPetNameActivity.class)
                    .putExtra("pet", pet));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        mPetBean = (PetBean) getIntent().getSerializableExtra("pet");
        if (mPetBean == null) {
            finish();
            // The early return skips inflating the layout, so no view field is set and later steps
            // must not run.
            return;
        }
        setContentView(R.layout.activity_edit_pet_name);

        mEditView = (EditText) findViewById(R.id.edit);
        mClearView = (ImageView) findViewById(R.id.clear);
        mCountView = (TextView) findViewById(R.id.count);

        // The limit is passed as 32 units, shown to the user as 16 via the halving below.
        EditTextUtil.autoLimitLength(mEditView, 32, new EditTextUtil.OnLimitLengthListener() {
            @Override
            public void limit(long limit, long length) {
                if (limit == length) {
                    mClearView.setVisibility(View.GONE);
                } else {
                    mClearView.setVisibility(View.VISIBLE);
                }
                // The counter shows half of the remaining units; with a limit of 32 and a length
                // of 10 it reads "11/16", and a length of 11 also gives 10 by integer division.
                mCountView.setText((limit-length)/2 + "/16");
            }
        });

        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        refreshPetInfo();
    }

    private void refreshPetInfo() {
        mEditView.setText(mPetBean.name);
        // The caret is put after the last character so typing continues the name.
        mEditView.setSelection(mEditView.getText().toString().length());

        mClearView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mEditView.setText("");
            }
        });
    }

    private void save() {
        // The name is trimmed and stripped of newlines before measuring, so spaces at either end
        // or line breaks don't count toward the limit.
        String petName = mEditView.getText().toString().trim();
        petName = StringUtils.filterNewline(petName);
        int length = EditTextUtil.calculateLength(petName, true);
        // An empty name gets its own message before the length check; any other name must measure
        // from 1 to 32 units.
        if (ValidationUtils.isEmpty(petName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_797));
            return;
        } else if (length > 32 || length <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_410));
            return;
        }

        registController(PetController.getInstance().updatePetName(getLoginAccount(), mPetBean.id, petName, new Listener<Boolean>() {
            @Override
            public void onError(Controller controller, ClientException e) {
                // The application context is used because the activity has usually finished before
                // an error arrives.
                ToastUtils.show(BaseApplication.app, e.getDetail());
            }
        }));

        // The screen closes as soon as the request is sent, without waiting for the result.
        finish();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_134));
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
