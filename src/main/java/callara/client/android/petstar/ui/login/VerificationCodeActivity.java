/*
 * Runs the second registration step: it takes an account (phone number or email) and a password
 * from the launching intent, validates them, lets the user enter a four-digit verification code
 * and submits it to register the account. A sixty-second countdown on the resend button is driven
 * by a Timer whose ticks are posted to the UI thread, and send-code error handlers can zero it so
 * the button unlocks early. Incoming SMS from known sender numbers are scanned, and a code found
 * in them is filled into the empty input. Send-code and register requests share one controller
 * slot, so starting either cancels the one in flight. On success the screen either returns to the
 * SSO flow or opens the main screen.
 */
package callara.client.android.petstar.ui.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen state lives in fields filled by onSafeCreate from intent extras; five of those fields are
 * declared at the bottom of the class.
 */
public class VerificationCodeActivity extends PetstarActivity {

    private Button mRegisterButton;
    private Button mSendVerifyButton;
    private EditText mVerifyEditText;
    private String mAccount;
    private String mPassword;
    /**
     * True while the code input holds any text; set only by the text watcher and read by both
     * register-button paths.
     */
    private boolean isVerifyEnable;
    private SMSUtils mSMSUtils;
    /**
     * Non-null only while a countdown runs; tick code treats null as the signal to stop, so
     * cancelling the timer must also clear this field.
     */
    private Timer mTimer;
    /**
     * Seconds left before resending is allowed; zero or below means the send button is enabled.
     */
    private int mDownTime;

    private FrameLayout mTopCardLayout;
    private TextView mToastTip;
    /**
     * The one request currently tracked; each new send or register call cancels it before
     * replacing it, and release cancels it too.
     */
    private Controller mLastController;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // password and code are on screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        mAccount = getIntent().getStringExtra("account");
        mPassword = getIntent().getStringExtra("passWord");
        isEmailRegister = getIntent().getBooleanExtra("isEmailRegister", false);
        isSsoRegister = getIntent().getBooleanExtra("isSso", false);
        mCounrtyCode = getIntent().getStringExtra("counrtyCode");
        mPhoneNumberFormat = getIntent().getStringExtra("phoneNumberFormat");
        mSendVerifyCodePhones = getIntent().getStringArrayExtra("sendVerifyCodePhones");
        // Bad or missing extras end the activity before any layout is set, so none of the views
        // exist in that case. Email mode needs a valid email and password; phone mode checks the
        // number against the country code.
        if(isEmailRegister){
            if(mAccount == null || mPassword == null || !ValidationUtils.isEmail(mAccount) || !ValidationUtils.isPassword(mPassword)){
                finish();
                return;
            }
        }else {
            if(mAccount == null || mPassword == null || !phoneNumberIsAvailable(mAccount) || !ValidationUtils.isPassword(mPassword)){
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_verify_code);
        initTitleBar();
        initView();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The SMS helper is registered in both modes but only starts listening once sender numbers
        // are known, either from the intent here or from a later send-code response.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        if(mSendVerifyCodePhones != null && mSendVerifyCodePhones.length > 0){
            mSMSUtils.startListen(Arrays.asList(mSendVerifyCodePhones), mOnSmsChangeListener);
        }
        setListener();

        // The countdown starts on entry without a send request from this screen, so the resend
        // button stays locked for the first sixty seconds.
        sendVerifyCodeButtonUI();
        UmengStatistics.addStatisticEvent(11053);
    }

    /**
     * Asks for confirmation before leaving; only the positive button closes the screen. Both the
     * system back key and the title-bar back arrow come through here.
     */
    private void goBack(){
        getDialogModule().showTwoButtonDialog(
                PetStringUtil.getString(R.string.pet_text_175),
                PetStringUtil.getString(R.string.pet_text_957),
                PetStringUtil.getString(R.string.pet_text_253),
                null,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Tears down everything that can call back later: the SMS receiver, the pending request and
     * the timer. Clearing mTimer matters because queued tick runnables check it and return when it
     * is null.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if(mSMSUtils != null){
            mSMSUtils.unregister(getContext());
        }
        cancelController(mLastController);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initView(){
        mRegisterButton = (Button) findViewById(R.id.register_button);
        mSendVerifyButton = (Button)findViewById(R.id.verify_button);
        mVerifyEditText = (EditText)findViewById(R.id.verify_edit);

        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);

        TextView accountTextView = (TextView) findViewById(R.id.account);
        // Email mode shows the address; phone mode shows the country code and formatted number
        // joined by a space, e.g. "+86" and "138 0000 0000" give "+86 138 0000 0000", or nothing
        // when no country code was passed.
        accountTextView.setText(isEmailRegister? mAccount : StringUtils.isEmpty(mCounrtyCode)?"":mCounrtyCode+" "+mPhoneNumberFormat);

        // Both buttons start idle: register is disabled because the input is empty, and send is
        // enabled because mDownTime is still zero at this point.
        setRegisterButtonEnabled();
        setVerifyButton();
    }

    /**
     * Shows an inline error tip by sliding the card down from one height_25 above its place to its
     * resting position.
     */
    private void showTopCard(String tip){
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(tip);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    private void hideTopCard(){
        // Animates only when visible; the card is set to GONE when the slide-up ends, so later
        // text edits skip this block.
        if(mTopCardLayout.getVisibility() == View.VISIBLE){
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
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

            animator.start();
        }
    }

    private void setListener() {

        // Opens the user agreement in a web view; the label is then underlined with anti-aliasing
        // so it reads as a link.
        getUIModule().setViewInertOnClickListener(R.id.protocol_view, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getUserProtocolUrl(), PetStringUtil.getString(R.string.pet_text_1327));
            }
        });
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.protocol_view)).getPaint().setAntiAlias(true);

        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Any character, even a space, enables the register button; the stricter digit check
            // happens on click. A setText from the SMS listener also passes through here.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)){
                    isVerifyEnable = false;
                }else{
                    isVerifyEnable = true;
                }

                setRegisterButtonEnabled();
            }

            // Editing the code after an error hides the error tip.
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }
        });

        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                sendVerifyCode();
            }
        });

        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                // The code is trimmed, then must be all digits and exactly four long; e.g. "12345"
                // or "12a4" shows the tip and nothing is sent.
                if(isVerifyEnable){
                    String verify = mVerifyEditText.getText().toString().trim();
                    if (!ValidationUtils.isNumber(verify)
                            || !ValidationUtils.length(verify, 4, 4)) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_735));
                        return;
                    }
                    register(verify);
                }
            }
        });
    }

    private void initTitleBar(){
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_265));
        titleBar.setRightViewIsGone();

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View view) {
                goBack();
            }
        });
    }

    /**
     * Locks the send button for sixty seconds: resets the count, restarts the timer and redraws
     * the button as "60 S" at once.
     */
    private void sendVerifyCodeButtonUI(){
        mDownTime = 60;
        sendVerifyCodeButtonCountDown();
        setVerifyButton();
    }

    /**
     * Clears any error tip, then asks for a code by email or SMS depending on the mode chosen at
     * launch.
     */
    private void sendVerifyCode(){

        hideTopCard();
        if(isEmailRegister){
            sendEmailVerifyCode();
        }else{
            sendSmsVerifyCode();
        }
    }

    private void sendSmsVerifyCode(){
        cancelController(mLastController);
        // When no country code was passed, "86" is sent in its place. onStart restarts the
        // countdown as soon as the request begins, before any reply.
        registController(mLastController = BusinessControllers.getInstance().getVerifyCode(getLoginAccount(), StringUtils.isEmpty(mCounrtyCode)?"86":mCounrtyCode, mAccount, 1, 0, new Listener<GetVerifyCodeBean>() {

            @Override
            public void onStart(Controller controller) {
                sendVerifyCodeButtonUI();
            }

            @Override
            public void onNext(Controller controller, GetVerifyCodeBean data) {
                // sendPhone is a comma-separated list of sender numbers; e.g. "A,B" yields two
                // entries, and listening restarts with them so the auto-fill can match the
                // incoming message.
                if(!TextUtils.isEmpty(data.sendPhone)) {
                    List phones = Arrays.asList(data.sendPhone.split(","));
                    mSMSUtils.startListen(phones, mOnSmsChangeListener);
                }
                showToast(PetStringUtil.getString(R.string.pet_text_863));
                UmengStatistics.addStatisticEvent(40031005);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // HTTP errors with any code other than 4106 zero the countdown, so the next tick
                // drops it below zero and re-enables the button; code 4106 and non-HTTP failures
                // leave the countdown running. HTTP errors show the server detail, while other
                // failures are logged and show a generic message.
                boolean isCodeException = e instanceof HttpException;

                if(isCodeException) {
                    HttpException httpException = (HttpException) e;
                    if (4106 != httpException.getCode()) {
                        mDownTime = 0;
                    }
                }
                if(isCodeException) {
                    showToast(e.getDetail());
                }else{
                    ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                    showToast(PetStringUtil.getString(R.string.pet_text_961));
                }
                UmengStatistics.addStatisticEvent(40031006);
            }

        }));
    }

    private void sendEmailVerifyCode(){
        cancelController(mLastController);
        registController(mLastController = BusinessControllers.getInstance().getEmailVerifyCode(getLoginAccount(), 1, mAccount, new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        sendVerifyCodeButtonUI();
                    }

                    @Override
                    public void onNext(Controller controller, Boolean data) {
                        // The toast and event only fire when the server answers true; false leaves
                        // the countdown running with no message.
                        if(data){
                            showToast(PetStringUtil.getString(R.string.pet_text_863));
                            UmengStatistics.addStatisticEvent(40031005);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Mirrors the SMS error handling: only an HTTP error other than 4106
                        // unlocks the resend button early.
                        boolean isCodeException = e instanceof HttpException;

                        if(isCodeException) {
                            HttpException httpException = (HttpException) e;
                            if (4106 != httpException.getCode()) {
                                mDownTime = 0;
                            }
                        }
                        if(isCodeException) {
                            showToast(e.getDetail());
                        }else{
                            ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                            showToast(PetStringUtil.getString(R.string.pet_text_961));
                        }
                        UmengStatistics.addStatisticEvent(40031006);
                    }

                }));
    }

    /**
     * Returns the first run of four to six consecutive digits, or null when there is none; the
     * greedy match takes up to six, so "code 123456" gives "123456" while "code 12 34" gives null.
     * Any exception, such as a null input, is caught and also yields null.
     */
    private static String getNumber(String str) {
        String result = null;

        try {
            Pattern pattern = Pattern.compile("\\d{4,6}");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                result = matcher.group();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Redraws the send button from mDownTime alone: enabled with the send label when zero or
     * below, otherwise disabled and grey, showing the seconds, e.g. "42 S".
     */
    private void setVerifyButton(){
        if(mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            mSendVerifyButton.setEnabled(true);
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
        }else{
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime+" S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    /**
     * Any running timer is cancelled first so two timers never decrement the same counter. The
     * first tick fires after 100 ms and then every second.
     */
    private void sendVerifyCodeButtonCountDown(){
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        mTimer.schedule(new MyTimerTask(this), 100, 1000);
    }

    /**
     * Runs on the Timer thread; the UI work is posted to the main thread, where mTimer is checked
     * again because release or a new countdown may have cancelled it in between.
     */
    private void onTimer(){
        if (isDestroyedActivity()) {
           return;
        }
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(mTimer == null){
                    return;
                }
                // Example: starting at 60, the first tick shows "59 S"; the tick that reaches 0
                // re-enables the button and stops and clears the timer. If an error set the count
                // to 0, the next tick makes it -1, which also re-enables the button.
                mDownTime--;

                if(mDownTime <= 0) {
                    setVerifyButton();
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }else{
                    mSendVerifyButton.setText(mDownTime+" S");
                }
            }
        });
    }

    /**
     * Timer task holding the activity through a weak reference; each tick returns early once
     * mTimer is cleared or the activity has been collected, and otherwise forwards to onTimer.
     */
    private class MyTimerTask extends TimerTask {
        private WeakReference<VerificationCodeActivity> activityWeakReference;
        public MyTimerTask(VerificationCodeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void run() {
            if(mTimer == null){
                return;
            }
            if(activityWeakReference.get() == null){
                return;
            }
            activityWeakReference.get().onTimer();
        }
    }

    /**
     * Records the attempt, then registers by email or phone according to the launch mode.
     */
    private void register(String code){
        UmengStatistics.addStatisticEvent(11054);
        if(isEmailRegister){
            emailRegister(code);
        }else {
            mobileRegister(code);
        }
    }

    /**
     * Sends mAccount, the password and the typed code; the country code falls back to "86" when
     * empty. The email path passes the same arguments except the second one.
     */
    private void mobileRegister(String code){
        String spreadCode = "";

        cancelController(mLastController);
        registController(mLastController = UserController.getInstance().register(Account.newAccount(0), 1, "", mAccount, mPassword, null, 0, "", code, StringUtils.isEmpty(mCounrtyCode)?"86":mCounrtyCode, "", spreadCode, 2, -1, new Listener<LoginBean>() {

            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, LoginBean data) {
                getDialogModule().dismissDialog();
                launch();
            }

            // Every failure dismisses the progress dialog, shows the server detail and is logged;
            // HTTP code 4106 additionally records a statistics event. The countdown is not touched
            // here.
            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
                ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                boolean isLoginException = e instanceof HttpException;

                if (isLoginException) {
                    HttpException httpException = (HttpException) e;

                    if (4106 == httpException.getCode()) {
                        UmengStatistics.addStatisticEvent(40031004);
                    }
                }
            }

        }));
    }

    /**
     * Same flow as mobileRegister with a different second argument; email launches pass no country
     * code, so "86" is sent.
     */
    private void emailRegister(String code){
        String spreadCode = "";

        cancelController(mLastController);
        registController(mLastController = UserController.getInstance().register(Account.newAccount(0), 7, "", mAccount, mPassword, null, 0, "", code, StringUtils.isEmpty(mCounrtyCode)?"86":mCounrtyCode, "", spreadCode, 2, -1, new Listener<LoginBean>() {

            @Override
            public void onStart(Controller controller) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller controller, LoginBean data) {
                getDialogModule().dismissDialog();
                launch();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
                ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                boolean isLoginException = e instanceof HttpException;

                if (isLoginException) {
                    HttpException httpException = (HttpException) e;

                    if (4106 == httpException.getCode()) {
                        UmengStatistics.addStatisticEvent(40031004);
                    }
                }
            }

        }));
    }

    /*
     * 注册成功后的页面跳转
     */
    private void launch() {
        // Returns early if the activity was destroyed while the request ran, so no screens are
        // opened from a dead activity.
        if(isDestroyedActivity()){
            return;
        }
        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
        UmengStatistics.addStatisticEvent(35029001);

        // In SSO mode the stack is closed back to the top SsoActivity, or only this screen when
        // none is open, and an SsoEvent is posted; outside SSO the main screen opens and all other
        // activities are closed. With REGISTER_OPEN_SUBMIT_ACCOUNT_INFO set, SSO mode also opens
        // the account-info screen.
        if(BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO){
            if(isSsoRegister){
                Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                if(ssoActivity != null){
                    ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
                }else{
                    finish();
                }
                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                SubmitAccountInfoActivity.launch(getActivity());
            }else {
                MainActivity.launchFromRegister(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }else{
            if(isSsoRegister){
                Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                if(ssoActivity != null){
                    ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
                }else{
                    finish();
                }
                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
            }else {
                MainActivity.launchFromRegister(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }
    }

    /**
     * Enabled state and background always change together, driven only by isVerifyEnable.
     */
    private void setRegisterButtonEnabled(){
        if(isVerifyEnable){
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        }else{
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    /**
     * Auto-fill never overwrites input: it acts only while the field is empty and the message
     * contains the app name at an index above zero, then fills in the first four-to-six-digit run
     * found by getNumber.
     */
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {

        @Override
        public void onSmsBody(String smsBody) {
            if(!TextUtils.isEmpty(mVerifyEditText.getText().toString())){
                return;
            }
            if(!TextUtils.isEmpty(smsBody) && smsBody.indexOf(PetStringUtil.getString(R.string.app_name)) > 0){
                String code = getNumber(smsBody);
                if(!TextUtils.isEmpty(code)){
                    mVerifyEditText.setText(code);
                }
            }
        }
    };

    /**
     * Phone-mode entry: passes the number, its formatted form, the country code, the password and
     * the SMS sender numbers to listen for.
     */
    public static void launch(Activity activity, String account, String phoneNumberFormat, String coutyCode , String passWord, String[] phoneRoutes) {
        if(activity != null) {
            Intent intent = new Intent(activity,
                    VerificationCodeActivity.class);
            intent.putExtra("account", account);
            intent.putExtra("phoneNumberFormat", phoneNumberFormat);
            intent.putExtra("counrtyCode", coutyCode);
            intent.putExtra("passWord", passWord);
            intent.putExtra("sendVerifyCodePhones", phoneRoutes);
            activity.startActivity(intent);
        }
    }

    /**
     * Same extras as launch, plus the SSO flag so that success returns to the SSO screen.
     */
    public static void launchFromSso(Activity activity, String account, String phoneNumberFormat, String coutyCode , String passWord, String[] phoneRoutes) {
        if(activity != null) {
            Intent intent = new Intent(activity,
                    VerificationCodeActivity.class);
            intent.putExtra("isSso", true);
            intent.putExtra("account", account);
            intent.putExtra("phoneNumberFormat", phoneNumberFormat);
            intent.putExtra("counrtyCode", coutyCode);
            intent.putExtra("passWord", passWord);
            intent.putExtra("sendVerifyCodePhones", phoneRoutes);
            activity.startActivity(intent);
        }
    }

    /**
     * Email entry: no country code, formatted number or sender numbers are passed, so no SMS
     * listening starts on entry.
     */
    public static void launchFromEmail(Activity activity, String account, String passWord) {
        if(activity != null) {
            Intent intent = new Intent(activity,
                    VerificationCodeActivity.class);
            intent.putExtra("isEmailRegister", true);
            intent.putExtra("account", account);
            intent.putExtra("passWord", passWord);
            activity.startActivity(intent);
        }
    }

    /**
     * Email entry within the SSO flow, setting both mode flags.
     */
    public static void launchFromEmailAndSso(Activity activity, String account, String passWord) {
        if(activity != null) {
            Intent intent = new Intent(activity,
                    VerificationCodeActivity.class);
            intent.putExtra("isEmailRegister", true);
            intent.putExtra("isSso", true);
            intent.putExtra("account", account);
            intent.putExtra("passWord", passWord);
            activity.startActivity(intent);
        }
    }

    /**
     * Only an exact "+86" country code selects the mainland check, which also requires 11
     * characters; any other or missing code uses the overseas validator.
     */
    private boolean phoneNumberIsAvailable(String mobile){
        if(getCurrentCodeIsCN()) {
            if (mobile.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(mobile)) {
                return true;
            }
        }else{
            if (PhoneNumberUtils.isOverseasMobileNumberValidation(mobile)) {
                return true;
            }
        }
        return false;
    }

    private boolean getCurrentCodeIsCN(){
        return !StringUtils.isEmpty(mCounrtyCode) && mCounrtyCode.equals("+86");
    }

    /**
     * Launch-mode flags and phone details read from the intent in onSafeCreate; the extra key
     * spellings must match those used by the launch methods.
     */
    private boolean isEmailRegister;
    private boolean isSsoRegister;
    private String mCounrtyCode;
    private String mPhoneNumberFormat;
    private String[] mSendVerifyCodePhones;

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

}
