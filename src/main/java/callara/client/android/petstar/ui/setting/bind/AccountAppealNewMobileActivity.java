/*
 * Collects a new mobile number for an account appeal, sends an SMS verification code to it, checks
 * the code, and on success passes the number on to AccountAppealActivity and closes. A country
 * code, loaded in the background after creation or chosen in the country picker, must be present
 * before either network request can start. Text watchers on the phone and code fields set two
 * flags that together enable the next button. mDownTime and a Timer run the send button's
 * 60-second countdown, with each tick on the UI thread. An incoming SMS that mentions the app name
 * can fill in the empty code field.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountAppealNewMobileActivity extends PetstarActivity {

    /**
     * Request code passed to the country picker and matched again in onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_COUNTRY_CODE = 0x2001;

    /**
     * Null until initCountryCodeInfo answers or the picker returns a result; while null,
     * phoneNumberValidation returns false, so no code can be sent or checked.
     */
    private CountryCodeInfoBean mCountryCodeBean;

    private EditText mPhoneEditText;
    private ImageView mCancelMobileView;
    private EditText mVerifyEditText;
    private Button mNextButton;
    private Button mSendVerifyButton;
    private TextView mCountryTextView;
    private TextView mCodeTextView;
    private SMSUtils mSMSUtils;//获取验证码
    private Controller mController;

    /**
     * Seconds left on the send button's countdown; any positive value keeps the button disabled
     * and showing "N S".
     */
    private int mDownTime;

    /**
     * Non-null only while a countdown runs; a tick that finds it null does nothing.
     */
    private Timer mTimer;

    /**
     * Set by the phone and code text watchers; only both true together enable the next button.
     */
    private boolean mIsPhoneEnable;
    private boolean mIsVerifyEnable;
    /**
     * Kept so that a new check cancels any check still in flight.
     */
    private Controller mLastCheckVerifyCodeController;
    /**
     * Sent with both the send and the check request; 0 when the launching intent has no
     * "accountId" extra.
     */
    private long mAccountId;

    public static void launch(Activity activity, long accountId) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, AccountAppealNewMobileActivity.class).putExtra("accountId", accountId));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_appeal_new_mobile);
        mAccountId=getIntent().getLongExtra("accountId",0L);
        initTitleBar();
        initView();
        setListener();
        // Runs after setListener with an empty phone field and mDownTime 0, so the send button
        // starts disabled and gray.
        setVerifyButton();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // SMS listening is set up here, after the views exist; it starts only once a send request
        // reports sender numbers.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        initCountryCodeInfo();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleView(PetStringUtil.getString(R.string.account_statement));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                finish();
            }
        });
    }

    private void initView() {
        mNextButton = (Button)findViewById(R.id.bind_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mPhoneEditText = (EditText) findViewById(R.id.phone_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancelMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mCountryTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        setRegisterButtonEnabled();
    }

    private void initCountryCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {
            @Override
            public void onNext(Controller controller, CountryCodeInfoBean result) {
                mCountryCodeBean = result;
                // Fills both labels from the same bean, the same way as the picker result in
                // onSafeActivityResult.
                mCountryTextView.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCountryCodeBean.countryCode);
            }
        });
    }

    /**
     * Three states: countdown running (disabled, "N S"), idle with an empty phone (disabled,
     * gray), or idle with a phone (enabled).
     */
    private void setVerifyButton(){
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            // All spaces are stripped, so a field holding only spaces counts as empty.
            if (TextUtils.isEmpty(mPhoneEditText.getText().toString().trim().replaceAll(" ", ""))) {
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

    private void setRegisterButtonEnabled() {
        if (mIsPhoneEnable && mIsVerifyEnable) {
            mNextButton.setEnabled(true);
            mNextButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mNextButton.setEnabled(false);
            mNextButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private void setListener() {
        //选择国家
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNTRY_CODE);
            }
        });
        mCancelMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                mPhoneEditText.setText("");
            }
        });

        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });

        mNextButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The flags are checked again here, even though the button is already disabled
                // unless both are true.
                if (mIsPhoneEnable && mIsVerifyEnable){
                    checkVerifyCode();
                }
            }
        });

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text counts; the digit and length rules are applied only in
                // checkVerifyCode.
                mIsVerifyEnable = !TextUtils.isEmpty(s);
                setRegisterButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPhoneEditText.addTextChangedListener(new EditTextWatcher(mPhoneEditText));
    }

    /**
     * The phone is normalized the same way as in sendVerifyCode. The code must be exactly four
     * digits, so "12345" or "12a4" shows a toast and stops.
     */
    private void checkVerifyCode() {
        final String phone = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
        String verify = mVerifyEditText.getText().toString().trim();
        if (!phoneNumberValidation(phone)) {
            return;
        }

        if (!ValidationUtils.isNumber(verify) || !ValidationUtils.length(verify, 4, 4)) {
            showToast(PetStringUtil.getString(R.string.pet_text_735));
            return;
        }
        checkSmsCode(verify, phone);
    }

    private void checkSmsCode( final String code, final String phone) {
        // Cancels the previous check first, so only the latest request can open
        // AccountAppealActivity.
        cancelController(mLastCheckVerifyCodeController);
        // The "+" is removed from the country code, so "+86" is sent as "86"; the purpose value 9
        // is the same one used by getVerifyCode.
        registController(mLastCheckVerifyCodeController = BusinessControllers.getInstance().checkVerifyCode(
                getLoginAccount(), mCountryCodeBean.countryCode.replace("+", ""), phone, 9, code,mAccountId, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // Success hands the normalized phone to the next screen and finishes this
                        // one, so back does not return here.
                        AccountAppealActivity.launch(getActivity(),phone);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }));
    }


    /**
     * Requires a valid phone for the current country. Any earlier send request is cancelled before
     * the new one is registered.
     */
    private void sendVerifyCode() {
        final String phone = mPhoneEditText.getText().toString().trim().replaceAll(" ", "");
        if (!phoneNumberValidation(phone)) {
            return;
        }
        cancelController(mController);
        registController(mController = BusinessControllers.getInstance().getVerifyCode(
                getLoginAccount(), mCountryCodeBean.getCountryCode(), phone, 9,mAccountId, new Listener<GetVerifyCodeBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // The countdown starts when the request starts, not when it succeeds,
                        // which blocks repeated taps while it is in flight.
                        mDownTime = 60;
                        sendVerifyCodeButtonCountDown();
                        setVerifyButton();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // An HTTP error other than code 4106 sets mDownTime to 0, so the next tick
                        // ends the countdown and re-enables the button. For 4106 and non-HTTP
                        // errors, the countdown keeps running.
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
                    public void onNext(Controller controller, GetVerifyCodeBean result) {
                        // sendPhone is a comma-separated list of sender numbers, for example "a,b"
                        // gives two entries; listening starts only when the list is non-empty.
                        if (!TextUtils.isEmpty(result.sendPhone)) {
                            List<String> sendPhoneList = Arrays.asList(result.sendPhone.split(","));
                            mSMSUtils.startListen(sendPhoneList, mOnSmsChangeListener);
                        }
                        showToast(PetStringUtil.getString(R.string.pet_text_863));
                    }
                }));
    }

    private void sendVerifyCodeButtonCountDown() {
        // Any running timer is cancelled first, so a restart never leaves two timers decrementing
        // mDownTime.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Guards against a tick that was queued before the timer was cancelled and
                        // set to null.
                        if (mTimer == null) {
                            return;
                        }
                        // With a start of 60, the first tick (after 100 ms) shows "59 S". The tick
                        // that reaches 0 restores the idle label through setVerifyButton and stops
                        // the timer.
                        mDownTime--;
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
        mTimer.schedule(task, 100, 1000);  // 100ms后启动任务，每1s执行一次
    }

    /**
     * For "+86", the number must be exactly 11 characters and pass the China check. Any other
     * code uses the overseas check. A failure shows a toast and returns false. With no country
     * yet, it returns false.
     */
    private boolean phoneNumberValidation(String phone) {
        if (mCountryCodeBean == null) {
            return false;
        }
        if (getCurrentCodeIsCN()) {
            if (phone.length() != 11 || !ValidationUtils.isChinaMobileNumberValidation(phone)) {
                showToast(PetStringUtil.getString(R.string.pet_text_526));
                return false;
            }
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(phone)) {
                showToast(PetStringUtil.getString(R.string.pet_text_526));
                return false;
            }
        }
        return true;
    }

    private void showToast(CharSequence message) {
        ToastUtils.show(getContext(), message);
    }

    /**
     * Called with SMS bodies from the numbers passed to startListen.
     */
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String body) {
            String verifyCode = mVerifyEditText.getText().toString();
            // Fills the field only while it is empty, so a code the user has already typed is
            // never replaced.
            if (TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(body)) {
                // indexOf must be greater than 0, so a body that starts with the app name does not
                // count.
                if (body.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                    String code = getNumber(body);
                    if (!TextUtils.isEmpty(code)) {
                        mVerifyEditText.setText(code);
                    }
                }
            }
        }
    };

    /**
     * Keeps the clear icon, the phone flag and both buttons in step with the phone field.
     */
    private class EditTextWatcher extends MobileTextWatcher {

        EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancelMobileView.setVisibility(View.GONE);
                mIsPhoneEnable = false;
            } else {
                mCancelMobileView.setVisibility(View.VISIBLE);
                mIsPhoneEnable = true;
            }
            // While a countdown runs, editing the phone leaves the "N S" label alone.
            if (mDownTime <= 0) {
                setVerifyButton();
            }
            setRegisterButtonEnabled();
        }
    }

    /**
     * 从短信中获取数字
     */
    private String getNumber(String smsBody) {
        // Takes the first run of 4 to 6 digits: "code 123456789" gives "123456". Returns null when
        // there is no such run.
        Pattern continuousNumberPattern = Pattern.compile("\\d{4,6}");
        Matcher continuousNumberMatcher;
        String body = null;
        try {
            continuousNumberMatcher = continuousNumberPattern.matcher(smsBody);
            while (continuousNumberMatcher.find()) {
                body = continuousNumberMatcher.group();
                break;//截取第一个
            }
            return body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean getCurrentCodeIsCN() {
        // Compares the literal "+86"; with no bean yet it returns false.
        return mCountryCodeBean != null && mCountryCodeBean.countryCode.equals("+86");
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CHOICE_COUNTRY_CODE:
                if (resultCode == RESULT_OK) {
                    // Only a non-null "result" extra from a RESULT_OK answer replaces the current
                    // country; cancelling keeps the old one.
                    CountryCodeInfoBean countryCodeInfoBean = (CountryCodeInfoBean) data.getSerializableExtra("result");
                    if (countryCodeInfoBean != null) {
                        mCountryCodeBean = countryCodeInfoBean;
                        mCountryTextView.setText(mCountryCodeBean.getNameByLanguage(getLoginAccount()));
                        mCodeTextView.setText(mCountryCodeBean.countryCode);
                    }
                }
                break;
        }
    }
}
