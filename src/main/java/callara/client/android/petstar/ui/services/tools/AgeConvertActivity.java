/*
 * Collects a pet's type, a dog's weight and the pet's age in months, then requests a converted age
 * through ServicesController and opens AgeConvertResultActivity with the result. The dog and cat
 * labels set mPetType and swap which input panel is visible. Picker windows write each choice into
 * both a numeric m-Default field, which is sent in the request, and a label, whose text is passed
 * on for display. The done button rejects unset values, registers the ageConvert request, and its
 * listener shows a progress dialog whose dismissal cancels the request, then hands over to the
 * result screen or shows the error detail.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.ChoicePetAgeWindow;
import callara.client.android.uilibrary.publicview.ChoicePetWeightWindow;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

public class AgeConvertActivity extends PetstarActivity {
    /**
     * Pet type codes sent to ageConvert and passed to the result screen, which compares against
     * these same constants to pick its layout.
     */
    public static final int PET_TYPE_DOG = 1;
    public static final int PET_TYPE_CAT = 2;
    /**
     * Starts as dog, so the done button validates the dog inputs until the cat label is tapped.
     */
    private int mPetType = PET_TYPE_DOG;
    private TextView mDogChoiceView;
    private TextView mCatChoiceView;
    private TextView mDogWeightTextView;
    private TextView mDogAgeTextView;
    private TextView mCatAgeTextView;
    /**
     * Zero means not chosen yet; done refuses to submit while a required one is zero. Each value
     * also sets where its picker opens next time.
     */
    private int mDefaultDogWeight;
    private int mDefaultDogMonth;
    private int mDefaultCatMonth;
    private TitleBar mTitleBar;
    /**
     * Controller of the latest request, kept so the progress dialog's dismiss listener can cancel
     * it.
     */
    private Controller mLastController;
    
    /**
     * A null caller does nothing.
     */
    public static void launch(Activity from) {
        if (from != null) {
            from.startActivity(new Intent(from, AgeConvertActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        
        setContentView(R.layout.activity_age_convert);
        
        initTitleBar();
        
        mDogChoiceView = (TextView) findViewById(R.id.dog);
        mCatChoiceView = (TextView) findViewById(R.id.cat);
        
        mDogWeightTextView = (TextView) findViewById(R.id.dog_weight_txt);
        mDogAgeTextView = (TextView) findViewById(R.id.dog_age_txt);
        mCatAgeTextView = (TextView) findViewById(R.id.cat_age_txt);
        Button done = (Button) findViewById(R.id.done);
        
        // Switching type only changes visibility and highlight colours; values already picked for
        // the other type are kept and reused if the user switches back.
        mDogChoiceView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPetType = PET_TYPE_DOG;
                findViewById(R.id.dog_content).setVisibility(View.VISIBLE);
                findViewById(R.id.cat_content).setVisibility(View.GONE);
                
                mDogChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mCatChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            }
        });
        
        mCatChoiceView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPetType = PET_TYPE_CAT;
                findViewById(R.id.dog_content).setVisibility(View.GONE);
                findViewById(R.id.cat_content).setVisibility(View.VISIBLE);
                
                mDogChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
                mCatChoiceView.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            }
        });
        
        // The weight picker is anchored to the title bar and opens at the last chosen weight;
        // mTitleBar is assigned in initTitleBar, which runs before any of these listeners can
        // fire.
        getUIModule().setViewInertOnClickListener(R.id.dog_weight_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetWeightWindow choicePetWeightWindow = new ChoicePetWeightWindow(getActivity());
                choicePetWeightWindow.setOnChoiceWeightListener(new ChoicePetWeightWindow.OnChoiceWeightListener() {
                    @Override
                    public void onChoice(ChoicePetWeightWindow window, int weight, String weightString) {
                        mDefaultDogWeight = weight;
                        mDogWeightTextView.setText(weightString);
                    }
                });
                choicePetWeightWindow.show(mTitleBar, mDefaultDogWeight);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.dog_age_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetAgeWindow choicePetAgeWindow = new ChoicePetAgeWindow(getActivity());
                // Each tap builds a new window, and its callback overwrites both the numeric
                // months and the label text.
                choicePetAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow window, int months, String monthsString) {
                        mDogAgeTextView.setText(monthsString);
                        mDefaultDogMonth = months;
                    }
                });
                choicePetAgeWindow.show(mTitleBar, mDefaultDogMonth);
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.cat_age_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoicePetAgeWindow choicePetAgeWindow = new ChoicePetAgeWindow(getActivity());
                choicePetAgeWindow.setOnChoiceCityListener(new ChoicePetAgeWindow.OnChoiceBirthMonthListener() {
                    @Override
                    public void onChoice(ChoicePetAgeWindow window, int months, String monthsString) {
                        mCatAgeTextView.setText(monthsString);
                        mDefaultCatMonth = months;
                    }
                });
                choicePetAgeWindow.show(mTitleBar, mDefaultCatMonth);
            }
        });
        
        done.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // A dog needs both weight and age; each check returns early with its own toast,
                // weight first.
                if (mPetType == PET_TYPE_DOG) {
                    if (mDefaultDogWeight == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_976));
                        return;
                    }
                    
                    if (mDefaultDogMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_63));
                        return;
                    }
                } else if (mPetType == PET_TYPE_CAT) {
                    if (mDefaultCatMonth == 0) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_484));
                        return;
                    }
                }
                
                
                // The dog weight field is sent whatever the type, while the months argument is
                // chosen by type; for a dog with 8 months picked, the call gets type 1, the dog
                // weight and 8.
                registController(ServicesController.getInstance().ageConvert(getLoginAccount(), mPetType, mDefaultDogWeight, mPetType == PET_TYPE_DOG ? mDefaultDogMonth : mDefaultCatMonth, new Listener<AgeConvertBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Stores the controller before the dialog appears, so the dismiss listener
                        // below always has the current request to cancel.
                        mLastController = controller;
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Runs whenever the dialog goes away, so backing out of the wait
                                // cancels the pending request.
                                cancelController(mLastController);
                            }
                        });
                    }

                    @Override
                    public void onNext(Controller controller, AgeConvertBean result) {
                        getDialogModule().dismissDialog();

                        // Passes the labels' display strings rather than the numbers, so the
                        // result screen repeats the wording the pickers produced; only the dog
                        // call carries the weight.
                        if (mPetType == PET_TYPE_DOG) {
                            AgeConvertResultActivity.launch(getActivity(), mPetType, mDogAgeTextView.getText().toString(), mDogWeightTextView.getText().toString(), result);
                        } else if (mPetType == PET_TYPE_CAT) {
                            AgeConvertResultActivity.launch(getActivity(), mPetType, mCatAgeTextView.getText().toString(), result);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        getDialogModule().dismissDialog();
                        // The dialog is dismissed before the toast so the error is not left behind
                        // a spinner.
                        ToastUtils.show(getContext(), exception.getDetail());
                    }
                }));
            }
        });
    }
    
    /**
     * Assigns mTitleBar, which the picker windows need as their anchor, and makes the back control
     * finish this screen.
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setLeftViewIsBack();
        mTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_60));
        mTitleBar.setRightViewIsGone();
        mTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }
}
