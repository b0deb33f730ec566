/*
 * Runs an email-and-password sign-in screen that also offers third-party sign-in and, when the
 * server reports no account for a third-party identity, registers one from that platform's
 * profile. Email input goes through login() into UserController.login, while third-party taps go
 * platform authorization, then login through LoginListener, then on error 4101 profile fetch, city
 * lookup and autoRegister. Success routes either to MainActivity, closing the other activities,
 * or, in SSO mode, back to SsoActivity with an SsoEvent posted. A verify-code row is revealed when
 * login fails with 4119 or 4120, and getVerifyCode fills it with an image decoded from base64.
 * Shared state is the in-flight login controller, the verify-code controller and bitmap, and the
 * visible-frame bottom that the keyboard-height listener reads.
 */
package callara.client.android.petstar.ui.login.email;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.ProvinceController;
import callara.client.android.library.controller.StatisticsController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.BusinessPreferencesStore;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.login.LoginActivity;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.person.me.SubmitAccountInfoActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sso.SsoActivity;
import callara.client.android.sso.SsoEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * The views are bound in initView from onSafeCreate and only wired in setListener from
 * onSafePostCreate, so any listener or method that touches a view field relies on that order; most
 * network results arrive through Listener callbacks that update these fields.
 */
public class LoginEmailActivity extends PetstarActivity {
    /**
     * Intent extra key for a username to prefill; onSafePostResume reads it and, when it is
     * missing or empty, uses the last saved email account instead.
     */
    private static final String USER_NAME = "user_name";
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private ImageView mVerifyImgView;
    private EditText mVerifyEditText;
    private RotationImageView mRetryIcon;
    private ImageView mWeiChatLoginButton;
    private ImageView mFacebookLoginButton;
    private ImageView mLineLoginButton;
    /**
     * Holds the version dialog built in checkVersion; it is dismissed before a replacement is
     * shown and again in onSafeRelease, so at most one such dialog is kept here.
     */
    private MaterialDialog mLoginDialog;
    /**
     * The login request in flight: login() and each third-party completion cancel it before
     * starting another, LoginListener stores the running controller in onStart and clears it to
     * null on success or error.
     */
    private Controller mLastController;
    /**
     * The verify-code fetch in flight; getVerifyCode cancels it before a new fetch so a slow
     * earlier response cannot replace a newer image, and onSafeRelease cancels it.
     */
    private Controller mLastVerifyCodeController;
    /**
     * The normalized email the last verify-code fetch was made for; focus loss compares the field
     * against it to decide whether the shown code belongs to a different account.
     */
    private String mLastGetVerifyCodeUserName;
    /**
     * The bitmap currently shown in mVerifyImgView; it is recycled when a newer one replaces it
     * and in onSafeRelease after the view is cleared.
     */
    private Bitmap mLastVerifyCodeBitmap;
    private TextView mMorePlatform;
    private View mVeryfyCodeLayout;
    /**
     * Set each time the more-platforms sheet is shown; onBackPressed checks it so Back closes an
     * open sheet before leaving the screen.
     */
    private ActionSheet mActionSheet;
    /**
     * True when this screen was launched for SSO; every success path checks it to close back to
     * SsoActivity and post SsoEvent instead of opening MainActivity.
     */
    private boolean isSsoLogin;

    /**
     * Does nothing for a null activity; no username extra is put, so the field is later filled
     * from the last saved email account.
     */
    public static void launch(Activity activity, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginEmailActivity.class).putExtra("isSsoLogin", isSsoLogin));
        }
    }

    /**
     * Like the two-argument launch but also passes a username, which takes priority over the saved
     * email when the field is filled; a null or empty value falls back to the saved email.
     */
    public static void launch(Activity activity, String userName, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginEmailActivity.class)
                    .putExtra(USER_NAME, userName)
                    .putExtra("isSsoLogin", isSsoLogin));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings, which covers the
        // password field and verify-code image shown here.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login_email);
        // Defaults to false when the extra is absent, so launches that omit it take the normal
        // MainActivity route on success.
        isSsoLogin = getIntent().getBooleanExtra("isSsoLogin", false);
        initTitleBar();
        // Views are only looked up here; their listeners are attached later in onSafePostCreate,
        // so nothing reacts to input before then.
        initView();
    }

    private void initView() {
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView) findViewById(R.id.input_cancle_mobile);
        mVerifyEditText = (EditText) findViewById(R.id.verifyCode_edit);
        mVerifyImgView = (ImageView) findViewById(R.id.verifyCode_img);
        mRetryIcon = (RotationImageView) findViewById(R.id.retry_icon);
        mVeryfyCodeLayout = findViewById(R.id.verifycode_layout);
        mMorePlatform = (TextView) findViewById(R.id.more);
        mWeiChatLoginButton = (ImageView) findViewById(R.id.weichat_login_button);
        mFacebookLoginButton = (ImageView) findViewById(R.id.facebook_login_button);
        mLineLoginButton = (ImageView) findViewById(R.id.line_login_button);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Clears stored authorization for each of the five platforms this screen can sign in with,
        // and does so before setListener makes their buttons clickable.
        getThirdShareModule().clearWeiboAuth();
        getThirdShareModule().clearWechatAuth();
        getThirdShareModule().clearQQAuth();
        getThirdShareModule().clearLineAuth();
        getThirdShareModule().clearFacebookAuth();
        setListener();
    }

    /**
     * One listener shared by the username and password fields; it branches on the view id to
     * toggle each field's clear button and, for the username, to drop a stale verify-code row.
     */
    private EditText.OnFocusChangeListener mOnFocusChange = new EditText.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            int id = v.getId();

            if (id == R.id.username_edit) {

                if (!hasFocus) {
                    mCancleMobileView.setVisibility(View.GONE);
                    String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
                    // The row is hidden only if it is showing, the field holds a valid email, and
                    // that email differs from mLastGetVerifyCodeUserName; an invalid or unchanged
                    // email keeps the current code visible.
                    if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE && ValidationUtils.isEmail(username)
                            && !username.equals(mLastGetVerifyCodeUserName)) {
                        mVeryfyCodeLayout.setVisibility(View.GONE);
                    }
                } else {
                    // On focus the clear button appears only for text that is non-blank after
                    // trimming, whereas the text watcher tests raw emptiness, so a field holding
                    // only spaces shows the button while typing but not on refocus.
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (id == R.id.password_edit) {

                if (!hasFocus) {
                    mCancleView.setVisibility(View.GONE);
                } else {
                    // Same rule as the username branch: blank-after-trim text leaves the password
                    // clear button hidden when focus arrives.
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    private void setListener() {
        findViewById(R.id.login_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.find_pwd_button).setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                FindEmailPasswordActivity.launch(getActivity());
                UmengStatistics.addStatisticEvent(40031003);
            }
        });
        // Switching input type moves the cursor, so both branches put the selection back at the
        // end of the current text, e.g. after "abc" the cursor lands at index 3.
        CheckBox passwordShowMode = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        passwordShowMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });
        // Clearing the text fires PasswordEditTextWatcher with empty input, which hides this clear
        // button again.
        mCancleView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });

        // Clearing the text fires LoginEditTextWatcher with empty input, which hides this clear
        // button again.
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });

        mUserNameEditText.setOnFocusChangeListener(mOnFocusChange);
        mPasswordEditText.setOnFocusChangeListener(mOnFocusChange);
        // Tapping the image or the retry icon both refetch the code; getVerifyCode returns without
        // a request unless the row is visible and the username is a valid email.
        mVerifyImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View v) {
                getVerifyCode();
            }
        });

        mRetryIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onSafeClick(View view) {
                getVerifyCode();
            }
        });
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher());
        mPasswordEditText.addTextChangedListener(new PasswordEditTextWatcher());

        // Opens an action sheet for the sign-in options that have no button of their own here.
        mMorePlatform.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showMorePlatformActionMenu();
            }
        });

        mWeiChatLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickWechat();
            }
        });

        mFacebookLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickFacebook();
            }
        });

        mLineLoginButton.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clickLine();
            }
        });
    }

    /**
     * Fetches a verify-code image for the current email, but only while the row is visible and the
     * normalized username passes ValidationUtils.isEmail. The response carries base64 text that
     * PictureController decodes into a Bitmap; every failure path, whether an empty text, a fetch
     * error or a decode error, stops the spinner and shows the same failure toast.
     */
    private void getVerifyCode() {

        String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");

        if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE && ValidationUtils.isEmail(username)) {

            // Recorded before the request, so even a failed fetch updates the email that focus
            // loss compares against.
            mLastGetVerifyCodeUserName = username;

            // Cancelling the previous fetch first keeps only the newest request able to reach
            // onNext and set the image.
            cancelController(mLastVerifyCodeController);

            mLastVerifyCodeController = UserController.getInstance().getVerifyCode(Account.newAccount(0L),
                    username, new Listener<VerifyCodeBean>() {
                        @Override
                        public void onStart(Controller controller) {
                            mRetryIcon.start();
                        }

                        @Override
                        public void onNext(Controller controller, VerifyCodeBean bean) {
                            // An empty verifyCode string is treated like a failure: no decode is
                            // started, the spinner stops and the toast is shown.
                            if (!TextUtils.isEmpty(bean.verifyCode)) {
                                // The decode request is registered but not kept in a field, so a
                                // later getVerifyCode cancels only the fetch, not a decode already
                                // running.
                                registController(PictureController.getInstance().base64ToBitmap(
                                        Account.newAccount(0L), bean.verifyCode,
                                        new Listener<Bitmap>() {
                                            @Override
                                            public void onNext(Controller controller, Bitmap bitmap) {
                                                mRetryIcon.stop();
                                                mVerifyImgView.setImageBitmap(bitmap);
                                                // The old bitmap is recycled only after the
                                                // ImageView has been given the new one, so the view
                                                // is not left drawing a recycled bitmap.
                                                recycleBitmap(mLastVerifyCodeBitmap);
                                                mLastVerifyCodeBitmap = bitmap;
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException error) {
                                                mRetryIcon.stop();
                                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                                        .verifycode_fail));
                                            }
                                        }));
                            } else {
                                mRetryIcon.stop();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException error) {
                            mRetryIcon.stop();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                        }
                    });
            registController(mLastVerifyCodeController);
        }
    }

    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        String username = getIntent().getStringExtra(USER_NAME);
        if (TextUtils.isEmpty(username)) {
            mUserNameEditText.setText(AccountManager.getInstance().getLastLoginEmailAccountUserName());
        } else {
            mUserNameEditText.setText(username);
        }
        // Puts the cursor after the prefilled text so typing appends to it.
        mUserNameEditText.setSelection(mUserNameEditText.getText().toString().length());
        // Starts the keyboard-height measurement once the layout exists, then runs the version
        // check.
        checkInputKeyBoardHeight();
        checkVersion();
    }

    /**
     * Tears down in an order that matters: the dialog and both pending requests go first so no
     * callback touches views afterwards, and the image is detached before its bitmap is recycled.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        dissmissDialog(mLoginDialog);
        cancelController(mLastController);
        cancelController(mLastVerifyCodeController);

        if (mRetryIcon != null) {
            mRetryIcon.stop();
        }
        KeyBoardUtils.clearKeyBoardListener(mUserNameEditText);

        // Detaching the bitmap before the recycle below keeps the ImageView from drawing a
        // recycled bitmap.
        if (mVerifyImgView != null) {
            mVerifyImgView.setImageBitmap(null);
        }

        recycleBitmap(mLastVerifyCodeBitmap);
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Closes any dialog from the dialog module when the screen returns, e.g. the progress
        // dialog a third-party tap shows, whose onCancel callbacks leave it open.
        getDialogModule().dismissDialog();
    }

    /**
     * Asks the server about a newer app version and acts on the flag: 1 clears the new-version red
     * dot, 2 sets it and offers an optional update unless this account already checked, 3 shows a
     * dialog that cannot be cancelled and finishes the screen after starting the update. Any other
     * flag and any error do nothing.
     */
    private void checkVersion() {
        registController(BusinessControllers.getInstance().checkVersion(getLoginAccount(), true,
                new Listener<CheckVersionBean>() {
                    @Override
                    public void onNext(Controller controller, final CheckVersionBean checkVersionBean) {
                        if (checkVersionBean.flag == 1) {
                            RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                        } else if (checkVersionBean.flag == 2) {
                            RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), true);
                            // The red dot is saved before this test, so an account that already
                            // checked still gets the dot but no dialog.
                            if (BusinessPreferencesStore.isCheckedVersion(getLoginAccount())) {
                                return;
                            }
                            // Any earlier dialog is dismissed so only the newest version dialog is
                            // held in mLoginDialog.
                            dissmissDialog(mLoginDialog);
                            mLoginDialog = new DraviDorDialogBuilder(getActivity())
                                    .title(checkVersionBean.title)
                                    .content(checkVersionBean.content)
                                    .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                    .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                        }
                                    }).show();
                        } else if (checkVersionBean.flag == 3) {
                            // Built with cancelable(false) and a positive button only, so leaving
                            // the dialog means taking the update; the positive callback starts the
                            // download and then finishes this screen.
                            dissmissDialog(mLoginDialog);
                            mLoginDialog = new DraviDorDialogBuilder(getActivity())
                                    .title(checkVersionBean.title)
                                    .content(checkVersionBean.content)
                                    .cancelable(false)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                            finish();
                                        }
                                    }).positiveText(PetStringUtil.getString(R.string.pet_text_777)).show();
                        }
                    }

                    @Override
                    public void onComplete(Controller controller) {
                    }

                    @Override
                    public void onError(Controller controller, ClientException exception) {
                    }
                }));
    }

    /**
     * Picks how to open the update URL from openType: 0 or 1 hand it to SystemDownloadManager, 2
     * opens it in the in-app web view with an empty title, 3 opens it externally; any other value
     * does nothing.
     */
    private void downloadAPK(String url, int type) {
        if (type == 0 || type == 1) {
            SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), url);
        } else if (type == 2) {
            PublicWebViewActivity.launch(getActivity(), url, "");
        } else if (type == 3) {
            PublicWebViewActivity.launchExternal(getActivity(), url);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_34));
        titleBar.setRightViewIsGone();
        // The back arrow only finishes this screen; it does not consult mActionSheet the way
        // onBackPressed does.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: empty username,
     * non-email username, empty password, password rejected by ValidationUtils.isPassword, then an
     * empty code only while the row is visible. For example "abc" with any password stops at the
     * format check, and a valid email with an empty password stops at the third check.
     */
    private void login() {

        String username = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        // The password is trimmed, so "pass1 " is validated and sent as "pass1".
        String password = mPasswordEditText.getText().toString().trim();
        String verifyCode = mVerifyEditText.getText().toString().trim();

        if (ValidationUtils.isEmpty(username)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.email_account_not_empty));
            return;
        }
        if (!ValidationUtils.isEmail(username)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.email_account_format_error));
            return;
        }
        if (ValidationUtils.isEmpty(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_124));
            return;
        }
        if (!ValidationUtils.isPassword(password)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
            return;
        }

        // The code is required only while its row is visible; a hidden row lets an empty code
        // through.
        if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE && ValidationUtils.isEmpty(verifyCode)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.input_verifycode));
            return;
        }


        // Cancelling the earlier login first keeps two results from racing to route the screen.
        cancelController(mLastController);

        // Uses the same argument slots as the third-party calls: type 7, an empty unionId, the
        // username in the uid slot, the password in the next slot, an empty token, 0L expiry, the
        // fixed "86" and the verify code.
        mLastController = UserController.getInstance().login(
                Account.newAccount(0L), 7,
                "", username, password, "", 0L, "86", verifyCode,
                new Listener<Boolean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Passes false where the third-party flows pass true to
                        // showProgressDialog.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490),
                                false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean result) {
                        getDialogModule().dismissDialog();
                        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                        UmengStatistics.addStatisticEvent(40031001);
                        // In SSO mode, if an SsoActivity is in the stack everything above it is
                        // closed, otherwise just this screen finishes; either way an SsoEvent is
                        // posted afterwards.
                        if (isSsoLogin) {
                            Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity
                                    (SsoActivity.class);
                            if (ssoActivity != null) {
                                ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
                            } else {
                                finish();
                            }
                            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                        } else {
                            // MainActivity is launched before closeExcept so that it exists to be
                            // kept while every other activity, this one included, is closed.
                            MainActivity.launch(getActivity());
                            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                        }
                    }

                    @Override
                    public void onError(Controller controller, final ClientException error) {
                        getDialogModule().dismissDialog();
                        UmengStatistics.addStatisticEvent(40031002);
                        // Code 4103 shows a two-button dialog; its callback parses the error
                        // detail as JSON with an int "uid" and a string "code" to build the appeal
                        // URL, and any parse failure is only printed, so no page opens.
                        if (error.getCode() == 4103) {
                            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string
                                            .account_unenable_error_tip),
                                    PetStringUtil.getString(R.string.account_unenable_appeal),
                                    PetStringUtil.getString(R.string.account_unenable_cancel), new MaterialDialog
                                            .SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                                                which) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(error.getDetail());
                                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig
                                                                .getAccountAppealWebUrl(jsonObject.getInt("uid"),
                                                                        jsonObject.getString("code")),
                                                        "账号申诉");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, null);
                        } else {
                            // Any other code shows the server detail as a toast, which also covers
                            // 4119 and 4120 before the check below.
                            ToastUtils.show(getContext(), error.getDetail());
                        }
                        // Independent of the branch above: for 4119 or 4120 the row is shown
                        // before getVerifyCode runs, because getVerifyCode does nothing while the
                        // row is hidden.
                        if (error.getCode() == 4119 || error.getCode() == 4120) {
                            mVeryfyCodeLayout.setVisibility(View.VISIBLE);
                            getVerifyCode();
                        }
                    }
                });
        // Registered after assignment, so mLastController refers to the same request this screen
        // tracks.
        registController(mLastController);

    }

    /**
     * Shows the username clear button whenever the raw text is non-empty and hides it when empty,
     * including after the clear button sets "".
     */
    private class LoginEditTextWatcher implements TextWatcher {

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
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Besides toggling the clear button, strips every character AndroidUtils.isChinese flags from
     * the password. For "ab中c" it rebuilds "abc", sets it and moves the cursor to 3; that setText
     * re-enters this method, finds nothing to strip and stops because hasGB stays false.
     */
    private class PasswordEditTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleView.setVisibility(View.GONE);
            } else {
                mCancleView.setVisibility(View.VISIBLE);
            }
            StringBuilder editableText = new StringBuilder();
            boolean hasGB = false;
            for (int i = 0; i < s.length(); ++i) {
                char c = s.charAt(i);
                if (AndroidUtils.isChinese(c)) {
                    hasGB = true;
                    continue;
                }
                editableText.append(c);
            }

            // Only rewrites the field when something was removed, so ordinary typing does not
            // reset the text or cursor.
            if (hasGB) {
                mPasswordEditText.setText(editableText.toString());
                mPasswordEditText.setSelection(editableText.toString().length());
            }
        }
    }

    /**
     * mActivityRoot is the first child of the content view; mRootBottom is the visible frame's
     * bottom taken 100 ms after checkInputKeyBoardHeight and stays 0 until then.
     */
    private View mActivityRoot;
    private int mRootBottom;

    /**
     * Estimates the soft keyboard height from how far the visible frame's bottom rises above
     * mRootBottom, and stores it in SystemPreferencesStore when it is larger than a quarter of the
     * screen and the stored value is the default or smaller.
     */
    public class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Shadows the outer mActivityRoot but points at the same view passed in; mRootBottom is
         * still read from the outer class.
         */
        private View mActivityRoot;
        private int mSoftKeyBoardHeight = 0;
        private int mLastVisibleHeight = 0;
        private int mDefaultKeyboardHeight;//当键盘还未在系统中记住保存的高度，且mSoftKeyBoardHeight未变化，就使用系统默认的高度

        public CustomOnGlobalLayoutListener(View contentView) {
            this.mActivityRoot = contentView;
            // Half the screen height, e.g. 960 on a 1920-pixel screen, is the value a stored
            // height is compared with to tell whether it was ever measured.
            mDefaultKeyboardHeight = ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 2;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前窗口的可见区域
            mActivityRoot.getWindowVisibleDisplayFrame(r);
            //获取当前窗口可见区域的高度
            int currentVisibleHeight = r.height();
            // The first layout pass only records a baseline, since there is no earlier height to
            // compare with.
            if (mLastVisibleHeight == 0) {
                //init value first
                mLastVisibleHeight = currentVisibleHeight;
                return;
            }
            if (mLastVisibleHeight == currentVisibleHeight) {
                //layout avoid to invoke too much
                return;
            }
            //update
            mLastVisibleHeight = currentVisibleHeight;
            //activity 高度 - 当前可见高度 = 键盘高度
            mSoftKeyBoardHeight = mRootBottom - r.bottom;
            // Heights that are not positive or at most a quarter of the screen are ignored. With a
            // 1920 screen, mRootBottom 1800 and r.bottom 1000 the height is 800, over 480, and
            // continues; r.bottom 1700 gives 100 and stops. A pass before mRootBottom is set gives
            // a negative value and stops too.
            if (mSoftKeyBoardHeight <= 0 || mSoftKeyBoardHeight <= ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 4) {
                return;
            }
            int recentlySavedHeight = SystemPreferencesStore.getInstance().getSoftKeyBoardHeight(mActivityRoot
                    .getContext());
            // Overwrites only when the stored value equals the half-screen default or is smaller
            // than the new reading: stored 960 or 700 becomes 800, stored 900 is kept, so a
            // measured height can only grow.
            if (recentlySavedHeight == mDefaultKeyboardHeight || recentlySavedHeight < mSoftKeyBoardHeight) {
                //第一次记录键盘高度可能会不准确,或者上次记录的高度不准确都就重新保存
                SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(mActivityRoot
                        .getContext(), mSoftKeyBoardHeight);
            }
        }
    }

    /**
     * Takes the root view, reads its frame bottom after a 100 ms delay so the layout has settled,
     * and adds the global-layout listener at once; listener passes before the delay see
     * mRootBottom as 0 and are dropped by the positive-height check.
     */
    private void checkInputKeyBoardHeight() {
        mActivityRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mActivityRoot.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can outlive the screen, so it returns before touching the view
                // once the activity is destroyed.
                if (isDestroyedActivity()) {
                    // Activity已经finish
                    return;
                }
                Rect r = new Rect();
                //获取当前窗口的可见区域
                mActivityRoot.getWindowVisibleDisplayFrame(r);
                //这个是显示区域的bottom，去掉导航栏高度(内容可展示的高度)，
                //仅在跟mActivityRoot.getWindowVisibleDisplayFrame(r)结合使用时才能得到系统键盘的高度
                mRootBottom = r.bottom;
            }
        }, 100);
        //监听键盘状态,获取键盘高度
        mActivityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new CustomOnGlobalLayoutListener(mActivityRoot));
    }

    @Override
    public void onBackPressed() {
        // An open action sheet consumes Back so the first press only closes the sheet.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Sheet buttons map by index: 0 starts Weibo, 1 starts QQ, 2 returns to the mobile login
     * screen. For 2, if ActivitiesHelper reports LoginActivity as the second activity this screen
     * just finishes to reveal it, otherwise a new LoginActivity is launched with the same SSO flag
     * before finishing.
     */
    private void showMorePlatformActionMenu() {
        mActionSheet = ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.weibo), PetStringUtil.getString(R.string.QQ), PetStringUtil
                        .getString(R.string.mobile))
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (0 == index) {
                            clickWeibo();
                        } else if (1 == index) {
                            clickQQ();
                        } else if (2 == index) {
                            if (ActivitiesHelper.getInstance().getSecondActivity() instanceof LoginActivity) {
                                finish();
                            } else {
                                LoginActivity.launch(getActivity(), isSsoLogin);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }
                }).show();
    }


    /**
     * WeChat is the only flow here that first checks the platform client and shows an explanatory
     * dialog when it is not valid; then the network is checked, a progress dialog opens, and on
     * authorization the login is sent with type 4 through LoginListener.
     */
    private void clickWechat() {
        if (!getThirdShareModule().checkWechatClientValid()) {
            new DraviDorDialogBuilder(getActivity())
                    .title(PetStringUtil.getString(R.string.pet_text_1362))
                    .content(PetStringUtil.getString(R.string.pet_text_289))
                    .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                    .show();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        // This progress dialog stays up through authorization; LoginListener.onStart replaces it
        // with one whose dismissal cancels the login request.
        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
        UmengStatistics.addStatisticEvent(11063);
        getThirdShareModule().wechatAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long
                    expiresTime) {
                // The new login controller is registered but stored only when
                // LoginListener.onStart sets mLastController.
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 4, unionId,
                        uid, "", token, expiresTime, "86", "", new LoginListener(4)));
            }

            @Override
            public void onFail(Throwable throwable) {
                // A failed authorization shows a toast but leaves the progress dialog for
                // onSafeResume or a later dismissal to close.
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_185));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Checks only the network before authorizing; on completion the login is sent with type 3 so a
     * later 4101 error fetches the QQ profile.
     */
    private void clickQQ() {

        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
        UmengStatistics.addStatisticEvent(11063);
        getThirdShareModule().qqAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long
                    expiresTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 3, unionId,
                        uid, "", token, expiresTime, "86", "", new LoginListener(3)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_579));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Same flow as QQ with type 2, so LoginListener takes its Weibo profile branch on a 4101
     * error.
     */
    private void clickWeibo() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
        UmengStatistics.addStatisticEvent(11063);
        getThirdShareModule().weiboAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long
                    expiresTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 2, unionId,
                        uid, "", token, expiresTime, "86", "", new LoginListener(2)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1063));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Same flow with type 5, so LoginListener takes its Facebook profile branch on a 4101 error.
     */
    private void clickFacebook() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
        UmengStatistics.addStatisticEvent(11063);
        getThirdShareModule().facebookAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long
                    expiresTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 5, unionId,
                        uid, "", token, expiresTime, "86", "", new LoginListener(5)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.facebook_auth_fail));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Same flow with type 6, so LoginListener takes its Line profile branch on a 4101 error.
     */
    private void clickLine() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
        UmengStatistics.addStatisticEvent(11063);
        getThirdShareModule().lineAuth(new OnAuthListener() {
            @Override
            public void onComplete(String uid, String token, String unionId, long
                    expiresTime) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 6, unionId,
                        uid, "", token, expiresTime, "86", "", new LoginListener(6)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.line_auth_fail));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Handles third-party login results. mLoginType is the type the login was sent with; on a 4101
     * HttpException it selects which platform profile to fetch and is passed on to autoRegister.
     */
    private class LoginListener extends Listener<Boolean> {

        private int mLoginType;

        public LoginListener(int type) {
            this.mLoginType = type;
        }

        @Override
        public void onStart(Controller controller) {
            // Storing the running controller lets the dismiss listener below cancel this request
            // if the progress dialog is closed before a result arrives.
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancelController(mLastController);
                        }
                    });
        }

        @Override
        public void onNext(Controller controller, Boolean result) {
            // Cleared before the dialog is dismissed, so the dismiss listener is not given the
            // finished request to cancel.
            mLastController = null;
            getDialogModule().dismissDialog();
            StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
            if (isSsoLogin) {
                Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                if (ssoActivity != null) {
                    ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
                } else {
                    finish();
                }
                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
            } else {
                MainActivity.launch(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }

        @Override
        public void onError(Controller controller, final ClientException error) {
            mLastController = null;
            // Only an HttpException with code 4101 takes the registration path; the progress
            // dialog stays open through profile fetch, city lookup and registration, and each end
            // of that chain dismisses it.
            if (error instanceof HttpException && error.getCode() == 4101) {
                UmengStatistics.addStatisticEvent(11064);
                //open an id and register
                if (mLoginType == 2) {
                    // Fetches the Weibo profile, looks up its city name, and registers with the
                    // found city id cast to int and its localized name, or with -1 and "" when the
                    // lookup fails.
                    getThirdShareModule().getWeiboPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId,
                                               final long
                                                       expiresTime, final String nickName, final int
                                                       gender, final String icon, String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(
                                    getLoginAccount(), cityName, new Listener<CityModel>() {

                                        @Override
                                        public void onNext(Controller controller, CityModel
                                                cityModel) {
                                            autoRegister(2, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, (int) cityModel.getCityID
                                                            (), cityModel.getNameByLanguage());
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException
                                                error) {
                                            autoRegister(2, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, -1,
                                                    "");
                                        }
                                    }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            // A failed profile fetch ends the chain, so the dialog is closed here
                            // along with a toast.
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_298));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 3) {
                    // Same chain as Weibo for type 3: profile, city lookup, then autoRegister with
                    // the city or -1 and "".
                    getThirdShareModule().getQQPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId,
                                               final long
                                                       expiresTime, final String nickName, final int gender,
                                               final String icon,
                                               final String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(),
                                    cityName, new Listener<CityModel>() {
                                        @Override
                                        public void onNext(Controller controller, CityModel
                                                cityModel) {
                                            autoRegister(3, unionId, uid,
                                                    token,
                                                    expiresTime, nickName, gender, icon, (int) cityModel.getCityID
                                                            (), cityModel.getNameByLanguage());
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException
                                                error) {
                                            autoRegister(3, unionId, uid,
                                                    token, expiresTime,
                                                    nickName, gender, icon, -1, "");
                                        }
                                    }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_669));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 4) {
                    // Same chain for type 4, with its own failure toast.
                    getThirdShareModule().getWeChatPlatformInfo(new OnGetPlatformAccountInfoListener
                            () {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId,
                                               final long
                                                       expiresTime, final String nickName, final int gender,
                                               final String icon,
                                               final String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(),
                                    cityName, new Listener<CityModel>() {
                                        @Override
                                        public void onNext(Controller controller, CityModel
                                                cityModel) {
                                            autoRegister(4, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, (int) cityModel.getCityID
                                                            (), cityModel.getNameByLanguage());
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException
                                                error) {
                                            autoRegister(4, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, -1, "");
                                        }
                                    }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1318));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 5) {
                    // Same chain for type 5, with its own failure toast.
                    getThirdShareModule().getFacebookPlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId,
                                               final long
                                                       expiresTime, final String nickName, final int gender,
                                               final String icon,
                                               final String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(),
                                    cityName, new Listener<CityModel>() {
                                        @Override
                                        public void onNext(Controller controller, CityModel
                                                cityModel) {
                                            autoRegister(5, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, (int) cityModel.getCityID
                                                            (), cityModel.getNameByLanguage());
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException
                                                error) {
                                            autoRegister(5, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, -1, "");
                                        }
                                    }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                    .facebook_get_platform_info_fail));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 6) {
                    // Same chain for type 6, with its own failure toast.
                    getThirdShareModule().getLinePlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String uid, final String token, final String unionId,
                                               final long
                                                       expiresTime, final String nickName, final int gender,
                                               final String icon,
                                               final String cityName) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(),
                                    cityName, new Listener<CityModel>() {
                                        @Override
                                        public void onNext(Controller controller, CityModel
                                                cityModel) {
                                            autoRegister(6, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, (int) cityModel.getCityID
                                                            (), cityModel.getNameByLanguage());
                                        }

                                        @Override
                                        public void onError(Controller controller, ClientException
                                                error) {
                                            autoRegister(6, unionId,
                                                    uid, token,
                                                    expiresTime, nickName, gender, icon, -1, "");
                                        }
                                    }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string
                                    .line_get_platform_info_fail));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else {
                    // Any other type value has no profile to fetch, so the chain ends by closing
                    // the dialog.
                    getDialogModule().dismissDialog();
                }
            } else {
                // Any error other than a 4101 HttpException closes the dialog before showing
                // feedback.
                getDialogModule().dismissDialog();

                // 4103 gets the same appeal dialog as in login(), parsing "uid" and "code" from
                // the error detail.
                if (error.getCode() == 4103) {
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string
                                    .account_unenable_error_tip),
                            PetStringUtil.getString(R.string.account_unenable_appeal),
                            PetStringUtil.getString(R.string.account_unenable_cancel), new MaterialDialog
                                    .SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction
                                        which) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(error.getDetail());
                                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig
                                                        .getAccountAppealWebUrl(jsonObject.getInt("uid"),
                                                                jsonObject.getString("code")),
                                                "账号申诉");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, null);
                } else {
                    // Other errors are reported through ExceptionLogUtils before the detail is
                    // shown, unlike the email login path, which only shows the toast.
                    ExceptionLogUtils.postCatchedException("Login", error.getDetail(), error.getException());
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    }

    /**
     * Registers a new account from third-party profile data using the platform type and ids, with
     * userName filling two argument slots on either side of the fixed "86". On success the avatar
     * copy starts when png is non-empty, and routing matches the login paths except that non-SSO
     * uses launchFromRegister and, with REGISTER_OPEN_SUBMIT_ACCOUNT_INFO on, SSO also opens
     * SubmitAccountInfoActivity.
     */
    private void autoRegister(int type, final String unionId, final String uid, String token,
                              long expiresTime, String userName, int sex, final String png,
                              int cityID, String cityName) {
        // any gender other than 1 is registered as 2
        if (sex != 1) {
            sex = 2;
        }
        // The profile-derived gender is 1 or 2 by this point and cityID is a found id or -1 from
        // the failed lookup.
        registController(UserController.getInstance().register(
                Account.newAccount(0L), type, unionId, uid,
                "", token, expiresTime, userName, "", "86", userName, null, sex, cityID,
                new Listener<LoginBean>() {
                    @Override
                    public void onNext(Controller controller, LoginBean result) {
                        getDialogModule().dismissDialog();
                        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                        // An empty icon URL skips the avatar copy but not the routing below.
                        if (!TextUtils.isEmpty(png)) {
                            downloadThirdAppIcon(png);
                        }
                        // The two branches differ only in the SSO case, where this one adds the
                        // SubmitAccountInfoActivity launch after the SsoEvent.
                        if (BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                            if (isSsoLogin) {
                                Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                if (ssoActivity != null) {
                                    ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
                                } else {
                                    finish();
                                }
                                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                                SubmitAccountInfoActivity.launch(getActivity());
                            } else {
                                MainActivity.launchFromRegister(getActivity());
                                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            }
                        } else {
                            if (isSsoLogin) {
                                Activity ssoActivity = ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                if (ssoActivity != null) {
                                    ActivitiesHelper.getInstance().closeToTarget(ssoActivity);
                                } else {
                                    finish();
                                }
                                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                            } else {
                                MainActivity.launchFromRegister(getActivity());
                                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onError(Controller controller, ClientException error) {
                        // Registration errors are reported and shown, and the dialog kept open
                        // through the chain is closed.
                        ExceptionLogUtils.postCatchedException("Register", error.getDetail(), error.getException());
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), error.getDetail());
                    }
                }));
    }

    private void downloadThirdAppIcon(String url) {
        // Not registered with this screen: it closes right after registering, which drops the
        // listeners of its controllers.
        PictureController.getInstance().downloadPic(getLoginAccount(), url,
                new Listener<File>() {
                    @Override
                    public void onNext(Controller controller, File result) {
                        // Uploads only if FileUtils.checkFile accepts the downloaded file;
                        // download errors have no handler and are dropped.
                        if (FileUtils.checkFile(result)) {
                            uploadIcon(result);
                        }
                    }
                });
    }

    /**
     * Uploads the file with the fixed arguments 1 and 0, then sets the returned URL as the account
     * avatar with a null listener, so the avatar update's outcome is not observed here.
     */
    private void uploadIcon(File file) {
        registController(UploadController.getInstance().uploadFile(
                getLoginAccount(), 1, 0, file.getAbsolutePath(),
                new Listener<UploadFileResultBean>() {
                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        UserController.getInstance().updateAvatar(getLoginAccount(), result.url, null);
                    }
                }));
    }
}
