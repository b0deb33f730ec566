/*
 * Runs the phone-number sign-up screen: the user picks a country code, types a mobile number and
 * password, and asks for a verification code before moving on to VerificationCodeActivity. Two
 * text watchers keep the username and password enable flags current, and setRegisterButtonEnabled
 * turns those flags into the button state. The focus listeners record which field last lost focus
 * so that showCardToast can check that field, showing errors in a top card that slides in and out.
 * sendVerifyCode repeats the checks, applies a process-wide limit on how many codes can be sent,
 * and then hands the number, country code and password to the next screen.
 */
package callara.client.android.petstar.ui.login;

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
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;

public class RegisterActivity extends PetstarActivity {

    private TextView mCodeTextView, mCounrtyTextView;
    private CountryCodeInfoBean mCounrtyCodeBean;
    /**
     * Request code that onSafeActivityResult matches to accept the country chosen in
     * ChoiceCountryCodeActivity.
     */
    private static final int REQUEST_CODE_CHOICE_COUNRTY_CODE = 0x2001;
    private TextView mToastTip;
    private EditText mUserNameEditText, mPasswordEditText;
    private ImageView mCanclePwdInputView, mCancleMobileInputView;
    private CheckBox mChangePwdShowModeCheckBox;
    private Button mRegisterButton;
    private FrameLayout mTopCardLayout;

    /**
     * Each flag is true while its field is non-empty, as set by the watchers; only both together
     * enable the register button.
     */
    private boolean isUsernameEnable = false, isPasswordEnable = false;
    /**
     * Field that most recently lost focus; the next focus gain in either field checks this one.
     */
    private LostFocus mLostFocus;

    /**
     * The verify-code request still in flight, kept so that a new request cancels the previous
     * one.
     */
    private Controller mLastController;

    /**
     * Static, so the count and the lockout deadline are shared by every instance of this screen in
     * the process and survive leaving and reopening it.
     */
    private static int sSendVerifyCodeCount;
    private static long sLastSendVerifyCodeTime;

    private static final String IS_SSO = "isSso";

    /**
     * Read from the launch intent; it selects which VerificationCodeActivity entry point is used
     * once a code is sent.
     */
    private boolean isSso;

    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class));
        }
    }

    /**
     * Same as launch, but sets the isSso extra that onSafeCreate reads.
     */
    public static void launchFromSso(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, RegisterActivity.class).putExtra(IS_SSO, true));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // FLAG_SECURE keeps the window, which shows a password, out of screenshots and non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_register);
        isSso = getIntent().getBooleanExtra(IS_SSO, false);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // setListener uses the views that initView assigned, so it has to run after onSafeCreate.
        setListener();
        // Fills in the country name and code asynchronously; until the callback runs,
        // mCounrtyCodeBean is null and sendVerifyCode does nothing.
        initCounrtyCodeInfo();
    }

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
        mCounrtyTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCanclePwdInputView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileInputView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mChangePwdShowModeCheckBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        // Both flags start false here, so the button starts disabled with the pressed-style
        // background.
        setRegisterButtonEnabled();
    }

    private void setListener() {
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(),
                        REQUEST_CODE_CHOICE_COUNRTY_CODE);
            }
        });
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Extra guard on top of the disabled state; it only goes on to sendVerifyCode when
                // both fields contain text.
                if (!isPasswordEnable || !isUsernameEnable) {
                    return;
                }
                sendVerifyCode();
            }
        });
        mUserNameEditText.setOnFocusChangeListener(new LoginUserNameOnFocusChangeListener());
        mPasswordEditText.setOnFocusChangeListener(new LoginPasswordOnFocusChangeListener());
        mUserNameEditText.addTextChangedListener(new EditTextWatcher(mUserNameEditText));
        mPasswordEditText.addTextChangedListener(new LoginPasswordEditTextWatcher());

        mChangePwdShowModeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type moves the cursor, so it is set again at the length
                    // of the trimmed text.
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }
            }
        });
        getUIModule().setViewInertOnClickListener(R.id.protocol_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(getActivity(),
                        WebUrlConfig.getUserProtocolUrl(),
                        PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setAntiAlias(true);// 抗锯齿

        // Clearing the text fires the watcher, which hides this icon and clears isUsernameEnable.
        mCancleMobileInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        mCanclePwdInputView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }

    private void initCounrtyCodeInfo() {
        // The lookup is keyed on the login account's language; the callback updates both the name
        // label and the code label, and getCurrentCodeIsCN reads the code label.
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {
            @Override
            public void onNext(Controller controller, CountryCodeInfoBean datas) {
                mCounrtyCodeBean = datas;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        });
    }

    /**
     * Slides the error card down from height_25 pixels above its place to its resting position;
     * hideTopCard plays the reverse.
     */
    private void showTopCard(String errorMessage) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(errorMessage);
        ObjectAnimator translationUp = ObjectAnimator.ofFloat(mTopCardLayout, "translationY",
                -getResources().getDimensionPixelSize(R.dimen.height_25), 0);
        translationUp.start();
    }

    /**
     * Called when either field gains focus, and checks the field that lost focus just before. For
     * example, moving from the number to the password records UserName on focus loss, so this
     * method then validates the number. An empty field is not checked.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String mobile = mUserNameEditText.getText().toString().trim();
            // Spaces are removed because the mobile watcher may add them while formatting the
            // number.
            mobile = mobile.replaceAll(" ", "");
            if (!TextUtils.isEmpty(mobile)) {
                // 拿到手机号码的时候就验证号码是否合法
                phoneNumberValidation(mobile);
            }
        } else if (mLostFocus == LostFocus.Password) {
            String passward = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(passward)) {
                // Example: "abc12" (5 characters) shows the length message, while 6 to 16
                // characters pass this check.
                if (passward.length() < 6 || passward.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                    return;
                }
                if (passward.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                    return;
                }
            }
        }
    }

    private enum LostFocus {
        UserName, Password, InviteCode
    }

    /**
     * The card is set to GONE only in onAnimationEnd, so it stays visible while it slides up.
     * Calling this when the card is already hidden does nothing.
     */
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator translationUp = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0,
                    -getResources().getDimensionPixelSize(R.dimen.height_25));
            translationUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            translationUp.start();
        }
    }

    /**
     * The button state is derived only from the two flags; it is called again after every edit in
     * either field.
     */
    private void setRegisterButtonEnabled() {
        if (isPasswordEnable && isUsernameEnable) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * Keeps isPasswordEnable in step with the password field and removes Chinese characters from
     * what the user types.
     */
    private class LoginPasswordEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                mCanclePwdInputView.setVisibility(View.GONE);
                isPasswordEnable = false;
            } else {
                mCanclePwdInputView.setVisibility(View.VISIBLE);
                isPasswordEnable = true;
            }
            setRegisterButtonEnabled();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit to the password dismisses the error card that is showing.
            hideTopCard();
            boolean temp = false;
            StringBuilder strBuilder = new StringBuilder();
            // Builds a copy without Chinese characters. Example: "ab中c" becomes "abc" with the
            // cursor at 3.
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                // Chinese characters are stripped from the password
                if (AndroidUtils.isChinese(ch)) {
                    temp = true;
                    continue;
                }
                strBuilder.append(ch);
            }
            if (temp) {
                // setText fires this watcher again, but the new text has no Chinese characters, so
                // temp stays false and nothing loops.
                mPasswordEditText.setText(strBuilder.toString());
                mPasswordEditText.setSelection(strBuilder.toString().length());
            }
        }
    }

    /**
     * Username counterpart of the password watcher, using the phoneNumAfterTextChanged hook of
     * MobileTextWatcher.
     */
    private class EditTextWatcher extends MobileTextWatcher {

        public EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            hideTopCard();
            if (TextUtils.isEmpty(s)) {
                mCancleMobileInputView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileInputView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            setRegisterButtonEnabled();
        }
    }

    /**
     * Gaining focus checks the field that was left and shows the clear icon if there is text;
     * losing focus records UserName and hides the icon.
     */
    private class LoginUserNameOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                    mCancleMobileInputView.setVisibility(View.VISIBLE);
                }
            } else {
                mLostFocus = LostFocus.UserName;
                mCancleMobileInputView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of the username listener for the password field; on focus loss it records Password.
     */
    private class LoginPasswordOnFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showCardToast();
                if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                    mCanclePwdInputView.setVisibility(View.VISIBLE);
                }
            } else {
                mLostFocus = LostFocus.Password;
                mCanclePwdInputView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Validates the input, applies the send limit, then requests a code. On success it opens
     * VerificationCodeActivity, and on failure it shows a toast.
     */
    private void sendVerifyCode() {
        final String mobile = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        // Unlike mobile, this keeps any spaces the formatter added, so the next screen receives
        // both the raw and the formatted form.
        final String formatedUserName =  mUserNameEditText.getText().toString().trim();
        final String passward = mPasswordEditText.getText().toString().trim();
        // phoneNumberValidation shows its own error card. A missing country bean returns with no
        // message.
        if (!phoneNumberValidation(mobile) || mCounrtyCodeBean == null) {
            return;
        }
        // Reuses the length message (pet_text_441) that showCardToast uses for the 6 to 16 rule.
        if (!ValidationUtils.isPassword(passward)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        }
        if (passward.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return;
        }
        // Rate limit: the count rises only on a successful send. When a fourth attempt finds the
        // count at 3, it shows a toast and sets the deadline to now plus 60000 ms. Further
        // attempts before the deadline only show the toast and do not extend it. The first attempt
        // at or after the deadline resets both values, and sending goes ahead.
        long now = System.currentTimeMillis();
        // A deadline of 0 means no lockout is running, so the reset applies only after a deadline
        // has been set and reached.
        if (now >= sLastSendVerifyCodeTime && sLastSendVerifyCodeTime != 0) {
            sLastSendVerifyCodeTime = 0;
            sSendVerifyCodeCount = 0;
        }
        if (sSendVerifyCodeCount >= 3) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_160));
            if (sLastSendVerifyCodeTime == 0) {
                sLastSendVerifyCodeTime = System.currentTimeMillis() + 60000L;
            }
            return;
        }
        UmengStatistics.addStatisticEvent(11052);
        // Cancels the earlier request before registering the new one, so only the latest callback
        // opens the next screen.
        cancelController(mLastController);
        registController(mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(),
                mCounrtyCodeBean.getCountryCode(),
                mobile, 1, 0L, new Listener<GetVerifyCodeBean>() {

                    @Override
                    public void onNext(Controller controller,
                                       GetVerifyCodeBean bean) {
                        UmengStatistics.addStatisticEvent(40031005);
                        // Counts only sends the server accepted, so failed requests do not use up
                        // the limit of 3.
                        sSendVerifyCodeCount++;
                        if (!TextUtils.isEmpty(bean.sendPhone)) {
                            // sendPhone is a comma-separated list. Example: "a,b" is passed on as
                            // the two-element array {"a","b"}.
                            String[] splits = bean.sendPhone.split(",");
                            List<String> sendToPhoneNumbers = Arrays.asList(splits);
                            if (isSso) {
                                VerificationCodeActivity
                                        .launchFromSso(getActivity(), mobile,
                                                formatedUserName, mCounrtyCodeBean.countryCode, passward,
                                                sendToPhoneNumbers.toArray(new String[0]));
                            } else {
                                VerificationCodeActivity
                                        .launch(getActivity(), mobile,
                                                formatedUserName, mCounrtyCodeBean.countryCode, passward,
                                                sendToPhoneNumbers.toArray(new String[0]));
                            }

                        } else {
                            // Without sendPhone, null is passed in place of the number array.
                            if (isSso) {
                                VerificationCodeActivity
                                        .launchFromSso(getActivity(), mobile,
                                                formatedUserName, mCounrtyCodeBean.countryCode, passward,
                                                null);
                            } else {
                                VerificationCodeActivity
                                        .launch(getActivity(), mobile,
                                                formatedUserName, mCounrtyCodeBean.countryCode, passward,
                                                null);
                            }
                        }

                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Error code 4104 from an HttpException gets its own message. Any other
                        // error is logged through ExceptionLogUtils and shown using its detail
                        // text.
                        if (e instanceof HttpException && e.getCode() == 4104) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1008));
                        } else {
                            ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                            ToastUtils.show(getContext(), e.getDetail());
                        }
                        UmengStatistics.addStatisticEvent(40031006);
                    }

                }));
    }

    /**
     * Uses the +86 rules only when the code label reads exactly "+86", otherwise the overseas
     * check. Either failure shows pet_text_526 and returns false.
     */
    private boolean phoneNumberValidation(String phoneNumber) {
        if (getCurrentCodeIsCN()) {
            // Example: the 10-digit "1381234567" fails on length before the mobile-number check is
            // reached.
            if (phoneNumber.length() != 11 || !ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                return false;
            }
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                return false;
            }
        }
        return true;
    }

    private boolean getCurrentCodeIsCN() {
        String temp = mCodeTextView.getText().toString();
        // An empty label, or any code other than "+86", counts as not CN.
        return StringUtils.isEmpty(temp) ? false : (temp.equals("+86") ? true : false);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to this request code with a non-null "result" bean replaces the
        // country and updates both labels.
        if (requestCode == REQUEST_CODE_CHOICE_COUNRTY_CODE && resultCode == RESULT_OK) {
            CountryCodeInfoBean countryCodeInfoBean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (countryCodeInfoBean != null) {
                mCounrtyCodeBean = countryCodeInfoBean;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        }
    }
}
