/*
 * Builds the settings screen, whose rows each open another screen, run an action, or show a
 * dialog, and log an analytics event with their own code. Three background requests start during
 * creation: the cache size calculation and the version check in onSafeCreate, and the
 * bound-account list in onSafePostCreate. Their results land in shared fields (mCheckVersionBean,
 * isCacleSizeComplete) that later clicks read. The version result is also saved as a red-dot flag
 * and broadcast on the common event bus so other screens can refresh. The bound-account icons are
 * reloaded whenever the account-binding screen returns.
 */
package callara.client.android.petstar.ui.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.bean.BindAccount;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.message.NewVersionMsgChangeEvent;
import callara.client.android.library.http.bean.CheckVersionBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.store.local.sharepre.RedDotMsgPreferencesStore;
import callara.client.android.library.utils.LanguageUtil;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.ProxyApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.download.SystemDownloadManager;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.petstar.ui.users.MyBlackUserListActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.support.EventBusUtil;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.SizeUtils;

import java.util.List;

/**
 * Settings hub activity; the bound-account ImageViews are shown or hidden by region and then given
 * bound or unbound drawables from the server list.
 */
public class SettingActivity extends PetstarActivity {
    /**
     * Request code passed to the account-binding screen so onSafeActivityResult can tell its
     * return apart.
     */
    private static final int REQUEST_CODE_BIND_ACCOUNT = 0x11;

    private TextView mCacheSizeTxt;
    private ImageView mNewVersionView;
    private ImageView mBindWeibo;
    private ImageView mBindWechat;
    private ImageView mBindQQ;
    private ImageView mBindMobile;
    private ImageView mBindFacebook;
    private ImageView mBindLine;
    private ImageView mBindEmail;

    /**
     * Latest version-check result; it stays null until checkVersion's onNext runs, so the version
     * row does nothing but log before then.
     */
    private CheckVersionBean mCheckVersionBean;
    /**
     * False while the cache size is being calculated. clearCache refuses to run until it turns
     * true again.
     */
    private boolean isCacleSizeComplete = false;

    /**
     * Does nothing when given a null activity.
     */
    public static void launch(Activity activity) {
        if(activity != null) {
            Intent starter = new Intent(activity, SettingActivity.class);
            activity.startActivity(starter);
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initTitleBar();

        View accountLayout = findViewById(R.id.account_info_layout);
        View oAuthLayout = findViewById(R.id.oauth_bind_layout);
        View msgNoticeLayout = findViewById(R.id.msg_notice_layout);
        View videoLayout = findViewById(R.id.video_play_layout);
        View blackLayout = findViewById(R.id.black_user_layout);
        View aboutLayout = findViewById(R.id.about_layout);
        View logoutLayout = findViewById(R.id.logout_layout);
        View clearCacheLayout = findViewById(R.id.clear_cache_layout);
        View checkNewVersionLayout = findViewById(R.id.check_app_version_layout);
        View themeLayout = findViewById(R.id.comm_setting_layout);
        mBindWeibo = (ImageView) findViewById(R.id.setting_bind_weibo);
        mBindWechat = (ImageView) findViewById(R.id.setting_bind_wechat);
        mBindQQ = (ImageView) findViewById(R.id.setting_bind_qq);
        mBindMobile = (ImageView) findViewById(R.id.setting_bind_mobile);
        mBindFacebook = (ImageView) findViewById(R.id.setting_bind_facebook);
        mBindLine = (ImageView) findViewById(R.id.setting_bind_line);
        mBindEmail = (ImageView) findViewById(R.id.setting_bind_email);
        mNewVersionView = (ImageView) findViewById(R.id.new_version_icon);
        // Starts from the stored red-dot flag so the icon appears at once; checkVersion later
        // overwrites both the flag and the visibility.
        mNewVersionView.setVisibility(RedDotMsgPreferencesStore.getNewVersionRedDotIsShowed(getLoginAccount())?View.VISIBLE:View.GONE);

        //按语言地区显示对应的第三方账号图标
        setThirdButton();

        mCacheSizeTxt = (TextView) findViewById(R.id.clear_size);
        TextView version_name = (TextView)findViewById(R.id.version_name);
        // The version label is filled from a fixed string formatted into the resource template,
        // not read from package info.
        version_name.setText(String.format(PetStringUtil.getString(R.string.pet_text_27), "4.4.2"));

        accountLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AccountInfoActivity.launch(getActivity());
                // Each row passes its own code to addStatistics, for example 1 here, 2 for binding
                // and 13 for logout.
                addStatistics(1);
            }
        });

        oAuthLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // Started for a result so onSafeActivityResult can reload the bound-account icons
                // afterwards.
                OAuthAccountBindActivity.launchForResult(getActivity(), REQUEST_CODE_BIND_ACCOUNT);
                addStatistics(2);
            }
        });

        msgNoticeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MessageNoticeSettingActivity.launch(getActivity());
                addStatistics(3);
            }
        });

        videoLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                VideoPlaySettingActivity.launch(getActivity());
                addStatistics(4);
            }
        });

        blackLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                MyBlackUserListActivity.launch(getActivity());
                addStatistics(5);
            }
        });
        aboutLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                AboutActivity.launch(getActivity());
                addStatistics(12);
            }
        });

        logoutLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                showLogoutDialog();
                addStatistics(13);
            }
        });
        themeLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                SettingCommActivity.launch(getActivity());
                addStatistics(6);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.tips_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                PublicWebViewActivity.launch(SettingActivity.this, WebUrlConfig.getTipsUrl(), PetStringUtil.getString(R.string.pet_text_1258));
                addStatistics(8);
            }
        });

        getUIModule().setViewInertOnClickListener(R.id.grade_layout, new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                gotoMarket();
                addStatistics(9);
            }
        });
        clearCacheLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                clearCache();
                addStatistics(11);
            }
        });
        checkNewVersionLayout.setOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                // The click is logged before the null check, so it is counted even when no version
                // result has arrived yet.
                addStatistics(10);
                if(mCheckVersionBean != null) {
                    // Flag 1 only shows a toast. Flags other than 1, 2 and 3 do nothing here.
                    if(mCheckVersionBean.flag == 1) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_273));
                    } else if(mCheckVersionBean.flag == 2) {
                        // Opening the update dialog counts as having seen the notice, so the red
                        // dot is cleared and other listeners are told.
                        RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewVersionMsgChangeEvent());

                        new DraviDorDialogBuilder(getActivity()).title(mCheckVersionBean.title)
                                .content(mCheckVersionBean.content)
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777))
                                .negativeText(PetStringUtil.getString(R.string.pet_text_783))
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                                    }
                                }).show();
                    } else if(mCheckVersionBean.flag == 3) {
                        // This variant cannot be cancelled and has only a positive button, so the
                        // user can leave it only by starting the download, which also closes this
                        // screen.
                        new DraviDorDialogBuilder(getActivity()).title(mCheckVersionBean.title)
                                .content(mCheckVersionBean.content)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {

                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        downloadAPK(mCheckVersionBean.url, mCheckVersionBean.openType);
                                        finish();
                                    }
                                })
                                .positiveText(PetStringUtil.getString(R.string.pet_text_777)).show();
                    }
                }
            }
        });
        // The cache size and version check start in parallel. Their callbacks update the views and
        // fields that the clear-cache and version rows depend on.
        refreshCacheSize();
        checkVersion();
    }

    /**
     * Runs on create and on every resume so a region change made elsewhere shows up on return.
     * Weibo and QQ appear only for the Chinese locale, Facebook and Line only otherwise. WeChat,
     * mobile and email are left visible.
     */
    private void setThirdButton(){
        boolean isCN = LanguageUtil.isCNWithCountry();
        mBindWeibo.setVisibility(isCN?View.VISIBLE:View.GONE);
        mBindQQ.setVisibility(isCN?View.VISIBLE:View.GONE);
        mBindFacebook.setVisibility(isCN?View.GONE:View.VISIBLE);
        mBindLine.setVisibility(isCN?View.GONE:View.VISIBLE);
    }

    /**
     * Confirmation dialog for logging out. The negative button only dismisses it.
     */
    private void showLogoutDialog() {
        new DraviDorDialogBuilder(getActivity()).content(PetStringUtil.getString(R.string.pet_text_1128))
                .positiveText(PetStringUtil.getString(R.string.pet_text_ok))
                .negativeText(PetStringUtil.getString(R.string.pet_text_802))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // On confirm it records the event and registers a server logout for the
                        // current account with no listener. The application-level logout then runs
                        // right away without waiting for that request.
                        UmengStatistics.addStatisticEvent(13150);
                        registController(UserController.getInstance().logout(getLoginAccount(),null));
                        ProxyApplication.appLike.logout(null);
                    }
                }).show();

    }

    /**
     * Picks how to open an update link by openType: 0 or 1 hands the URL to the system download
     * manager, 2 opens it in the in-app web view with an empty title, and 3 opens it in an
     * external browser. Any other value does nothing.
     */
    private void downloadAPK(String url, int mOpenType) {
        if (mOpenType == 0 || mOpenType == 1) {    //下载更新apk
            SystemDownloadManager.downloadUpdateApkFile(getApplicationContext(), url);
        }else if (mOpenType == 2) {              //应用内页(webview)方式打开
            PublicWebViewActivity.launch(getActivity(), url, "");
        } else if (mOpenType == 3) {             //外部浏览器打开
            PublicWebViewActivity.launchExternal(getActivity(), url);
        }
    }

    /**
     * Asks for version info and turns it into the red-dot state. Flag 1 hides the dot; any other
     * flag, including 2 or 3, shows it. Both paths save the flag and post
     * NewVersionMsgChangeEvent. Errors are ignored, which leaves mCheckVersionBean null.
     */
    private void checkVersion() {
        registController(BusinessControllers.getInstance().checkVersion(getLoginAccount(), false, new Listener<CheckVersionBean>() {
            @Override
            public void onNext(Controller controller, CheckVersionBean object) {
                mCheckVersionBean = object;
                if(mCheckVersionBean != null) {
                    if(mCheckVersionBean.flag == 1) {
                        RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), false);
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewVersionMsgChangeEvent());
                        mNewVersionView.setVisibility(View.GONE);
                    } else {
                        RedDotMsgPreferencesStore.saveNewVersionRedDotIsShowed(getLoginAccount(), true);
                        EventBusUtil.getInstance().getCommonEventBus().post(new NewVersionMsgChangeEvent());
                        mNewVersionView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
            }

            @Override
            public void onComplete(Controller controller) {
                LogUtils.d(PetStringUtil.getString(R.string.pet_text_1326));
            }
        }));
    }

    /**
     * While the size calculation is still running, it shows a notice with only a negative button
     * and returns without clearing anything.
     */
    private void clearCache() {
        if(!isCacleSizeComplete) {
            new DraviDorDialogBuilder(getActivity()).content(PetStringUtil.getString(R.string.pet_text_634))
                    .negativeText(PetStringUtil.getString(R.string.pet_text_802)).show();
            return;
        }
        registController(BusinessControllers.getInstance().clearAllCache(getLoginAccount(), getActivity(), new Listener<String>() {
            @Override
            public void onStart(Controller controller) {
                // The progress dialog is shown at start and dismissed in both onError and
                // onComplete, so it closes whether the clear succeeds or fails.
                getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.dialog_waitting_3), true);
            }

            @Override
            public void onNext(Controller controller, String object) {
                // The controller supplies the display text itself, so no formatting is done here,
                // unlike refreshCacheSize.
                mCacheSizeTxt.setText(object);
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), clientException.getDetail());
            }

            @Override
            public void onComplete(Controller controller) {
                getDialogModule().dismissDialog();
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_101));
            }
        }));
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();

        // The bound-account list is first loaded here, after creation, and later only when the
        // binding screen returns.
        refreshBindAccountList();


    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        setThirdButton();

    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Reloads whatever the resultCode is, since binding or unbinding may have happened
            // before the user backed out.
            case REQUEST_CODE_BIND_ACCOUNT:
                refreshBindAccountList();
                break;
        }
    }

    /**
     * Computes the cache size in bytes and shows it formatted in parentheses. Error and completion
     * both set isCacleSizeComplete to true, so clearing is allowed even after a failed
     * calculation.
     */
    private void refreshCacheSize() {
        registController(BusinessControllers.getInstance().calculateCacheSize(getLoginAccount(), new Listener<Long>() {
            @Override
            public void onStart(Controller controller) {
                isCacleSizeComplete = false;
                // Placeholder text stays in place until onNext delivers a size. If the calculation
                // fails, the placeholder remains.
                mCacheSizeTxt.setText(PetStringUtil.getString(R.string.pet_text_572));
            }

            @Override
            public void onNext(Controller controller, Long object) {
                String size = SizeUtils.formetFileSize(object);
                mCacheSizeTxt.setText("(" + size + ")");
            }

            @Override
            public void onError(Controller controller, ClientException clientException) {
                isCacleSizeComplete = true;
            }

            @Override
            public void onComplete(Controller controller) {
                isCacleSizeComplete = true;
            }
        }));
    }

    /**
     * Every icon is first reset to its unbound drawable, then each listed account switches its own
     * icon to bound. Without the reset, an account unbound on the binding screen would keep its
     * bound icon. Example: types [1, 4] show mobile and WeChat as bound and the other five as
     * unbound. Unknown types are skipped, and repeated types just set the same icon again.
     */
    private void refreshBindAccountList() {
        registController(UserController.getInstance().bindList(getLoginAccount(), new Listener<GetBindAccountsBean>() {
            @Override
            public void onNext(Controller controller, GetBindAccountsBean object) {
                List<BindAccount> accounts = object.accounts;
                mBindMobile.setImageResource(R.drawable.setting_unbind_mobile);
                mBindEmail.setImageResource(R.drawable.setting_unbind_email);
                mBindWeibo.setImageResource(R.drawable.setting_unbind_weibo);
                mBindQQ.setImageResource(R.drawable.setting_unbind_qq);
                mBindWechat.setImageResource(R.drawable.setting_unbind_wechat);
                mBindFacebook.setImageResource(R.drawable.setting_unbind_facebook);
                mBindLine.setImageResource(R.drawable.setting_unbind_line);

                for(BindAccount account:accounts) {
                    if(account.type == 1) {
                        mBindMobile.setImageResource(R.drawable.setting_bind_mobile);
                    } else if(account.type == 2) {
                        mBindWeibo.setImageResource(R.drawable.setting_bind_weibo);
                    } else if(account.type == 3) {
                        mBindQQ.setImageResource(R.drawable.setting_bind_qq);
                    } else if(account.type == 4) {
                        mBindWechat.setImageResource(R.drawable.setting_bind_wechat);
                    } else if(account.type == 5) {
                        mBindFacebook.setImageResource(R.drawable.setting_bind_facebook);
                    } else if(account.type == 6) {
                        mBindLine.setImageResource(R.drawable.setting_bind_line);
                    } else if(account.type == 7){
                        mBindEmail.setImageResource(R.drawable.setting_bind_email);
                    }
                }
            }
        }));
    }

    /**
     * Opens this app's own store page through a market URI. When no app handles that URI, a toast
     * is shown. Any other failure is only printed.
     */
    private void gotoMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch(ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1152));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        TitleBar shareTitleBar = (TitleBar) findViewById(R.id.titleBar);
        shareTitleBar.setLeftViewIsBack();
        shareTitleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_588));
        shareTitleBar.setRightViewIsGone();
        // The back arrow closes this screen.
        shareTitleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
    }

    /**
     * Every settings row reports the same event id. Only the code argument tells the rows apart.
     */
    private void addStatistics(int code) {
        UmengStatistics.addStatisticEvent(36024022,code);
    }
}
