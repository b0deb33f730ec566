/*
 * Lets a user reset a forgotten password by phone: they enter a mobile number, a new password and
 * an SMS verification code, then submit. Setup binds the views, wires listeners and loads a
 * default country code. A send-code request starts a 60-second countdown on the send button, and
 * on success it starts SMS listening so the code field can be filled automatically. Three flags,
 * set by the text watchers, decide whether the submit button is enabled. Focus changes and
 * submission run local checks that show messages in an animated top card, and both network
 * requests live in controller fields that are cancelled before reuse and on release.
 */
package callara.client.android.petstar.ui.login;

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
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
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
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 忘记密码
public class FindPasswordActivity extends PetstarActivity {
    /**
     * Submit button; it is enabled only while all three input flags below are true.
     */
    private Button mFindPwdButton;
    private Button mSendVerifyButton;
    private CheckBox mChangePwdShowModeCheckBox;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mVerifyEditText;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;

    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    private TextView mCounrtyTextView;
    private TextView mCodeTextView;
    /**
     * Passed when opening the country picker and matched in onSafeActivityResult, so only that
     * picker's result updates the country fields.
     */
    private static final int REQUEST_CODE_CHOICE_COUNRTY_CODE = 8193;
    /**
     * Selected country; null until the default lookup or the picker supplies one, and both sending
     * and submitting return early while it is null.
     */
    private CountryCodeInfoBean mCounrtyCodeBean;

    /**
     * Each flag is set by a text watcher to whether its field is non-empty; setButtonEnabled
     * combines them.
     */
    private boolean isUsernameEnable;
    private boolean isPasswordEnable;
    private boolean isVerifyEnable;

    // 接收短信的广播
    private SMSUtils mSMSUtils;

    /**
     * Countdown timer for the send button; replaced on each new countdown and set to null when a
     * countdown finishes.
     */
    private Timer mTimer;
    // 倒计时时间
    private int mDownTime;

    /**
     * Each holds the latest request of its kind so it can be cancelled before a new one starts and
     * when the activity is released.
     */
    private Controller mGetVerifyController;
    private Controller mFindPasswordController;

    /**
     * Identifies which input field lost focus most recently.
     */
    private enum LostFocus {
        UserName,
        Password,
        Verify,
    }
    /**
     * Written when a field loses focus and read by showCardToast when a field gains focus, so the
     * field recorded as last left is checked; while null, no check runs.
     */
    private LostFocus mLostFocus;

    /**
     * Does nothing when activity is null.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            Intent intent = new Intent(activity, FindPasswordActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // FLAG_SECURE keeps this window, which can show a password in plain text, out of
        // screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // The layout must be inflated and initView must bind the fields before
        // setVerifyButtonEnable reads the username field.
        setContentView(R.layout.activity_find_pwd);

        // 初始化titlebar
        initTitleBar();

        // 初始化view
        initView();

        // 检查获取验证码按钮的可点击性
        setVerifyButtonEnable();
    }

    /**
     * Binds every view field; this must run before any listener or state method touches them.
     */
    private void initView() {
        mFindPwdButton = (Button) findViewById(R.id.find_pwd_button);
        // 发送验证码
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCounrtyTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // 初始化监听
        setListener();
        // 设置按钮的使能状态
        setButtonEnabled();
        // 注册短信广播
        mSMSUtils = new SMSUtils();
        // The receiver is registered here and unregistered in onSafeRelease; the listener is
        // attached later in sendVerifyCode, through startListen with the sender numbers from the
        // response.
        mSMSUtils.register(getContext());

        // 获取默认国家代码
        initCounrtyCodeInfo();
    }

    /**
     * Looks up the country matching the account's language, then stores the bean and shows its
     * localized name and dial code. The dial code text is what getCurrentCodeIsCN later reads.
     */
    private void initCounrtyCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {
            @Override
            public void onNext(Controller controller, CountryCodeInfoBean data) {
                mCounrtyCodeBean = data;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        });
    }

    // 注册监听
    private void setListener() {
        // 初始化控件监听事件
        // countryCode
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The chosen country comes back through onSafeActivityResult under this request
                // code.
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNRTY_CODE);
            }
        });

        // 获取验证码
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        // 完成按钮
        mFindPwdButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                checkVerifyCode();
            }
        });

        // 密码可见性
        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each branch swaps the input type and then moves the cursor back to the end of
                // the current text.
                if (isChecked) {//选择状态 显示明文--设置为可见的密码
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {//默认状态显示密码--设置文本 隐藏密码
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });

        // 取消按钮
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        // 密码
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });

        // The phone watcher updates the username flag, the clear icon and both buttons.
        mUserNameEditText.addTextChangedListener(new EditTextWatcher(mUserNameEditText));

        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit dismisses a shown message before the flag and clear icon are updated.
                hideTopCard();

                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }

                setButtonEnabled();

                // Strips every character AndroidUtils.isChinese accepts: "ab中c" becomes "abc" with
                // the cursor at 3. Writing the text back fires this watcher again, but the second
                // pass finds nothing to strip, so no further write happens.
                StringBuilder sb = new StringBuilder();
                boolean isChinese = false;
                for (int i = 0; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (AndroidUtils.isChinese(c)) {
                        isChinese = true;
                        continue;
                    }
                    sb.append(c);
                }

                if (isChinese) {
                    mPasswordEditText.setText(sb.toString());
                    mPasswordEditText.setSelection(sb.toString().length());
                }
            }
        });

        // Gaining focus checks the field recorded as last left and shows the clear icon only if
        // this field has text; losing focus records the field and hides the icon.
        mUserNameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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

        mPasswordEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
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
                // The flag is updated in onTextChanged, so the submit button reflects the new text
                // before afterTextChanged hides the top card.
                isVerifyEnable = !TextUtils.isEmpty(s);
                setButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });

        // This field has no clear icon, so focus only triggers the check or records the loss.
        mVerifyEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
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
     * Drives the send button from mDownTime. At zero or below, it shows the normal label and is
     * enabled only if the number is non-empty once spaces are removed. While counting, it is
     * disabled, grey and labelled like "42 S".
     */
    private void setVerifyButtonEnable() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            // Inner spaces are removed as well as outer ones, so a number typed with spaces is
            // judged on its characters alone.
            String tmpMobileValue = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(tmpMobileValue)) {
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

    /**
     * Needs a valid number and a selected country before sending. The callbacks then start the
     * countdown, show errors, and begin SMS listening on success.
     */
    private void sendVerifyCode() {
        // 获取手机号码
        String mobile = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");

        // phoneNumberValidation only shows the message; isPhoneNumberValid repeats the same test
        // to decide whether to stop.
        phoneNumberValidation(mobile);
        if (!isPhoneNumberValid(mobile) || mCounrtyCodeBean == null) {
            return;
        }

        // 发送验证码
        cancelController(mGetVerifyController);
        mGetVerifyController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(),
                mCounrtyCodeBean.getCountryCode(), mobile, 2, 0, new Listener<GetVerifyCodeBean>() {
            @Override
            public void onStart(Controller controller) {
                // 开始获取验证码按钮的倒计时
                mDownTime = 60;
                sendVerifyCodeButtonCountDown();
                setVerifyButtonEnable();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // For an HttpException whose code is not 4106, zeroing mDownTime lets the running
                // timer's next tick drop it below zero, which restores the send button and stops
                // the timer. Code 4106 and non-HTTP errors leave the countdown running.
                if (e instanceof HttpException && 4106 != e.getCode()) {
                    mDownTime = 0;
                }

                if (e instanceof HttpException) {
                    showToast(e.getDetail());
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                }
            }

            @Override
            public void onNext(Controller controller, GetVerifyCodeBean data) {
                // check content
                String checkNum = data.sendPhone;
                if (!TextUtils.isEmpty(checkNum)) {
                    List<String> phoneList = Arrays.asList(checkNum.split(","));
                    mSMSUtils.startListen(phoneList, mOnSmsChangeListener);
                }

                showToast(PetStringUtil.getString(R.string.pet_text_863));
            }
        });
        registController(mGetVerifyController);
    }

    /**
     * Runs a one-second tick on a background Timer and posts each tick to the UI thread. Starting
     * from 60, the first tick after 100 ms shows "59 S"; the sixtieth, at about 59.1 s, reaches 0,
     * resets the button and clears the timer.
     */
    private void sendVerifyCodeButtonCountDown() {
        // An earlier timer is cancelled so only the new timer keeps scheduling ticks.
        if (mTimer != null) {
            mTimer.cancel();
        }

        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick already posted when the timer was cleared finds mTimer null and
                        // does nothing.
                        if (mTimer == null) {
                            return;
                        }

                        mDownTime--;
                        if (mDownTime <= 0) {
                            setVerifyButtonEnable();
                            mTimer.cancel();
                            mTimer = null;
                        } else {
                            mSendVerifyButton.setText(mDownTime + " S");
                        }
                    }
                });
            }
        };

        mTimer.schedule(task, 100, 1000);
    }

    // 提交
    private void checkVerifyCode() {
        // The password and code are only trimmed; the number also loses inner spaces.
        String mobile = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        String newPassword = mPasswordEditText.getText().toString().trim();
        String verifyCode = mVerifyEditText.getText().toString().trim();

        // 验证手机
        phoneNumberValidation(mobile);
        if (!isPhoneNumberValid(mobile) || mCounrtyCodeBean == null) {
            return;
        }

        // 验证密码
        if (!ValidationUtils.isPassword(newPassword)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }

        // Trimming keeps inner spaces, so "ab cd12" still reaches this check and is rejected.
        if (newPassword.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return;
        }

        // 验证验证码
        if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
            return;
        }

        // All checks have passed, so any earlier message is dismissed before the request.
        hideTopCard();

        // 发送找回密码的请求
        cancelController(mFindPasswordController);
        // Sends with a fresh account built from 0 rather than the login account, together with the
        // selected country code.
        mFindPasswordController = UserController.getInstance().findPassword(Account.newAccount(0), mobile, newPassword, verifyCode,
                mCounrtyCodeBean.getCountryCode(), 1, new Listener<Boolean>() {
            @Override
            public void onStart(Controller controller) {
                // The progress dialog's dismiss listener cancels the request, so closing the
                // dialog abandons the reset.
                getDialogModule().showProgressDialog(
                        PetStringUtil.getString(R.string.pet_text_800),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                cancelController(mFindPasswordController);
                            }
                        });
            }

            @Override
            public void onNext(Controller controller, Boolean data) {
                getDialogModule().dismissDialog();

                // true means the password was reset and the screen closes; false shows a failure
                // message and keeps the inputs.
                if (data) {
                    showToast(PetStringUtil.getString(R.string.pet_text_26));
                    finish();
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_259));
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();

                // Uses the same rule as the send-code error: an HTTP error other than 4106 zeroes
                // the countdown.
                if (e instanceof HttpException && 4106 != e.getCode()) {
                    mDownTime = 0;
                }

                if (e instanceof HttpException) {
                    showToast(e.getDetail());
                } else {
                    showToast(PetStringUtil.getString(R.string.pet_text_259));
                }
            }

        });
        registController(mFindPasswordController);
    }

    // 标题栏
    private void initTitleBar() {
        // Both the back arrow and the left-view click close the screen; the right view is hidden.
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

    // 提示
    private void showCardToast() {
        // Checks only the field recorded in mLostFocus, and only if it has text. A password must
        // be 6 to 16 characters long: "abc12" (5) shows the length message and returns before the
        // space check.
        if (mLostFocus == LostFocus.UserName) {
            String tmpMobileValue = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(tmpMobileValue)) {
                phoneNumberValidation(tmpMobileValue);
            }
        } else if (mLostFocus == LostFocus.Password) {
            String tmpPwdValue = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(tmpPwdValue)) {
                if (tmpPwdValue.length() < 6 || tmpPwdValue.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                    return;
                }

                if (tmpPwdValue.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    /**
     * Makes the card visible and slides it down from minus the height_25 dimension to its resting
     * position.
     */
    private void showTopCard(String msg) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(msg);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                -getResources().getDimensionPixelSize(R.dimen.height_25), 0);
        animator.start();
    }

    /**
     * Only a visible card is animated. It slides up by the same distance and becomes GONE when the
     * animation ends, so calls while it is hidden do nothing.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0,
                    -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        }
    }

    private void setButtonEnabled() {
        // All three fields must be non-empty; content checks happen only on submit or on focus
        // change.
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mFindPwdButton.setEnabled(true);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mFindPwdButton.setEnabled(false);
            mFindPwdButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * Fills the code only when all of these hold: the field is empty, the body contains the app
     * name at an index above zero, and a run of 4 to 6 digits is found. A code already typed is
     * never overwritten.
     */
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String smsBody) {
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString())) {
                if (!TextUtils.isEmpty(smsBody) && smsBody.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                    String matcherContent = getNumber(smsBody);
                    if (!TextUtils.isEmpty(matcherContent)) {
                        mVerifyEditText.setText(matcherContent);
                    }
                }
            }
        }
    };

    // 从字符串中取出四到六位数字
    private String getNumber(String content) {
        // Returns the first run of four to six digits and takes at most six from a longer run:
        // "code 1234567" gives "123456". Returns null when no run of four digits exists.
        try {
            String patternString = "\\d{4,6}";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                return matcher.group();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Subclass of MobileTextWatcher; its phoneNumAfterTextChanged hook updates the username flag,
     * the clear icon and both buttons.
     */
    private class EditTextWatcher extends MobileTextWatcher {

        public EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable editable) {
            hideTopCard();

            if (TextUtils.isEmpty(editable)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }

            // send verify button enable
            if (mDownTime <= 0) {
                setVerifyButtonEnable();
            }

            // 完成按钮
            setButtonEnabled();
        }
    }

    /**
     * Only shows the invalid-number card and returns nothing; callers use isPhoneNumberValid for
     * the decision. Under +86 the number must be 11 characters and pass the China check; otherwise
     * it must pass the overseas check.
     */
    private void phoneNumberValidation(String mobileValue) {
        if (getCurrentCodeIsCN()) {
            if (mobileValue.length() != 11 || !ValidationUtils.isChinaMobileNumberValidation(mobileValue)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                return;
            }
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(mobileValue)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                return;
            }
        }
    }

    private boolean isPhoneNumberValid(String mobileValue) {
        if (getCurrentCodeIsCN()) {
            return mobileValue.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(mobileValue);
        }
        return PhoneNumberUtils.isOverseasMobileNumberValidation(mobileValue);
    }

    /**
     * True only when the shown dial code is exactly "+86", so the displayed text, not
     * mCounrtyCodeBean, selects the rule set.
     */
    private boolean getCurrentCodeIsCN() {
        boolean isCn = false;

        String code = mCodeTextView.getText().toString();
        if (!StringUtils.isEmpty(code) && code.equals("+86")) {
            isCn = true;
        }

        return isCn;
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();

        // mSMSUtils is still null if onSafePostCreate has not run.
        if (mSMSUtils != null) {
            mSMSUtils.unregister(getContext());
        }

        // Cancels both requests held in the controller fields.
        cancelController(mGetVerifyController);
        cancelController(mFindPasswordController);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        // Only a successful result from the country picker is used; a missing "result" extra
        // leaves the current country unchanged.
        if(requestCode == REQUEST_CODE_CHOICE_COUNRTY_CODE && resultCode == RESULT_OK) {
            // The picker returns the chosen country as a serialized bean under "result".
            CountryCodeInfoBean data2 = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if(data2 != null) {
                mCounrtyCodeBean = data2;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        }
    }
}
