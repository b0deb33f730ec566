/*
 * Calculates a drug dose from a pet's weight and an entered amount. The weight comes from
 * PetCircleSeekBarLayout in kilograms. The amount is typed on a custom KeyboardView whose keys
 * edit mDosageEdit directly, and whose unit keys switch mUnitType between 1 and 2. Typed text
 * becomes mInputContent only when the confirm key passes checkInputContent. Showing or hiding the
 * keyboard resyncs the edit and mInputLength from mInputContent, so unconfirmed keystrokes are
 * dropped on dismissal. startCalculate validates and parses the amount, sends weight in grams,
 * unit type and amount to ServicesController, and shows the returned dosage in a dialog.
 */
package callara.client.android.petstar.ui.services.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.MedicineCalculateBean;
import callara.client.android.library.controller.ServicesController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.tools.widget.PetCircleSeekBarLayout;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;

import java.util.List;

public class DrugsDosageActivity extends PetstarActivity {

    /**
     * Cap on characters counted by mInputLength; a decimal point counts as one.
     */
    private static final int MAX_INPUT_LENGTH = 6;

    /**
     * Custom key codes from the keyboard XML, matched in onKey for the milligram, millilitre and
     * confirm keys.
     */
    private static final int KEYCODE_MILLIGRAM = 10001;
    private static final int KEYCODE_MILLILITRE = 10002;
    private static final int KEYCODE_CONFIRM = 10003;

    /**
     * Character codes of '.' and '0'. Other digit keys are inserted by casting their code to char
     * in onkeyNumber.
     */
    private static final int KEYCODE_POINT = 46;
    private static final int KEYCODE_ZORE = 48;

    /**
     * Layout view that receives the Keyboard and the action listener in initKeyBoard.
     */
    private DrugsDosageKeyboardActivity mKeyboardView;
    private LinearLayout mKeyboardLayout;
    private TextView mUnitText;
    private EditText mDosageEdit;
    private View mEmptyView;

    private TextView mWeightTextView;
    /**
     * Weight in kilograms from the seek bar. It stays 0 until the user moves the bar, which makes
     * startCalculate refuse to run.
     */
    private float mWeight = 0;

    /**
     * Count of characters in the edit, kept in step by each key handler and reset from
     * mInputContent whenever the keyboard is shown or hidden.
     */
    private int mInputLength = 0;
    /**
     * Last confirmed amount. Empty means nothing is confirmed, and startCalculate then asks for an
     * amount.
     */
    private String mInputContent = "";
    /**
     * Sent unchanged to the calculate request, and also picks the unit labels for the edit and the
     * result dialog.
     */
    private int mUnitType = 1; //1:毫克 2:毫升

    /**
     * Record whether each unit key was last set pressed, so showKeyboard applies the initial
     * highlight only when neither is.
     */
    private boolean mMilligramPressed = false;
    private boolean mMillilitrePressed = false;

    private Controller mLastController;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, DrugsDosageActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_drugs_dosage);
        initTitleBar();

        mKeyboardLayout = (LinearLayout) findViewById(R.id.keyboard_layout);
        mEmptyView = findViewById(R.id.empty_view);
        mEmptyView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                hideKeyboard();
            }
        });
        mUnitText = (TextView) findViewById(R.id.unit);
        mDosageEdit = (EditText) findViewById(R.id.dosage_edit);
        // TYPE_NULL keeps the system soft keyboard from opening, so input comes only from the
        // custom keyboard, which a click on the edit shows.
        mDosageEdit.setInputType(InputType.TYPE_NULL);
        mDosageEdit.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showKeyboard();
            }
        });
        mWeightTextView = (TextView) findViewById(R.id.weight);
        // Placeholder until the seek bar reports its first value.
        mWeightTextView.setText("0.0kg");

        PetCircleSeekBarLayout calibrationSeekBar = (PetCircleSeekBarLayout) findViewById(R.id.calibrationSeekBar);
        calibrationSeekBar.setOnValueChangeListener(new PetCircleSeekBarLayout.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                mWeight = value;
                mWeightTextView.setText(value + "kg");
            }
        });

        Button button = (Button) findViewById(R.id.done);
        button.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                startCalculate();
            }
        });

        TextView footHintTextView = (TextView) findViewById(R.id.foot_hint_text);
        String footHint = footHintTextView.getText().toString();
        // The first three characters of the hint are drawn dark and the rest light. For example, a
        // 10-character hint splits into characters 0–2 and 3–9. Hints of three characters or fewer
        // keep their plain text.
        if (footHint.length() > 3) {
            String str_left = footHint.substring(0, 3);
            String str_right = footHint.substring(3, footHint.length());

            SimplifySpanBuild build = new SimplifySpanBuild();
            build.append(new SpecialTextUnit(str_left)
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c464646)))
                    .append(new SpecialTextUnit(str_right)
                            .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
            footHintTextView.setText(build.build());
        }

        // Runs after the views are found, because the key listener writes into mDosageEdit and
        // mUnitText.
        initKeyBoard();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_1356));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The title back view closes an open keyboard first, and only finishes the screen
                // when the keyboard is already hidden.
                if (mKeyboardLayout.getVisibility() == View.VISIBLE) {
                    hideKeyboard();
                } else {
                    finish();
                }
            }
        });

        titleBar.setRightView(PetStringUtil.getString(R.string.pet_text_1143));
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                DrugsListActivity.launch(getActivity(), 0);
            }
        });
    }


    private void initKeyBoard() {
        mKeyboardView = (DrugsDosageKeyboardActivity) findViewById(R.id.keyboard_view);
        Keyboard keyboard = new Keyboard(this, R.xml.drugs_dosage_keyboard);
        mKeyboardView.setKeyboard(keyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int keyCode, int[] keyCodes) {
                // The live Editable of the edit; inserts and deletes on it update the field at
                // once.
                Editable editable = mDosageEdit.getText();
                if (keyCode == KEYCODE_MILLIGRAM) {
                    onKeyMilligram();
                } else if (keyCode == KEYCODE_MILLILITRE) {
                    onKeyMillilitre();
                } else if (keyCode == KEYCODE_CONFIRM) {
                    onKeyConfirm(editable);
                } else {
                    if (keyCode == Keyboard.KEYCODE_DELETE) {
                        onKeyBack(editable);
                    } else if (keyCode == KEYCODE_POINT) {
                        onKeyPoint(editable, keyCode);
                    } else if (keyCode == KEYCODE_ZORE) {
                        onKeyZero(editable);
                    } else {
                        onkeyNumber(editable, keyCode);
                    }
                    // Moves the cursor to the end and restyles, since the text may have turned
                    // empty or non-empty.
                    mDosageEdit.setSelection(editable.length());
                    changeEditTextStyle(editable.toString());
                }
            }

            @Override
            public void onPress(int i) {
            }

            @Override
            public void onRelease(int i) {
            }

            @Override
            public void onText(CharSequence charSequence) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    private void onKeyMillilitre() {
        // Acts only on a real change, so pressing the current unit again leaves the label and key
        // highlight alone.
        if (mUnitType != 2) {
            mUnitType = 2;
            mUnitText.setText(PetStringUtil.getString(R.string.pet_text_851));
            changeMillilitreBtnBackground();
        }
    }

    private void onKeyMilligram() {
        if (mUnitType != 1) {
            mUnitType = 1;
            mUnitText.setText(PetStringUtil.getString(R.string.pet_text_487));
            changeMilligramBtnBackground();
        }
    }

    private void onKeyPoint(Editable editable, int keyCode) {
        // A point is rejected when the length cap is reached, when the field is empty (so the text
        // never starts with '.'), or when the text already has one.
        if (mInputLength < MAX_INPUT_LENGTH) {
            if (editable.toString().isEmpty()) {
                return;
            }
            if (editable.toString().contains(".")) {
                return;
            }
            mInputLength++;
            editable.insert(editable.length(), Character.toString((char) keyCode));
        }
    }

    private void onKeyZero(Editable editable) {
        if (mInputLength < MAX_INPUT_LENGTH) {
            // Blocks a second leading zero, so "00" cannot be typed, but "0" may still be followed
            // by a point.
            if (editable.toString().equals("0")) {
                return;
            }
            mInputLength++;
            editable.insert(editable.length(), "0");
        }
    }

    private void onkeyNumber(Editable editable, int keyCode) {
        if (mInputLength < MAX_INPUT_LENGTH) {
            // A lone "0" is replaced instead of prefixed. Typing 5 after "0" gives "5", not "05":
            // the length resets to 0, then goes to 1.
            if (editable.toString().equals("0")) {
                mInputLength = 0;
                editable.delete(editable.length() - 1, editable.length());
            }
            mInputLength++;
            // Casting the key code to char yields its digit, e.g. code 53 inserts '5'.
            editable.insert(editable.length(), Character.toString((char) keyCode));

        }
    }

    private void onKeyBack(Editable editable) {
        if (editable != null) {
            if (!(editable.length() > 0)) {
                return;
            }
            // Decrements only when there is a character to delete, so the count cannot go below
            // zero from here.
            mInputLength--;
            editable.delete(editable.length() - 1, editable.length());
        }
    }

    private void onKeyConfirm(Editable editable) {
        // Rejects amounts made only of zeros, such as "0.0"; a lone "0" passes and is cleared
        // below.
        if (!checkInputContent()) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_941));
            return;
        }
        // A trailing point is completed when there is room, e.g. "12." becomes "12.0". At the cap
        // it is dropped instead, e.g. six-character "12345." becomes "12345".
        if (mDosageEdit.getText().toString().endsWith(".")) {
            if (mInputLength < MAX_INPUT_LENGTH) {
                mInputLength++;
                mDosageEdit.append("0");
            } else {
                mInputLength--;
                mDosageEdit.getText().delete(editable.length() - 1, editable.length());
            }
        } else if (mDosageEdit.getText().toString().equals("0")) {
            mInputLength = 0;
            mDosageEdit.setText("");
        }
        // Must come before hideKeyboard, which writes mInputContent back into the edit and would
        // otherwise restore the previous value.
        mInputContent = mDosageEdit.getText().toString();
        hideKeyboard();
    }

    private boolean checkInputContent() {
        String content = mDosageEdit.getText().toString();
        // A lone "0" is allowed through so onKeyConfirm can clear it instead of showing an error.
        if (content.equals("0")) return true;
        if (!content.isEmpty()) {
            if (content.contains(".")) {
                // Removing the point before matching catches zero-only decimals: "0.00" becomes
                // "000" and fails, while "0.05" becomes "005" and passes.
                if (content.replace(".", "").matches("[0]+")) {
                    return false;
                }
            } else {
                if (content.matches("[0]+")) {
                    return false;
                }
            }
        }
        return true;
    }

    private void changeMilligramBtnBackground() {
        // Highlights the milligram key with Key.onPressed and clears the millilitre key's pressed
        // flag, recording both in the flags that showKeyboard reads.
        List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == KEYCODE_MILLIGRAM) {
                key.onPressed();
                mMilligramPressed = true;
            } else if (key.codes != null && key.codes[0] == KEYCODE_MILLILITRE) {
                key.pressed = false;
                mMillilitrePressed = false;
            }
        }
    }

    private void changeMillilitreBtnBackground() {
        // Mirror of changeMilligramBtnBackground with the two unit keys swapped.
        List<Keyboard.Key> keys = mKeyboardView.getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes != null && key.codes[0] == KEYCODE_MILLIGRAM) {
                key.pressed = false;
                mMilligramPressed = false;
            } else if (key.codes != null && key.codes[0] == KEYCODE_MILLILITRE) {
                key.onPressed();
                mMillilitrePressed = true;
            }
        }
    }

    private void changeEditTextStyle(String value) {
        if (!TextUtils.isEmpty(value)) {
            // Non-empty text is drawn larger in black, with the unit label. Empty text shows the
            // hint in smaller grey and hides the unit.
            mDosageEdit.setTextSize(23);
            mDosageEdit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.black));
            mUnitText.setVisibility(View.VISIBLE);
            mUnitText.setText(PetStringUtil.getString(mUnitType == 1 ? R.string.pet_text_487 : R.string.pet_text_851));
        } else {
            mUnitText.setVisibility(View.GONE);
            mDosageEdit.setHint(PetStringUtil.getString(R.string.pet_text_1302));
            mDosageEdit.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c999999));
            mDosageEdit.setTextSize(16);
        }
    }

    private void showKeyboard() {
        int visibility = mKeyboardLayout.getVisibility();
        // Runs only when the keyboard is hidden, so repeated taps on the edit do not restart the
        // fade.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            // The dim overlay fades in from 0.15 alpha and becomes visible as the animation
            // starts, so taps on it can close the keyboard.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.15F, 1F);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
            mKeyboardLayout.setVisibility(View.VISIBLE);
            // The unit key highlight is applied only when neither unit key is recorded as pressed,
            // typically on the first opening.
            if (!mMillilitrePressed && !mMilligramPressed) {
                if (mUnitType == 1) {
                    changeMilligramBtnBackground();
                } else {
                    changeMillilitreBtnBackground();
                }
            }
            // Resyncs the counter with the confirmed text, which the edit already shows after the
            // last hideKeyboard.
            mInputLength = mInputContent.length();
            changeEditTextStyle(mInputContent);
        }
    }

    private void hideKeyboard() {
        int visibility = mKeyboardLayout.getVisibility();
        if (visibility == View.VISIBLE) {
            // The overlay is set GONE only when the fade-out ends so it stays visible while
            // fading; the keyboard layout hides at once.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mEmptyView, "alpha", 1.0f, 0);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mEmptyView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
            mKeyboardLayout.setVisibility(View.GONE);
            mDosageEdit.setHint(PetStringUtil.getString(R.string.pet_text_1302));
            mInputLength = mInputContent.length();
            // Restores the confirmed value, dropping any keystrokes that were never confirmed.
            mDosageEdit.setText(mInputContent);
            changeEditTextStyle(mInputContent);
        }
    }

    //开始计算
    private void startCalculate() {
        // Checks run in order: first a confirmed amount, then a weight above zero.
        if (TextUtils.isEmpty(mInputContent)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1302));
            return;
        }
        if (mWeight <= 0) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1324));
            return;
        }

        // Removes the unit label strings if present. replaceAll treats each label as a regular
        // expression.
        if (mInputContent.contains(PetStringUtil.getString(R.string.pet_text_487)) || mInputContent.contains(PetStringUtil.getString(R.string.pet_text_851))) {
            mInputContent = mInputContent.replaceAll(PetStringUtil.getString(R.string.pet_text_487), "").replaceAll(PetStringUtil.getString(R.string.pet_text_851), "");
        }

        float dosage;
        try {
            // A text that cannot be parsed gets the same invalid-amount toast as the confirm key.
            dosage = Float.parseFloat(mInputContent);
        } catch (NumberFormatException e) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_941));
            return;
        }

        // Weight is sent in grams, truncated by the int cast: 2.5 kg becomes 2500. The controller
        // is not stored here; onStart stores it.
        registController(ServicesController.getInstance().calculateMedicine(getLoginAccount(), (int) (mWeight * 1000), mUnitType, dosage, new Listener<MedicineCalculateBean>() {
            @Override
            public void onStart(Controller controller) {
                // Storing the controller in onStart lets dismissing the progress dialog, or
                // releasing the activity, cancel this request.
                mLastController = controller;
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mLastController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, MedicineCalculateBean bean) {
                getDialogModule().dismissDialog();
                showResultDialog(bean.dosage);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }
        }));
    }

    public void showResultDialog(float dosage) {
        final MaterialDialog materialDialog = new DraviDorDialogBuilder(getActivity())
                .customView(R.layout.drugs_dosage_dialog, false).show();

        View dialogView = materialDialog.getCustomView();
        TextView dosageTextView = (TextView) dialogView.findViewById(R.id.dosage);
        TextView unitTextView = (TextView) dialogView.findViewById(R.id.unit);
        // The result unit label comes from a different pair of strings than the input unit label,
        // still chosen by mUnitType.
        unitTextView.setText(PetStringUtil.getString(mUnitType == 1 ? R.string.pet_text_286 : R.string.pet_text_870));
        // The dosage is shown by float concatenation with a trailing space before the unit view.
        dosageTextView.setText(dosage + " ");
        dialogView.findViewById(R.id.ok).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                materialDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes an open keyboard first and is consumed. Otherwise normal
        // back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyboardLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels a calculation still in flight when the activity is released.
        cancelController(mLastController);
    }
}
