/*
 * Runs a password-reset screen for email accounts: the user enters an email, requests a
 * verification code, then submits a new password together with that 4-digit code. Text watchers
 * and focus listeners keep three enable flags and the clear icons in step with the fields, and
 * setButtonEnabled combines the flags into the state of the submit button. The shared mDownTime
 * counter links the send-code request, the Timer countdown and setVerifyButton, so the send button
 * stays locked while a countdown is running. mLostFocus remembers which field was left last, so
 * that its input is validated when another field gains focus.
 */
package callara.client.android.petstar.ui.login.email;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FindEmailPasswordActivity extends PetstarActivity {
    /**
     * Marks which field lost focus most recently. showCardToast only checks the UserName and
     * Password cases; Verify is recorded but never validated there.
     */
    private enum LostFocus {
        UserName, Password, Verify
    }

    private Button mFindPwdButton;
    private Button mSendVerifyButton;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mVerifyEditText;
    private CheckBox mChangePwdShowModeCheckBox;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    /**
     * Each flag is true while its field is non-empty; the submit button is enabled only when all
     * three are true.
     */
    private boolean isUsernameEnable;
    private boolean isPasswordEnable;
    private boolean isVerifyEnable;

    private Timer mTimer;
    /**
     * Seconds left before another code may be requested. Values of 0 or less mean no countdown is
     * running. Both the timer tick and the error handlers write to it.
     */
    private int mDownTime;

    private Controller mGetVerifyController;
    private Controller mFindPasswordController;
    //最后丢失焦点的EditText
    private LostFocus mLostFocus;

    public static void launch(Activity activity){
        if(activity != null) {
            activity.startActivity(new Intent(activity, FindEmailPasswordActivity.class));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_email);
        initTitleBar();
        initView();
        setVerifyButton();
    }

    private void initView() {
        mFindPwdButton = (Button) findViewById(R.id.find_pwd_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mUserNameEditText  = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView=(ImageView)findViewById(R.id.input_cancle);
        mCancleMobileView=(ImageView)findViewById(R.id.input_cancle_mobile);
        mTopCardLayout=(FrameLayout)findViewById(R.id.top_card_layout);
        mToastTip=(TextView)findViewById(R.id.toast_tip);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        setListener();
        setButtonEnabled();
    }

    private void setListener() {
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        mFindPwdButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                checkVerifyCode();
            }
        });

        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type can move the cursor, so both branches put the selection
                // back at the end of the text.
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });

        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mUserNameEditText.setText("");
            }
        });

        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });

        mUserNameEditText.addTextChangedListener(new EditTextWatcher());

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit dismisses the error card. The flag and the clear icon follow whether
                // the field is empty.
                hideTopCard();
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setButtonEnabled();
                StringBuilder builder = new StringBuilder();
                boolean isChinese = false;
                // Drops every character that AndroidUtils.isChinese accepts. setText then fires
                // this watcher again, but the second pass finds none of those characters and
                // stops, so the recursion ends there. For example "ab中c" becomes "abc", with the
                // cursor at position 3.
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if (AndroidUtils.isChinese(ch)) {
                        isChinese = true;
                    } else {
                        builder.append(ch);
                    }
                }
                if (isChinese) {
                    mPasswordEditText.setText(builder.toString());
                    mPasswordEditText.setSelection(builder.toString().length());
                }
            }
        });

        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, showCardToast checks the field that was left last, not this
                // one. The clear icon shows only if the trimmed text is non-empty.
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This field is tracked in onTextChanged, while the other fields are tracked in
                // afterTextChanged. Either way the flag reflects the text after the change.
                isVerifyEnable = !TextUtils.isEmpty(s);
                setButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });

        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                } else {
                    mLostFocus = LostFocus.Verify;
                }
            }
        });
    }

    /**
     * Watches the username field. Besides the flag and the clear icon, it refreshes the send
     * button, but only while no countdown is running, so typing never overwrites the "N S"
     * countdown label.
     */
    private class EditTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            hideTopCard();
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            if (mDownTime <= 0) {
                setVerifyButton();
            }

            setButtonEnabled();
        }
    }


    /**
     * Outside a countdown the button says whether a code can be requested. It is enabled when the
     * username, trimmed and with all spaces removed, is non-empty, and the email format is not
     * checked until sendVerifyCode. During a countdown it stays disabled, grey, and shows the
     * remaining seconds.
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));

            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");

            if (TextUtils.isEmpty(userName)) {
                mSendVerifyButton.setEnabled(false);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
            } else {
                mSendVerifyButton.setEnabled(true);
                mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
                mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
            }
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    private void sendVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        if (!ValidationUtils.isEmail(userName)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
            return;
        }

        // Any earlier code request is cancelled before a new one replaces the reference, so at
        // most one request is tracked at a time.
        cancelController(mGetVerifyController);
        mGetVerifyController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), 2, userName, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // The countdown starts when the request starts, not when it succeeds.
                // setVerifyButton then shows "60 S" right away, and the first timer tick about 100
                // ms later shows "59 S".
                mDownTime = 60;
                sendVerifyCodeButtonCountDown();
                setVerifyButton();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                if (e instanceof HttpException) {
                    // With an HTTP error whose code is not 4106, the countdown is cut short. The
                    // next tick takes mDownTime below zero, which makes setVerifyButton restore
                    // the button and stops the timer. With 4106 the countdown keeps running. Both
                    // cases show the server's detail message.
                    if (4106 != e.getCode()) {
                        mDownTime = 0;
                    }
                    showToast(e.getDetail());
                }else {
                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                }
            }

            @Override
            public void onNext(Controller controller, Boolean isSend) {
                showToast(PetStringUtil.getString(R.string.pet_text_863));
            }
        });
        registController(mGetVerifyController);
    }

    /**
     * Any previous timer is replaced, so only one countdown ticks at a time. TimerTask runs on a
     * background thread, so each tick posts its work to the UI thread before it touches mDownTime
     * or the button.
     */
    private void sendVerifyCodeButtonCountDown(){
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        final TimerTask task=new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick can be queued on the UI thread just before the timer is cancelled
                        // and set to null. This check drops such a tick so it does not decrement a
                        // finished countdown.
                        if (mTimer == null) {
                            return;
                        }
                        mDownTime--;
                        // Starting from 60, the sixtieth tick brings mDownTime to 0. That tick
                        // restores the normal label and enabled state and then stops and clears
                        // the timer.
                        if (mDownTime <= 0) {
                            setVerifyButton();
                            mTimer.cancel();
                            mTimer = null;
                        } else {
                            mSendVerifyButton.setText(mDownTime + " S");
                        }
                    }
                });
            }
        };
        // The first tick comes after 100 ms and each later tick 1000 ms apart.
        mTimer.schedule(task, 100, 1000);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each showing its own message
     * on the top card: email format, the ValidationUtils password rule, no inner spaces, and a
     * verify code that is exactly 4 digits. The password is trimmed before it is checked, so
     * leading and trailing spaces are removed rather than rejected.
     */
    private void checkVerifyCode() {
        final String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        String password = mPasswordEditText.getText().toString().trim();
        String verifyCode = mVerifyEditText.getText().toString().trim();

        if (!ValidationUtils.isEmail(userName)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
            return;
        }
        if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }

        if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return;
        }
        if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
            return;
        }
        // The card is hidden only after every check has passed, and then the request is sent.
        hideTopCard();
        cancelController(mFindPasswordController);
        mFindPasswordController = UserController.getInstance().findPassword(Account.newAccount(0), userName, password, verifyCode, "86", 7, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // If the user dismisses the progress dialog, the reset request is cancelled as
                // well, so a later response cannot close the screen after the user has left the
                // dialog.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelController(mFindPasswordController);
                    }
                });
            }

            @Override
            public void onNext(Controller controller, Boolean isSuccess) {
                getDialogModule().dismissDialog();
                // Only a true result closes the screen, after a success toast. A false result
                // keeps the form filled in so the user can retry.
                if (isSuccess) {
                    showToast(PetStringUtil.getString(R.string.pet_text_26));
                    finish();
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_259));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                if (e instanceof HttpException) {
                    // Follows the same 4106 rule as the send-code handler: any other HTTP error
                    // code ends a running countdown at the next tick, so a new code can be
                    // requested.
                    if (4106 != e.getCode()) {
                        mDownTime = 0;
                    }
                    showToast(e.getDetail());
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_259));
                }
            }
        });
        registController(mFindPasswordController);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_829));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Validates the field recorded in mLostFocus, but only if that field is non-empty, so moving
     * between blank fields shows nothing. The password length rule here is written out as 6 to 16
     * characters. For example, a 5-character password shows the length message, and "abc def1"
     * shows the space message.
     */
    private void showCardToast(){
        if(mLostFocus==LostFocus.UserName){
            String userName=mUserNameEditText.getText().toString().trim().replaceAll(" ","").toLowerCase();
            if(!TextUtils.isEmpty(userName)) {
                if (!ValidationUtils.isEmail(userName)) {
                    showTopCard(PetStringUtil.getString(R.string.check_email_format));
                }
            }
        }else if(mLostFocus==LostFocus.Password){
            String password = mPasswordEditText.getText().toString().trim();
            if(!TextUtils.isEmpty(password)) {
                if (password.length() < 6 || password.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                }else if (password.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        }
    }

    private void showToast(CharSequence message) {
        ToastUtils.show(getContext(), message);
    }

    /**
     * Makes the card visible first, then slides it down from one height_25 above its place to 0.
     */
    private void showTopCard(String message) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(message);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0);
        objectAnimator.start();
    }

    private void hideTopCard() {
        // Runs only when the card is visible, so the frequent calls from text watchers start no
        // animation while it is hidden. The card becomes GONE only when the upward slide ends.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();
        }
    }

    private void setButtonEnabled() {
        // Enabled only when all three flags are true. Any empty field gives the disabled look,
        // with the pressed-background drawable.
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mFindPwdButton.setEnabled(true);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mFindPwdButton.setEnabled(false);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mGetVerifyController);
        cancelController(mFindPasswordController);
    }

}
