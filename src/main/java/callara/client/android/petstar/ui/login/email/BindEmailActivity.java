/*
 * Lets the logged-in user attach an email address and password to their account. They enter an
 * email, request a verification code, then type a 4-digit code and a password and submit. Text
 * watchers keep three flags that gate the bind button, and mLostFocus records which field was left
 * last so showCardToast can check it and show a sliding warning card. Sending a code starts a
 * 60-second countdown, and mDownTime drives the send button's label and state. A successful bind
 * returns the email to the caller as the "userName" extra with RESULT_OK.
 */
package callara.client.android.petstar.ui.login.email;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import callara.client.android.library.bean.IdBean;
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

/**
 * Activity for the email-binding form; all state lives in the fields below and is changed only on
 * the UI thread.
 */
public class BindEmailActivity extends PetstarActivity {



    private Button mBindButton;
    private Button mSendVerifyButton;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mVerifyEditText;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    /**
     * Set by the text watchers whenever the matching field is non-empty; setRegisterButtonEnabled
     * enables binding only when all three are true.
     */
    private boolean isPasswordEnable;
    private boolean isVerifyEnable;
    private boolean isUsernameEnable;
    /**
     * Field that most recently lost focus. It is null until the first focus loss, and then
     * showCardToast checks nothing.
     */
    private LostFocus mLostFocus;

    /**
     * Seconds left before another code may be requested; a value of 0 or less means no countdown
     * is running.
     */
    private int mDownTime;
    /**
     * Countdown timer; it is null when no countdown is active, and the tick runnable uses that to
     * stop.
     */
    private Timer mTimer;
    /**
     * Kept so that a new code request cancels the one still pending.
     */
    private Controller mGetVerifyObservableController;
    private Controller mLastController;

    private enum LostFocus {
        UserName,
        Password,
        Verify,
    }

    /**
     * A null activity is ignored, so nothing is started.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, BindEmailActivity.class));
        }
    }

    /**
     * The caller's onActivityResult gets RESULT_OK with the bound email under "userName" after a
     * successful bind.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, BindEmailActivity.class), requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Views must be inflated and found before the listeners are attached, and setVerifyButton
        // runs last so the send button starts disabled and gray while the email is empty and
        // mDownTime is 0.
        setContentView(R.layout.activity_bind_email);
        initTitleBar();
        initView();
        setListener();
        setVerifyButton();
    }

    private void initView() {
        mBindButton = (Button) findViewById(R.id.bind_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        // All three flags are still false here, so the bind button starts disabled.
        setRegisterButtonEnabled();
    }

    private void showTopCard(String str) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(str);
        // Slides the card down from height_25 pixels above into its resting position.
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    private void hideTopCard() {
        // The card is set to GONE only in onAnimationEnd, after the slide-up finishes; while
        // hidden, calls do nothing.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            mObjectAnimator.addListener(new ObjectAnimator.AnimatorListener() {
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
            mObjectAnimator.start();
        }
    }

    private void setListener() {

        CheckBox pwdCheckButton = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        pwdCheckButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the cursor, so it is put back at the end. The
                // trimmed length never exceeds the text length, so the index stays valid.
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });

        //发送验证码
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        //绑定
        mBindButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Guards clicks even though setRegisterButtonEnabled already disables the button
                // under the same condition.
                if (!isPasswordEnable || !isUsernameEnable || !isVerifyEnable) {
                    return;
                }
                checkVerifyCode();
            }
        });

        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus here checks the field the user just left, through mLostFocus.
                if (hasFocus) {  //hasFocus.true获取焦点。
                    showCardToast();
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {  //无焦点,false失去焦点
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });


        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Clearing the text fires EditTextWatcher, which hides this icon and clears
                // isUsernameEnable.
                mUserNameEditText.setText("");
            }
        });

        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {  //hasFocus.true获取焦点。
                    showCardToast();
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {  //无焦点,false失去焦点
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });
        mVerifyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {  //hasFocus.true获取焦点。
                    showCardToast();
                } else {  //无焦点,false失去焦点
                    mLostFocus = LostFocus.Verify;
                }
            }
        });

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts, including spaces only; the format is checked later in
                // checkVerifyCode.
                if (TextUtils.isEmpty(s)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    // Shows the clear icon while the password has content, even if focus is
                    // elsewhere.
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setRegisterButtonEnabled();

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();

                // Drops every character AndroidUtils.isChinese flags. For example, "ab中c" becomes
                // "abc" with the cursor at 3. The setText call runs this watcher again, but that
                // second pass finds nothing to drop, so it does not call setText again and the
                // loop ends.
                boolean hasMessyCode = false;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    //判断是否为中文字符
                    if (AndroidUtils.isChinese(c)) {
                        hasMessyCode = true;
                    } else {
                        stringBuilder.append(c);
                    }
                }
                if (hasMessyCode) {
                    mPasswordEditText.setText(stringBuilder.toString());
                    mPasswordEditText.setSelection(stringBuilder.toString().length());
                }
            }
        });

        mUserNameEditText.addTextChangedListener(new EditTextWatcher());

        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }

    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String email = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(email) && !ValidationUtils.isEmail(email)) {
                showTopCard(PetStringUtil.getString(R.string.check_email_format));
            }
        } else if (mLostFocus == LostFocus.Password) {
            String password = mPasswordEditText.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                return;
            }
            // Valid lengths are 6 to 16 inclusive, so a 5-character password shows pet_text_441.
            // The space check runs only when the length is within range.
            if (password.length() < 6 || password.length() > 16) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            } else if (password.contains(" ")) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_bind_email));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void sendVerifyCode() {
        // Normalized the same way as in checkVerifyCode (trim, remove spaces, lowercase), so the
        // code is sent to the same address that is later bound.
        String email = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        if (!ValidationUtils.isEmail(email)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
            return;
        }
        hideTopCard();

        // Cancels any request still pending before issuing a new one.
        cancelController(mGetVerifyObservableController);
        mGetVerifyObservableController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), 3, email, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // The countdown starts as soon as the request begins, before the server answers.
                mDownTime = 60;
                sendVerifyCodeButtonCountDown();
                setVerifyButton();
            }

            @Override
            public void onNext(Controller controller, Boolean result) {
                if (result) {
                    showToast(PetStringUtil.getString(R.string.pet_text_863));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // An HTTP error with any code other than 4106 zeroes mDownTime, so the next timer
                // tick ends the countdown and restores the button. Code 4106 and non-HTTP errors
                // leave the countdown running.
                if (e instanceof HttpException) {
                    if (4106 != e.getCode()) {
                        mDownTime = 0;
                    }
                }
                if (e instanceof HttpException) {
                    showToast(e.getDetail());
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                }
            }
        });
        registController(mGetVerifyObservableController);

    }

    /**
     * With no countdown, the button reads pet_text_601 and is enabled only if the email field has
     * non-space text. During a countdown it is disabled, gray and shows the seconds left, such as
     * "60 S".
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            if (TextUtils.isEmpty(mUserNameEditText.getText().toString().trim().replaceAll(" ", ""))) {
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

    private void sendVerifyCodeButtonCountDown() {
        // Cancels any earlier timer so that only one countdown decrements mDownTime.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                // Timer runs on a background thread, so view updates are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick may already be queued when the timer is cleared, so it does
                        // nothing once mTimer is null.
                        if (mTimer == null) {
                            return;
                        }
                        // Starting from 60, the 60th tick reaches 0 and restores the button. After
                        // an error sets 0, the next tick gives -1, which also counts as 0 or less
                        // and ends the countdown.
                        mDownTime--;
                        if (mDownTime <= 0) {
                            // 倒计时完成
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
        // First tick after 100 ms, then one every 1000 ms.
        mTimer.schedule(task, 100, 1000);
    }

    /**
     * Checks run in order: email format, then password, then the code. The first one that fails
     * shows its card and stops without sending anything.
     */
    private void checkVerifyCode() {
        String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        String userPwd = mPasswordEditText.getText().toString().trim();
        String mobileVerifyCode = mVerifyEditText.getText().toString().trim();
        if (!ValidationUtils.isEmail(userName)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
            return;
        } else if (!ValidationUtils.isPassword(userPwd)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        } else if (userPwd.contains(" ")) {
            if (!getLoginAccount().isBindPhone()){
                showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                return;
            }
        }
        // Code must be numeric and exactly 4 characters long, so "123" and "12a4" are both
        // rejected.
        if (!ValidationUtils.isNumber(mobileVerifyCode) || !ValidationUtils.length(mobileVerifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
            return;
        }
        // Input is valid, so any warning card still showing is slid away before the request is
        // sent.
        hideTopCard();
        accountBind(userName, mobileVerifyCode, userPwd);
    }

    private void accountBind(final String userName,
                             String verifyCode, String password) {
        // Replaces any bind request still pending so only one can finish the screen.
        cancelController(mLastController);
        mLastController = UserController.getInstance().accountBind(getLoginAccount(),7, userName, verifyCode, password, userName, "", 0L,"86",new Listener<IdBean>() {
            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
            }

            @Override
            public void onNext(Controller controller, IdBean result) {
                getDialogModule().dismissDialog();
                showToast(PetStringUtil.getString(R.string.bind_success));
                // The lowercased, space-free email is returned so the caller can show the newly
                // bound address.
                Intent data = new Intent();
                data.putExtra("userName",userName);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                if (e instanceof HttpException) {
                    // Same rule as for the code request: an HTTP error other than 4106 ends the
                    // countdown on the next tick so a new code can be requested.
                    if (4106 != e.getCode()) {
                        mDownTime = 0;
                    }
                }
                if (e instanceof HttpException) {
                    showToast(e.getDetail());
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_272));
                }
            }
        });
        registController(mLastController);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
    }

    /**
     * Watches the email field. It keeps the clear icon and isUsernameEnable in step with whether
     * the field is empty, and it refreshes the send button.
     */
    private class EditTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            hideTopCard();
            // During a countdown the timer owns the send button's label, so the button is
            // refreshed only when no countdown is running.
            if (mDownTime <= 0) {
                setVerifyButton();
            }
            setRegisterButtonEnabled();
        }
    }

    /**
     * Enabled background only when email, password and code are all non-empty; otherwise it is
     * disabled with the pressed-look background.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mBindButton.setEnabled(true);
            mBindButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mBindButton.setEnabled(false);
            mBindButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * Shows every message on this screen through ToastUtils with the activity's context.
     */
    private void showToast(CharSequence msg) {
        ToastUtils.show(getContext(), msg);
    }
}
