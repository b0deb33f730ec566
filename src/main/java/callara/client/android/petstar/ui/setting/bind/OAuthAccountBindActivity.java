/*
 * Runs the account-binding settings screen. It loads the user's bound accounts from the server and
 * shows rows for mobile, email and password change, plus one switch per external platform (account
 * types 2 to 6). Loading starts in onSafePostCreate. Each list result replaces mBindAccounts,
 * refreshData paints the views from that list, and only then does initListener attach the switch
 * listeners. Turning a switch on asks the third-share module for platform credentials; the
 * platform listener checks them and hands them to bindAccount, which routes by type to a
 * per-platform bind request. Turning a switch off sends a cancel-bind request with the account id
 * kept in the switch's tag, and each successful bind or unbind edits mBindAccounts so that isBind
 * and onSafeResume see the change without a reload.
 */
package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.exception.HttpException;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.event.BindMobileEvent;
import callara.client.android.petstar.ui.login.EditPasswordActivity;
import callara.client.android.petstar.ui.login.email.BindEmailActivity;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.simplifyspan.SimplifySpanBuild;
import callara.client.android.uilibrary.simplifyspan.other.OnClickableSpanListener;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialClickableUnit;
import callara.client.android.uilibrary.simplifyspan.unit.SpecialTextUnit;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle work happens in the onSafe* overrides. onSaveInstanceState is the one plain Activity
 * callback overridden here; it pairs with initArguments.
 */
public class OAuthAccountBindActivity extends PetstarActivity {

    /**
     * Request codes compared in onSafeActivityResult. Only REQUEST_CODE_FROM_BIND_EMAIL is passed
     * to a launch in this class. The three values must stay distinct, because each branch there is
     * chosen by the code alone.
     */
    public static final int REQUEST_CODE_FROM_BIND_THIRD_PARTY = 769;
    public static final int REQUEST_CODE_FROM_UNBIND_THIRD_PARTY = 770;
    public static final int REQUEST_CODE_FROM_BIND_EMAIL = 771;
    
    private TextView mTitleTextView;

    /**
     * One switch per platform. Each switch's tag holds the bound account's id as a Long, set by
     * refreshData or by a successful bind, and the unbind listeners read it back with a cast.
     */
    private SwitchButton mWeiboCheckBox;
    private SwitchButton mWeichatCheckBox;
    private SwitchButton mQQCheckBox;
    private SwitchButton mFbCheckBox;
    private SwitchButton mLineCheckBox;
    /**
     * Info layouts and their text views show a platform's account name. The code makes a layout
     * visible when its platform is bound and hides it when a bind fails or is cancelled, or as
     * soon as an unbind request starts.
     */
    private View mWeiboInfoLayout;
    private View mLineInfoLayout;
    private TextView mLineAccountTextView;
    private TextView mFbAccountTextView;
    private View mFbInfoLayout;
    private View mWeichatInfoLayout;
    private View mQQInfoLayout;
    private TextView mWeiboAccountTextView;
    private TextView mWeichatAccountTextView;
    private TextView mQQAccountTextView;
    private TextView mChangePassword;
    private TextView mBindEmailTextView;
    private TextView mBindMobileTextView;
    private TextView mMobileNumTextView;
    private TextView mEmailNumTextView;
    /**
     * Mobile text shown in the mobile row and passed to the verification screen: either the
     * server's value from refreshData or a masked form built in onEventMainThread.
     */
    private String mMobileNum;
    /**
     * Stays 0 until refreshData finds a type 1 entry or a BindMobileEvent supplies an id, so
     * BindMobileActivity can be launched with 0.
     */
    private long mMobileAccountId;
    /**
     * Row containers. setMobileBind, setEmailBind and initListener replace their click listeners
     * each time they run, so the latest bound or unbound state decides where a tap leads.
     */
    private View mPswUpdateView;
    private View mMobileUpdateView;
    private View mEmailUpdateView;

    /**
     * Pending bind credentials, written to the saved state under the keys uid, token, nickName and
     * expireTime and read back in initArguments; onSafeActivityResult passes them to bindAccount.
     */
    private String mToken;
    private long mExpireTime;
    private String mUid;
    private String mNickName;

    /**
     * Holds the bind-list request while its progress dialog is up, and is null once a result or
     * error arrives. The dialog's dismiss listener reads it to tell a user dismissal apart from a
     * normal close.
     */
    private Controller mLastController;
    /**
     * Latest bind request. Each bindXxx method cancels the previous one before storing the new
     * one, and onSafeRelease cancels it, so at most one bind listener is live from this field.
     */
    private Controller mLastAccountBindController;

    /**
     * Email text shown while the email row is bound: the server's name from refreshData, or a
     * masked form built in onSafeActivityResult.
     */
    private String mEmailNum;

    /**
     * Local record of bound accounts. A list result replaces it; addBind and removeBind edit it
     * after single bind or unbind operations. isBind and refreshData read it.
     */
    private final List<BindAccount> mBindAccounts = new ArrayList<BindAccount>();

    /**
     * Starts this screen for a result. A null caller is ignored and nothing is launched.
     */
    public static void launchForResult(Activity context, int requestCode) {
        if (context != null) {
            Intent intent = new Intent(context, OAuthAccountBindActivity.class);
            context.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initView, which look up views.
        // initArguments only fills fields, so it could run earlier without harm.
        setContentView(R.layout.activity_setting_oauth_account_bind);
        initArguments(savedInstanceState);
        initTitleBar();
        initView();
    }

    /**
     * Restores pending credentials and mLastBindType after recreation, using the same keys
     * onSaveInstanceState writes. On a fresh start the bundle is null and the fields keep their
     * defaults (null and 0).
     */
    private void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUid = savedInstanceState.getString("uid");
            mToken = savedInstanceState.getString("token");
            mNickName = savedInstanceState.getString("nickName");
            mExpireTime = savedInstanceState.getLong("expireTime", 0);
            mLastBindType = savedInstanceState.getInt("lastBindType", 0);
        }
    }

    /**
     * Caches every view used later. The switch and password listeners are deliberately not
     * attached here; initListener adds them after the first data arrives.
     */
    private void initView() {
        mTitleTextView = (TextView) findViewById(R.id.title);
        mWeiboCheckBox = (SwitchButton) findViewById(R.id.bind_sina);
        mWeichatCheckBox = (SwitchButton) findViewById(R.id.bind_weixin);
        mQQCheckBox = (SwitchButton) findViewById(R.id.bind_qq);
        mFbCheckBox = (SwitchButton) findViewById(R.id.bind_fb);
        mLineCheckBox = (SwitchButton) findViewById(R.id.bind_line);

        mWeiboInfoLayout = findViewById(R.id.bind_sina_account_layout);
        mWeichatInfoLayout = findViewById(R.id.bind_weixin_account_layout);
        mQQInfoLayout = findViewById(R.id.bind_qq_account_layout);
        mFbInfoLayout = findViewById(R.id.bind_fb_account_layout);
        mLineInfoLayout = findViewById(R.id.bind_line_account_layout);

        mWeiboAccountTextView = (TextView) findViewById(R.id.bind_sina_account_txt);
        mWeichatAccountTextView = (TextView) findViewById(R.id.bind_weixin_account_txt);
        mQQAccountTextView = (TextView) findViewById(R.id.bind_qq_account_txt);
        mFbAccountTextView = (TextView) findViewById(R.id.bind_fb_account_txt);
        mLineAccountTextView = (TextView) findViewById(R.id.bind_line_account_txt);

        mPswUpdateView = findViewById(R.id.psw_update);
        mMobileUpdateView = findViewById(R.id.mobile_update);
        mEmailUpdateView = findViewById(R.id.email_update);
        mChangePassword = (TextView) findViewById(R.id.change_password);
        mBindEmailTextView = (TextView) findViewById(R.id.bind_email);
        mBindMobileTextView = (TextView) findViewById(R.id.bind_moblile);
        mMobileNumTextView = (TextView) findViewById(R.id.mobile_num);
        mEmailNumTextView = (TextView) findViewById(R.id.email_num);

        TextView tip = (TextView) findViewById(R.id.tip);

        // Builds the tip text from the base string followed by a clickable, underlined segment.
        // Tapping the segment opens UserMessageActivity. The press background and text colour come
        // from colour resources read through the application context.
        tip.setText(new SimplifySpanBuild(
                PetStringUtil.getString(R.string.account_bind_tip),
                new SpecialTextUnit(PetStringUtil.getString(R.string.pet_text_1549))
                        .setClickableUnit(new SpecialClickableUnit(tip, new OnClickableSpanListener() {

                            @Override
                            public void onClick(TextView widget, String obj) {
                                UserMessageActivity.launch(getActivity(), 10001L);
                            }
                        }).showUnderline().setPressBgColor(ContextCompat.getColor(BaseApplication.app, R.color.clickoverlay)))
                        .setTextColor(ContextCompat.getColor(BaseApplication.app, R.color.c666666))).build());
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // Registers this activity on the common event bus so onEventMainThread receives
        // BindMobileEvent. onSafeRelease unregisters the same object returned by getActivity().
        EventBusUtil.getInstance().getCommonEventBus().register(getActivity());

        // Both rows start in their unbound state. refreshData switches them to bound only when the
        // list contains type 1 (mobile) or type 7 (email).
        setMobileBind(false);
        setEmailBind(false);
        // Requests the bound-account list and registers the controller. The listener handles four
        // callbacks: a cached result, the absence of a cache, a fresh result and an error.
        registController(UserController.getInstance().bindList(getLoginAccount(), new Listener<GetBindAccountsBean>() {

            @Override
            public void onCacheFail(Controller controller) {
                super.onCacheFail(controller);
                // Stored so the dismiss listener below can see that loading is still pending.
                mLastController = controller;
                // With no cached list there is nothing to show yet, so a progress dialog covers
                // the screen until onNext or onError arrives.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_196), false, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Each result and error path sets mLastController to null before
                        // dismissing, so a normal dismissal skips this branch. Only a dismissal
                        // while loading is pending cancels the request and closes the screen.
                        if (mLastController != null) {
                            mLastController.cancelController();
                            mLastController = null;
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onCacheComplete(Controller controller, GetBindAccountsBean result) {
                super.onCacheComplete(controller, result);
                // Cleared before dismissDialog; in the other order the dismiss listener could find
                // a pending controller, cancel it and finish the activity after a successful load.
                mLastController = null;
                getDialogModule().dismissDialog();
                // Replaces the list rather than appending to it, so a later onNext does not add
                // the same accounts a second time.
                mBindAccounts.clear();
                mBindAccounts.addAll(result.accounts);

                // refreshData checks the switches without notifying their change listeners, so
                // neither this first load nor a later onNext can start a bind or unbind flow.
                refreshData();
                // Listeners are attached after refreshData has set the initial switch states. A
                // later onNext calls this again and sets the same listener objects on each view.
                initListener();
            }

            @Override
            public void onNext(Controller controller, GetBindAccountsBean result) {
                // Same handling as onCacheComplete, without calling super. refreshData only turns
                // rows on for accounts in the new list; it does not turn off switches for types
                // missing from it.
                mLastController = null;
                getDialogModule().dismissDialog();
                mBindAccounts.clear();
                mBindAccounts.addAll(result.accounts);

                refreshData();
                initListener();
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                // Cleared before dismissing for the same reason as in onCacheComplete. The screen
                // stays open with whatever was painted, and the server's detail text is shown as a
                // toast.
                mLastController = null;
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), e.getDetail());
            }

        }));
    }

    /**
     * Runs each time the screen comes to the foreground, for example after an external
     * authorization screen. For each platform not recorded in mBindAccounts, a switch that is
     * still on while the third-share module's token check fails is turned off without callbacks,
     * and its layout is hidden. Bound platforms are left alone. Example: the Facebook switch was
     * turned on, authorization was abandoned, no type 5 entry exists and checkFacebookToken
     * returns false, so the switch goes off.
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        // Type numbers follow refreshData: 6 LINE, 5 Facebook, 4 WeChat, 3 QQ, 2 Weibo.
        if (!isBind(6)) {
            if (mLineCheckBox.isChecked() && !getThirdShareModule().checkLineToken()) {
                setChecked(mLineCheckBox, false);
                mLineInfoLayout.setVisibility(View.GONE);
            }
        }
        if (!isBind(5)) {
            if (mFbCheckBox.isChecked() && !getThirdShareModule().checkFacebookToken()) {
                setChecked(mFbCheckBox, false);
                mFbInfoLayout.setVisibility(View.GONE);
            }
        }
        if (!isBind(4)) {
            if (mWeichatCheckBox.isChecked() && !getThirdShareModule().checkWechatToken()) {
                setChecked(mWeichatCheckBox, false);
                mWeichatInfoLayout.setVisibility(View.GONE);
            }
        }
        if (!isBind(3)) {
            if (mQQCheckBox.isChecked() && !getThirdShareModule().checkQQToken()) {
                setChecked(mQQCheckBox, false);
                mQQInfoLayout.setVisibility(View.GONE);
            }
        }
        if (!isBind(2)) {
            if (mWeiboCheckBox.isChecked() && !getThirdShareModule().checkWeiboToken()) {
                setChecked(mWeiboCheckBox, false);
                mWeiboInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear scan. Returns true as soon as any entry has the type, and false for an empty list.
     */
    private boolean isBind(int type) {
        for (BindAccount acccont : mBindAccounts) {
            if (acccont.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every entry of the type through the iterator. A list.remove call inside a for-each
     * loop would throw ConcurrentModificationException. A type with no entry leaves the list
     * unchanged.
     */
    private void removeBind(int type) {
        Iterator<BindAccount> iterator = mBindAccounts.iterator();
        while (iterator.hasNext()) {
            BindAccount bindAccount = iterator.next();
            if (bindAccount.type == type) {
                iterator.remove();
            }
        }
    }

    /**
     * Records a bind made on this screen so isBind and onSafeResume see it without reloading the
     * list. Only type, name and isRegAccount 0 are filled; the server's new id goes to the switch
     * tag instead.
     */
    private void addBind(int type, String thridName) {
        BindAccount bindAccount = new BindAccount();
        bindAccount.type = type;
        bindAccount.thridName = thridName;
        bindAccount.isRegAccount = 0;
        mBindAccounts.add(bindAccount);
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Cancels the list request and the latest bind request; either field may be null here.
        // Unregistering uses the same object registered in onSafePostCreate.
        cancelController(mLastController);
        cancelController(mLastAccountBindController);
        EventBusUtil.getInstance().getCommonEventBus().unregister(getActivity());
    }

    /**
     * Paints the screen from the login type and mBindAccounts. The title names the login method
     * for types 1 to 7 and stays as it was for any other value. The login method's own switch is
     * hidden.
     */
    private void refreshData() {
        if (getLoginAccount().getLoginType() == 1) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1420));
        } else if (getLoginAccount().getLoginType() == 2) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_82));
        } else if (getLoginAccount().getLoginType() == 3) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_1148));
        } else if (getLoginAccount().getLoginType() == 4) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.pet_text_734));
        } else if (getLoginAccount().getLoginType() == 5) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.user_facebook_login));
        } else if (getLoginAccount().getLoginType() == 6) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.user_line_login));
        } else if (getLoginAccount().getLoginType() == 7) {
            mTitleTextView.setText(PetStringUtil.getString(R.string.user_email_login));
        }

        setCheckBoxVisibility(getLoginAccount().getLoginType());

        // The password row appears only for mobile (1) and email (7) logins, each with its own
        // wording. Every other login type hides it.
        if (getLoginAccount().getLoginType() == 1) {
            mPswUpdateView.setVisibility(View.VISIBLE);
            mChangePassword.setText(PetStringUtil.getString(R.string.bind_mobile_psw_update));
        } else if (getLoginAccount().getLoginType() == 7) {
            mPswUpdateView.setVisibility(View.VISIBLE);
            mChangePassword.setText(PetStringUtil.getString(R.string.bind_email_psw_update));
        } else {
            mPswUpdateView.setVisibility(View.GONE);
        }
        // For each account, type 1 fills the mobile row and type 7 the email row. Types 2 to 6
        // show the info layout with the name, check the switch without notifying its listener, and
        // store the account id in the tag for a later unbind. Other types are skipped. Example: an
        // entry of type 3, id 42 and name "abc" makes the QQ layout visible with "abc" and tags
        // the QQ switch with Long 42.
        for (BindAccount account : mBindAccounts) {
            if (account.type == 1) {
                // Kept for the update flow; setMobileBind(true) passes it and mMobileNum to
                // OldMobileSmsVerificationCodeActivity.
                mMobileAccountId = account.accountId;
                mMobileNum = account.thridName;
                setMobileBind(true);
            } else if (account.type == 2) {
                mWeiboInfoLayout.setVisibility(View.VISIBLE);
                mWeiboAccountTextView.setText(account.thridName);
                mWeiboCheckBox.setChecked(true, false);
                mWeiboCheckBox.setTag(Long.valueOf(account.accountId));
            } else if (account.type == 3) {
                mQQInfoLayout.setVisibility(View.VISIBLE);
                mQQAccountTextView.setText(account.thridName);
                mQQCheckBox.setChecked(true, false);
                mQQCheckBox.setTag(Long.valueOf(account.accountId));
            } else if (account.type == 4) {
                mWeichatInfoLayout.setVisibility(View.VISIBLE);
                mWeichatAccountTextView.setText(account.thridName);
                mWeichatCheckBox.setChecked(true, false);
                mWeichatCheckBox.setTag(Long.valueOf(account.accountId));
            } else if (account.type == 5) {
                mFbInfoLayout.setVisibility(View.VISIBLE);
                mFbAccountTextView.setText(account.thridName);
                mFbCheckBox.setChecked(true, false);
                mFbCheckBox.setTag(Long.valueOf(account.accountId));
            } else if (account.type == 6) {
                mLineInfoLayout.setVisibility(View.VISIBLE);
                mLineAccountTextView.setText(account.thridName);
                mLineCheckBox.setChecked(true, false);
                mLineCheckBox.setTag(Long.valueOf(account.accountId));
            } else if (account.type == 7) {
                mEmailNum = account.thridName;
                setEmailBind(true);
            }
        }
    }

    /**
     * Sets the state without notifying listeners and re-enables the switch, undoing the
     * setEnabled(false) done when a bind starts. The bind success, failure and cancel paths all
     * end here.
     */
    private void setChecked(SwitchButton switchButton, boolean checked) {
        switchButton.setChecked(checked, false);
        switchButton.setEnabled(true);
    }

    /**
     * Hides only the switch whose platform matches the login type and shows the other four. Login
     * types 1, 7 or any other value show all five. Example: type 4 hides the WeChat switch and
     * shows the rest.
     */
    private void setCheckBoxVisibility(int type) {
        if (type == 2) {
            mWeiboCheckBox.setVisibility(View.GONE);
        } else {
            mWeiboCheckBox.setVisibility(View.VISIBLE);
        }

        if (type == 3) {
            mQQCheckBox.setVisibility(View.GONE);
        } else {
            mQQCheckBox.setVisibility(View.VISIBLE);
        }

        if (type == 4) {
            mWeichatCheckBox.setVisibility(View.GONE);
        } else {
            mWeichatCheckBox.setVisibility(View.VISIBLE);
        }

        if (type == 5) {
            mFbCheckBox.setVisibility(View.GONE);
        } else {
            mFbCheckBox.setVisibility(View.VISIBLE);
        }

        if (type == 6) {
            mLineCheckBox.setVisibility(View.GONE);
        } else {
            mLineCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the Weibo callback's data. If the uid, name or token is empty, it clears the stored
     * Weibo authorization and resets the switch and layout inside runOnUiThread, whatever thread
     * delivered the callback. Otherwise it forwards to bindAccount with type 2. expireTime is
     * passed through unchecked.
     */
    private void bindWeiboAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearWeiboAuth();
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    setChecked(mWeiboCheckBox, false);
                }
            });
        } else {
            bindAccount(2, uid, nickName, token, expireTime);
        }
    }

    /**
     * Sends the Weibo (type 2) bind request. Any earlier bind request is cancelled first, so only
     * the latest listener updates views. The arguments after uid are the same fixed values in
     * every platform's bind; only the type differs.
     */
    private void bindWeibo(final String uid, final String nickName, final String token, final long expireTime) {
        cancelController(mLastAccountBindController);
        mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(),
                2, uid, "0", "", nickName, token, expireTime, "86",
                new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        // Progress dialog for the request. onNext and onError both dismiss it.
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        // Updates the local list, shown name, tag (the new id from result.id) and
                        // switch together, so a later unbind finds the id and onSafeResume treats
                        // Weibo as bound. Statistics report Weibo as platform code 1, one less
                        // than its account type.
                        getDialogModule().dismissDialog();
                        addBind(2, nickName);
                        mWeiboAccountTextView.setText(nickName);
                        mWeiboCheckBox.setTag(Long.valueOf(result.id));
                        setChecked(mWeiboCheckBox, true);
                        mWeiboInfoLayout.setVisibility(View.VISIBLE);
                        addBindStatistics(1);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Clears the stored Weibo authorization and resets the switch and layout.
                        // A toast appears only for HttpException; other errors leave no message.
                        getDialogModule().dismissDialog();
                        getThirdShareModule().clearWeiboAuth();
                        setChecked(mWeiboCheckBox, false);
                        mWeiboInfoLayout.setVisibility(View.GONE);
                        if (e != null) {
                            if (e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(
                                        PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }
                });
        registController(mLastAccountBindController);
    }

    /**
     * Same checks as bindWeiboAccount, for QQ: empty data clears the stored QQ authorization and
     * resets the views on the UI thread; otherwise type 3 goes to bindAccount.
     */
    private void bindQQAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearQQAuth();
                    setChecked(mQQCheckBox, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        } else {
            bindAccount(3, uid, nickName, token, expireTime);
        }
    }

    /**
     * QQ (type 3) bind request, built like bindWeibo: it cancels the previous bind controller and
     * stores the new one.
     */
    private void bindQQ(final String uid, final String nickName, final String token, final long expireTime) {
        cancelController(mLastAccountBindController);
        mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(),
                3, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        // Success records type 3 locally, tags the switch with the new id and
                        // reports platform code 2.
                        getDialogModule().dismissDialog();
                        addBind(3, nickName);
                        mQQAccountTextView.setText(nickName);
                        mQQCheckBox.setTag(Long.valueOf(result.id));
                        setChecked(mQQCheckBox, true);
                        mQQInfoLayout.setVisibility(View.VISIBLE);
                        addBindStatistics(2);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Failure clears the stored QQ authorization and resets the switch and
                        // layout. Only an HttpException is shown as a toast.
                        getDialogModule().dismissDialog();
                        getThirdShareModule().clearQQAuth();
                        setChecked(mQQCheckBox, false);
                        mQQInfoLayout.setVisibility(View.GONE);
                        if (e != null) {
                            if (e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(
                                        PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }
                });
        registController(mLastAccountBindController);
    }

    /**
     * Same checks for WeChat: empty data clears the stored WeChat authorization and resets the
     * views on the UI thread; otherwise type 4 goes to bindAccount.
     */
    private void bindWeChatAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearWechatAuth();
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        } else {
            bindAccount(4, uid, nickName, token, expireTime);
        }
    }

    /**
     * WeChat (type 4) bind request, built like bindWeibo.
     */
    private void bindWeChat(final String uid, final String nickName, final String token, final long expireTime) {
        cancelController(mLastAccountBindController);
        mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(),
                4, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        // Success records type 4 locally, tags the switch and reports platform
                        // code 3.
                        getDialogModule().dismissDialog();
                        addBind(4, nickName);
                        mWeichatAccountTextView.setText(nickName);
                        mWeichatCheckBox.setTag(Long.valueOf(result.id));
                        setChecked(mWeichatCheckBox, true);
                        mWeichatInfoLayout.setVisibility(View.VISIBLE);
                        addBindStatistics(3);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Failure clears the stored WeChat authorization before dismissing the
                        // dialog, then resets the switch and layout. Only an HttpException is
                        // shown as a toast.
                        getThirdShareModule().clearWechatAuth();
                        getDialogModule().dismissDialog();
                        setChecked(mWeichatCheckBox, false);
                        mWeichatInfoLayout.setVisibility(View.GONE);
                        if (e != null) {
                            if (e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(
                                        PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }
                });
        registController(mLastAccountBindController);
    }

    /**
     * Same checks for Facebook: empty data clears the stored Facebook authorization and resets the
     * views on the UI thread; otherwise type 5 goes to bindAccount.
     */
    private void bindFacebookAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearFacebookAuth();
                    mFbInfoLayout.setVisibility(View.GONE);
                    setChecked(mFbCheckBox, false);
                }
            });
        } else {
            bindAccount(5, uid, nickName, token, expireTime);
        }
    }

    /**
     * Facebook (type 5) bind request, built like bindWeibo.
     */
    private void bindFacebook(final String uid, final String nickName, final String token, final long expireTime) {
        cancelController(mLastAccountBindController);
        mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(),
                5, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        // Success records type 5 locally, tags the switch and reports platform
                        // code 4.
                        getDialogModule().dismissDialog();
                        addBind(5, nickName);
                        mFbAccountTextView.setText(nickName);
                        mFbCheckBox.setTag(Long.valueOf(result.id));
                        setChecked(mFbCheckBox, true);
                        mFbInfoLayout.setVisibility(View.VISIBLE);
                        addBindStatistics(4);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Failure clears the stored Facebook authorization and resets the views.
                        // Only an HttpException is shown as a toast.
                        getDialogModule().dismissDialog();
                        getThirdShareModule().clearFacebookAuth();
                        setChecked(mFbCheckBox, false);
                        mFbInfoLayout.setVisibility(View.GONE);
                        if (e != null) {
                            if (e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(
                                        PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }
                });
        registController(mLastAccountBindController);
    }

    /**
     * Same checks for LINE: empty data clears the stored LINE authorization and resets the views
     * on the UI thread; otherwise type 6 goes to bindAccount.
     */
    private void bindLineAccount(final String uid, final String nickName, final String token, final long expireTime) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getThirdShareModule().clearLineAuth();
                    mLineInfoLayout.setVisibility(View.GONE);
                    setChecked(mLineCheckBox, false);
                }
            });
        } else {
            bindAccount(6, uid, nickName, token, expireTime);
        }
    }

    /**
     * LINE (type 6) bind request, built like bindWeibo.
     */
    private void bindLine(final String uid, final String nickName, final String token, final long expireTime) {
        cancelController(mLastAccountBindController);
        mLastAccountBindController = UserController.getInstance().accountBind(getLoginAccount(),
                6, uid, "0", "", nickName, token, expireTime, "86", new Listener<IdBean>() {
                    @Override
                    public void onStart(Controller controller) {
                        getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_9), null);
                    }

                    @Override
                    public void onNext(Controller controller, IdBean result) {
                        // Success records type 6 locally, tags the switch and reports platform
                        // code 5.
                        getDialogModule().dismissDialog();
                        addBind(6, nickName);
                        mLineAccountTextView.setText(nickName);
                        mLineCheckBox.setTag(Long.valueOf(result.id));
                        setChecked(mLineCheckBox, true);
                        mLineInfoLayout.setVisibility(View.VISIBLE);
                        addBindStatistics(5);
                    }

                    @Override
                    public void onError(Controller controller, ClientException e) {
                        // Failure clears the stored LINE authorization and resets the views. Only
                        // an HttpException is shown as a toast.
                        getDialogModule().dismissDialog();
                        getThirdShareModule().clearLineAuth();
                        setChecked(mLineCheckBox, false);
                        mLineInfoLayout.setVisibility(View.GONE);
                        if (e != null) {
                            if (e instanceof HttpException) {
                                ToastUtils.show(BaseApplication.app, String.format(
                                        PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                            }
                        }
                    }
                });
        registController(mLastAccountBindController);
    }

    /**
     * Attaches the five switch listeners and the password row's click handler, which opens
     * EditPasswordActivity. This must run after refreshData; otherwise its programmatic check
     * changes would reach these listeners.
     */
    private void initListener() {
        mWeiboCheckBox.setOnCheckedChangeListener(mSinaCheckBoxListener);
        mQQCheckBox.setOnCheckedChangeListener(mQQCheckBoxListener);
        mWeichatCheckBox.setOnCheckedChangeListener(mWechatCheckBoxListener);
        mFbCheckBox.setOnCheckedChangeListener(mFacebookCheckBoxListener);
        mLineCheckBox.setOnCheckedChangeListener(mLineCheckBoxListener);
        mPswUpdateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onSafeClick(View v) {
                EditPasswordActivity.launch(getActivity());
            }
        });
    }

    /**
     * Sets up the title bar with a back arrow, a fixed title and no right view. Tapping the left
     * view finishes the activity.
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();
        titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_924));
        titleBar.setRightViewIsGone();
        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {

            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the mobile row as bound or unbound and replaces the row's click target. Bound: update
     * wording, grey number, and a tap opens the old-number SMS verification with mMobileNum and
     * mMobileAccountId. Unbound: bind wording, placeholder text in the link colour, and a tap
     * opens BindMobileActivity. Both listeners read the fields when tapped, not when set.
     */
    private void setMobileBind(boolean mobileBind) {
        if (mobileBind) {
            mBindMobileTextView.setText(PetStringUtil.getString(R.string.account_update_mobile));
            mMobileNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c999999));
            mMobileNumTextView.setText(mMobileNum);
            mMobileUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    OldMobileSmsVerificationCodeActivity.launch(getActivity(), mMobileNum,
                            mMobileAccountId);
                }
            });
        } else {
            mBindMobileTextView.setText(PetStringUtil.getString(R.string.account_bind_mobile));
            mMobileNumTextView.setText(PetStringUtil.getString(R.string.pet_text_318));
            mMobileNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c507daf));
            mMobileUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    BindMobileActivity.launch(getActivity(), mMobileAccountId, 1);
                }
            });
        }
    }

    /**
     * Shows the email row as bound or unbound. Bound: plain label, grey email text, no arrow icon,
     * and the row disabled. Unbound: bind wording, placeholder in the link colour, an arrow
     * drawable on the right, and a tap opens BindEmailActivity for REQUEST_CODE_FROM_BIND_EMAIL.
     */
    private void setEmailBind(boolean emailBind) {
        if (emailBind) {
            mBindEmailTextView.setText(PetStringUtil.getString(R.string.email));
            mEmailNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c999999));
            mEmailNumTextView.setText(mEmailNum);
            // A disabled view does not deliver clicks, so the listener left from the unbound state
            // stays inactive while the email is bound.
            mEmailUpdateView.setEnabled(false);
            mEmailNumTextView.setCompoundDrawables(null, null, null, null);
        } else {
            mBindEmailTextView.setText(PetStringUtil.getString(R.string.account_bind_email));
            mEmailNumTextView.setText(PetStringUtil.getString(R.string.pet_text_318));
            mEmailNumTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.c507daf));

            Drawable drawable = getContext().getResources().getDrawable(R.drawable.icon_point_newpaget);// 返回一个Drawable对象
            // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
            // minimum size first; with empty bounds the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mEmailNumTextView.setCompoundDrawables(null, null, drawable, null);

            mEmailUpdateView.setEnabled(true);
            mEmailUpdateView.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    BindEmailActivity.launchForResult(getActivity(), REQUEST_CODE_FROM_BIND_EMAIL);
                }
            });
        }
    }

    /**
     * Receives the Weibo authorization outcome from the third-share module. Failure and cancel
     * reset the switch and hide the layout on the UI thread. Completion passes userId, userName,
     * accessToken and expiresIn on, and ignores the refresh token, account type, token string and
     * id token.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeiboPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onFail(Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    setChecked(mWeiboCheckBox, false);
                }
            });
        }

        @Override
        public void onComplete(String userId, String accessToken, String refreshToken, long expiresIn, String userName, int thirdAccountType, String accessTokenString, String id_token) {
            bindWeiboAccount(userId, userName, accessToken, expiresIn);
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWeiboInfoLayout.setVisibility(View.GONE);
                    setChecked(mWeiboCheckBox, false);
                }
            });
        }
    };

    /**
     * QQ counterpart of the Weibo listener. Failure and cancel reset the QQ switch on the UI
     * thread; completion forwards to bindQQAccount.
     */
    private OnGetPlatformAccountInfoListener mOnGetQQPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onFail(Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mQQCheckBox, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onComplete(String userId, String accessToken, String refreshToken, long expiresIn, String userName, int thirdAccountType, String accessTokenString, String id_token) {
            bindQQAccount(userId, userName, accessToken, expiresIn);
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mQQCheckBox, false);
                    mQQInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * WeChat counterpart. Failure and cancel reset the WeChat switch on the UI thread; completion
     * forwards to bindWeChatAccount.
     */
    private OnGetPlatformAccountInfoListener mOnGetWeChatPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onFail(Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onComplete(String userId, String accessToken, String refreshToken, long expiresIn, String userName, int thirdAccountType, String accessTokenString, String id_token) {
            bindWeChatAccount(userId, userName, accessToken, expiresIn);
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                }
            });
        }
    };

    /**
     * Facebook counterpart. Failure and cancel reset the Facebook switch on the UI thread;
     * completion forwards to bindFacebookAccount.
     */
    private OnGetPlatformAccountInfoListener mOnGetFacebookPlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onFail(Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFbInfoLayout.setVisibility(View.GONE);
                    setChecked(mFbCheckBox, false);
                }
            });
        }

        @Override
        public void onComplete(String userId, String accessToken, String refreshToken, long expiresIn, String userName, int thirdAccountType, String accessTokenString, String id_token) {
            bindFacebookAccount(userId, userName, accessToken, expiresIn);
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFbInfoLayout.setVisibility(View.GONE);
                    setChecked(mFbCheckBox, false);
                }
            });
        }
    };

    /**
     * LINE counterpart. Failure and cancel reset the LINE switch on the UI thread; completion
     * forwards to bindLineAccount.
     */
    private OnGetPlatformAccountInfoListener mOnGetLinePlatformAccountInfoListener = new OnGetPlatformAccountInfoListener() {

        @Override
        public void onFail(Throwable e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLineInfoLayout.setVisibility(View.GONE);
                    setChecked(mLineCheckBox, false);
                }
            });
        }

        @Override
        public void onComplete(String userId, String accessToken, String refreshToken, long expiresIn, String userName, int thirdAccountType, String accessTokenString, String id_token) {
            bindLineAccount(userId, userName, accessToken, expiresIn);
        }

        @Override
        public void onCancel() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLineInfoLayout.setVisibility(View.GONE);
                    setChecked(mLineCheckBox, false);
                }
            });
        }
    };

    /**
     * Handles user toggles of the QQ switch. Turning it on disables the switch, so it cannot be
     * toggled again until setChecked re-enables it, then asks for QQ credentials. Turning it off
     * runs three checks in order: no tag, then the login method, then the cancel-bind request.
     */
    private CompoundButton.OnCheckedChangeListener mQQCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mQQCheckBox.setEnabled(false);
                getThirdShareModule().getQQPlatformInfo(mOnGetQQPlatformAccountInfoListener);
            } else {
                // No tag means no account id to cancel, so the switch is forced back on without
                // callbacks and the layout stays visible.
                if (buttonView.getTag() == null) {
                    mQQCheckBox.setChecked(true, false);
                    mQQInfoLayout.setVisibility(View.VISIBLE);
                    return;
                }

                // The platform the user logged in with cannot be unbound; regAccountCannotUnbind
                // restores the switch and shows a toast.
                if (isCurrentLoginAccount(3)) {
                    regAccountCannotUnbind(3, mQQCheckBox, mQQInfoLayout);
                    return;
                }

                // The cast relies on the tag being a Long, which refreshData and the bind success
                // paths store.
                registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(),
                        new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                // The layout is hidden as soon as the request starts; onError
                                // shows it again and re-checks the switch.
                                mQQInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                // Success clears the stored QQ authorization, keeps the switch off
                                // without callbacks and drops type 3 from the list, so
                                // onSafeResume's token check applies to QQ again. Statistics use
                                // platform code 2.
                                getThirdShareModule().clearQQAuth();
                                mQQCheckBox.setChecked(false, false);
                                removeBind(3);
                                addUnBindStatistics(2);
                                toastUnbindSuccess();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                // Failure puts the switch back on and shows the layout. Only an
                                // HttpException is shown as a toast.
                                mQQCheckBox.setChecked(true, false);
                                mQQInfoLayout.setVisibility(View.VISIBLE);
                                if (e != null) {
                                    if (e instanceof HttpException) {
                                        ToastUtils.show(
                                                BaseApplication.app,
                                                String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                                    }
                                }
                            }
                        }));
            }
        }
    };

    /**
     * Weibo switch handler, with the same on and off rules as the QQ one, using type 2 and
     * platform code 1.
     */
    private CompoundButton.OnCheckedChangeListener mSinaCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mWeiboCheckBox.setEnabled(false);
                getThirdShareModule().getWeiboPlatformInfo(mOnGetWeiboPlatformAccountInfoListener);
            } else {
                if (buttonView.getTag() == null) {
                    mWeiboCheckBox.setChecked(true, false);
                    mWeiboInfoLayout.setVisibility(View.VISIBLE);
                    return;
                }

                if (isCurrentLoginAccount(2)) {
                    regAccountCannotUnbind(2, mWeiboCheckBox, mWeiboInfoLayout);
                    return;
                }

                registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(),
                        new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mWeiboInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getThirdShareModule().clearWeiboAuth();
                                mWeiboCheckBox.setChecked(false, false);
                                removeBind(2);
                                addUnBindStatistics(1);
                                toastUnbindSuccess();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                mWeiboCheckBox.setChecked(true, false);
                                mWeiboInfoLayout.setVisibility(View.VISIBLE);
                                if (e != null) {
                                    if (e instanceof HttpException) {
                                        ToastUtils.show(
                                                BaseApplication.app,
                                                String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                                    }
                                }
                            }
                        }));
            }
        }
    };

    /**
     * WeChat switch handler, with the same rules using type 4 and platform code 3. Turning it on
     * also needs a valid WeChat client.
     */
    private CompoundButton.OnCheckedChangeListener mWechatCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mWeichatCheckBox.setEnabled(false);
                // When the client check fails, a dialog explains the problem and the switch and
                // layout are reset without asking for credentials.
                if (!getThirdShareModule().checkWechatClientValid()) {
                    new DraviDorDialogBuilder(getActivity())
                            .title(PetStringUtil.getString(R.string.pet_text_1362))
                            .content(PetStringUtil.getString(R.string.pet_text_289))
                            .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                            .show();
                    setChecked(mWeichatCheckBox, false);
                    mWeichatInfoLayout.setVisibility(View.GONE);
                    return;
                }
                getThirdShareModule().getWeChatPlatformInfo(mOnGetWeChatPlatformAccountInfoListener);
            } else {
                if (buttonView.getTag() == null) {
                    mWeichatCheckBox.setChecked(true, false);
                    mWeichatInfoLayout.setVisibility(View.VISIBLE);
                    return;
                }

                if (isCurrentLoginAccount(4)) {
                    regAccountCannotUnbind(4, mWeichatCheckBox, mWeichatInfoLayout);
                    return;
                }

                registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(),
                        new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mWeichatInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getThirdShareModule().clearWechatAuth();
                                mWeichatCheckBox.setChecked(false, false);
                                removeBind(4);
                                addUnBindStatistics(3);
                                toastUnbindSuccess();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                mWeichatCheckBox.setChecked(true, false);
                                mWeichatInfoLayout.setVisibility(View.VISIBLE);
                                if (e != null) {
                                    if (e instanceof HttpException) {
                                        ToastUtils.show(
                                                BaseApplication.app,
                                                String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                                    }
                                }
                            }
                        }));
            }
        }
    };

    /**
     * Facebook switch handler, with the same rules using type 5 and platform code 4.
     */
    private CompoundButton.OnCheckedChangeListener mFacebookCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mFbCheckBox.setEnabled(false);
                getThirdShareModule().getFacebookPlatformInfo(mOnGetFacebookPlatformAccountInfoListener);
            } else {
                if (buttonView.getTag() == null) {
                    mFbCheckBox.setChecked(true, false);
                    mFbInfoLayout.setVisibility(View.VISIBLE);
                    return;
                }

                if (isCurrentLoginAccount(5)) {
                    regAccountCannotUnbind(5, mFbCheckBox, mFbInfoLayout);
                    return;
                }

                registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(),
                        new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mFbInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getThirdShareModule().clearFacebookAuth();
                                mFbCheckBox.setChecked(false, false);
                                removeBind(5);
                                addUnBindStatistics(4);
                                toastUnbindSuccess();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                mFbCheckBox.setChecked(true, false);
                                mFbInfoLayout.setVisibility(View.VISIBLE);
                                if (e != null) {
                                    if (e instanceof HttpException) {
                                        ToastUtils.show(
                                                BaseApplication.app,
                                                String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                                    }
                                }
                            }
                        }));
            }
        }
    };

    /**
     * LINE switch handler, with the same rules using type 6 and platform code 5.
     */
    private CompoundButton.OnCheckedChangeListener mLineCheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mLineCheckBox.setEnabled(false);
                getThirdShareModule().getLinePlatformInfo(mOnGetLinePlatformAccountInfoListener);
            } else {
                if (buttonView.getTag() == null) {
                    mLineCheckBox.setChecked(true, false);
                    mLineInfoLayout.setVisibility(View.VISIBLE);
                    return;
                }

                if (isCurrentLoginAccount(6)) {
                    regAccountCannotUnbind(6, mLineCheckBox, mLineInfoLayout);
                    return;
                }

                registController(UserController.getInstance().cancelBind(getLoginAccount(), (Long) buttonView.getTag(),
                        new Listener<Boolean>() {
                            @Override
                            public void onStart(Controller controller) {
                                mLineInfoLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(Controller controller, Boolean result) {
                                getThirdShareModule().clearLineAuth();
                                mLineCheckBox.setChecked(false, false);
                                removeBind(6);
                                addUnBindStatistics(5);
                                toastUnbindSuccess();
                            }

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                mLineCheckBox.setChecked(true, false);
                                mLineInfoLayout.setVisibility(View.VISIBLE);
                                if (e != null) {
                                    if (e instanceof HttpException) {
                                        ToastUtils.show(
                                                BaseApplication.app,
                                                String.format(PetStringUtil.getString(R.string.pet_text_1341), e.getDetail()));
                                    }
                                }
                            }
                        }));
            }
        }
    };

    /**
     * Compares against the login type. Account types 2 to 6 match the login type values that
     * refreshData and setCheckBoxVisibility use for the same platforms.
     */
    private boolean isCurrentLoginAccount(int type) {
        return getLoginAccount().getLoginType() == type;
    }

    /**
     * Undoes the user's toggle: the switch goes back on without notifying its listener, the layout
     * reappears and a toast gives the reason. The type argument is not read.
     */
    private void regAccountCannotUnbind(int type, SwitchButton switchButton, View infoLayout) {
        switchButton.setChecked(true, false);
        infoLayout.setVisibility(View.VISIBLE);
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.register_account_cannot_unbind));
    }

    /**
     * Platform type that onSafeActivityResult uses to choose the switch and the bind type. It is
     * saved and restored with the instance state. The default 0 selects no switch and makes
     * bindAccount return early.
     */
    private int mLastBindType = 0;
    /**
     * Central dispatch for binds. It returns without any view change when the type is not positive
     * or any string is empty. Types 2 to 6 go to their platform's bind method; other positive
     * types do nothing. Example: type 5 with all fields set goes to bindFacebook.
     */
    private void bindAccount(int type, String uid, String nickName, String token, long expireTime) {
        if (type <= 0 || TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(token)) {
            return;
        }
        if (type == 2) {
            bindWeibo(uid, nickName, token, expireTime);
        } else if (type == 3) {
            bindQQ(uid, nickName, token, expireTime);
        } else if (type == 4) {
            bindWeChat(uid, nickName, token, expireTime);
        } else if (type == 5) {
            bindFacebook(uid, nickName, token, expireTime);
        } else if (type == 6) {
            bindLine(uid, nickName, token, expireTime);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in initArguments, or the pending bind would be lost when the
        // activity is recreated.
        outState.putString("uid", mUid);
        outState.putString("nickName", mNickName);
        outState.putString("token", mToken);
        outState.putLong("expireTime", mExpireTime);
        outState.putInt("lastBindType", mLastBindType);
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        // A third-party bind result binds with the pending credentials on success; otherwise the
        // switch chosen by mLastBindType is turned off.
        if (requestCode == REQUEST_CODE_FROM_BIND_THIRD_PARTY) {
            if (resultCode == Activity.RESULT_OK) {
                bindAccount(mLastBindType, mUid, mNickName, mToken, mExpireTime);
            } else {
                setChecked(false);
            }
        } else if (requestCode == REQUEST_CODE_FROM_UNBIND_THIRD_PARTY) {
            // An unbind result turns the switch off on success and back on otherwise, again chosen
            // by mLastBindType.
            if (resultCode == Activity.RESULT_OK) {
                setChecked(false);
            } else {
                setChecked(true);
            }
        } else if (requestCode == REQUEST_CODE_FROM_BIND_EMAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the bound address comes back under the "userName" extra. An empty
                // value leaves the row unchanged.
                String userName = data.getStringExtra("userName");
                if (!StringUtils.isEmpty(userName)) {
                    // Hide the last four characters before the '@'
                    String[] strs = userName.split("@");
                    // Worked example: a local part "abcdefgh" has 8 characters, so frontEmail is
                    // "abcd" and the result is "abcd****@" followed by the domain. A local part of
                    // four characters or fewer is hidden entirely, for example "abc" gives "****@"
                    // plus the domain.
                    String frontEmail = "";
                    if (strs[0].length() > 4) {
                        frontEmail = strs[0].substring(0, strs[0].length() - 4);
                    }
                    // strs[1] is the text after the first '@', so the name must contain an '@' for
                    // this line to succeed.
                    mEmailNum = frontEmail + "****@" + strs[1];
                    setEmailBind(true);
                }
            } else {
                // A cancelled or failed email bind puts the row back into the unbound state.
                setEmailBind(false);
            }
        }
    }

    /**
     * Routes to the switch for mLastBindType through setChecked, which also re-enables it. The
     * value 0 or any value outside 2 to 6 changes nothing.
     */
    private void setChecked(boolean checked) {
        if (mLastBindType == 2) {
            setChecked(mWeiboCheckBox, checked);
        } else if (mLastBindType == 3) {
            setChecked(mQQCheckBox, checked);
        } else if (mLastBindType == 4) {
            setChecked(mWeichatCheckBox, checked);
        } else if (mLastBindType == 5) {
            setChecked(mFbCheckBox, checked);
        } else if (mLastBindType == 6) {
            setChecked(mLineCheckBox, checked);
        }
    }

    /**
     * The second argument is the platform code 1 to 5 passed by the callers, not the account type.
     */
    private void addBindStatistics(int bindType) {
        UmengStatistics.addStatisticEvent(35031003, bindType);
    }

    private void addUnBindStatistics(int unBindType) {
        UmengStatistics.addStatisticEvent(35031002, unBindType);
    }

    /**
     * EventBus delivers this on the main thread. Events that arrive after the activity is
     * destroyed are ignored, because the views must not be touched then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindMobileEvent event) {
        if (isDestroyedActivity()) {
            return;
        }
        if (event.mobile != null) {
            // Masks the middle digits for display. Example: "12345678901" gives "123" + "****" +
            // "8901" = "123****8901". A number shorter than 7 keeps only its first three
            // characters, for example "12345" gives "123****". Both branches need at least three
            // characters.
            if (event.mobile.length() < 7) {
                mMobileNum = event.mobile.substring(0, 3) + "****";
            } else {
                mMobileNum = event.mobile.substring(0, 3) + "****" + event.mobile.substring(7, event.mobile.length());
            }
            // Stores the id so the update flow in setMobileBind gets it. A null mobile returns the
            // row to its unbound state.
            mMobileAccountId = event.accountId;
            setMobileBind(true);
        } else {
            setMobileBind(false);
        }
    }

    /**
     * Shared success toast used by every unbind path after the list has been updated.
     */
    private void toastUnbindSuccess() {
        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.unbind_success));
    }
}
