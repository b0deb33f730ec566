/*
 * Email sign-up screen: it collects an email and a password, checks them as the user types and
 * moves between fields, and requests an email verification code before moving on to the
 * verification-code screen. onSafeCreate reads the SSO flag and finds the views, and
 * onSafePostCreate then attaches the listeners. The text watchers set isUsernameEnable and
 * isPasswordEnable, which decide both whether the register button is enabled and whether its click
 * does anything. The focus listeners record which field was left in mLostFocus, so that a field
 * gaining focus can show an error card for that field. Code requests are throttled by static
 * counters, which are shared by every instance of this activity in the process.
 */
package callara.client.android.petstar.ui.login.email;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.RegisterActivity;
import callara.client.android.petstar.ui.login.VerificationCodeActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.ValidationUtils;

public class RegisterEmailActivity extends PetstarActivity {
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private ImageView mCanclePwdInputView;
    private ImageView mCancleMobileInputView;
    private CheckBox mChangePwdShowModeCheckBox;
    private Button mRegisterButton;
    private TextView mToastTip;
    private FrameLayout mTopCardLayout;

    /**
     * Each flag is true while its field holds at least one character, spaces included; both must
     * be true to enable and use the register button.
     */
    private boolean isUsernameEnable;
    private boolean isPasswordEnable;
    private static final String IS_SSO = "isSso";
    /**
     * Decides which launch variant is used, both for switching to mobile sign-up and for opening
     * the verification screen.
     */
    private boolean isSso;

    /**
     * The most recent verify-code request; it is cancelled before a new one is registered, so
     * earlier responses are dropped.
     */
    private Controller mLastController;

    /**
     * Counts successful verify-code responses; because it is static, the count survives closing
     * and reopening this screen while the process lives.
     */
    private static int sSendVerifyCodeCount = 0;
    /**
     * 0 means no lockout is pending; otherwise it is the time in milliseconds after which the next
     * click resets the counter.
     */
    private static long sLastSendVerifyCodeTime = 0;

    /**
     * Null until a field first loses focus; showCardToast reads it to decide which field to
     * validate.
     */
    private LostFocus mLostFocus;

    private enum LostFocus {
        UserName, Password
    }

    /**
     * 启动注册页面
     */
    public static void launch(Activity activity) {
        // With a null activity there is nothing to start from, so the call does nothing.
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterEmailActivity.class));
        }
    }

    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterEmailActivity.class).putExtra(IS_SSO, true));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // Marks the window secure so its contents, including the typed password, are kept out of
        // screenshots and screen recordings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_register_email);
        // Defaults to false when the screen was opened through launch().
        isSso = getIntent().getBooleanExtra(IS_SSO, false);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Listeners are attached here rather than in initView, after all views have been looked
        // up.
        setListener();
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_265));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCanclePwdInputView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileInputView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);

        TextView selectMobileSignUpView = (TextView) findViewById(R.id.select_mobile_sign_up);
        selectMobileSignUpView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        selectMobileSignUpView.getPaint().setAntiAlias(true);
        selectMobileSignUpView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                // Keeps SSO mode when switching to mobile sign-up, and finishes so this screen
                // does not stay behind on the back stack.
                if (isSso) {
                    RegisterActivity.launchFromSso(getActivity());
                } else {
                    RegisterActivity.launch(getActivity());
                }
                finish();
            }

        });

        // Both flags start false, so the button starts disabled with the pressed background.
        setRegisterButtonEnabled();
    }

    private void setListener() {
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                // Repeats the enable check, so a click on a button that should be disabled cannot
                // send a request.
                if (isPasswordEnable && isUsernameEnable) {
                    sendVerifyCode();
                }
            }
        });

        mUserNameEditText.setOnFocusChangeListener(new LoginUserNameOnFocusChangeListener());
        mPasswordEditText.setOnFocusChangeListener(new LoginPasswordOnFocusChangeListener());
        // The username watcher updates its flag in afterTextChanged, while the password watcher
        // does so in onTextChanged; both see the new text.
        mUserNameEditText.addTextChangedListener(new EditTextWatcher());
        mPasswordEditText.addTextChangedListener(new LoginPasswordEditTextWatcher());

        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 密码可见
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    // Changing the input type moves the cursor, so it is put back at the length of
                    // the trimmed text.
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });

        // Opens the user agreement page in the in-app web view.
        getUIModule().setViewInertOnClickListener(R.id.protocol_view, new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getUserProtocolUrl(), PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setAntiAlias(true);
        mCancleMobileInputView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                // Clearing the text fires EditTextWatcher, which hides this icon and disables the
                // register button.
                mUserNameEditText.setText("");
            }
        });
        mCanclePwdInputView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View view) {
                // Clearing fires onTextChanged of the password watcher, which unsets
                // isPasswordEnable.
                mPasswordEditText.setText("");
            }
        });
    }

    /**
     * Shows the message and slides the card down from height_25 pixels above its resting place to
     * 0.
     */
    private void showTopCard(String str) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(str);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", new float[]{
                -getResources().getDimensionPixelSize(R.dimen.height_25), 0}).start();
    }

    private void hideTopCard() {
        // Runs only while the card is visible, so repeated edits do not replay the hide animation.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            Animator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", new float[]{0,
                    -getResources().getDimensionPixelSize(R.dimen.height_25)});
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // The card is set to GONE only after the slide-up finishes, so it stays
                    // visible while it animates.
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            animator.start();
        }
    }

    private class EditTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the email dismisses a pending error card.
            hideTopCard();
            // TextUtils.isEmpty counts only a zero-length text as empty, so "  " still enables the
            // field.
            if (TextUtils.isEmpty(s)) {
                mCancleMobileInputView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileInputView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            setRegisterButtonEnabled();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    private class LoginPasswordEditTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            hideTopCard();

            // Rebuilds the text without the characters AndroidUtils.isChinese accepts; for example
            // "ab中c" becomes "abc" and the cursor goes to 3.
            final StringBuilder builder = new StringBuilder();
            boolean hasChinese = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    hasChinese = true;
                } else {
                    builder.append(c);
                }
            }
            if (hasChinese) {
                // 删除了中文
                mPasswordEditText.setText(builder.toString());
                mPasswordEditText.setSelection(builder.toString().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Called with the text after the change, so the flag matches what the field now shows.
            if (TextUtils.isEmpty(s)) {
                mCanclePwdInputView.setVisibility(View.GONE);
                isPasswordEnable = false;
            } else {
                mCanclePwdInputView.setVisibility(View.VISIBLE);
                isPasswordEnable = true;
            }
            setRegisterButtonEnabled();
        }

    }

    private class LoginUserNameOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Gaining focus first validates whichever field was last left, then shows the clear
            // icon only if this field has non-blank text.
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim()))
                    mCancleMobileInputView.setVisibility(View.VISIBLE);
            } else {
                // Recorded for the next focus gain; the clear icon is hidden while the field is
                // unfocused.
                mLostFocus = LostFocus.UserName;
                mCancleMobileInputView.setVisibility(View.GONE);
            }
        }
    }

    private class LoginPasswordOnFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim()))
                    mCanclePwdInputView.setVisibility(View.VISIBLE);
            } else {
                mLostFocus = LostFocus.Password;
                mCanclePwdInputView.setVisibility(View.GONE);
            }
        }
    }

    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            // Every space is removed before the format check, and an empty field shows no card.
            String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(userName) && !ValidationUtils.isEmail(userName)) {
                showTopCard(PetStringUtil.getString(R.string.check_email_format));
            }
        } else if (mLostFocus == LostFocus.Password) {
            // 密码
            String pwd = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(pwd)) {
                // The length check uses the trimmed text: "abc12" has 5 characters and shows the
                // length message, while "abc 123" has 7 and reaches the space check.
                if (pwd.length() < 6 || pwd.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else {
                    if (pwd.contains(" ")) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                    }
                }
            }
        }
    }

    /**
     * 设置按钮是否可点击
     */
    private void setRegisterButtonEnabled() {
        // The background is swapped together with the enabled state, so a disabled button also
        // looks pressed.
        if (isPasswordEnable && isUsernameEnable) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * 获取验证码
     */
    private void sendVerifyCode() {
        final String userName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "").toLowerCase();
        final String pwd = mPasswordEditText.getText().toString().trim();

        // 验证邮箱
        if (!ValidationUtils.isEmail(userName)) {
            showTopCard(PetStringUtil.getString(R.string.check_email_format));
            return;
        }

        // 密码格式校验
        if (!ValidationUtils.isPassword(pwd)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }
        if (pwd.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return;
        }

        // 等待时间已过，重置发送次数
        if (System.currentTimeMillis() >= sLastSendVerifyCodeTime && sLastSendVerifyCodeTime != 0) {
            sLastSendVerifyCodeTime = 0;
            sSendVerifyCodeCount = 0;
        }

        // After three successes each click only shows a toast; the first blocked click sets the
        // deadline one minute ahead, and later blocked clicks keep it there instead of pushing it
        // back.
        if (sSendVerifyCodeCount >= 3) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_160));
            // 保证至少过一个一分钟之后才能点击
            if (sLastSendVerifyCodeTime == 0) {
                sLastSendVerifyCodeTime = System.currentTimeMillis() + 60 * 1000;
            }
            return;
        }

        UmengStatistics.addStatisticEvent(11052);
        // Drops any request still in flight, so only the newest response can navigate.
        cancelController(mLastController);
        registController(mLastController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), 1, userName,
                new Listener<Boolean>() {

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                        // On failure the error is logged and its detail is shown, and the send
                        // counter is left unchanged.
                        ExceptionLogUtils.postCatchedException("Register", exception.getDetail(), exception.getException());
                        ToastUtils.show(getContext(), exception.getDetail());
                        UmengStatistics.addStatisticEvent(40031006);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        UmengStatistics.addStatisticEvent(40031005);
                        // The counter grows on every response, even a false one, but only a true
                        // response opens the verification screen.
                        sSendVerifyCodeCount++;
                        if (object) {
                            if (isSso) {
                                // Passes the normalised email and the trimmed password on to the
                                // verification screen, which keeps the SSO variant.
                                VerificationCodeActivity.launchFromEmailAndSso(getActivity(), userName, pwd);
                            } else {
                                VerificationCodeActivity.launchFromEmail(getActivity(), userName, pwd);
                            }
                        }
                    }
                }));
    }

}
