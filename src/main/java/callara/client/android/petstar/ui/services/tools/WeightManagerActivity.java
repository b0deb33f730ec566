/*
 * Collects a pet's breed, gender, age in months and weight on one form, checks them, sends a
 * weight test request and opens the result screen with the reply. Breed and gender come back from
 * child screens through onSafeActivityResult, the month comes from a popup window, and the weight
 * comes from a circular seek bar. Each input is held in a field that done() reads. done() checks
 * the fields in a fixed order, shows a toast and stops at the first one that fails, and only then
 * registers the request. While the request runs, a progress dialog is shown, and dismissing it
 * cancels the request.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.services.tools.widget.PetCircleSeekBarLayout;
import callara.client.android.uilibrary.publicview.ChoiceWeightMonthWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class WeightManagerActivity extends PetstarActivity {
    /**
     * The two request codes tell the breed and gender child screens apart in onSafeActivityResult,
     * so they only need to differ from each other.
     */
    private static final int REQUEST_CODE_CHOICE_BREED = 4098;
    private static final int REQUEST_CODE_CHOICE_GENDER = 2049;
    private TitleBar mTitleBar;
    private TextView mBreedTextView;
    private TextView mBrithMonthTextView;
    private TextView mWeightTextView;
    private TextView mGenderView;
    /**
     * Weight in kilograms as reported by the seek bar; it stays 0 until the bar moves, and done()
     * rejects 0.
     */
    private float mWeight = 0;
    /**
     * -1 means no month has been picked yet; done() rejects it because it is neither 1000 nor in
     * 3..11; it is also handed to the popup so a reopened window starts from the last pick.
     */
    private int mDefaultMonth = -1;

    public static void launch(Activity activity) {
        if (null != activity) {
            activity.startActivity(new Intent(activity, WeightManagerActivity.class));
        }
    }

    private Controller mLastController;
    private PetBreedBean mDefaultPetBreedBean;
    /**
     * Gender code returned by ChoiceGenderActivity; 0 means unset and is rejected by done(); only
     * 1 and 2 get a label.
     */
    private int mGender;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_manager);
        initTitleBar();
        mBreedTextView = findViewById(R.id.breed_txt);
        getUIModule().setViewInertOnClickListener(R.id.breed_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Started with a request code so the chosen breed comes back through
                // onSafeActivityResult rather than a callback here.
                PetBreedChoiceThreeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_BREED,
                        1, PetStringUtil.getString(R.string.pet_text_515),false,false);
            }
        });
        mBrithMonthTextView = findViewById(R.id.brith_month_txt);
        getUIModule().setViewInertOnClickListener(R.id.age_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceWeightMonthWindow window = new ChoiceWeightMonthWindow(getActivity());
                window.setOnChoiceCityListener(new ChoiceWeightMonthWindow.OnChoiceBirthMonthListener(){
                    @Override
                    public void onChoice(ChoiceWeightMonthWindow window, int perMonth , String month) {
                        mBrithMonthTextView.setText(month);
                        // The text view shows the label string while the numeric month is kept,
                        // because done() validates and sends the number.
                        mDefaultMonth = perMonth;
                    }
                });
                // The popup is anchored to the title bar and receives the current month, -1 on
                // first open.
                window.show(mTitleBar, mDefaultMonth);
            }
        });
        mWeightTextView = findViewById(R.id.weight);
        // Matches the initial mWeight of 0 until the seek bar reports its first value.
        mWeightTextView.setText("0.0kg");
        PetCircleSeekBarLayout mSeekBarLayout = findViewById(R.id.calibrationSeekBar);
        mSeekBarLayout.setOnValueChangeListener(new PetCircleSeekBarLayout.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mWeight = value;
                // Uses the float's default string form, so a value of 3.5 shows as "3.5kg".
                mWeightTextView.setText(value + "kg");
            }
        });
        mGenderView = findViewById(R.id.gender);
        getUIModule().setViewInertOnClickListener(R.id.sex_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Passes the current code so the chooser receives the existing selection, 0 if
                // none.
                ChoiceGenderActivity.launch(getActivity(), mGender, REQUEST_CODE_CHOICE_GENDER,true);
            }
        });
        Button done = findViewById(R.id.done);
        done.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                WeightManagerActivity.this.done();
            }
        });
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_6));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Checks run in order breed, gender, month, weight, and only the first failure is reported, so
     * the user fixes one field per tap.
     */
    private void done(){
        if(null == mDefaultPetBreedBean){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1394));
            return;
        }
        if(0 == mGender){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_184));
            return;
        }
        // 1000 passes unchanged; any other month must lie in 3..11, so 2 and 12 fail and 3 and 11
        // pass.
        if(1000 != mDefaultMonth
                && (mDefaultMonth < 3 || mDefaultMonth > 11) ){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_63));
            return;
        }
        if(mWeight<=0){
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1324));
            return;
        }

        // The weight is sent as an int: multiplied by 1000 and truncated, so 4.25 becomes 4250,
        // and 4.2504 also becomes 4250.
        registController(ServicesController.getInstance().weightTest(
                getLoginAccount(), 1, mDefaultPetBreedBean.id,
                mGender,mDefaultMonth, (int)(mWeight*1000),
                new Listener<WeightTestBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Kept so the dismiss listener below can cancel this in-flight request if
                        // the user closes the progress dialog.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(
                                PetStringUtil.getString(R.string.dialog_waitting_3),
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        cancelController(mLastController);
                                    }
                                });
                    }

                    @Override
                    public void onNext(Controller controller, WeightTestBean bean) {
                        // Cleared before dismissDialog, so the dismiss listener is handed null
                        // instead of the controller that just finished.
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        // Passes the kilogram float as entered, not the scaled int that was sent.
                        WeightManagerResultActivity.launch(getActivity(), mWeight, bean);

                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(),e.getDetail());
                    }
                }));
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_BREED && resultCode == RESULT_OK && null != data) {
            // The chosen breed arrives under "result"; a null bean is ignored, so the earlier
            // choice and its label stay.
            PetBreedBean bean = (PetBreedBean) data.getSerializableExtra("result");
            if (null != bean) {
                mDefaultPetBreedBean = bean;
                mBreedTextView.setText(mDefaultPetBreedBean.name);
            }
        }else if (requestCode == REQUEST_CODE_CHOICE_GENDER && resultCode == RESULT_OK && null != data) {
            // A missing extra yields 0, which done() treats as unset; codes other than 1 and 2
            // leave the previous label on screen.
            mGender = data.getIntExtra("result_gender", 0);
            if(mGender == 1){
                mGenderView.setText("GG");
            }else if(mGender == 2){
                mGenderView.setText("MM");
            }

        }
    }
}
