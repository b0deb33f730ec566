/*
 * Shows a user's profile header with a QR code built from a share URL for that user, and lets the
 * viewer share or save a screenshot of the QR card. The page opens in one of two modes: the
 * logged-in account (the isMe extra), or another user given by uid plus an optional UserInfoBean.
 * Profile data flows from the intent, the account or a server fetch into mUserInfo.
 * refreshOtherInfo then fills the views and refreshQrcode renders the code off the UI thread. The
 * more menu either captures the qrcode_image_layout view to a file for a third-party share module,
 * or saves that capture into the system gallery.
 */
package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.qrcode.utils.QrcodeUtils;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.uilibrary.actionsheet.ActionSheet;
import callara.client.android.uilibrary.publicview.UserAvatarView;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.uilibrary.utils.ViewUtils;
import callara.client.android.utils.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;

public class QRcodeActivity extends PetstarActivity {
    /**
     * Profile shown on screen, filled from the intent, the login account or a server fetch. It
     * stays null until one of those succeeds, and the more button refuses to open its menu while
     * it is null.
     */
    private UserInfoBean mUserInfo;
    /**
     * True when launched for the logged-in account; in that mode mUid is never read and profile
     * data comes from AccountManager.
     */
    private boolean isShowMe;
    /**
     * Target user id for the other-user mode. It is 0 when the extra is absent, which closes the
     * activity in onSafeCreate unless isShowMe is set.
     */
    private long mUid;

    private TextView mNickNameView;
    private TextView mUidView;
    private UserAvatarView mIconView;
    private ImageView mQrcodeView;

    /**
     * Generated QR bitmap, assigned on a background thread in refreshQrcode and recycled in
     * onSafeRelease.
     */
    private Bitmap mQrcodeBitmap;
    /**
     * Pending user-info request while the progress dialog is up. It is cleared once data or a
     * recoverable error arrives, so a non-null value when the dialog is dismissed means the
     * request never completed.
     */
    private Controller mLastController;

    /**
     * Opens the page for the logged-in account; a null activity is ignored.
     */
    public static void launch(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("isMe", true));
        }
    }

    /**
     * Opens the page for another user. userInfo may be null, in which case the profile is fetched
     * by uid when data is checked.
     */
    public static void launch(Activity activity, long uid, UserInfoBean userInfo) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, QRcodeActivity.class).putExtra("uid", uid).putExtra("user", userInfo));
        }
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        // All three extras are read in both modes. launch(Activity) sets only isMe, so there mUid
        // stays 0 and mUserInfo stays null.
        isShowMe = getIntent().getBooleanExtra("isMe", false);
        mUserInfo = (UserInfoBean) getIntent().getSerializableExtra("user");
        mUid = getIntent().getLongExtra("uid", 0);
        // Another user's page needs a positive uid. For example, a missing uid extra yields 0, and
        // the activity finishes before any layout is inflated.
        if (!isShowMe && mUid <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_user_qrcode);
        mNickNameView = (TextView) findViewById(R.id.nickname);
        mUidView = (TextView) findViewById(R.id.uid);
        mIconView = (UserAvatarView) findViewById(R.id.icon);
        mQrcodeView = (ImageView) findViewById(R.id.qrcode);
        // initTitleBar must run after setContentView because it looks up titleBar in the inflated
        // layout.
        initTitleBar();
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // A profile passed in with the intent is drawn straight away; otherwise loading is left to
        // onSafeCheckData.
        if (mUserInfo != null && mUserInfo.user != null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onSafeCheckData() {
        super.onSafeCheckData();
        // Mirrors the check in onSafePostCreate, so exactly one of the two loads data. It covers
        // the logged-in mode, where mUserInfo starts null, and other users launched without a
        // bean.
        if (mUserInfo == null || mUserInfo.user == null) {
            refreshUserInfo();
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        // Stops any in-flight user-info request, then recycles the QR bitmap. The null and
        // isRecycled checks make a repeated release, or one after failed generation, skip the
        // recycle.
        cancelController(mLastController);
        if (mQrcodeBitmap != null && !mQrcodeBitmap.isRecycled()) {
            mQrcodeBitmap.recycle();
            mQrcodeBitmap = null;
        }
    }

    /**
     * Loads profile data by mode. The logged-in account builds its bean synchronously and draws at
     * once. Another user's profile is requested through UserController behind a cancellable
     * progress dialog.
     */
    private void refreshUserInfo() {
        if (isShowMe) {
            mUserInfo = AccountManager.getInstance().getLoginAccount().makeUserInfoBean();
            refreshOtherInfo();
        } else {
            // Only one request is tracked at a time, so any earlier one is cancelled before a new
            // one starts.
            cancelController(mLastController);
            registController(UserController.getInstance().getUserInfo(getLoginAccount(), mUid, new Listener<UserInfoBean>() {
                @Override
                public void onStart(Controller controller) {
                    mLastController = controller;
                    // Dismissing the dialog while mLastController is still set cancels the request
                    // and closes the page. onNext and the cached branch of onError clear it before
                    // dismissing, so those dismissals leave the page open.
                    getDialogModule().showProgressDialog(PetStringUtil.getString(R.string.pet_text_50), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mLastController != null) {
                                mLastController.cancelController();
                                mLastController = null;
                                finish();
                            }
                        }
                    });
                }

                @Override
                public void onCacheComplete(Controller controller, UserInfoBean userInfoBean) {
                    // Cached data is only stored here, not drawn; onError below falls back to it
                    // if the network call then fails.
                    mUserInfo = userInfoBean;
                }

                @Override
                public void onNext(Controller controller, UserInfoBean userInfoBean) {
                    mUserInfo = userInfoBean;
                    mLastController = null;
                    getDialogModule().dismissDialog();
                    refreshOtherInfo();
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    // A failure is tolerated when cached data arrived earlier, and the cached
                    // profile is drawn. With nothing to show, the error detail is toasted. Because
                    // mLastController is still set in that branch, the dismissal listener cancels
                    // the request and finishes the activity.
                    if (mUserInfo != null) {
                        mLastController = null;
                        getDialogModule().dismissDialog();
                        refreshOtherInfo();
                    } else {
                        getDialogModule().dismissDialog();
                        ToastUtils.show(getContext(), e.getDetail());
                    }
                }
            }));
        }
    }

    /**
     * Fills avatar, nickname, gender icon and uid from mUserInfo.user. It then builds the share
     * URL from that uid, the bean's code and source value 1, and renders it as the QR code.
     * Callers must hold a non-null mUserInfo with a non-null user.
     */
    private void refreshOtherInfo() {
        mIconView.showUser(mUserInfo.user);
        mNickNameView.setText(mUserInfo.user.getDisplayName());
        // The boy drawable is used when isBoy() is true, otherwise the girl drawable.
        ViewUtils.setRightDrawable(mNickNameView, mUserInfo.user.isBoy() ? R.drawable.icon_space_boy : R.drawable.icon_space_girl);
        mUidView.setText(String.valueOf(mUserInfo.user.uid));

        String content = WebUrlConfig.getShareQrcodeUrl(mUserInfo.user.uid, mUserInfo.code, 1);
        refreshQrcode(content);
    }

    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setLeftViewIsBack();

        if (isShowMe) {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_451));
        } else {
            titleBar.setTitleView(PetStringUtil.getString(R.string.pet_text_348));
        }

        titleBar.setRightView(R.drawable.selector_ic_more);

        titleBar.setLeftViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                finish();
            }
        });
        // The action menu needs profile data, so before it loads a toast is shown instead of the
        // sheet.
        titleBar.setRightViewOnClickListener(new OnNotFastClickListener() {
            @Override
            public void onSafeClickNotFast(View v) {
                if(mUserInfo == null){
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1207));
                    return;
                }
                showActionMenu();
            }
        });
    }

    /**
     * Renders content to a bitmap on a background thread and writes it as a quality-100 JPEG named
     * qrcode.jpg in the account's image-processing cache directory. Only after the write is the
     * bitmap posted to the ImageView. Any exception during generation or writing skips the display
     * and shows an error toast on the UI thread.
     */
    private void refreshQrcode(final String content) {
        runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mQrcodeBitmap = QrcodeUtils.createQrcode(content);
                    File qrcodeFile = new File(getLoginAccount().getFileStoreManager().getImageProcessCacheDir(), "qrcode.jpg");
                    // Any earlier qrcode.jpg is deleted and an empty file created, so each refresh
                    // replaces the previous image under the same name.
                    if (qrcodeFile.exists()) {
                        qrcodeFile.delete();
                    }
                    qrcodeFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(qrcodeFile);
                    mQrcodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    IoUtils.safeClose(fos);

                    // The ImageView may only be touched on the UI thread, so the finished bitmap
                    // is posted back there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mQrcodeView.setImageBitmap(mQrcodeBitmap);
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_237));
                        }
                    });
                }
            }
        });
    }

    /**
     * Bottom sheet with two options plus cancel. Each outcome is reported to statistics event
     * 38015003 with value 1 for share, 2 for save and 3 for a cancel dismissal.
     */
    private void showActionMenu() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(PetStringUtil.getString(R.string.pet_text_802))
                .setOtherButtonTitles(PetStringUtil.getString(R.string.pet_text_1335), PetStringUtil.getString(R.string.pet_text_362))
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                // Only dismissals flagged isCancel are counted here; button choices are counted in
                // onOtherButtonClick.
                if (isCancel) {
                    UmengStatistics.addStatisticEvent(38015003, 3L);
                }
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                // Index 0 shares, and it requires an available network before opening the share
                // picker.
                if (index == 0) {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
                        return;
                    }
                    UmengStatistics.addStatisticEvent(38015003, 1L);
                    showShareView();
                } else if (index == 1) {
                    UmengStatistics.addStatisticEvent(38015003, 2L);

                    String imageFileName = System.nanoTime() + ".jpg";
                    registController(PictureController.getInstance().saveViewShotToFile(getLoginAccount(), imageFileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {
                        @Override
                        public void onNext(Controller controller, File file) {
                            registController(PictureController.getInstance().savePicToSystem(getLoginAccount(), file, new Listener<Uri>() {
                                @Override
                                public void onNext(Controller controller, Uri uri) {
                                    if (uri != null) {
                                        ToastUtils.show(getContext(), String.format(PetStringUtil.getString(R.string.pet_text_739), uri.getPath()), Toast.LENGTH_LONG);
                                    } else {
                                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                    }
                                }

                                @Override
                                public void onError(Controller controller, ClientException e) {
                                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_678));
                                }
                            }));
                        }

                        @Override
                        public void onError(Controller controller, ClientException e) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
                        }
                    }));
                }
            }
        }).show();
    }

    /**
     * Share picker currently shown; cleared when an item is chosen or the picker is cancelled.
     */
    private ActionShareView mActionShareView;
    private void showShareView() {
        mActionShareView = ActionShareView.createBuilder(getActivity(), getSupportFragmentManager())
                .setCancelableOnTouchOutside(true).show();
        mActionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
            @Override
            public void onItemClick(final int position) {
                mActionShareView = null;
                // The picker's position is passed on unchanged and selects the platform branch in
                // share.
                downloadPicAndShare(position);
            }

            @Override
            public void onCancle() {
                mActionShareView = null;
            }
        });
    }

    /**
     * Captures the same qrcode_image_layout view as the save option. Once the file is written, it
     * is shared with the platform picked at position; a capture failure only shows a toast.
     */
    private void downloadPicAndShare(final int position) {
        String imageFileName = System.nanoTime() + ".jpg";
        registController(PictureController.getInstance().saveViewShotToFile(getLoginAccount(), imageFileName, findViewById(R.id.qrcode_image_layout), new Listener<File>() {
            @Override
            public void onNext(Controller controller, File file) {
                share(file, position);
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_878));
            }
        }));
        if (!isShowMe) {
            // 点击分享、他的二维码页面
            UmengStatistics.addStatisticEvent(13193);
        }
    }

    /**
     * Dispatches on picker positions 1 to 6. Each branch builds a share URL for the same uid from
     * the account code and that branch's source constant, then calls the matching share method
     * with the captured image path. On completion each branch reports the share to
     * BusinessControllers with type 4. Other positions do nothing, and the empty cancel callbacks
     * mean a cancelled share shows no message.
     */
    private void share(File file, int position) {
        UmengStatistics.addStatisticEvent(13165);
        // Uid of the user whose QR is shown: the account's own uid in self mode, otherwise mUid.
        final long uid = isShowMe ? getLoginAccount().getUid() : mUid;

        // Caption formatted with the displayed name. It is used only by positions 1, 3 and 6;
        // positions 2, 4 and 5 send the image with empty strings for their text arguments.
        String content = String.format(PetStringUtil.getString(R.string.pet_text_657), isShowMe ? getLoginAccount().getDisplayName() : mUserInfo.user.getDisplayName());
        if (position == 1) {
            // In both modes the URL is built with the logged-in account's code, whereas
            // refreshOtherInfo uses the code stored in mUserInfo.
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WEIBO);
            // Position 1 puts the URL and ThirdShareModule.getWeiBoName() directly into the text.
            // Positions 3 and 6 pass the URL as its own argument instead.
            content = content + url + ThirdShareModule.getWeiBoName();
            getThirdShareModule().shareToWeibo(content, file.getAbsolutePath(), new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, uid, url, WebUrlConfig.SHARE_FROM_WEIBO, null);
                }

                @Override
                public void onError(String platform, Throwable e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 2) {
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_QQ);
            getThirdShareModule().shareToQQ("", "", file.getAbsolutePath(), null, true, new ShareUtils.PlatformShareListener() {

                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, uid, url, WebUrlConfig.SHARE_FROM_QQ, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 3) {
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_QZONE);
            getThirdShareModule().shareToQZone(" ", content, file.getAbsolutePath(), url, true, new ShareUtils.PlatformShareListener() {

                @Override
                public void onComplete(String platform) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, uid, url, WebUrlConfig.SHARE_FROM_QZONE, null);
                }

                @Override
                public void onError(String platform, Throwable e) {
                    // A missing client app gets its own message; any other error falls back to the
                    // generic failure toast.
                    if (e != null && e instanceof QQClientNotExistException) {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                    } else {
                        ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                    }
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 4) {
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WECHAT);
            // The captured image path is the only content passed; the title and text arguments are
            // empty and the URL argument is null.
            getThirdShareModule().shareToWechat("", "", file.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, uid, url, WebUrlConfig.SHARE_FROM_WECHAT, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 5) {
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_WECHAT_MONENTS);
            // Same call shape as position 4, differing only in the target method and the source
            // constant used for the reported URL.
            getThirdShareModule().shareToWechatMoments("", "", file.getAbsolutePath(), null, 2, new ShareUtils.PlatformShareListener() {

                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, uid, url, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        } else if (position == 6) {
            final String url = WebUrlConfig.getShareQrcodeUrl(uid, getLoginAccount().getCode(), WebUrlConfig.SHARE_FROM_FACEBOOK);
            // The caption and URL are passed as separate arguments alongside the image path.
            getThirdShareModule().shareToFacebook(content, url, file.getAbsolutePath(), new ShareUtils.PlatformShareListener() {
                @Override
                public void onComplete(String platform) {
                    BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(), 4, uid, url, WebUrlConfig.SHARE_FROM_FACEBOOK, null);
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                }

                @Override
                public void onError(String platform, Throwable e) {
                    ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                }

                @Override
                public void onCancel(String platform) {
                }
            });
        }
    }
}
