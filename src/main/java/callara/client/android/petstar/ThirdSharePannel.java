/*
 * Collects share text, links and images for each target through a builder, then shows a share
 * sheet and, when the user picks an entry, settles on an image and hands the content to the
 * matching share call. Control runs from show() or show(int) to downloadPicAndShare, which may
 * first upload or download an image asynchronously, and then to share, which calls
 * ThirdShareModule or the forward screen and records the share through BusinessControllers. The
 * host activity or fragment, the sheet view and the pending image request are the shared state,
 * and the host and sheet are held only weakly. release() clears those references and cancels the
 * pending request, after which every entry point returns early because the context lookup yields
 * null.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.sharesdk.tencent.qzone.QQClientNotExistException;

import callara.client.android.exception.ClientException;
import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.sharelib.ActionShareView;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.support.ImageDisplayer;
import callara.client.android.uilibrary.utils.LimitStringUtil;
import callara.client.android.uilibrary.utils.ToastUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.StringUtils;
import callara.client.android.utils.java.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Share panel for one piece of content across several targets, built through Builder. The item
 * position picks the target: 0 the in-app forward (the Dravidor fields), 1 Weibo, 2 QQ, 3 QZone, 4
 * WeChat, 5 WeChat Moments, 6 Facebook, and any other value the short message. A target whose
 * fields were never set is shared with null text and URL.
 */
public class ThirdSharePannel {

    /**
     * Recipient and body for the short message, the target for any position outside 0 to 6 other
     * than -1 in show(int); both go to shareToShortMessage without any length limit.
     */
    private String mMobileNumber;//手机号
    private String mMobileContent;//短信内容

    /**
     * Fields for the in-app forward at position 0: title, content, URL and share link reach
     * ForwardContactsActivity unchanged, and the URL is also the value recorded through
     * shareToThird.
     */
    private String mDravidorTitle;//宠物星球标题
    private String mDravidorContent;//宠物星球内容
    /**
     * Wins over mDravidorImageUrl only when FileUtils.checkFile accepts it and its absolute path
     * passes ResourceUtils.isFileScheme; the file is then uploaded and the returned URL is shared
     * instead of the local path.
     */
    private File mDravidorImageFile;//宠物星球分享图片
    /**
     * Used only when no acceptable file is set and ResourceUtils.isHttpScheme accepts it; any
     * other value falls to a fixed fallback image URL.
     */
    private String mDravidorImageUrl;
    private String mDravidorUrl;//宠物星球网址
    /**
     * Only reaches the forward screen; the share record uses mDravidorUrl instead.
     */
    private String mDravidorShareLink;

    /**
     * Weibo has no title: the content is capped at 80 and joined with the URL and the Weibo name
     * into a single text, and mWeiboUrl is the URL recorded on success.
     */
    private String mWeiboContent;//微博内容
    private String mWeiboUrl;//微博网址
    /**
     * Each target has a file field and a URL field for its image, filled by the two overloads of
     * its Builder setter; the file is checked first, so it wins when both overloads were called.
     */
    private File mWeiboImageFile;//微博分享图片，可以为空
    /**
     * Not shared directly: its 160 WebP variant is downloaded to a file, and that file's path is
     * shared.
     */
    private String mWeiboImageUrl;

    /**
     * QQ title is capped at 60 and content at 80 before sharing; mQQUrl is both the shared link
     * and the recorded URL.
     */
    private String mQQTitle;//QQ标题
    private String mQQContent;//QQ内容
    private File mQQImageFile;//QQ分享图片
    private String mQQImageUrl;
    private String mQQUrl;//QQ网址

    /**
     * QZone allows longer text than QQ: title capped at 80, content at 100.
     */
    private String mQzoneTitle;//QZone标题
    private String mQzoneContent;//QZone内容
    private File mQzoneImageFile;//QZone分享图片
    private String mQzoneImageUrl;
    private String mQzoneUrl;//QZone网址

    /**
     * WeChat text uses the same caps as QQ, 60 for the title and 80 for the content.
     */
    private String mWechatTitle;//微信标题
    private String mWechatContent;//微信内容
    private File mWechatImageFile;//微信分享图片
    private String mWechatImageUrl;
    private String mWechatUrl;//微信网址
    /**
     * Passed unchanged to shareToWechat; stays 0 when the WeChat setter is never called.
     */
    private int mWechatShareType;//微信分享类型

    private String mWechatMomentsTitle;//微信朋友圈标题
    private String mWechatMomentsContent;//微信朋友圈内容
    private File mWechatMomentsImageFile;//微信朋友圈分享图片
    private String mWechatMomentsImageUrl;
    private String mWechatMomentsUrl;//微信朋友圈网址
    /**
     * Passed unchanged to shareToWechatMoments; stays 0 when the Moments setter is never called.
     */
    private int mWechatMomentsShareType;//微信朋友圈分享类型

    /**
     * Facebook has no title and only the content is capped, at 80; its URL image is fetched at the
     * 320 variant.
     */
    private String mFacebookContent;//facebook内容
    private String mFacebookUrl;//facebook网址
    private File mFacebookImageFile;//facebook分享图片，可以为空
    private String mFacebookImageUrl;

    /**
     * Sent with every shareToThird record for any target; both stay 0 when the builder setters are
     * not called.
     */
    private int mType;
    private long mTargetId;

    /**
     * Told about outcomes for positions 1 to 6 only, on completion or error; it may be null, and
     * every call on it is null-checked.
     */
    private ThirdShareListener mThirdShareListener;

    /**
     * Held weakly so the panel never keeps its host alive; the builder sets only one host, so the
     * other reference wraps null and each getter falls through to the one that was given.
     */
    private WeakReference<PetstarActivity> mPetstarActivityRef;
    private WeakReference<PetstarFragment> mPetstarFragmentRef;
    /**
     * Null until the first show() builds a sheet; being weak, the sheet may be collected, in which
     * case the next show() builds a new one.
     */
    private WeakReference<ActionShareView> mActionShareViewRef;
    /**
     * The one pending upload or download; each new request cancels the previous one first, and
     * release() cancels and drops it.
     */
    private Controller mController;

    /**
     * Every builder field is copied into this panel, so setter calls made on the builder after
     * build() do not change an existing panel.
     */
    private ThirdSharePannel(Builder builder) {
        mPetstarActivityRef = new WeakReference<>(builder.petstarActivity);
        mPetstarFragmentRef = new WeakReference<>(builder.petstarFragment);

        this.mMobileNumber = builder.mobileNumber;
        this.mMobileContent = builder.mobileContent;

        this.mDravidorTitle = builder.dravidorTitle;
        this.mDravidorContent = builder.dravidorContent;
        this.mDravidorImageFile = builder.dravidorImageFile;
        this.mDravidorImageUrl = builder.dravidorImageUrl;
        this.mDravidorUrl = builder.dravidorUrl;
        this.mDravidorShareLink = builder.dravidorShareLink;

        this.mWeiboContent = builder.weiboContent;
        this.mWeiboUrl = builder.weiboUrl;
        this.mWeiboImageFile = builder.weiboImageFile;
        this.mWeiboImageUrl = builder.weiboImageUrl;

        this.mQQTitle = builder.qqTitle;
        this.mQQContent = builder.qqContent;
        this.mQQImageFile = builder.qqImageFile;
        this.mQQImageUrl = builder.qqImageUrl;
        this.mQQUrl = builder.qqUrl;

        this.mQzoneTitle = builder.qzoneTitle;
        this.mQzoneContent = builder.qzoneContent;
        this.mQzoneImageFile = builder.qzoneImageFile;
        this.mQzoneImageUrl = builder.qzoneImageUrl;
        this.mQzoneUrl = builder.qzoneUrl;

        this.mWechatTitle = builder.wechatTitle;
        this.mWechatContent = builder.wechatContent;
        this.mWechatImageFile = builder.wechatImageFile;
        this.mWechatImageUrl = builder.wechatImageUrl;
        this.mWechatUrl = builder.wechatUrl;
        this.mWechatShareType = builder.wechatShareType;

        this.mWechatMomentsTitle = builder.wechatMomentsTitle;
        this.mWechatMomentsContent = builder.wechatMomentsContent;
        this.mWechatMomentsImageFile = builder.wechatMomentsImageFile;
        this.mWechatMomentsImageUrl = builder.wechatMomentsImageUrl;
        this.mWechatMomentsUrl = builder.wechatMomentsUrl;
        this.mWechatMomentsShareType = builder.wechatMomentsShareType;

        this.mFacebookContent = builder.facebookContent;
        this.mFacebookUrl = builder.facebookUrl;
        this.mFacebookImageFile = builder.facebookImageFile;
        this.mFacebookImageUrl = builder.facebookImageUrl;

        this.mType = builder.type;
        this.mTargetId = builder.targetId;

        this.mThirdShareListener = builder.thirdShareListener;
    }

    /**
     * Prefers the activity; with only a fragment it returns the fragment's own activity, and null
     * once both references are empty.
     */
    private Activity getActivity() {
        if (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) {
            return mPetstarActivityRef.get();
        }
        if (mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) {
            return mPetstarFragmentRef.get().getActivity();
        }
        return null;
    }

    /**
     * The activity path asks PetstarActivity.getContext() rather than returning the activity; a
     * null result here makes show and share return without doing anything.
     */
    private Context getContext() {
        if (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) {
            return mPetstarActivityRef.get().getContext();
        }
        if (mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) {
            return mPetstarFragmentRef.get().getContext();
        }
        return null;
    }

    /**
     * The activity path gives its support fragment manager, the fragment path the fragment's
     * getFragmentManager(); the sheet is shown through whichever is found.
     */
    private FragmentManager getSupportFragmentManager() {
        if (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) {
            return mPetstarActivityRef.get().getSupportFragmentManager();
        }
        if (mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) {
            return mPetstarFragmentRef.get().getFragmentManager();
        }
        return null;
    }

    /**
     * The module that performs the platform shares comes from the host; null makes share drop the
     * pick silently.
     */
    private ThirdShareModule getThirdShareModule() {
        if (mPetstarActivityRef != null && mPetstarActivityRef.get() != null) {
            return mPetstarActivityRef.get().getThirdShareModule();
        }
        if (mPetstarFragmentRef != null && mPetstarFragmentRef.get() != null) {
            return mPetstarFragmentRef.get().getThirdShareModule();
        }
        return null;
    }

    /**
     * Guards run in order context, fragment manager, network; then a sheet that is still
     * referenced is shown again with the same tag and keeps its listener, otherwise a new one is
     * built.
     */
    public void show() {
        if (getContext() == null)
            return;
        if (getSupportFragmentManager() == null)
            return;
        // With no network only a toast appears; no sheet opens and no request starts from this
        // entry point.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }
        if (mActionShareViewRef != null && mActionShareViewRef.get() != null) {
            mActionShareViewRef.get().show(getSupportFragmentManager(), "actionShare");
        } else {
            // The in-app share button appears only when a Dravidor URL is set; a null or empty URL
            // hides it.
            boolean isShowLinkBtn = false;
            // Example: mDravidorUrl "" or null gives false, any non-empty value gives true.
            if (!StringUtils.isEmpty(mDravidorUrl))
                isShowLinkBtn = true;
            else
                isShowLinkBtn = false;
            // The builder's show() displays the sheet before the listener is attached on the next
            // statement.
            ActionShareView actionShareView = ActionShareView.createBuilder(getContext(), getSupportFragmentManager())
                    .setCancelableOnTouchOutside(true)
                    .setIsShowInsideShareBtn(isShowLinkBtn)
                    .show();
            // A click passes the sheet's item position straight through, so the sheet's item order
            // has to match the position table in the class comment.
            actionShareView.setActionShareListener(new ActionShareView.ActionShareListener() {
                @Override
                public void onItemClick(int position) {
                    downloadPicAndShare(position);
                }
            });
            // Kept weakly so a later show() reuses this sheet while it lives.
            mActionShareViewRef = new WeakReference<ActionShareView>(actionShareView);
        }
    }
    /**
     * Shares straight to one target, skipping the sheet, for example show(4) goes to WeChat; the
     * same three guards run first.
     */
    public void show(int position){
        if (getContext() == null)
            return;
        if (getSupportFragmentManager() == null)
            return;
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_1459));
            return;
        }
        // -1 opens the sheet instead, which runs the guards a second time inside show().
        if (position == -1) {
            show();
        } else {
            downloadPicAndShare(position);
        }
    }
    /**
     * Returns the sheet recorded by show(); because the reference is weak, the result is null once
     * the sheet was collected or release() cleared it.
     */
    public ActionShareView getActionShareView(){
        return mActionShareViewRef.get();
    }

    /**
     * Clearing the weak references, rather than nulling the fields, leaves the getters working:
     * they see empty references and return null, so later calls stop early instead of touching the
     * host.
     */
    public void release() {
        if (mPetstarActivityRef != null) {
            mPetstarActivityRef.clear();
        }
        if (mPetstarFragmentRef != null) {
            mPetstarFragmentRef.clear();
        }
        if (mActionShareViewRef != null) {
            mActionShareViewRef.clear();
        }
        // Cancelling stops a pending upload or download; should a callback still arrive, share
        // returns early because the context is gone.
        if (mController != null) {
            mController.cancelController();
            mController = null;
        }
    }

    /**
     * Chooses the image for the picked target, then calls share at once or from a request
     * callback. Position 0 always ends with an image URL, uploading a local file when needed;
     * positions 1 to 6 end with a local file path or a logo constant, downloading a remote image
     * when needed. Example: position 2 with only a QQ image URL downloads its 160 WebP variant and
     * shares the downloaded file's path, or LOGO_IMAGE_PATH if the download fails.
     */
    private void downloadPicAndShare(final int position) {
        if (position == 0) {
            // Both checks must pass; a file failing either one drops to the URL branch even when
            // the file is set.
            if (FileUtils.checkFile(mDravidorImageFile) && ResourceUtils.isFileScheme(mDravidorImageFile.getAbsolutePath())) {
                // Cancels any earlier upload or download first, so mController tracks at most one
                // request; the same step precedes each request below.
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                // On success the URL in UploadFileResultBean replaces the local file for the
                // forward.
                mController = UploadController.getInstance().uploadFile(AccountManager.getInstance().getLoginAccount(),
                        1, 0, mDravidorImageFile.getAbsolutePath(),
                        new Listener<UploadFileResultBean>() {
                            @Override
                            public void onError(Controller controller, ClientException e) {
                                // An upload failure still completes the forward, using the fixed
                                // fallback image URL, so the forward screen opens either way.
                                share("http://res.appstatic.example/app/images/icon-x300.png", position);
                            }

                            @Override
                            public void onNext(Controller controller, final UploadFileResultBean resultBean) {
                                share(resultBean.url, position);
                            }
                        });
            } else if (!TextUtils.isEmpty(mDravidorImageUrl) && ResourceUtils.isHttpScheme(mDravidorImageUrl)) {
                // The URL is used as given, with no download, since the forward takes a URL rather
                // than a file.
                share(mDravidorImageUrl, position);
            } else {
                share("http://res.appstatic.example/app/images/icon-x300.png", position);
            }
        } else if (position == 1)
        // 微博
        {
            // An acceptable local file is shared by absolute path with no request.
            if (FileUtils.checkFile(mWeiboImageFile)) {
                share(mWeiboImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWeiboImageUrl)) {
                // Only a 160 WebP variant of the URL is downloaded, built by ImageDisplayer, not
                // the original image.
                final String weiboImageUrl160WebP = ImageDisplayer.getWebP160PicUrl(mWeiboImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                // Success shares the downloaded file's path; failure falls back to the Weibo logo,
                // the only target with a logo constant of its own.
                mController = PictureController.getInstance()
                        .downloadPic(AccountManager.getInstance().getLoginAccount(), weiboImageUrl160WebP, new Listener<File>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
                            }

                            @Override
                            public void onNext(Controller controller, File bean) {
                                share(bean.getPath(), position);
                            }

                        });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH_WEIBO, position);
            }
        } else if (position == 2)
        // qq
        {
            // Same order as Weibo, file then URL download then logo, but the fallback is the
            // shared LOGO_IMAGE_PATH.
            if (FileUtils.checkFile(mQQImageFile)) {
                share(mQQImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQQImageUrl)) {
                final String qqImageUrl160WebP = ImageDisplayer.getWebP160PicUrl(mQQImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance()
                        .downloadPic(AccountManager.getInstance().getLoginAccount(), qqImageUrl160WebP, new Listener<File>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                            }

                            @Override
                            public void onNext(Controller controller, File bean) {
                                share(bean.getPath(), position);
                            }

                        });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 3)
        // qqzone
        {
            // This QZone branch and the two WeChat branches below repeat the QQ branch step for
            // step, each with its own file and URL fields.
            if (FileUtils.checkFile(mQzoneImageFile)) {
                share(mQzoneImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mQzoneImageUrl)) {
                final String qqzoneImageUrl160WebP = ImageDisplayer.getWebP160PicUrl(mQzoneImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance()
                        .downloadPic(AccountManager.getInstance().getLoginAccount(), qqzoneImageUrl160WebP, new Listener<File>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                            }

                            @Override
                            public void onNext(Controller controller, File bean) {
                                share(bean.getPath(), position);
                            }

                        });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 4)
        // 微信
        {
            // Share type plays no part in picking the image; it matters only inside share.
            if (FileUtils.checkFile(mWechatImageFile)) {
                share(mWechatImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatImageUrl)) {
                final String weChatImageUrl160WebP = ImageDisplayer.getWebP160PicUrl(mWechatImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance()
                        .downloadPic(AccountManager.getInstance().getLoginAccount(), weChatImageUrl160WebP, new Listener<File>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                            }

                            @Override
                            public void onNext(Controller controller, File bean) {
                                share(bean.getPath(), position);
                            }

                        });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 5)
        // 微信朋友圈
        {
            if (FileUtils.checkFile(mWechatMomentsImageFile)) {
                share(mWechatMomentsImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mWechatMomentsImageUrl)) {
                final String weChatMomentsImageUrl160WebP = ImageDisplayer.getWebP160PicUrl(mWechatMomentsImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance().downloadPic(AccountManager.getInstance().getLoginAccount(),
                        weChatMomentsImageUrl160WebP, new Listener<File>() {

                            @Override
                            public void onError(Controller controller, ClientException e) {
                                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                            }

                            @Override
                            public void onNext(Controller controller, File bean) {
                                share(bean.getPath(), position);
                            }

                        });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else if (position == 6)
        // facebook
        {
            if (FileUtils.checkFile(mFacebookImageFile)) {
                share(mFacebookImageFile.getAbsolutePath(), position);
            } else if (!TextUtils.isEmpty(mFacebookImageUrl)) {
                // Facebook asks for the 320 WebP variant, the only target here that does not use
                // 160.
                final String facebookImageUrl320WebP = ImageDisplayer.getWebP320PicUrl(mFacebookImageUrl);
                if (mController != null) {
                    mController.cancelController();
                    mController = null;
                }
                mController = PictureController.getInstance()
                        .downloadPic(AccountManager.getInstance().getLoginAccount(),
                                facebookImageUrl320WebP,
                                new Listener<File>() {

                                    @Override
                                    public void onError(Controller controller, ClientException e) {
                                        share(ThirdShareModule.LOGO_IMAGE_PATH, position);
                                    }

                                    @Override
                                    public void onNext(Controller controller, File bean) {
                                        share(bean.getPath(), position);
                                    }

                                });
            } else {
                share(ThirdShareModule.LOGO_IMAGE_PATH, position);
            }
        } else {
            // Positions outside 0 to 6 have no image; share routes them to the short message.
            share(null, position);
        }
    }

    /**
     * Sends the stored content for the position together with imagePath. Positions 1 to 6 go
     * through ThirdShareModule with a PlatformShareListener whose completion shows a success
     * toast, tells the listener and then records the share; position 0 and the short message are
     * recorded immediately, without waiting for an outcome and without the listener.
     */
    private void share(final String imagePath, final int position) {
        // Both guards run again because share can be reached from an upload or download callback
        // after the host went away; with no context or module the pick is dropped.
        if (getContext() == null)
            return;
        if (getThirdShareModule() == null)
            return;
        if (position == 0)
        // 宠物星球
        {
            // imagePath here holds the uploaded, given or fallback image URL rather than a file
            // path.
            ForwardContactsActivity.launchFromThirdShare(getActivity(), mDravidorTitle, mDravidorContent, imagePath, mDravidorUrl,
                    mDravidorShareLink);
            // Recorded with mDravidorUrl, not the share link, and before anything is known about
            // whether the user forwards.
            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                    mType, mTargetId, mDravidorUrl, WebUrlConfig.SHARE_FROM_DRAVIDOR, null);
        } else if (position == 1)
        // 微博
        {
            // Weibo gets one string: the content limited to 80 by LimitStringUtil, then the URL,
            // then the name from ThirdShareModule.getWeiBoName(), with nothing inserted between
            // them.
            getThirdShareModule().shareToWeibo(LimitStringUtil.limitString(mWeiboContent, 80) + mWeiboUrl +
                    ThirdShareModule.getWeiBoName(), imagePath,
                    new ShareUtils.PlatformShareListener() {

                        // Cancel is silent: no toast, no listener call and no record; the same
                        // holds for every platform below.
                        @Override
                        public void onCancel(String url) {
                        }

                        // Order is toast, listener, server record; the record uses this panel's
                        // URL field, not the url argument the callback receives.
                        @Override
                        public void onComplete(String url) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareComplete(position);
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                    mType, mTargetId, mWeiboUrl, WebUrlConfig.SHARE_FROM_WEIBO, null);
                        }

                        // Errors show a toast and notify the listener but are never recorded, on
                        // this and every platform below.
                        @Override
                        public void onError(String url, Throwable tr) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareError(position);
                            }
                        }
                    });
        } else if (position == 2)
        // QQ
        {
            // QQ title and content are limited separately, to 60 and 80, before the image path and
            // link.
            getThirdShareModule().shareToQQ(LimitStringUtil.limitString(mQQTitle, 60), LimitStringUtil.limitString(mQQContent, 80), imagePath, mQQUrl, true,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onCancel(String url) {
                        }

                        @Override
                        public void onComplete(String url) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareComplete(position);
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                    mType, mTargetId, mQQUrl, WebUrlConfig.SHARE_FROM_QQ, null);
                        }

                        @Override
                        public void onError(String url, Throwable tr) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareError(position);
                            }
                        }
                    });
        } else if (position == 3)
        // QQZone
        {
            // QZone gets the larger limits, 80 for the title and 100 for the content.
            getThirdShareModule().shareToQZone(LimitStringUtil.limitString(mQzoneTitle, 80), LimitStringUtil.limitString(mQzoneContent, 100), imagePath,
                    mQzoneUrl, true,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onCancel(String url) {
                        }

                        @Override
                        public void onComplete(String url) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareComplete(position);
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                    mType, mTargetId, mQzoneUrl, WebUrlConfig.SHARE_FROM_QZONE, null);
                        }

                        @Override
                        public void onError(String url, Throwable tr) {
                            // A missing QQ client gets its own message only on QZone; every other
                            // platform shows the generic failure text for any error.
                            if (tr != null && tr instanceof QQClientNotExistException) {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.third_share_QQZone_QQClientNotExistException));
                            } else {
                                ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            }
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareError(position);
                            }
                        }
                    });
        } else if (position == 4)
        // 微信
        {
            // mWechatShareType goes to the module unchanged; the 60 and 80 limits match QQ.
            getThirdShareModule().shareToWechat(LimitStringUtil.limitString(mWechatTitle, 60), LimitStringUtil.limitString(mWechatContent, 80), imagePath,
                    mWechatUrl, mWechatShareType,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onCancel(String url) {
                        }

                        @Override
                        public void onComplete(String url) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareComplete(position);
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                    mType, mTargetId, mWechatUrl, WebUrlConfig.SHARE_FROM_WECHAT, null);
                        }

                        @Override
                        public void onError(String url, Throwable tr) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareError(position);
                            }
                        }
                    });
        } else if (position == 5)
        // 微信朋友圈
        {
            // Moments mirrors WeChat with its own fields and records with
            // SHARE_FROM_WECHAT_MONENTS on success.
            getThirdShareModule().shareToWechatMoments(LimitStringUtil.limitString(mWechatMomentsTitle, 60), LimitStringUtil.limitString(mWechatMomentsContent, 80),
                    imagePath, mWechatMomentsUrl,
                    mWechatMomentsShareType,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onCancel(String url) {
                        }

                        @Override
                        public void onComplete(String url) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareComplete(position);
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                    mType, mTargetId, mWechatMomentsUrl, WebUrlConfig.SHARE_FROM_WECHAT_MONENTS, null);
                        }

                        @Override
                        public void onError(String url, Throwable tr) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareError(position);
                            }
                        }
                    });
        } else if (position == 6)
        // facebook
        {
            // Facebook takes the URL before the image path, the reverse of the QQ, QZone and
            // WeChat calls, and has no title.
            getThirdShareModule().shareToFacebook(LimitStringUtil.limitString(mFacebookContent, 80),
                    mFacebookUrl, imagePath,
                    new ShareUtils.PlatformShareListener() {

                        @Override
                        public void onCancel(String url) {
                        }

                        @Override
                        public void onComplete(String url) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_867));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareComplete(position);
                            }
                            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                                    mType, mTargetId, mFacebookUrl, WebUrlConfig.SHARE_FROM_FACEBOOK, null);
                        }

                        @Override
                        public void onError(String url, Throwable tr) {
                            ToastUtils.show(getContext(), PetStringUtil.getString(R.string.pet_text_761));
                            if (mThirdShareListener != null) {
                                mThirdShareListener.onShareError(position);
                            }
                        }
                    });
        } else {
            // Number and body go unlimited, and the record carries an empty URL since this target
            // has none.
            getThirdShareModule().shareToShortMessage(mMobileNumber, mMobileContent);
            BusinessControllers.getInstance().shareToThird(AccountManager.getInstance().getLoginAccount(),
                    mType, mTargetId, "", WebUrlConfig.SHARE_FROM_MOBILE, null);
        }
    }

    /**
     * Receives the position exactly as passed to show(int) or clicked in the sheet; cancel
     * produces no call.
     */
    public interface ThirdShareListener {
        public void onShareComplete(int position);

        public void onShareError(int position);
    }

    /**
     * Each target's setter comes as a file overload and a URL overload; calling both keeps both
     * images and downloadPicAndShare prefers the file, while title, text and link take the last
     * call's values.
     */
    public static class Builder {

        private PetstarActivity petstarActivity;
        private PetstarFragment petstarFragment;

        /**
         * Only one host is ever set: this constructor leaves petstarFragment null, and the
         * fragment constructor leaves petstarActivity null.
         */
        public Builder(PetstarActivity petstarActivity) {
            this.petstarActivity = petstarActivity;
        }

        public Builder(PetstarFragment petstarFragment) {
            this.petstarFragment = petstarFragment;
        }

        //手机
        private String mobileNumber;//手机号
        private String mobileContent;//短信内容

        //宠物星球
        private String dravidorTitle;//宠物星球标题
        private String dravidorContent;//宠物星球内容
        private File dravidorImageFile;//宠物星球分享图片
        private String dravidorImageUrl;
        private String dravidorUrl;//宠物星球网址
        private String dravidorShareLink;

        //微博
        private String weiboContent;//微博内容
        private String weiboUrl;//微博网址
        private File weiboImageFile;//微博分享图片，可以为空
        private String weiboImageUrl;

        //QQ
        private String qqTitle;//QQ标题
        private String qqContent;//QQ内容
        private File qqImageFile;//QQ分享图片
        private String qqImageUrl;
        private String qqUrl;//QQ网址

        //QQZone
        private String qzoneTitle;//QZone标题
        private String qzoneContent;//QZone内容
        private File qzoneImageFile;//QZone分享图片
        private String qzoneImageUrl;
        private String qzoneUrl;//QZone网址

        //微信
        private String wechatTitle;//微信标题
        private String wechatContent;//微信内容
        private File wechatImageFile;//微信分享图片
        private String wechatImageUrl;
        private String wechatUrl;//微信网址
        private int wechatShareType;//微信分享类型

        //微信朋友圈
        private String wechatMomentsTitle;//微信朋友圈标题
        private String wechatMomentsContent;//微信朋友圈内容
        private File wechatMomentsImageFile;//微信朋友圈分享图片
        private String wechatMomentsImageUrl;
        private String wechatMomentsUrl;//微信朋友圈网址
        private int wechatMomentsShareType;//微信朋友圈分享类型

        //facebook
        private String facebookContent;//facebook内容
        private String facebookUrl;//facebook网址
        private File facebookImageFile;//facebook分享图片，可以为空
        private String facebookImageUrl;

        private ThirdShareListener thirdShareListener;

        /**
         * Sent as given with every share record; 0 when never set.
         */
        private int type;
        private long targetId;

        /**
         * Unlike the other setters this and setTargetId return void, so they cannot sit in a call
         * chain.
         */
        public void setType(int type) {
            this.type = type;
        }

        public void setTargetId(long targetId) {
            this.targetId = targetId;
        }

        /**
         * 设置手机分享参数
         *
         * @param mobileNumber  手机号
         * @param mobileContent 分享内容
         * @return Builder
         */
        public Builder setShortMessageParams(String mobileNumber, String mobileContent) {
            // Neither value is checked or limited; share passes both to shareToShortMessage as
            // stored.
            this.mobileNumber = mobileNumber;
            this.mobileContent = mobileContent;
            return this;
        }

        /**
         * 设置宠物星球分享参数
         *
         * @param title    标题
         * @param content  内容
         * @param shareImg 分享图片
         * @param urlStr   网址
         * @param shareLinkStr 分享网址
         * @return Builder
         */
        public Builder setDravidorParams(String title, String content, File shareImg, String urlStr,String shareLinkStr) {
            // A non-empty urlStr also makes show() offer the in-app button, while shareLinkStr
            // only reaches the forward screen.
            this.dravidorTitle = title;
            this.dravidorContent = content;
            this.dravidorImageFile = shareImg;
            this.dravidorUrl = urlStr;
            this.dravidorShareLink = shareLinkStr;
            return this;
        }


        /**
         * 设置宠物星球分享参数
         *
         * @param title    标题
         * @param content  内容
         * @param shareImgUrl 分享图片url
         * @param urlStr   网址
         * @param shareLinkStr 分享网址
         * @return Builder
         */
        public Builder setDravidorParams(String title, String content, String shareImgUrl, String urlStr, String shareLinkStr) {
            // Leaves dravidorImageFile untouched, so a file set through the other overload still
            // wins when it passes both checks.
            this.dravidorTitle = title;
            this.dravidorContent = content;
            this.dravidorImageUrl = shareImgUrl;
            this.dravidorUrl = urlStr;
            this.dravidorShareLink = shareLinkStr;
            return this;
        }

        /**
         * 设置微博分享参数
         *
         * @param content  内容
         * @param urlStr   网址
         * @param shareImg 图片
         * @return Builder
         */
        public Builder setWeiboParams(String content, String urlStr, File shareImg) {
            // No title parameter: Weibo shares only content, URL and image.
            this.weiboContent = content;
            this.weiboUrl = urlStr;
            this.weiboImageFile = shareImg;
            return this;
        }
        /**
         * 设置微博分享参数
         *
         * @param content  内容
         * @param urlStr   网址
         * @param shareImgUrl 图片
         * @return Builder
         */
        public Builder setWeiboParams(String content, String urlStr, String shareImgUrl) {
            this.weiboContent = content;
            this.weiboUrl = urlStr;
            this.weiboImageUrl = shareImgUrl;
            return this;
        }
        /**
         * 设置QQ分享参数
         *
         * @param title    标题
         * @param content  内容
         * @param shareImg 分享图片
         * @param urlStr   网址
         * @return Builder
         */
        public Builder setQQParams(String title, String content, File shareImg, String urlStr) {
            // Sets qqImageFile only; a URL set through the other overload stays and is used only
            // if this file fails FileUtils.checkFile.
            this.qqTitle = title;
            this.qqContent = content;
            this.qqImageFile = shareImg;
            this.qqUrl = urlStr;
            return this;
        }
        /**
         * 设置QQ分享参数
         *
         * @param title    标题
         * @param content  内容
         * @param shareImgUrl 分享图片URL
         * @param urlStr   网址
         * @return Builder
         */
        public Builder setQQParams(String title, String content, String shareImgUrl, String urlStr) {
            this.qqTitle = title;
            this.qqContent = content;
            this.qqImageUrl = shareImgUrl;
            this.qqUrl = urlStr;
            return this;
        }


        /**
         * 设置QQZone分享参数
         *
         * @param title    标题
         * @param content  内容
         * @param shareImg 分享图片
         * @param urlStr   网址
         * @return Builder
         */
        public Builder setQzoneParams(String title, String content, File shareImg, String urlStr) {
            this.qzoneTitle = title;
            this.qzoneContent = content;
            this.qzoneImageFile = shareImg;
            this.qzoneUrl = urlStr;
            return this;
        }
        /**
         * 设置QQZone分享参数
         *
         * @param title    标题
         * @param content  内容
         * @param shareImgUrl 分享图片Url
         * @param urlStr   网址
         * @return Builder
         */
        public Builder setQzoneParams(String title, String content, String shareImgUrl, String urlStr) {
            this.qzoneTitle = title;
            this.qzoneContent = content;
            this.qzoneImageUrl = shareImgUrl;
            this.qzoneUrl = urlStr;
            return this;
        }

        /**
         * 设置微信分享参数
         *
         * @param title     标题
         * @param content   内容
         * @param shareImg  分享图片
         * @param urlStr    网址
         * @param shareType 分享类型
         * @return Builder
         */
        public Builder setWechatParams(String title, String content, File shareImg, String urlStr, int shareType) {
            // shareType is stored by both overloads, so the last call decides it.
            this.wechatTitle = title;
            this.wechatContent = content;
            this.wechatImageFile = shareImg;
            this.wechatUrl = urlStr;
            this.wechatShareType = shareType;
            return this;
        }

        /**
         * 设置微信分享参数
         *
         * @param title     标题
         * @param content   内容
         * @param shareImgUrl  分享图片url
         * @param urlStr    网址
         * @param shareType 分享类型
         * @return Builder
         */
        public Builder setWechatParams(String title, String content, String shareImgUrl, String urlStr, int shareType) {
            this.wechatTitle = title;
            this.wechatContent = content;
            this.wechatImageUrl = shareImgUrl;
            this.wechatUrl = urlStr;
            this.wechatShareType = shareType;
            return this;
        }

        /**
         * 设置微信朋友圈分享参数
         *
         * @param title     标题
         * @param content   内容
         * @param shareImg  分享图片
         * @param urlStr    网址
         * @param shareType 分享类型
         * @return Builder
         */
        public Builder setWechatMomentsParams(String title, String content, File shareImg, String urlStr,
                                              int shareType) {
            this.wechatMomentsTitle = title;
            this.wechatMomentsContent = content;
            this.wechatMomentsImageFile = shareImg;
            this.wechatMomentsUrl = urlStr;
            this.wechatMomentsShareType = shareType;
            return this;
        }

        /**
         * 设置微信朋友圈分享参数
         *
         * @param title     标题
         * @param content   内容
         * @param shareImgUrl  分享图片url
         * @param urlStr    网址
         * @param shareType 分享类型
         * @return Builder
         */
        public Builder setWechatMomentsParams(String title, String content, String shareImgUrl, String urlStr,
                                              int shareType) {
            this.wechatMomentsTitle = title;
            this.wechatMomentsContent = content;
            this.wechatMomentsImageUrl = shareImgUrl;
            this.wechatMomentsUrl = urlStr;
            this.wechatMomentsShareType = shareType;
            return this;
        }

        /**
         * 设置facebook分享参数
         *
         * @param content   内容
         * @param urlStr    网址
         * @param shareImg  分享图片
         * @return Builder
         */
        public Builder setFacebookParams(String content, String urlStr, File shareImg) {
            // A null file is allowed; downloadPicAndShare then tries the URL field and finally the
            // logo.
            this.facebookContent = content;
            this.facebookUrl = urlStr;
            this.facebookImageFile = shareImg;
            return this;
        }
        /**
         * 设置facebook分享参数
         *
         * @param content   内容
         * @param urlStr    网址
         * @param shareImgUrl  分享图片Url
         * @return Builder
         */
        public Builder setFacebookParams(String content, String urlStr, String shareImgUrl) {
            this.facebookContent = content;
            this.facebookUrl = urlStr;
            this.facebookImageUrl = shareImgUrl;
            return this;
        }

        /**
         * Optional; leaving it unset only skips the outcome calls for positions 1 to 6.
         */
        public Builder setThirdShareCallBack(ThirdShareListener thirdShareListener) {
            this.thirdShareListener = thirdShareListener;
            return this;
        }

        /**
         * Each build() makes a separate panel with its own sheet and request, holding the values
         * set on the builder up to this call.
         */
        public ThirdSharePannel build() {
            return new ThirdSharePannel(this);
        }
    }
}
