/*
 * Runs the phone-number-and-password sign-in screen and the third-party sign-in buttons, sending
 * every attempt through UserController.login and then either closing back to an SsoActivity (when
 * started with isSsoLogin) or opening MainActivity and closing the other activities. Setup runs in
 * stages: onSafeCreate inflates and finds views, onSafePostCreate clears stored third-party auth,
 * wires listeners and loads the default country code, and onSafePostResume fills the user name,
 * starts keyboard-height tracking and runs a version check. mLastController holds the in-flight
 * login request, so a new attempt cancels the previous one. A login error with code 4119 or 4120
 * reveals the verify-code row and fetches its image for the typed number. A third-party login that
 * fails with an HttpException of code 4101 fetches the platform profile, resolves its city and
 * registers through autoRegister.
 */
package callara.client.android.petstar.ui.login;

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
import android.view.WindowManager;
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
import callara.client.android.library.bean.CountryCodeInfoBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.CounrtyCodeController;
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
import callara.client.android.petstar.ui.login.email.LoginEmailActivity;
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
import callara.client.android.uilibrary.publicview.MobileTextWatcher;
import callara.client.android.uilibrary.publicview.RotationImageView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.ActivitiesHelper;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.KeyBoardUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.PhoneNumberUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.ValidationUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Relies on the onSafe* lifecycle hooks, registController/cancelController, getDialogModule and
 * getThirdShareModule inherited from PetstarActivity; registered controllers are tied to this
 * screen, while cancelController is used to drop a single earlier request before a new one starts.
 */
public class LoginActivity extends PetstarActivity {

    /**
     * Intent extra key for a user name to prefill; when the extra is present and non-empty,
     * onSafePostResume uses it instead of the last signed-in user name.
     */
    private static final String USER_NAME = "user_name";

    /**
     * Read from the intent in onSafeCreate and defaulting to false; it chooses the post-login
     * navigation in login(), LoginListener.onNext and autoRegister, and is passed on when the
     * email login screen is opened.
     */
    private boolean isSsoLogin;

    /**
     * A null activity is ignored without starting anything; the "isSsoLogin" key must stay
     * identical to the one read in onSafeCreate, or the flag silently falls back to false.
     */
    public static void launch(Activity activity, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("isSsoLogin", isSsoLogin));
        }
    }
    /**
     * Same as the two-argument launch but also puts the user name under USER_NAME, which
     * onSafePostResume writes into the user name field.
     */
    public static void launch(Activity activity, String userName, boolean isSsoLogin) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LoginActivity.class).putExtra(USER_NAME, userName).putExtra("isSsoLogin", isSsoLogin));
        }
    }

    /**
     * The password or third-party login request in flight; it is cancelled before each new login
     * and in onSafeRelease, and LoginListener sets it in onStart and sets it back to null when the
     * request ends.
     */
    private Controller mLastController;
    /**
     * Holds the version-update dialog built in checkVersion; it is dismissed before a new one is
     * assigned and again in onSafeRelease so no dialog outlives the screen.
     */
    private MaterialDialog mLoginDialog;

    private View mActivityRoot;
    /**
     * Filled asynchronously by initCounrtyCodeInfo or by the country picker result; login() sends
     * its getCountryCode() with a password login.
     */
    private CountryCodeInfoBean mCounrtyCodeBean;
    private TextView mCounrtyTextView;
    /**
     * Its text is what getCurrentCodeIsCN compares with "+86", so the label set from the bean's
     * countryCode decides which phone validation rules apply.
     */
    private TextView mCodeTextView;
    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    /**
     * Clear buttons for the password and user name fields; the watchers and focus listeners show
     * them only while the matching field has text.
     */
    private ImageView mCancleView;
    private ImageView mCancleMobileView;
    private EditText mVerifyEditText;
    private ImageView mVerifyImgView;
    private RotationImageView mRetryIcon;

    private TextView mMorePlatform;
    private ImageView mWeiChatLoginButton;
    private ImageView mQQLoginButton;
    private ImageView mSinaLoginButton;

    /**
     * Kept so onBackPressed can dismiss an open sheet instead of leaving the screen.
     */
    private ActionSheet mActionSheet;

    /**
     * Matched in onSafeActivityResult to pick out the result of ChoiceCountryCodeActivity.
     */
    private static final int REQUEST_CODE_CHOICE_COUNRTY_CODE = 8193;

    /**
     * Its visibility is the only switch for the verify-code step: getVerifyCode does nothing while
     * it is hidden, and login() demands a code only while it is visible.
     */
    private View mVeryfyCodeLayout;
    /**
     * The last image request, cancelled before a new one starts and in onSafeRelease so a late
     * response cannot replace a newer image.
     */
    private Controller mLastVerifyCodeController;
    /**
     * The bitmap currently shown in mVerifyImgView; it is recycled when a new image replaces it
     * and when the screen is released.
     */
    private Bitmap mLastVerifyCodeBitmap;
    /**
     * The number the last image was requested for; the user name focus listener compares against
     * it to tell whether the typed number has changed since.
     */
    private String mLastGetVerifyCodeUserName;
    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        // FLAG_SECURE keeps the window content out of screenshots and out of non-secure displays,
        // so the typed password and verify code are not captured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_login);
        // Read before any listener exists, so every later branch sees the final value.
        isSsoLogin = getIntent().getBooleanExtra("isSsoLogin",false);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_34));
        titleBar.setRightViewIsGone();

        // The back arrow only finishes the screen; onBackPressed handling of the action sheet does
        // not apply to it.
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Only looks up views; no listener is attached until setListener runs from onSafePostCreate.
     */
    private void initView() {
        mCounrtyTextView = (TextView) findViewById(R.id.counrty_tv);
        mCodeTextView = (TextView) findViewById(R.id.code_tv);
        mUserNameEditText = (EditText) findViewById(R.id.username_edit);
        mPasswordEditText = (EditText) findViewById(R.id.password_edit);
        mCancleView = (ImageView) findViewById(R.id.input_cancle);
        mCancleMobileView = (ImageView)findViewById(R.id.input_cancle_mobile);

        mVerifyEditText = (EditText) findViewById(R.id.verifyCode_edit);
        mVerifyImgView = (ImageView) findViewById(R.id.verifyCode_img);
        mRetryIcon = (RotationImageView) findViewById(R.id.retry_icon);
        mVeryfyCodeLayout = findViewById(R.id.verifycode_layout);

        mMorePlatform = (TextView) findViewById(R.id.more);
        mWeiChatLoginButton = (ImageView) findViewById(R.id.weichat_login_button);
        mQQLoginButton = (ImageView) findViewById(R.id.qq_login_button);
        mSinaLoginButton = (ImageView) findViewById(R.id.sina_login_button);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // 这里需要把旧的授权结果洗掉
        getThirdShareModule().clearWeiboAuth();
        // Every third-party platform's stored authorisation is cleared, so each button click
        // starts a new authorisation instead of reusing a saved one.
        getThirdShareModule().clearWechatAuth();
        getThirdShareModule().clearQQAuth();
        getThirdShareModule().clearLineAuth();
        getThirdShareModule().clearFacebookAuth();

        // Listeners are attached after the clears so no third-party click can run against auth
        // data that is about to be removed.
        setListener();
        // Starts the asynchronous country lookup; until it answers, the country labels keep their
        // layout values and mCounrtyCodeBean stays unset.
        initCounrtyCodeInfo();
    }

    private void setListener() {
        // Login is attached through OnNotFastClickListener so that rapid repeated taps do not each
        // start a request.
        findViewById(R.id.login_button).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                login();
            }
        });
        findViewById(R.id.find_pwd_button).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                FindPasswordActivity.launch(getActivity());
                // Sends a statistics event for the find-password tap after the screen is launched.
                UmengStatistics.addStatisticEvent(40031003);
            }
        });

        // Toggles the password between visible and hidden; the caret is put back at the end after
        // each change so the user keeps typing where they left off.
        CheckBox changeModeBox = (CheckBox) findViewById(R.id.change_pwd_show_mode);
        changeModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                } else {
                    // The hidden state combines TYPE_CLASS_TEXT with the password variation, which
                    // is what makes the field mask its characters again.
                    mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPasswordEditText.setSelection(mPasswordEditText.getText().toString().length());
                }
            }
        });

        // Clearing the text fires PasswordEditTextWatcher, which then hides this clear button.
        mCancleView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mPasswordEditText.setText("");
            }
        });
        mCancleMobileView.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                mUserNameEditText.setText("");
            }
        });
        // Opens the country picker for a result; the choice comes back through
        // onSafeActivityResult with REQUEST_CODE_CHOICE_COUNRTY_CODE.
        findViewById(R.id.counrty_layout).setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                ChoiceCountryCodeActivity.launch(getActivity(), REQUEST_CODE_CHOICE_COUNRTY_CODE);
            }
        });
        // On focus gain the clear button is shown only if the field has text. On focus loss, if
        // the verify row is open and the field now holds a valid number different from
        // mLastGetVerifyCodeUserName, the row is hidden, since its image was fetched for another
        // number. An invalid or unchanged number leaves the row as it is.
        mUserNameEditText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mUserNameEditText.getText().toString().trim())) {
                        mCancleMobileView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCancleMobileView.setVisibility(View.GONE);

                    // Spaces are stripped the same way as in getVerifyCode and login(), so the
                    // equality test compares numbers in one form.
                    String userNamestr = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
                    if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE) {
                        if(phoneNumberIsAvailable(userNamestr) && !userNamestr.equals(mLastGetVerifyCodeUserName)) {
                            mVeryfyCodeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Mirrors the user name focus handling for the password clear button, without any
        // verify-code logic.
        mPasswordEditText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(mPasswordEditText.getText().toString().trim())) {
                        mCancleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mCancleView.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the image asks for a fresh one; getVerifyCode still does nothing unless the row
        // is visible and the number is valid.
        mVerifyImgView.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                getVerifyCode();
            }
        });

        // The retry icon asks for a new image just as a tap on the image does, and it also spins
        // while a request runs.
        mRetryIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                getVerifyCode();
            }
        });

        // Adds the phone-number watcher, whose hook keeps the user name clear button in step with
        // the field's text.
        mUserNameEditText.addTextChangedListener(new LoginEditTextWatcher(mUserNameEditText));

        // Adds the password watcher, which toggles the clear button and removes characters that
        // AndroidUtils.isChinese reports.
        mPasswordEditText.addTextChangedListener(new PasswordEditTextWatcher());

        // Opens the action sheet listing the platforms that have no button of their own, plus
        // email login.
        mMorePlatform.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                showMorePlatformActionMenu();
            }
        });

        // Each platform button starts its own auth flow; all of them end in UserController.login
        // with a platform-specific type and a shared LoginListener.
        mWeiChatLoginButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                clickWechat();
            }
        });

        mSinaLoginButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                clickWeibo();
            }
        });

        mQQLoginButton.setOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                clickQQ();
            }
        });
    }

    /**
     * Fetches a verify-code image for the typed number. It returns early unless the row is visible
     * and the number passes phoneNumberIsAvailable. The response carries a base64 image string
     * that PictureController.base64ToBitmap decodes before display. An empty string, a failed
     * request or a failed decode all stop the retry icon and show the same failure toast.
     */
    private void getVerifyCode() {
        final String userNamestr = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE) {
            if(!phoneNumberIsAvailable(userNamestr)) {
                return;
            }
            // Recorded before the request runs, so the focus listener compares against this number
            // even if the request fails.
            mLastGetVerifyCodeUserName = userNamestr;
            // 获取验证码
            cancelController(mLastVerifyCodeController);
            mLastVerifyCodeController = UserController.getInstance().getVerifyCode(Account.newAccount(0L), userNamestr,
                    new Listener<VerifyCodeBean>() {

                        @Override
                        public void onStart(Controller controller) {
                            // The spinning retry icon marks the request as running; every result
                            // path below stops it.
                            mRetryIcon.start();
                        }

                        @Override
                        public void onNext(Controller controller, VerifyCodeBean object) {
                            if (!TextUtils.isEmpty(object.verifyCode)) {
                                // The decode request is registered with the screen but not kept in
                                // mLastVerifyCodeController, so a later getVerifyCode cancels only
                                // the fetch, not a decode already under way.
                                registController(PictureController.getInstance().base64ToBitmap(Account
                                        .newAccount(0L),
                                        object.verifyCode, new Listener<Bitmap>() {

                                            @Override
                                            public void onNext(Controller controller, Bitmap object) {
                                                mRetryIcon.stop();
                                                mVerifyImgView.setImageBitmap(object);
                                                // The old bitmap is recycled only after the new one
                                                // is set on the view, so the view never draws a
                                                // recycled bitmap.
                                                recycleBitmap(mLastVerifyCodeBitmap);
                                                mLastVerifyCodeBitmap = object;
                                            }

                                            @Override
                                            public void onError(Controller controller, ClientException exception) {
                                                mRetryIcon.stop();
                                                ToastUtils.show(getContext(),
                                                        PetStringUtil.getString(R.string.verifycode_fail));
                                            }
                                        }));
                            } else {
                                mRetryIcon.stop();
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                            }
                        }

                        @Override
                        public void onError(Controller controller, ClientException exception) {
                            mRetryIcon.stop();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.verifycode_fail));
                        }
                    });
            registController(mLastVerifyCodeController);
        }
    }

    /**
     * Runs on every resume, so the user name field is rewritten each time with the USER_NAME extra
     * or, when that is empty, the last signed-in user name.
     */
    @Override
    protected void onSafePostResume() {
        super.onSafePostResume();
        String userName = getIntent().getStringExtra(USER_NAME);
        if(TextUtils.isEmpty(userName)) {
            mUserNameEditText.setText(AccountManager.getInstance().getLastLoginAccountUserName());
        }else{
            mUserNameEditText.setText(userName);
        }
        // The caret goes to the end so typing continues after the prefilled name.
        mUserNameEditText.setSelection(mUserNameEditText.getText().toString().length());

        // Each resume also re-runs the keyboard measurement and the version check.
        checkInputKeyBoardHeight();
        checkVersion();
    }

    /**
     * Releases screen-owned resources: open dialog, both pending requests, the spinning icon and
     * the keyboard listener. The image is removed from the view before the bitmap is recycled so
     * the view cannot draw it afterwards.
     */
    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        dissmissDialog(mLoginDialog);
        cancelController(mLastController);
        cancelController(mLastVerifyCodeController);
        if(mRetryIcon != null) {
            mRetryIcon.stop();
        }

        KeyBoardUtils.clearKeyBoardListener(mUserNameEditText);
        if(mVerifyImgView != null) {
            mVerifyImgView.setImageBitmap(null);
        }
        recycleBitmap(mLastVerifyCodeBitmap);
    }

    /**
     * Dismisses any dialog the dialog module still shows, so a progress dialog opened before the
     * screen was left (for example by a third-party auth flow) is not left up after returning.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        getDialogModule().dismissDialog();
    }

    /**
     * Loads the default country for the account's language and copies its name and code into the
     * two labels. There is no error handler, so on failure nothing changes.
     */
    private void initCounrtyCodeInfo() {
        CounrtyCodeController.getInstance().getCounrtyCodeInfoByLanguage(getLoginAccount(), new Listener<CountryCodeInfoBean>() {

            @Override
            public void onNext(Controller controller, CountryCodeInfoBean object) {
                mCounrtyCodeBean = object;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }

        });
    }

    /**
     * Handles the version check result by its flag. Flag 1 saves the new-version red dot as false.
     * Flag 2 saves it as true and, unless BusinessPreferencesStore.isCheckedVersion reports true,
     * shows a two-button dialog. Flag 3 shows a dialog with one button that cannot be cancelled.
     * Any other flag and any error do nothing.
     */
    private void checkVersion() {
        registController(BusinessControllers.getInstance().checkVersion(getLoginAccount(), true,
                new Listener<CheckVersionBean>() {

                    @Override
                    public void onNext(Controller controller, final CheckVersionBean checkVersionBean) {

                        if (checkVersionBean.flag == 1) {
                            RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                        } else {
                            if (checkVersionBean.flag == 2) {
                                RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), true);

                                // With flag 2, the red dot is saved before this check, so the dot
                                // is updated even when the dialog is skipped.
                                if (BusinessPreferencesStore.isCheckedVersion(getLoginAccount())) {
                                    return;
                                }

                                // Any earlier update dialog is closed first so at most one is on
                                // screen.
                                dissmissDialog(mLoginDialog);

                                mLoginDialog = new DraviDorDialogBuilder(getActivity())
                                        .title(checkVersionBean.title)
                                        .content(checkVersionBean.content)
                                        .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                        .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                        .callback(new MaterialDialog.ButtonCallback() {

                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                // Only the positive button has an action; the
                                                // negative button closes the dialog without
                                                // downloading.
                                                downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                            }

                                        }).show();
                            } else if (checkVersionBean.flag == 3) {
                                dissmissDialog(mLoginDialog);

                                mLoginDialog = new DraviDorDialogBuilder(getActivity())
                                        .title(checkVersionBean.title)
                                        .content(checkVersionBean.content)
                                        .cancelable(false)
                                        .callback(new MaterialDialog.ButtonCallback() {

                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                downloadAPK(checkVersionBean.url, checkVersionBean.openType);
                                                // The screen finishes right after the download
                                                // starts, and because this dialog cannot be
                                                // cancelled, the user cannot continue on this
                                                // screen.
                                                finish();
                                            }

                                        })
                                        .positiveText(PetStringUtil.getString(R.string.pet_text_777)).show();
                            }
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
     * Routes the update URL by openType: 0 and 1 download the package through
     * SystemDownloadManager, 2 opens it in PublicWebViewActivity, 3 opens it with launchExternal,
     * and any other value does nothing. The download uses the application context because the flag
     * 3 path finishes this activity right after calling this method.
     */
    private void downloadAPK(String url, int openType) {
        switch (openType) {
            case 0:
            case 1:
                // 直接下载更新包
                SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), url);
                break;

            case 2:
                // 应用内置网页
                PublicWebViewActivity.launch(getActivity(), url, "");
                break;

            case 3:
                // 跳转浏览器
                PublicWebViewActivity.launchExternal(getActivity(), url);
                break;

            default:
                break;
        }
    }

    /**
     * Reads the three fields and checks them in order. An empty user name, an empty password, a
     * password rejected by ValidationUtils.isPassword, or an empty verify code while the row is
     * visible each show a toast and stop the attempt. Only then is the earlier login cancelled and
     * a new one started.
     */
    private void login() {
        // Spaces are removed the same way as in getVerifyCode, so the number sent here has the
        // same form as mLastGetVerifyCodeUserName.
        String strUserName = mUserNameEditText.getText().toString().trim().replaceAll(" ", "");
        String strPassword = mPasswordEditText.getText().toString().trim();
        String strVerifyCode = mVerifyEditText.getText().toString().trim();
        if (ValidationUtils.isEmpty(strUserName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_201));
            return;
        }if(!phoneNumberIsAvailable(strUserName)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_526));
        }
        if (ValidationUtils.isEmpty(strPassword)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_124));
            return;
        }
        if (!ValidationUtils.isPassword(strPassword)) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_441));
            return;
        }

        // The verify code is required only while the row is visible; the row opens after error
        // 4119 or 4120.
        if (mVeryfyCodeLayout.getVisibility() == View.VISIBLE) {
            if (ValidationUtils.isEmpty(strVerifyCode)) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.input_verifycode));
                return;
            }
        }

        // The earlier login request is cancelled first, so only the newest attempt can reach the
        // callbacks below.
        cancelController(mLastController);

        // Password login passes type 1, an empty openId and token, expiry 0 and the selected
        // country code; the verify code field's text is sent whether or not the row is visible.
        mLastController = UserController.getInstance().login(Account.newAccount(0L),
                1, "", strUserName, strPassword, "", 0L, mCounrtyCodeBean.getCountryCode(), strVerifyCode,
                new Listener<Boolean>() {

                    @Override
                    public void onStart(Controller controller) {
                        // The progress dialog is opened with false here, while the third-party
                        // flows pass true; LoginListener instead gives its dialog a dismiss
                        // listener that cancels the request.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), false);
                    }

                    @Override
                    public void onNext(Controller controller, Boolean object) {
                        getDialogModule().dismissDialog();
                        StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                        UmengStatistics.addStatisticEvent(40031001);

                        // For a single-sign-on start, the activity stack is closed back to the
                        // topmost SsoActivity, or this screen alone finishes when none is found,
                        // and an SsoEvent is posted. Otherwise MainActivity is launched first and
                        // then every other activity is closed.
                        if(isSsoLogin){
                            Activity activity =  ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                            if(activity !=null){
                                ActivitiesHelper.getInstance().closeToTarget(activity);
                            }else{
                                finish();
                            }
                            EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                        }else {
                            MainActivity.launch(getActivity());
                            ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                        }
                    }

                    @Override
                    public void onError(Controller controller, final ClientException error) {
                        getDialogModule().dismissDialog();

                        UmengStatistics.addStatisticEvent(40031002);
                        // Code 4103 shows a two-button dialog. Its appeal action parses the error
                        // detail as JSON with "uid" and "code" fields and opens the appeal page
                        // built by WebUrlConfig. A detail that does not parse only prints the
                        // stack trace, and the dialog closes without opening the page.
                        if (error.getCode() == 4103) {
                            getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.account_unenable_error_tip), PetStringUtil.getString(R.string.account_unenable_appeal),
                                    PetStringUtil.getString(R.string.account_unenable_cancel),
                                    new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            try {
                                                JSONObject obj = new JSONObject(error.getDetail());
                                                PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(obj.getInt("uid"),obj.getString("code")) , "账号申诉");
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }, null);
                        } else {
                            // Every other error shows the server's detail text as a toast.
                            ToastUtils.show(getContext(), error.getDetail());
                        }

                        // For 4119 or 4120 the row is made visible before getVerifyCode is called,
                        // because getVerifyCode returns at once while the row is hidden.
                        if (error.getCode() == 4119 || error.getCode() == 4120) {
                            mVeryfyCodeLayout.setVisibility(View.VISIBLE);
                            getVerifyCode();
                        }
                    }
                });
        registController(mLastController);
    }

    /**
     * The sheet's other buttons are indexed in the order given to setOtherButtonTitles: 0 is
     * facebook, 1 is line, 2 is email. A touch outside cancels it, and the sheet is kept in
     * mActionSheet for onBackPressed.
     */
    private void showMorePlatformActionMenu() {
        mActionSheet = ActionSheet
                .createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.facebook),
                        PetStringUtil.getString(R.string.line),
                        "Email")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 0) {
                            clickFacebook();
                        } else if (index == 1) {
                            clickLine();
                        } else if (index == 2) {
                            // 点击Email
                            if (ActivitiesHelper.getInstance().getSecondActivity() instanceof LoginEmailActivity) {
                                finish();
                            } else {
                                LoginEmailActivity.launch(getActivity(), isSsoLogin);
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
     * Checks that the platform client is valid and that the network is up, then shows a cancelable
     * progress dialog and starts wechatAuth. When auth completes, it cancels any earlier login and
     * logs in with type 4, passing the platform openId, user id, token and expiry with "86" as the
     * country code. LoginListener(4) makes a 4101 error fetch this platform's profile.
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

        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), true);
        UmengStatistics.addStatisticEvent(11063);
        getThirdShareModule().wechatAuth(new OnAuthListener() {

            @Override
            public void onComplete(String userId, String strToken, String openId, long expires) {
                // Cancelling first keeps one login in flight even if an earlier third-party or
                // password attempt is still pending.
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L),
                        4, openId, userId, "", strToken, expires, "86", "", new LoginListener(4)));
            }

            @Override
            public void onFail(Throwable throwable) {
                // On failure only the toast is shown; the progress dialog opened above is not
                // dismissed on this path.
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_185));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Same flow as clickWechat without the client check, using qqAuth and login type 3.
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
            public void onComplete(String userId, String strToken, String openId, long expires) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 3, openId, userId, "", strToken, expires, "86", "", new LoginListener(3)));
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
     * Same flow as clickWechat without the client check, using weiboAuth and login type 2.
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
            public void onComplete(String userId, String strToken, String openId, long expires) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 2, openId, userId, "", strToken, expires, "86", "", new LoginListener(2)));
            }

            @Override
            public void onFail(Throwable throwable) {
                ToastUtils.show(getContext(),
                        PetStringUtil.getString(R.string.pet_text_1063));
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Same flow as clickWechat without the client check, using facebookAuth and login type 5; it
     * is reached from the action sheet's first button.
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
            public void onComplete(String userId, String strToken, String openId, long expires) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 5, openId, userId, "", strToken, expires, "86", "", new LoginListener(5)));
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
     * Same flow as clickWechat without the client check, using lineAuth and login type 6; it is
     * reached from the action sheet's second button.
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
            public void onComplete(String userId, String strToken, String openId, long expires) {
                cancelController(mLastController);
                registController(UserController.getInstance().login(Account.newAccount(0L), 6, openId, userId, "", strToken, expires, "86", "", new LoginListener(6)));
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
     * Shared callback for every third-party login. mLoginType must match the type passed to
     * UserController.login, since onError uses it to choose which platform profile to fetch for
     * automatic registration.
     */
    private class LoginListener extends Listener<Boolean> {
        private int mLoginType;

        public LoginListener(int loginType) {
            mLoginType = loginType;
        }

        /**
         * Keeps the controller in mLastController so that dismissing the progress dialog,
         * including by the user, cancels the running login.
         */
        @Override
        public void onStart(Controller controller) {
            mLastController = controller;
            getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_490), new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancelController(mLastController);
                }
            });
        }

        @Override
        public void onNext(Controller controller, Boolean object) {
            // Cleared before dismissDialog, because dismissing fires the listener set in onStart;
            // with mLastController already null, that listener has nothing left to cancel.
            mLastController = null;
            getDialogModule().dismissDialog();
            StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
            if(isSsoLogin){
                Activity activity =  ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                if(activity !=null){
                    ActivitiesHelper.getInstance().closeToTarget(activity);
                }else{
                    finish();
                }
                EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
            }else {
                MainActivity.launch(getActivity());
                ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
            }
        }

        @Override
        public void onError(Controller controller, final ClientException error) {
            // Cleared first for the same reason as in onNext: every later dismissDialog call fires
            // the onStart dismiss listener.
            mLastController = null;
            // 第三方账号尚未注册时，取平台资料自动注册
            if (error instanceof HttpException && error.getCode() == 4101) {
                UmengStatistics.addStatisticEvent(11064);

                // Each type fetches its own platform's profile, then looks up the profile's city
                // with ProvinceController.getCityByName. A found city passes its id and localised
                // name to autoRegister; a failed lookup passes -1 and "" so registration still
                // goes ahead. The progress dialog stays up through these steps until a profile
                // failure, a cancel or autoRegister's result closes it.
                if (mLoginType == 2) {
                    getThirdShareModule().getWeiboPlatformInfo(new OnGetPlatformAccountInfoListener() {

                        @Override
                        public void onComplete(final String userId, final String strToken, final String openId,
                                               final long expires, final String nickName, final int gender,
                                               final String icon, String city) {
                            // The city lookup is registered with the screen but not kept in
                            // mLastController, so dismissing the progress dialog at this stage
                            // does not cancel it.
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), city, new Listener<CityModel>() {


                                @Override
                                public void onNext(Controller controller2, CityModel object) {
                                    autoRegister(2, userId, strToken, openId, expires, nickName, gender, icon,
                                            (int) object.getCityID(), object.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller2, ClientException exception) {
                                    autoRegister(2, userId, strToken, openId, expires, nickName, gender, icon,
                                            -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            // A profile failure or cancel closes the progress dialog and leaves
                            // the user on this screen without registering.
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(),
                                    PetStringUtil.getString(R.string.pet_text_298));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 3) {
                    getThirdShareModule().getQQPlatformInfo(new OnGetPlatformAccountInfoListener() {

                        @Override
                        public void onComplete(final String userId, final String strToken, final String openId,
                                               final long expires, final String nickName, final int gender,
                                               final String icon, String city) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), city, new Listener<CityModel>() {


                                @Override
                                public void onNext(Controller controller2, CityModel object) {
                                    autoRegister(3, userId, strToken, openId, expires, nickName, gender, icon,
                                            (int) object.getCityID(), object.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller2, ClientException exception) {
                                    autoRegister(3, userId, strToken, openId, expires, nickName, gender, icon,
                                            -1, "");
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
                    getThirdShareModule().getWeChatPlatformInfo(new OnGetPlatformAccountInfoListener() {

                        @Override
                        public void onComplete(final String userId, final String strToken, final String openId,
                                               final long expires, final String nickName, final int gender,
                                               final String icon, String city) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), city, new Listener<CityModel>() {


                                @Override
                                public void onNext(Controller controller2, CityModel object) {
                                    autoRegister(4, userId, strToken, openId, expires, nickName, gender, icon,
                                            (int) object.getCityID(), object.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller2, ClientException exception) {
                                    autoRegister(4, userId, strToken, openId, expires, nickName, gender, icon,
                                            -1, "");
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
                    getThirdShareModule().getFacebookPlatformInfo(new OnGetPlatformAccountInfoListener() {

                        @Override
                        public void onComplete(final String userId, final String strToken, final String openId, final long expires, final String nickName, final int gender, final String icon, String city) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), city, new Listener<CityModel>() {


                                @Override
                                public void onNext(Controller controller2, CityModel object) {
                                    autoRegister(5, userId, strToken, openId, expires, nickName, gender, icon,
                                            (int) object.getCityID(), object.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller2, ClientException exception) {
                                    autoRegister(5, userId, strToken, openId, expires, nickName, gender, icon,
                                            -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable th) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.facebook_get_platform_info_fail));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else if (mLoginType == 6) {
                    getThirdShareModule().getLinePlatformInfo(new OnGetPlatformAccountInfoListener() {
                        @Override
                        public void onComplete(final String userId, final String strToken, final String openId, final long expires, final String nickName, final int gender, final String icon, String city) {
                            registController(ProvinceController.getInstance().getCityByName(getLoginAccount(), city, new Listener<CityModel>() {


                                @Override
                                public void onNext(Controller controller2, CityModel object) {
                                    autoRegister(6, userId, strToken, openId, expires, nickName, gender, icon,
                                            (int) object.getCityID(), object.getNameByLanguage());
                                }

                                @Override
                                public void onError(Controller controller2, ClientException exception) {
                                    autoRegister(6, userId, strToken, openId, expires, nickName, gender, icon,
                                            -1, "");
                                }
                            }));
                        }

                        @Override
                        public void onFail(Throwable th) {
                            getDialogModule().dismissDialog();
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.line_get_platform_info_fail));
                        }

                        @Override
                        public void onCancel() {
                            getDialogModule().dismissDialog();
                        }
                    });
                } else {
                    // A type without a matching platform branch only closes the progress dialog.
                    getDialogModule().dismissDialog();
                }
            } else {
                // The dialog is closed first so the 4103 dialog or the toast shows on a clear
                // screen.
                getDialogModule().dismissDialog();
                // Handles 4103 the same way as the password login path: the appeal page opens only
                // when the detail parses as JSON with "uid" and "code".
                if (error.getCode() == 4103) {
                    getDialogModule().showTwoBtnDialog(PetStringUtil.getString(R.string.account_unenable_error_tip), PetStringUtil.getString(R.string.account_unenable_appeal),
                            PetStringUtil.getString(R.string.account_unenable_cancel),
                            new MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        JSONObject obj = new JSONObject(error.getDetail());
                                        PublicWebViewActivity.launch(getActivity(), WebUrlConfig.getAccountAppealWebUrl(obj.getInt("uid"),obj.getString("code")) , "账号申诉");
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }, null);
                } else {
                    // Unlike the password path, other third-party errors are also reported through
                    // ExceptionLogUtils before the toast.
                    ExceptionLogUtils.postCatchedException("Login", error.getDetail(), error.getException());
                    ToastUtils.show(getContext(), error.getDetail());
                }
            }
        }
    }

    /**
     * Registers a third-party account from profile data, sending the nickname in two argument
     * places and "86" as the country code. Gender is reduced to two values: 1 stays 1 and every
     * other value becomes 2, so a profile gender of 0 or 2 both register as 2. On success the
     * avatar download starts before navigating away, so it begins while the screen is still open.
     */
    private void autoRegister(int thirdType, String uid, String token, String openId, long expires, String nickName,
                              int genderValue, String icon, int cityId, String cityName) {
        int gender;
        if (genderValue == 1) {
            gender = 1;
        } else {
            gender = 2;
        }

        registController(
                UserController.getInstance().register(Account.newAccount(0L), thirdType, openId, uid, "", token, expires, nickName, "", "86",
                        nickName, null, gender, cityId, new Listener<LoginBean>() {

                            @Override
                            public void onNext(Controller controller, LoginBean object) {
                                getDialogModule().dismissDialog();
                                StatisticsController.getInstance().onStatisticsEvent(new LoginStatistics());
                                if (!TextUtils.isEmpty(icon)) {
                                    downloadThirdAppIcon(icon);
                                }
                                // When REGISTER_OPEN_SUBMIT_ACCOUNT_INFO is set, a single-sign-on
                                // start also opens SubmitAccountInfoActivity after closing back to
                                // the SsoActivity; for a normal start both settings open
                                // MainActivity through launchFromRegister and close every other
                                // activity.
                                if (BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO) {
                                    if(isSsoLogin){
                                        Activity activity =  ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                        if(activity !=null){
                                            ActivitiesHelper.getInstance().closeToTarget(activity);
                                        }else{
                                            finish();
                                        }
                                        EventBusUtil.getInstance().getCommonEventBus().post(new SsoEvent());
                                        // Launched after closeToTarget or finish and after the
                                        // SsoEvent is posted, so it is started from this screen
                                        // while it is closing.
                                        SubmitAccountInfoActivity.launch(getActivity());
                                    }else {
                                        MainActivity.launchFromRegister(getActivity());
                                        ActivitiesHelper.getInstance().closeExcept(MainActivity.class);
                                    }
                                } else {
                                    if(isSsoLogin){
                                        Activity activity =  ActivitiesHelper.getInstance().getTopTargetActivity(SsoActivity.class);
                                        if(activity !=null){
                                            ActivitiesHelper.getInstance().closeToTarget(activity);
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

                            @Override
                            public void onError(Controller controller, final ClientException e) {
                                // Registration errors are reported, the progress dialog closed and
                                // the server detail shown; the user stays on this screen.
                                ExceptionLogUtils.postCatchedException("Register", e.getDetail(), e.getException());
                                getDialogModule().dismissDialog();
                                ToastUtils.show(getContext(),
                                        e.getDetail());
                            }
                        }));
    }

    // 下载第三方的头像
    private void downloadThirdAppIcon(String urlPath) {
        // Not registered with this screen: it closes right after registering, which drops the
        // listeners of its controllers (the upload below registers once it has closed).
        PictureController.getInstance().downloadPic(getLoginAccount(), urlPath,
                new Listener<File>() {

                    // The downloaded file is uploaded only when FileUtils.checkFile accepts it; a
                    // failed download or a rejected file leaves the avatar unchanged with no
                    // message.
                    @Override
                    public void onNext(Controller controller, File object) {
                        if (FileUtils.checkFile(object)) {
                            uploadIcon(object);
                        }
                    }
                });
    }

    /**
     * Uploads the file with UploadController, then sets the returned URL as the avatar.
     * updateAvatar is given no listener, so its outcome is not reported on this screen.
     */
    private void uploadIcon(File file) {
        Controller controller = UploadController.getInstance().uploadFile(getLoginAccount(),
                1, 0,
                file.getAbsolutePath(), new Listener<UploadFileResultBean>() {

                    @Override
                    public void onNext(Controller controller, UploadFileResultBean result) {
                        UserController.getInstance().updateAvatar(getLoginAccount(), result.url,
                                null);
                    }
                });
        registController(controller);
    }

    /**
     * Only a RESULT_OK answer to the country picker request is used; a null "result" bean keeps
     * the current country. Changing mCodeTextView switches the phone validation rules used by the
     * next check.
     */
    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOICE_COUNRTY_CODE && resultCode == Activity.RESULT_OK) {
            CountryCodeInfoBean countryCodeInfoBean = (CountryCodeInfoBean) data.getSerializableExtra("result");
            if (countryCodeInfoBean != null) {
                mCounrtyCodeBean = countryCodeInfoBean;
                mCounrtyTextView.setText(mCounrtyCodeBean.getNameByLanguage(getLoginAccount()));
                mCodeTextView.setText(mCounrtyCodeBean.countryCode);
            }
        }
    }

    /**
     * With the +86 code the number must be exactly 11 characters and pass
     * ValidationUtils.isChinaMobileNumberValidation; a 10-character number fails on length before
     * the validator runs. Any other code goes to
     * PhoneNumberUtils.isOverseasMobileNumberValidation, and every other case returns false.
     */
    private boolean phoneNumberIsAvailable(String phoneNumber) {
        if(getCurrentCodeIsCN()) {
            if (phoneNumber.length() == 11 && ValidationUtils.isChinaMobileNumberValidation(phoneNumber)) {
                return true;
            }
        }else {
            if(PhoneNumberUtils.isOverseasMobileNumberValidation(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the code label's text with "+86" exactly; an empty label or any other text,
     * including "86" without the plus sign, selects the overseas rules.
     */
    private boolean getCurrentCodeIsCN() {
        String code = mCodeTextView.getText().toString();

        if(StringUtils.isEmpty(code)) {
            return false;
        }

        if(code.equals("+86")) {
            return true;
        }

        return false;
    }
    /**
     * MobileTextWatcher subclass whose hook only shows the user name clear button when the field
     * has text and hides it when empty, whether or not the field has focus.
     */
    private class LoginEditTextWatcher extends MobileTextWatcher {

        public LoginEditTextWatcher(EditText editText) {
            super(editText);
        }

        @Override
        public void phoneNumAfterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleMobileView.setVisibility(View.GONE);
            } else {
                mCancleMobileView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the password clear button in step with the text and removes every character that
     * AndroidUtils.isChinese reports. Example: "ab中c" becomes "abc" with the caret at 3. The
     * setText call runs afterTextChanged again, but that second pass finds no such character and
     * does not set the text, so it ends after one pass.
     */
    private class PasswordEditTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mCancleView.setVisibility(View.GONE);
            } else {
                mCancleView.setVisibility(View.VISIBLE);
            }

            // 去掉输入的中文字符
            StringBuilder strBuilder = new StringBuilder();
            boolean hasChinese = false;
            for (int i = 0; i < s.length(); i++) {
                char charValue = s.charAt(i);
                if (AndroidUtils.isChinese(charValue)) {
                    hasChinese = true;
                } else {
                    strBuilder.append(charValue);
                }
            }
            // The text is rewritten only when something was removed, which also keeps the user's
            // caret position untouched on normal typing.
            if (hasChinese) {
                mPasswordEditText.setText(strBuilder.toString());
                mPasswordEditText.setSelection(strBuilder.toString().length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    }

    /**
     * Bottom edge of the visible window frame taken 100 ms after checkInputKeyBoardHeight runs;
     * the layout listener uses it as the baseline for keyboard height and it stays 0 until then.
     */
    private int mRootBottom;
    /**
     * Takes the root as the first child of the content view, records its visible bottom after a
     * 100 ms delay and attaches the layout listener that measures and stores the soft keyboard
     * height.
     */
    private void checkInputKeyBoardHeight() {
        mActivityRoot = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mActivityRoot.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The delayed task can run after the screen is destroyed, so it stops without
                // measuring in that case.
                if (isDestroyedActivity()) {
                    return;
                }

                Rect r = new Rect();
                mActivityRoot.getWindowVisibleDisplayFrame(r);
                mRootBottom = r.bottom;
            }
        }, 100);

        mActivityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new CustomOnGlobalLayoutListener(mActivityRoot));
    }

    /**
     * Measures the keyboard as mRootBottom minus the current visible bottom whenever the visible
     * height changes, and stores it only if it exceeds a quarter of the screen height. Example:
     * screen 1920, mRootBottom 1920, visible bottom 1100 gives 820, above 480. It is saved if the
     * stored value equals the half-screen default (960) or is smaller than 820; a stored 900 is
     * kept.
     */
    private class CustomOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View mActivityRoot;
        private int mDefaultKeyboardHeight;
        private int mSoftKeyBoardHeight = 0;

        private int mLastVisibleHeight = 0;

        public CustomOnGlobalLayoutListener(View rootView) {
            mActivityRoot = rootView;
            // Half the screen height; a stored height equal to it is always replaced by the first
            // measurement above the threshold.
            mDefaultKeyboardHeight = ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 2;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mActivityRoot.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();

            // The first layout pass only records a baseline height and does not measure.
            if (mLastVisibleHeight == 0) {
                mLastVisibleHeight = visibleHeight;
                return;
            }

            // Layout passes that leave the visible height unchanged are ignored, so each change is
            // measured once.
            if (mLastVisibleHeight == visibleHeight) {
                // 说明没变，则不消费
                return;
            }

            mLastVisibleHeight = visibleHeight;

            // If the delayed baseline has not been taken, mRootBottom is 0 and the result is zero
            // or below, which the check below rejects.
            mSoftKeyBoardHeight = mRootBottom - r.bottom;

            if (mSoftKeyBoardHeight > 0
                    && mSoftKeyBoardHeight > ScreenUtils.getScreenHeight(mActivityRoot.getContext()) / 4) {
                int hisorySoftKeyBoardHeight = SystemPreferencesStore.getInstance()
                        .getSoftKeyBoardHeight(mActivityRoot.getContext());

                if (hisorySoftKeyBoardHeight == mDefaultKeyboardHeight
                        || hisorySoftKeyBoardHeight < mSoftKeyBoardHeight) {
                    SystemPreferencesStore.getInstance().saveSoftKeyBoardHeight(mActivityRoot.getContext(),
                            mSoftKeyBoardHeight);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open action sheet is closed first; only when none is showing does back leave the
        // screen.
        if (mActionSheet != null && !mActionSheet.isDismissed()) {
            mActionSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
