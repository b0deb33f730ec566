/*
 * Proves the user still controls the phone number passed in by the caller, for the given account.
 * The screen asks the server to send a four-digit SMS code, with country code "86" and type 4, to
 * that number. A 60-second resend countdown runs on a java.util.Timer and hops to the UI thread
 * for each tick. SMSUtils can auto-fill the code from an incoming message. A successful server
 * check opens BindMobileActivity and closes this screen. A clickable tip looks up the appeal
 * status and opens one of two appeal screens. mDownTime and mTimer are shared by the timer thread,
 * the UI thread and the request callbacks. Each request controller is kept so a repeated request
 * cancels the previous one.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.StateBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OldMobileSmsVerificationCodeActivity extends PetstarActivity {
    private String mPhoneNumber;

    private TextView mToastTip;

    private SMSUtils mSMSUtils;

    private EditText mVerifyEditText;
    /**
     * True whenever the code field holds any text. It gates both the Next button's look and its
     * click handler.
     */
    public boolean mIsVerifyEnable;

    private Button mSendVerifyButton;
    /**
     * A null value means no countdown is running; both the timer task and the UI runnable check
     * this to drop late ticks.
     */
    private Timer mTimer;
    private FrameLayout mTopCardLayout;

    private Button mNextButton;

    /**
     * Each controller is kept so the next request of the same kind can cancel it first, leaving at
     * most one in flight per kind.
     */
    private Controller mLastController;
    private Controller mLastCheckVerifyCodeController;
    private Controller mLastAppealUpdateBindPhoneStatusController;

    private long mAccountId;

    /**
     * Seconds left before a resend is allowed; zero or below means the send button is enabled.
     */
    private int mDownTime;

    /**
     * A null activity is silently ignored; the extra keys must match the ones read in
     * onSafeCreate.
     */
    public static void launch(Activity activity, String phoneNumber, long accountId) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, OldMobileSmsVerificationCodeActivity.class)
                .putExtra("phoneNumber", phoneNumber).putExtra("accountId", accountId));
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        mPhoneNumber = getIntent().getStringExtra("phoneNumber");
        mAccountId = getIntent().getLongExtra("accountId", 0);
        // The account id defaults to 0 when the extra is absent, so a missing id or a missing
        // phone number closes the screen before any layout is set.
        if (mPhoneNumber == null || mAccountId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_old_mobile_sms_verify_code);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // SMSUtils must be registered before a send succeeds, because onNext calls startListen on
        // it; it is unregistered in onSafeRelease.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        initTitleBar();
        initView();
        setListener();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mSMSUtils != null) {
            mSMSUtils.unregister(getContext());
        }
        // Cancels any pending send and check requests so their callbacks do not touch a released
        // screen.
        cancelController(mLastController);
        cancelController(mLastCheckVerifyCodeController);
        // Cancelling and then nulling mTimer makes any tick already queued on the UI thread return
        // without changing the button.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initView() {
        mNextButton = (Button) findViewById(R.id.next_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        TextView tip = (TextView) findViewById(R.id.tip);
        TextView phoneNum = (TextView) findViewById(R.id.phoneNum);
        phoneNum.setText(mPhoneNumber);
        // Both start from false and 0, so Next starts disabled and the send button shows its
        // enabled send text.
        setNextButtonEnabled();
        setVerifyButton();

        // The tip is built from two spans: grey plain text, then an underlined clickable span
        // whose tap starts the appeal status lookup.
        SimplifySpanBuild builder = new SimplifySpanBuild();
        builder.append(new SpecialTextUnit(PetStringUtil.getString(R.string.phone_unused),
                ContextCompat.getColor(BaseApplication.app, R.color.c999999)));
        builder.append(new SpecialTextUnit(PetStringUtil.getString(R.string.account_statement))
                .setClickableUnit(new SpecialClickableUnit(tip, new OnClickableSpanListener() {
                    @Override
                    public void onClick(TextView textView, String string) {
                        getAppealUpdateBindPhoneStatus();
                    }
                }).showUnderline().setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666)));
        tip.setText(builder.build());
    }

    private void showTopCard(String message) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(message);
        // Slides the card down from height_25 pixels above its resting place to 0, with the
        // message already set.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0);
        animator.start();
    }

    private void hideTopCard() {
        // It animates only when the card is visible; onAnimationEnd sets it GONE, so the next
        // showTopCard starts from a hidden card.
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTopCardLayout, "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.height_25));
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator aniamtion) {

                }

                @Override
                public void onAnimationEnd(Animator aniamtion) {
                    mTopCardLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator aniamtion) {

                }

                @Override
                public void onAnimationRepeat(Animator aniamtion) {

                }
            });
            animator.start();
        }
    }

    private void setListener() {
        mVerifyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even spaces, enables Next; the digit and length check waits
                // until the click.
                mIsVerifyEnable = !TextUtils.isEmpty(s);
                setNextButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit dismisses an error card shown for the previous input.
                hideTopCard();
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
            public void onSafeClickNotFast(View v) {
                if (mIsVerifyEnable) {
                    String verifyCode = mVerifyEditText.getText().toString().trim();
                    // The code is trimmed and must be all digits and exactly four long. For
                    // example, "12a4" or "12345" shows the error card and sends no request.
                    if (!ValidationUtils.isNumber(verifyCode) || !ValidationUtils.length(verifyCode, 4, 4)) {
                        showTopCard(PetStringUtil.getString(R.string.pet_text_735));
                        return;
                    }
                    checkSmsCode(verifyCode);
                }
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.old_mobile_sms_titlebar));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    private void sendVerifyCodeButtonUI() {
        // Resets to 60, starts the ticking, then redraws the button as disabled with "60 S".
        mDownTime = 60; //重新开始倒计时
        sendVerifyCodeButtonCountDown();
        setVerifyButton();
    }

    private void sendVerifyCode() {
        hideTopCard();

        // Cancels any earlier send so that only the latest request's callbacks act.
        cancelController(mLastController);
        // The same "86" and 4 are also passed to checkVerifyCode in checkSmsCode.
        mLastController = BusinessControllers.getInstance().getVerifyCode(
                getLoginAccount(), "86", mPhoneNumber, 4, mAccountId, new Listener<GetVerifyCodeBean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // The countdown starts before the server replies, so the button is locked
                        // while the request is running.
                        sendVerifyCodeButtonUI();
                    }

                    @Override
                    public void onNext(Controller controller, GetVerifyCodeBean result) {
                        showToast(PetStringUtil.getString(R.string.pet_text_863));
                        // sendPhone is split on commas, so "a,b" gives two entries, which are
                        // handed to SMSUtils as the senders to listen for.
                        if (!TextUtils.isEmpty(result.sendPhone)) {
                            List<String> receivers = Arrays.asList(result.sendPhone.split(","));
                            mSMSUtils.startListen(receivers, mOnSmsChangeListener);
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        if (error instanceof HttpException) {
                            // For HTTP errors other than code 4106, mDownTime becomes 0. The next
                            // tick then decrements it to -1, which resets the button and cancels
                            // the timer. A 4106 error leaves the countdown running.
                            if (4106 != error.getCode()) {
                                mDownTime = 0;  // 发送验证码出错
                            }
                            showToast(error.getDetail());
                        } else {
                            // Non-HTTP failures are logged under the tag "Register" and shown with
                            // a generic message instead of the error detail.
                            ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                            showToast(PetStringUtil.getString(R.string.pet_text_961));
                        }
                    }
                });
        registController(mLastController);
    }

    private void getAppealUpdateBindPhoneStatus() {
        // Cancels an earlier lookup, then shows a progress dialog that both callbacks dismiss.
        cancelController(mLastAppealUpdateBindPhoneStatusController);
        mLastAppealUpdateBindPhoneStatusController = UserController.getInstance().appealUpdateBindPhoneStatus(getLoginAccount(), new Listener<StateBean>() {

            @Override
            public void onStart(Controller t) {
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
            }

            @Override
            public void onNext(Controller t, StateBean data) {
                getDialogModule().dismissDialog();
                // An appeal already in progress opens the result screen; otherwise the new-mobile
                // appeal screen opens with the account id.
                if (data.isAppealing()) {
                    AccountAppealResultActivity.launch(getActivity());
                } else {
                    AccountAppealNewMobileActivity.launch(getActivity(), mAccountId);
                }
            }

            @Override
            public void onError(Controller t, ClientException error) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), error.getDetail());
            }
        });
        registController(mLastAppealUpdateBindPhoneStatusController);
    }

    /**
     * Returns the first run of four to six digits found in the message, or null when there is
     * none. For example, "code 123456 valid" gives "123456", and "12345678" gives "123456" because
     * the match is greedy and capped at six digits.
     */
    private String getNumber(String body) {
        try {
            Pattern p = Pattern.compile("\\d{4,6}");
            Matcher m = p.matcher(body);
            // The loop body returns on the first match, so it never runs more than once.
            while (m.find()) {
                return m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setVerifyButton() {
        // Zero or below is the idle state with an enabled button; otherwise the button is disabled
        // and shows the seconds left, such as "42 S".
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            mSendVerifyButton.setEnabled(true);
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.vi));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg);
        } else {
            mSendVerifyButton.setEnabled(false);
            mSendVerifyButton.setText(mDownTime + " S");
            mSendVerifyButton.setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.cccccc));
            mSendVerifyButton.setBackgroundResource(R.drawable.corners_send_verify_code_btn_bg_gray);
        }
    }

    private void sendVerifyCodeButtonCountDown() {
        // Cancels any earlier timer so two timers never tick the same counter. The first tick
        // comes after 100 ms, then one follows every 1000 ms.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask(OldMobileSmsVerificationCodeActivity.this);
        mTimer.schedule(myTimerTask, 100, 1000);
    }

    private void onTimer() {
        // Ticks arriving after the activity is destroyed are dropped before anything is posted to
        // the UI thread.
        if (isDestroyedActivity()) {
            return;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                // The countdown may have been stopped after this runnable was queued, by
                // onSafeRelease or by an earlier tick reaching zero.
                if (mTimer == null) {
                    return;
                }
                // Starting from 60, the first tick shows "59 S". The tick that reaches 0 restores
                // the send button and cancels the timer.
                mDownTime--;
                if (mDownTime <= 0) {
                    setVerifyButton();
                    if (null != mTimer) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                } else {
                    mSendVerifyButton.setText(mDownTime + " S");
                }
            }
        });
    }

    /**
     * Runs on the Timer's background thread and holds the activity through a weak reference; each
     * tick is forwarded to onTimer, which moves to the UI thread.
     */
    private class MyTimerTask extends TimerTask {
        private WeakReference<OldMobileSmsVerificationCodeActivity> activityWeakReference;

        public MyTimerTask(OldMobileSmsVerificationCodeActivity activity) {
            activityWeakReference = new WeakReference<OldMobileSmsVerificationCodeActivity>(activity);
        }

        @Override
        public void run() {
            // Reads the activity's mTimer from the timer thread; a null value means the countdown
            // was stopped.
            if (mTimer == null) {
                return;
            }
            OldMobileSmsVerificationCodeActivity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }
            activity.onTimer();
        }
    }

    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String body) {
            // Auto-fills only when the field is still empty, the body is non-empty, and the app
            // name appears after the body's first character.
            if (TextUtils.isEmpty(mVerifyEditText.getText().toString())
                    && !TextUtils.isEmpty(body)
                    && body.indexOf(PetStringUtil.getString(R.string.app_name)) > 0) {
                String number = getNumber(body);
                // getNumber returns null when no four-to-six-digit run exists; the field is then
                // left untouched.
                if (!TextUtils.isEmpty(number)) {
                    mVerifyEditText.setText(number);
                }
            }
        }
    };

    private void checkSmsCode(String verifyCode) {
        // Cancels an earlier check so a second Next tap does not produce two navigations.
        cancelController(mLastCheckVerifyCodeController);
        mLastCheckVerifyCodeController = BusinessControllers.getInstance().checkVerifyCode(getLoginAccount(), "86", mPhoneNumber,
                4, verifyCode, mAccountId, new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_800), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        // The Boolean result is not inspected. Any onNext opens BindMobileActivity
                        // with the account id and 2, then finishes this screen.
                        BindMobileActivity.launch(getActivity(), mAccountId, 2);
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // On failure the screen stays open with the entered code, so the user can
                        // edit it or resend.
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                });
        registController(mLastCheckVerifyCodeController);
    }

    private void setNextButtonEnabled() {
        // Both the enabled state and the background follow mIsVerifyEnable, so the look always
        // matches the clickability.
        mNextButton.setEnabled(mIsVerifyEnable);
        mNextButton.setBackgroundResource(mIsVerifyEnable ? R.drawable.corners_vi_button_selector : R.drawable.corners_vi_background_pressed);
    }

    private void showToast(CharSequence message) {
        ToastUtils.show(getContext(), message);
    }
}
