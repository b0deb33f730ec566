/*
 * Runs the screen where a logged-in user binds a mobile number to the account or changes it,
 * entering the number, a password and an SMS verification code after choosing a country code. The
 * static launchers write "type" and entry flags into the intent, which onSafeCreate and
 * onSafePostCreate read while they build the views, attach the listeners, register SMS listening
 * and load a default country code. Text watchers keep three "field is non-empty" flags that decide
 * whether the bind button works, and focus changes record the last field left so that its
 * validation message appears in a sliding top card. Requesting a code starts a countdown that the
 * timer and the send button share through mDownTime. Submitting validates the input, then calls
 * accountBind for type 1 or updateBindPhone for type 2; each posts BindMobileEvent on success and
 * finishes.
 */
package callara.client.android.petstar.ui.setting.bind;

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
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.login.ChoiceCountryCodeActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.services.help.ExpertHelpPublishActivity;
import callara.client.android.petstar.ui.services.mate.MatePetChoiceActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.SMSUtils;
import callara.client.android.utils.ValidationUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form state lives in fields that the listeners below read and write on the UI thread; the
 * countdown timer posts its ticks back through runOnUiThread, so mDownTime and the send button are
 * only changed there.
 */
public class BindMobileActivity extends PetstarActivity {

    /**
     * mRegisterButton is the bind submit button (R.id.bind_button); mSendVerifyButton asks for an
     * SMS code and also shows the countdown text.
     */
    private Button mRegisterButton, mSendVerifyButton;
    private TextView mCounrtyTextView, mCodeTextView;

    private EditText mUserNameEditText, mPasswordEditText, mVerifyEditText;
    /**
     * Null until initCounrtyCodeInfo delivers a result or a country is picked; sendVerifyCode
     * returns early while it is null.
     */
    private CountryCodeInfoBean mCounrtyCodeBean;

    /**
     * Each flag is true while its field is non-empty; all three must be true for
     * setRegisterButtonEnabled to enable the bind button and for its click to call
     * checkVerifyCode.
     */
    private boolean isPasswordEnable, isUsernameEnable, isVerifyEnable;
    private SMSUtils mSMSUtils;

    /**
     * Two separate handles, so a new code request cancels only the previous code request and a new
     * bind or update request cancels only the previous bind or update.
     */
    private Controller mGetVerifyObservableController, mLastController;
    /**
     * Used both to start ChoiceCountryCodeActivity and to recognise its answer in
     * onSafeActivityResult.
     */
    private static final int REQUEST_CODE_CHOICE_COUNRTY_CODE = 0x2001;
    /**
     * Records which field most recently lost focus, for showCardToast to check when another field
     * gains focus; it is never cleared, so that field is rechecked on every later focus gain until
     * a different field loses focus.
     */
    private LostFocus mLostFocus;
    /**
     * 1 selects accountBind and the title pet_text_1089; 2 selects updateBindPhone; with any other
     * value the update title is shown and submit stops after validation.
     */
    private int mType;

    /**
     * The account id ends up in mAccountId and is sent with the verification code request.
     */
    public static void launch(Activity activity, long userId, int type) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("accountId", userId);
            intent.putExtra("type", type);
            activity.startActivity(intent);
        }
    }

    /**
     * Puts no accountId in the intent, so mAccountId reads as 0; only accountBind's success path
     * sets RESULT_OK for the caller.
     */
    public static void launchForResult(Activity activity, int type, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", type);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * This and the launchers below force type 1 and set one entry flag each; any of these flags
     * makes onSafePostCreate show the must-bind card, and isExpertHelp, isMate and
     * isMerchantsEnter also choose where accountBind goes after success.
     */
    public static void launchFromExchangeCharm(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isExchangeCharm", true);
            activity.startActivity(intent);
        }
    }

    public static void launchFromExpertHelp(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isExpertHelp", true);
            activity.startActivity(intent);
        }
    }

    public static void launchFromAdopt(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isAdopt", true);
            activity.startActivity(intent);
        }
    }

    public static void launchFromMate(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isMate", true);
            activity.startActivity(intent);
        }
    }

    public static void launchFromMerchantsEnter(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isMerchantsEnter", true);
            activity.startActivity(intent);
        }
    }

    public static void launchFromAuthentication(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, BindMobileActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isAuthentication", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Fills the code field from a received SMS text, but only while the field is still empty, so
     * typed input is never overwritten. The text must contain the app name at an index above zero
     * (a match at the very start does not count); getNumber then takes its first run of 4 to 6
     * digits, and nothing is set when there is none.
     */
    private SMSUtils.OnSmsChangeListener mOnSmsChangeListener = new SMSUtils.OnSmsChangeListener() {
        @Override
        public void onSmsBody(String phoneNum) {
            String verify = mVerifyEditText.getText().toString();
            if (!TextUtils.isEmpty(verify)) return;
            if (!TextUtils.isEmpty(phoneNum)
                    && 0 < phoneNum.indexOf(PetStringUtil.getString(R.string.app_name))) {
                phoneNum = getNumber(phoneNum);
                if (!TextUtils.isEmpty(phoneNum)) {
                    mVerifyEditText.setText(phoneNum);
                }
            }
        }
    };

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        mAccountId = getIntent().getLongExtra("accountId", 0);
        mType = getIntent().getIntExtra("type", 0);
        initTitleBar();
        initView();
        setListener();
        setVerifyButton();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // The SMS receiver registered here is unregistered in onSafeRelease; startListen is only
        // called after a successful code request.
        mSMSUtils = new SMSUtils();
        mSMSUtils.register(getContext());
        initCounrtyCodeInfo();
        // Any of the six entry flags shows the prompt card; the Runnable goes through the base
        // activity's two-argument runOnUiThread with 300L.
        if (getIntent().getBooleanExtra("isExpertHelp", false)
                || getIntent().getBooleanExtra("isExchangeCharm", false)
                || getIntent().getBooleanExtra("isAdopt", false)
                || getIntent().getBooleanExtra("isMate", false)
                || getIntent().getBooleanExtra("isMerchantsEnter", false)
                || getIntent().getBooleanExtra("isAuthentication", false)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTopCard(PetStringUtil.getString(R.string.must_bind_mobile_take_the_next_step));
                }
            }, 300L);
        }
    }

    /**
     * Also finds the top card views and the two clear icons used by showTopCard, hideTopCard and
     * the focus listeners; setRegisterButtonEnabled at the end gives the disabled look, since all
     * three flags start false.
     */
    private void initView() {
        mRegisterButton = (Button) findViewById(R.id.bind_button);
        mSendVerifyButton = (Button) findViewById(R.id.verify_button);
        mCounrtyTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mVerifyEditText = (EditText) findViewById(R.id.verify_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mTopCardLayout = (FrameLayout) findViewById(R.id.top_card_layout);
        mToastTip = (TextView) findViewById(R.id.toast_tip);
        setRegisterButtonEnabled();
    }

    /**
     * Asynchronous: until onNext runs, mCounrtyCodeBean stays null and mCodeTextView keeps its
     * layout text, which is what getCurrentCodeIsCN reads.
     */
    private void initCounrtyCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {

            @Override
            public void onNext(Controller controller, CountryCodeInfoBean countryCodeInfoBean) {
                mCounrtyCodeBean = countryCodeInfoBean;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }

        });
    }

    private FrameLayout mTopCardLayout;
    private TextView mToastTip;

    @SuppressWarnings("ResourceType")
    private void showTopCard(String show) {
        mTopCardLayout.setVisibility(View.VISIBLE);
        mToastTip.setText(show);
        ObjectAnimator.ofFloat(mTopCardLayout, "translationY", -getResources().getDimensionPixelSize(R.dimen.height_25), 0).start();
    }

    @SuppressWarnings("ResourceType")
    private void hideTopCard() {
        if (mTopCardLayout.getVisibility() == View.VISIBLE) {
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
        ((CheckBox) findViewById(R.id.change_pwd_show_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type moves the cursor, so both branches put the caret at the
                // length of the trimmed text.
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().trim().length());
                }

            }
        });
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNRTY_CODE);
            }
        });
        mSendVerifyButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                sendVerifyCode();
            }
        });
        mRegisterButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The button is already disabled by setRegisterButtonEnabled when a flag is false;
                // this check also guards the click itself.
                if (isPasswordEnable && isUsernameEnable && isVerifyEnable) {
                    checkVerifyCode();
                }
            }
        });
        // Gaining focus makes showCardToast check the field left before; losing focus records this
        // field and hides its clear icon.
        mUserNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    String str = mUserNameEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.UserName;
                    mCancleMobileView.setVisibility(View.GONE);
                }
            }
        });
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });
        mPasswordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCardToast();
                    String str = mPasswordEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mLostFocus = LostFocus.Password;
                    mCancleView.setVisibility(View.GONE);
                }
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
        // A non-empty code enables the code flag; any change hides the message card.
        mVerifyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s)) {
                    isVerifyEnable = false;
                } else {
                    isVerifyEnable = true;
                }
                setRegisterButtonEnabled();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hideTopCard();
            }

        });
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mCancleView.setVisibility(View.GONE);
                    isPasswordEnable = false;
                } else {
                    mCancleView.setVisibility(View.VISIBLE);
                    isPasswordEnable = true;
                }
                setRegisterButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit hides the card before the password is filtered.
                hideTopCard();
                // Strip Chinese characters from the password
                StringBuilder stringBuilder = new StringBuilder();
                // Setting the filtered text runs this watcher again; that pass finds no Chinese
                // characters, isChinese stays false and the recursion stops. For example "ab中c"
                // becomes "abc" with the caret at 3.
                boolean isChinese = false;
                for (int i = 0; i < s.length(); i++) {
                    char item = s.charAt(i);
                    if (AndroidUtils.isChinese(item)) {
                        isChinese = true;
                    } else {
                        stringBuilder.append(item);
                    }
                }
                if (isChinese) {
                    mPasswordEditText.setText(stringBuilder.toString());
                    mPasswordEditText.setSelection(stringBuilder.toString().length());
                }
            }
        });
        // The mobile field uses a MobileTextWatcher subclass, whose phoneNumAfterTextChanged
        // callback updates the flag, the clear icon and both buttons.
        mUserNameEditText.addTextChangedListener(new EditTextWatcher(mUserNameEditText));
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
    }

    /**
     * Only UserName and Password have checks; Verify falls through. The mobile text has its spaces
     * removed and goes to phoneNumberValidation; a password outside 6 to 16 characters gets
     * pet_text_441 (for example "abc12", length 5), and otherwise one containing a space gets
     * pet_text_367.
     */
    private void showCardToast() {
        if (mLostFocus == LostFocus.UserName) {
            String str = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (!TextUtils.isEmpty(str)) {
               phoneNumberValidation(str);
            }
        } else if (mLostFocus == LostFocus.Password) {
            String str = mPasswordEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(str)) {
                if (str.length() < 6 || str.length() > 16) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_441));
                } else if (str.contains(" ")) {
                    showTopCard(PetStringUtil.getString(R.string.pet_text_367));
                }
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        int titleResId;
        // The title is the only part of the title bar that depends on mType; back just finishes.
        if (mType == 1) {
            titleResId = R.string.pet_text_1089;
        } else {
            titleResId = R.string.update_bind_mobile_titlebar;
        }
        titleBar.setTitleView(PetStringUtil.getString(titleResId));

        titleBar.setRightViewIsGone();
        titleBar.setLeftViewIsBack();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * phoneNumberValidation only shows a card and returns nothing, so the request still goes out;
     * hideTopCard then runs. Without a loaded country code nothing is sent. The 3 and mAccountId
     * are passed to getVerifyCode as they stand.
     */
    private void sendVerifyCode() {
        String mobileNumber = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        phoneNumberValidation(mobileNumber);
        hideTopCard();
        if (mCounrtyCodeBean == null) {
            return;
        }
        // Cancelling first means only the latest code request's callbacks change the countdown and
        // the SMS listening.
        cancelController(mGetVerifyObservableController);
        registController(mGetVerifyObservableController = BusinessControllers.getInstance()
                .getVerifyCode(getLoginAccount(), mCounrtyCodeBean.getCountryCode(), mobileNumber, 3, mAccountId, new Listener<GetVerifyCodeBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Sets 60 and starts the timer, then setVerifyButton shows "60 S" on a
                        // disabled gray button.
                        mDownTime = 60;
                        sendVerifyCodeButtonCountDown();
                        setVerifyButton();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // For an HttpException with any code other than 4106 the countdown is
                        // zeroed; the running timer's next tick takes it to -1, calls
                        // setVerifyButton and cancels itself, so the button comes back within
                        // about a second. With 4106 the countdown keeps running.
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

                    @Override
                    public void onNext(Controller controller, GetVerifyCodeBean getVerifyCodeBean) {
                        // sendPhone is a comma-separated list of sender numbers, for example "a,b"
                        // gives two entries, handed with mOnSmsChangeListener to
                        // SMSUtils.startListen; when it is empty no listening starts.
                        if (!TextUtils.isEmpty(getVerifyCodeBean.sendPhone)) {
                            List<String> sendPhone = Arrays.asList(getVerifyCodeBean.sendPhone.split(","));
                            mSMSUtils.startListen(sendPhone, mOnSmsChangeListener);
                        }
                        showToast(PetStringUtil.getString(R.string.pet_text_863));
                    }
                }));
    }

    /**
     * mTimer is non-null while a countdown runs; mDownTime is the seconds left, and 0 or below
     * means no countdown.
     */
    private Timer mTimer;
    private long mAccountId;
    private ImageView mCancleView, mCancleMobileView;
    private int mDownTime;

    /**
     * With no countdown the button shows pet_text_601 and is enabled only if the mobile text,
     * spaces removed, is non-empty; during a countdown it is disabled and gray with a label such
     * as "42 S".
     */
    private void setVerifyButton() {
        if (mDownTime <= 0) {
            mSendVerifyButton.setText(PetStringUtil.getString(R.string.pet_text_601));
            String mobileNumber = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
            if (TextUtils.isEmpty(mobileNumber)) {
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
     * Any earlier timer is cancelled, so two timers never tick the same counter. The first tick
     * comes after 100 ms, then one every 1000 ms, each posted to the UI thread. Starting from 60
     * the first tick shows "59 S"; the 60th tick reaches 0, restores the button and drops the
     * timer.
     */
    private void sendVerifyCodeButtonCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A tick already queued when mTimer was set to null returns here instead
                        // of decrementing again.
                        if (mTimer == null) {
                            return;
                        }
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
        mTimer.schedule(timerTask, 100, 1000);
    }

    /**
     * Each failing password or code check shows its card and returns, so only the first of those
     * problems is shown; the mobile check shows a card but does not stop the flow. The code must
     * pass isNumber and length(verify, 4, 4); for example "12a4" fails isNumber and shows
     * pet_text_735.
     */
    private void checkVerifyCode() {
        String mobile = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        String password = mPasswordEditText.getText().toString().trim();
        String verify = mVerifyEditText.getText().toString().trim();
        phoneNumberValidation(mobile);
        if (!ValidationUtils.isPassword(password)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_441));
            return;
        } else if (password.contains(" ")) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_367));
            return;
        }
        if (!ValidationUtils.isNumber(verify) || !ValidationUtils.length(verify, 4, 4)) {
            showTopCard(PetStringUtil.getString(R.string.pet_text_735));
            return;
        }
        // Clears any card before the request is sent; type 1 binds, type 2 updates, other types
        // send nothing.
        hideTopCard();
        if (1 == mType) {
            accountBind(mobile, verify, password);
        } else if (2 == mType) {
            updateBindPhone(mobile, verify, password);
        }
    }

    /**
     * Replaces any earlier bind or update request. On success it closes the dialog, posts
     * BindMobileEvent with the mobile and the returned id and finishes without setResult. On
     * error, an HttpException other than 4106 zeroes the countdown, and the server detail or
     * pet_text_272 is shown.
     */
    private void updateBindPhone(final String mobile, String verify, String password) {
        cancelController(mLastController);
        registController(mLastController = UserController.getInstance()
                .updateBindPhone(getLoginAccount(), mobile, verify, password, mCounrtyCodeBean.getCountryCode(), new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean idBean) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new BindMobileEvent(mobile, idBean.id));
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        if (e instanceof HttpException) {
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
                }));
    }

    /**
     * Passes userName in two positions plus 1, "" and 0L, as given. On success the first matching
     * flag, checked in the order isExpertHelp, isMate, isMerchantsEnter, picks the next screen;
     * the mate path depends on hasPet. RESULT_OK is then set for launchForResult callers and the
     * screen finishes. Errors are handled as in updateBindPhone.
     */
    private void accountBind(final String userName, String verify, String password) {
        cancelController(mLastController);
        registController(mLastController = UserController.getInstance()
                .accountBind(getLoginAccount(), 1, userName, verify, password, userName, "", 0L, mCounrtyCodeBean.getCountryCode(), new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), false);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean idBean) {
                        getDialogModule().dismissDialog();
                        showToast(PetStringUtil.getString(R.string.bind_success));
                        EventBusUtil.getInstance().getCommonEventBus().post(new BindMobileEvent(userName, idBean.id));
                        if (getIntent().getBooleanExtra("isExpertHelp", false)) {
                            ExpertHelpPublishActivity.launch(getActivity());
                        }else if (getIntent().getBooleanExtra("isMate", false)) {
                            if (getLoginAccount().hasPet()) {
                                MatePetChoiceActivity.launch(getActivity());
                            } else {
                                AddPetActivity.launchToPublicMate(getActivity());
                            }
                        } else if (getIntent().getBooleanExtra("isMerchantsEnter", false)) {
                            PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getShopMerchantsSettledUrl(), "");
                        }
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        getDialogModule().dismissDialog();
                        if (e instanceof HttpException) {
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
                }));
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        cancelController(mLastController);
        if (mSMSUtils != null)
            mSMSUtils.unregister(getContext());
    }

    private void setRegisterButtonEnabled() {
        // Enabled with the selector background only when all three flags are true; otherwise
        // disabled with the pressed-look background.
        if (isPasswordEnable && isVerifyEnable && isUsernameEnable) {
            mRegisterButton.setEnabled(true);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_button_selector);
        } else {
            mRegisterButton.setEnabled(false);
            mRegisterButton.setBackgroundResource(R.drawable.corners_vi_background_pressed);
        }
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(getContext(), text);
    }

    // Extracts the first run of 4 to 6 digits from the SMS text
    private String getNumber(String mobile) {
        String number = null;
        try {
            // Returns null when no run of at least 4 digits exists. The match is greedy and takes
            // the first run, so "1234567" gives "123456" and "ab 12 3456" gives "3456".
            String numberPatternBegin = "\\d{4,6}";
            Pattern p = Pattern.compile(numberPatternBegin);
            Matcher m = p.matcher(mobile);
            if (m.find()) {
                number = m.group();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * Mirrors the password watcher for the mobile field but works on the formatted text given by
     * MobileTextWatcher.
     */
    private class EditTextWatcher extends MobileTextWatcher {

        public EditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
                isUsernameEnable = false;
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
                isUsernameEnable = true;
            }
            hideTopCard();
            // Refreshes the send button only when no countdown runs, so a running countdown keeps
            // its "N S" label.
            if (mDownTime <= 0)
                setVerifyButton();
            setRegisterButtonEnabled();
        }
    }

    /**
     * Values stored in mLostFocus; Verify is recorded, but showCardToast has no check for it.
     */
    private enum LostFocus {
        UserName, Password, Verify
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOICE_COUNRTY_CODE && resultCode == RESULT_OK) {
            CountryCodeInfoBean counrtyCodeInfo = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (counrtyCodeInfo != null) {
                mCounrtyCodeBean = counrtyCodeInfo;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        }
    }

    /**
     * With +86 the number must be exactly 11 characters and pass isChinaMobileNumberValidation;
     * otherwise PhoneNumberUtils decides. A failure only shows pet_text_526, and callers go on
     * regardless.
     */
    private void phoneNumberValidation(String mobile) {
        if (getCurrentCodeIsCN()) {
            if (mobile.length() != 11 || !ValidationUtils.isChinaMobileNumberValidation(mobile)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                return;
            }
        } else {
            if (!PhoneNumberUtils.isOverseasMobileNumberValidation(mobile)) {
                showTopCard(PetStringUtil.getString(R.string.pet_text_526));
                return;
            }
        }
    }

    /**
     * Reads the displayed code label, not the bean, so it follows whatever was last written to
     * mCodeTextView; only "+86" gives true.
     */
    private boolean getCurrentCodeIsCN() {
        String str = mCodeTextView.getText().toString();
        if (str.equals("+86")) {
            return true;
        }
        return false;
    }
}
