/*
 * Connects the app's share screens to the third-party share library. Each platform check, login,
 * profile lookup, share and logout fetches the ShareUtils instance for the module manager's
 * current activity, passes that activity along and forwards the call. Login, profile and share
 * calls wrap the caller's listener in one that first logs a failure through ExceptionLogUtils and
 * then relays fail, complete or cancel; when the caller's listener is null, every callback is
 * dropped. On activity creation the module writes two bundled drawables to files as share images
 * and stores their paths in static fields once each save reports back; activity release cancels
 * the pending save. Sharing to another app user goes through MessagingController instead of the
 * share library.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.PictureController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.sharelib.IShareInterface;
import callara.client.android.sharelib.OnAuthListener;
import callara.client.android.sharelib.OnCheckTokenListener;
import callara.client.android.sharelib.OnGetPlatformAccountInfoListener;
import callara.client.android.sharelib.ShareUtils;
import callara.client.android.sharelib.ShareUtils.PlatformShareListener;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

/**
 * Implements IShareInterface by delegation. Of the BaseModule lifecycle hooks, only
 * onActivityCreate and onActivityRelease do any work; the rest are empty.
 */
public class ThirdShareModule extends BaseModule implements IShareInterface{
	
	/**
	 * Numeric codes for share targets. The values jump from 5 to 8, so code that walks a range of
	 * numbers meets two values that have no constant; compare against these names instead.
	 */
	public static final int SHARE_TYPE_QQ = 1;// QQ
	public static final int SHARE_TYPE_QZONE = 2;// QQ空间
	public static final int SHARE_TYPE_SINA = 3;// 新浪微博
	public static final int SHARE_TYPE_WECHAT = 4;// 微信
	public static final int SHARE_TYPE_WECHAT_MOMECTS = 5;// 朋友圈
	public static final int SHARE_TYPE_DRAVIDOR_FRIEND = 8;// 宠物星球好友
	
	/**
	 * Path of the saved share logo file. It is static, so every module instance sees it. It is
	 * null until the first save in onActivityCreate reports back, and afterwards it keeps the last
	 * path written.
	 */
	public static String LOGO_IMAGE_PATH;
	/**
	 * Same as LOGO_IMAGE_PATH, but for the file saved from the third_share_weibo_icon drawable by
	 * the second save in onActivityCreate.
	 */
	public static String LOGO_IMAGE_PATH_WEIBO;
	/**
	 * This is a resource id, not text; getWeiBoName resolves the same id to its string.
	 */
	public static final int WEIBO_NAME = R.string.pet_text_1137;
	/**
	 * Fixed remote icon address. Unlike the two local paths, it needs no setup in
	 * onActivityCreate.
	 */
	public static final String DRAVIDOR_LOGO_URL = "http://res.sharelogo.example/app/images/icon-x300.png"; //宠物星球分享图标地址

	/**
	 * Resolves the string through PetStringUtil on each call instead of holding the text in a
	 * field.
	 */
	public static String getWeiBoName() {
		return PetStringUtil.getString(R.string.pet_text_1137);
	}
	/**
	 * Holds the last save request started by onActivityCreate so that onActivityRelease can cancel
	 * it. It is null when no save was started and after release; it is not cleared when a save
	 * completes.
	 */
	private Controller mController;
	
	/**
	 * Supplies the activity for every ShareUtils call and the dialog module used by
	 * shareToWechatMoments. Every delegating method reads the activity from it at call time.
	 */
	private ModuleManager mModuleManager;
	
	public ThirdShareModule(ModuleManager moduleManager) {
		mModuleManager = moduleManager;
	}
	
	@Override
	public String getModuleName() {
		return "ThirdShareModule";
	}

	@Override
	public void onActivityCreate() {
		// A new logo file is written only when the path was never set or checkFile rejects the
		// file. If the file still passes, nothing is saved and the static path is reused as it is.
		if(TextUtils.isEmpty(LOGO_IMAGE_PATH) || !FileUtils.checkFile(new File(LOGO_IMAGE_PATH))){
			Account loginAccount = AccountManager.getInstance().getLoginAccount();
			// Writes the share_local_img drawable under the name 442share_logo.jpg for the
			// logged-in account. The path is stored only in onNext, so a failed save leaves
			// LOGO_IMAGE_PATH unchanged, and the next onActivityCreate checks and tries again.
			mController = PictureController.getInstance().savePicToFile(loginAccount, "442share_logo.jpg", R.drawable.share_local_img, new Listener<File>() {
	
				@Override
				public void onNext(Controller controller, File data) {
					// Runs when the save reports back, not during onActivityCreate. Code that
					// reads LOGO_IMAGE_PATH right after creation may still see null or the
					// previous path.
					LOGO_IMAGE_PATH = data.getPath();
				}
			});
		}
		// Checked independently of the logo, so on a given call either file, both or neither may
		// be saved.
		if(TextUtils.isEmpty(LOGO_IMAGE_PATH_WEIBO) || !FileUtils.checkFile(new File(LOGO_IMAGE_PATH_WEIBO))){
			Account loginAccount = AccountManager.getInstance().getLoginAccount();
			// Reassigns mController. When both files were missing, the field ends up holding this
			// Weibo icon request, and the logo request is no longer referenced by the module.
			mController = PictureController.getInstance().savePicToFile(loginAccount, "442third_share_weibo_icon.jpg", R.drawable.third_share_weibo_icon, new Listener<File>() {
	
				@Override
				public void onNext(Controller controller, File data) {
					// Set the same way as LOGO_IMAGE_PATH: only on success, and only once the save
					// reports back.
					LOGO_IMAGE_PATH_WEIBO = data.getPath();
				}
			});
		}
	}

	/**
	 * Empty: the module binds nothing to the activity's view.
	 */
	@Override
	public void onActivityCreateView(View view) {}
	
	/**
	 * This hook and the ones below it, up to onActivityFinish, are empty. The module saves or
	 * restores no state of its own, and login results are not handled in onActivityResult here.
	 */
	@Override
	public void onActivityResume() {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityPause() {
		
	}

	@Override
	public void onActivityFinish() {
		
	}
	
	@Override
	public void onActivityRelease() {
		// Cancels the pending save and clears the field, so a second release does nothing. Paths
		// already written stay in the static fields for later instances.
		if (mController != null) {
			mController.cancelController();
			mController = null;
		}
	}

	@Override
	public boolean checkWeiboClientValid() {
		// Each client check answers synchronously from ShareUtils for the current activity.
		// shareToWechat and shareToWechatMoments call checkWechatClientValid before sharing.
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQQClientValid() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkWechatClientValid() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQzoneClientValid() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkQzoneClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkFacebookClientValid() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkFacebookClientValid(mModuleManager.getActivity());
	}

	@Override
	public boolean checkWeiboToken() {
		// The token checks return a boolean at once. The *TokenExpired methods below answer later
		// through an OnCheckTokenListener instead.
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkWeiboToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQZoneToken() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkQZoneToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkQQToken() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkQQToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkWechatToken() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkFacebookToken() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkFacebookToken(mModuleManager.getActivity());
	}

	@Override
	public boolean checkLineToken() {
		return ShareUtils.getInstance(mModuleManager.getActivity()).checkLineToken(mModuleManager.getActivity());
	}

	@Override
	public void checkWeiboTokenExpired(OnCheckTokenListener listener) {
		// Weibo maps onto the library's Sina-named methods, here and in weiboAuth and
		// getWeiboPlatformInfo. The listener is passed through directly, without the logging
		// wrapper used by the login and share calls.
		ShareUtils.getInstance(mModuleManager.getActivity()).checkSinaTokenExpired(mModuleManager.getActivity(),listener);
	}

	@Override
	public void checkQQTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance(mModuleManager.getActivity()).checkQQTokenExpired(mModuleManager.getActivity(),listener);
	}

	@Override
	public void checkWechatTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance(mModuleManager.getActivity()).checkWechatTokenExpired(mModuleManager.getActivity(), listener);
	}

	@Override
	public void checkFacebookTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance(mModuleManager.getActivity()).checkFacebookTokenExpired(mModuleManager.getActivity(),listener);
	}

	@Override
	public void checkLineTokenExpired(OnCheckTokenListener listener) {
		ShareUtils.getInstance(mModuleManager.getActivity()).checkLineTokenExpired(mModuleManager.getActivity(),listener);
	}

	@Override
	public void weiboAuth(final OnAuthListener listener) {
		// Wraps the caller's listener. A failure is posted to ExceptionLogUtils under the tag
		// ThirdShare and then relayed; complete and cancel are relayed unchanged.
		ShareUtils.getInstance(mModuleManager.getActivity()).sinaAuth(mModuleManager.getActivity(),new OnAuthListener() {
			
			@Override
			public void onFail(Throwable t) {
				// The log call sits inside the null check, so a login started with a null listener
				// fails without any logged exception.
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "oauth weibo fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds) {
				if(listener != null){
					// Token, method, openID and expiredTimeInSeconds are relayed exactly as
					// received; no conversion happens here.
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void qqAuth(final OnAuthListener listener) {
		// Same wrapper as weiboAuth, with failures logged as "oauth qq fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).qqAuth(mModuleManager.getActivity(),new OnAuthListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "oauth qq fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void qZoneAuth(final OnAuthListener listener) {
		// Same wrapper, calling the library's QZone login and logging "oauth qzone fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).qZoneAuth(mModuleManager.getActivity(),new OnAuthListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "oauth qzone fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void wechatAuth(final OnAuthListener listener) {
		// Same wrapper for the WeChat login. Unlike shareToWechat, it does not check the client
		// before calling ShareUtils.
		ShareUtils.getInstance(mModuleManager.getActivity()).wechatAuth(mModuleManager.getActivity(),new OnAuthListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "oauth wechat fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void facebookAuth(final OnAuthListener listener) {
		// Same wrapper for the Facebook login, with failures logged as "oauth facebook fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).facebookAuth(mModuleManager.getActivity(),new OnAuthListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "oauth facebook fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void lineAuth(final OnAuthListener listener) {
		// Same wrapper for the Line login, with failures logged as "oauth line fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).lineAuth(mModuleManager.getActivity(),new OnAuthListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "oauth line fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void getWeiboPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
		// Wraps the profile lookup the same way as the login calls. onComplete also carries
		// nickName, gender, headimageurl and describe, which are relayed in the same order.
		ShareUtils.getInstance(mModuleManager.getActivity()).getSinaPlatformInfo(mModuleManager.getActivity(),new OnGetPlatformAccountInfoListener() {
			
			@Override
			public void onFail(Throwable t) {
				// As with login, failures are logged only when a listener was given.
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "get weibo platform info fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds, String nickName, int gender,
					String headimageurl, String describe) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds, nickName, gender, headimageurl, describe);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void getQQPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
		// Same profile wrapper for QQ, with failures logged as "get qq platform info fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).getQQPlatformInfo(mModuleManager.getActivity(),new OnGetPlatformAccountInfoListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "get qq platform info fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds, String nickName, int gender,
					String headimageurl, String describe) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds, nickName, gender, headimageurl, describe);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void getWeChatPlatformInfo(final OnGetPlatformAccountInfoListener listener) {
		// Same profile wrapper for WeChat, with failures logged as "get wechat platform info
		// fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).getWeChatPlatformInfo(mModuleManager.getActivity(),new OnGetPlatformAccountInfoListener() { 
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "get wechat platform info fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds, String nickName, int gender,
					String headimageurl, String describe) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds, nickName, gender, headimageurl, describe);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
	public void getFacebookPlatformInfo(
			final OnGetPlatformAccountInfoListener listener) {
		// Same profile wrapper for Facebook, with failures logged as "get facebook platform info
		// fail".
		ShareUtils.getInstance(mModuleManager.getActivity()).getFacebookPlatformInfo(mModuleManager.getActivity(),new OnGetPlatformAccountInfoListener() {
			
			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "get facebook platform info fail", t);
					listener.onFail(t);
				}
			}
			
			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds, String nickName, int gender,
					String headimageurl, String describe) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds, nickName, gender, headimageurl, describe);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}
		});
	}

	@Override
    public void getLinePlatformInfo(final OnGetPlatformAccountInfoListener listener) {
	    // Same profile wrapper for Line, with failures logged as "get Line platform info fail".
	    ShareUtils.getInstance(mModuleManager.getActivity()).getLinePlatformInfo(mModuleManager.getActivity(),new OnGetPlatformAccountInfoListener() {    

			@Override
			public void onFail(Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "get Line platform info fail", t);
					listener.onFail(t);
				}
			}

			@Override
			public void onComplete(String accessToken, String method, String openID,
					long expiredTimeInSeconds, String nickName, int gender,
					String headimageurl, String describe) {
				if(listener != null){
					listener.onComplete(accessToken, method, openID, expiredTimeInSeconds, nickName, gender, headimageurl, describe);
				}
			}
			
			@Override
			public void onCancel() {
				if(listener != null){
					listener.onCancel();
				}
			}   
		});     
    }
	
	/**
	 * Sends the share as an image-text message from the logged-in account to another user of the
	 * app. The listener must be non-null, because both callbacks call it without a check, unlike
	 * the platform wrappers. The reported site is always the fixed text "Dravidor inside share",
	 * not shareSite.
	 */
	public void shareToDravidorUser(UserBean userBean,String shareSite,String title,String content,String targetUrl,String localImage,String networkImage,final PlatformShareListener listener){
		// The message is sent from the currently logged-in account to userBean. shareSite, title,
		// content, targetUrl and both image arguments go to MessagingController unchanged.
		MessagingController.getInstance().sendImageTextMessageToUser(AccountManager.getInstance().getLoginAccount(), userBean, shareSite, title, content, targetUrl, localImage, networkImage,new Listener(){

			@Override
			public void onNext(Controller controller, Object data) {
				// The base handler runs first, and then the caller is notified with the fixed site
				// label.
				super.onNext(controller, data);
				listener.onComplete("Dravidor inside share");
			}

			@Override
			public void onError(Controller controller, ClientException error) {
				super.onError(controller, error);
				// Logs and reports the exception held inside the ClientException, not the
				// ClientException itself.
				ExceptionLogUtils.postCatchedException("ThirdShare", "Dravidor inside share fail", error.getException());
				listener.onError("Dravidor inside share", error.getException());
			}
		});
    }

	@Override
	public void shareToWeibo(String desc, String path,
			final PlatformShareListener listener) {
		// A Weibo share takes only a description and an image path. There is no client check
		// before the call, unlike the two WeChat shares.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToWeibo(mModuleManager.getActivity(), desc, path, new PlatformShareListener() {
			
			@Override
			public void onError(String shareSite, Throwable t) {
				// The failure is logged only when a listener was given, as in the login wrappers.
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "share to weibo fail", t);
					listener.onError(shareSite, t);
				}
			}
			
			@Override
			public void onComplete(String shareSite) {
				if(listener != null){
					listener.onComplete(shareSite);
				}
			}
			
			@Override
			public void onCancel(String shareSite) {
				if(listener != null){
					listener.onCancel(shareSite);
				}
			}
		});
	}

	@Override
	public void shareToQQ(String title, String desc, String summary,
			String path,boolean share, final PlatformShareListener listener) {
		// The boolean share flag is forwarded untouched; this module gives it no meaning of its
		// own.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToQQ(mModuleManager.getActivity(), title,desc,summary, path,share, new PlatformShareListener() {
			
			@Override
			public void onError(String shareSite, Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "share to qq fail", t);
					listener.onError(shareSite, t);
				}
			}
			
			@Override
			public void onComplete(String shareSite) {
				if(listener != null){
					listener.onComplete(shareSite);
				}
			}
			
			@Override
			public void onCancel(String shareSite) {
				if(listener != null){
					listener.onCancel(shareSite);
				}
			}
		});
	}

	@Override
	public void shareToQZone(String title, String desc, String summary,
			String path,boolean share, final PlatformShareListener listener) {
		// Takes the same arguments as shareToQQ but goes through the QZone entry point, and
		// failures are logged as qzone failures.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToQZone(mModuleManager.getActivity(), title,desc,summary, path,share, new PlatformShareListener() {
			
			@Override
			public void onError(String shareSite, Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "share to qzone fail", t);
					listener.onError(shareSite, t);
				}
			}
			
			@Override
			public void onComplete(String shareSite) {
				if(listener != null){
					listener.onComplete(shareSite);
				}
			}
			
			@Override
			public void onCancel(String shareSite) {
				if(listener != null){
					listener.onCancel(shareSite);
				}
			}
		});
	}

	@Override
	public void shareToWechat(String title, String desc, String summary,
			String path, int scene, final PlatformShareListener listener) {
		// When the WeChat client check fails, an alert is shown and the method returns before
		// reaching ShareUtils. The listener then receives no completion, error or cancel for this
		// case.
		if(!checkWechatClientValid()){
			// Built directly with DraviDorDialogBuilder; shareToWechatMoments shows the same three
			// strings through the dialog module instead.
			new DraviDorDialogBuilder(mModuleManager.getActivity()).title(PetStringUtil.getString(R.string.pet_text_1362)).content(PetStringUtil.getString(R.string.pet_text_289)).positiveText(PetStringUtil.getString(R.string.pet_text_ok)).show();
			return;
		}
		// scene is forwarded to ShareUtils unchanged; this method does not check its value.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechat(mModuleManager.getActivity(), title,desc,summary, path,scene, new PlatformShareListener() {
			
			@Override
			public void onError(String shareSite, Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "share to wechat fail", t);
					listener.onError(shareSite, t);
				}
			}
			
			@Override
			public void onComplete(String shareSite) {
				if(listener != null){
					listener.onComplete(shareSite);
				}
			}
			
			@Override
			public void onCancel(String shareSite) {
				if(listener != null){
					listener.onCancel(shareSite);
				}
			}
		});
	}

	@Override
	public void shareToWechatMoments(String title, String desc,
			String summary, String path, int scene,
			final PlatformShareListener listener) {
		// Same early return as shareToWechat: when the client is missing, the listener gets no
		// callback.
		if(!checkWechatClientValid()){
			mModuleManager.getDialogModule().showOneButtonDialog(PetStringUtil.getString(R.string.pet_text_1362), PetStringUtil.getString(R.string.pet_text_289), PetStringUtil.getString(R.string.pet_text_ok),null);
			return;
		}
		// Uses the separate shareToWechatMoments entry point, with the same argument order as
		// shareToWechat.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToWechatMoments(mModuleManager.getActivity(), title,desc,summary, path,scene, new PlatformShareListener() {			
			@Override
			public void onError(String shareSite, Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "share to wechatmoments fail", t);
					listener.onError(shareSite, t);
				}
			}
			
			@Override
			public void onComplete(String shareSite) {
				if(listener != null){
					listener.onComplete(shareSite);
				}
			}
			
			@Override
			public void onCancel(String shareSite) {
				if(listener != null){
					listener.onCancel(shareSite);
				}
			}
		});
	}

	@Override
	public void shareToFacebook(String title, String desc, String path,
			final PlatformShareListener listener) {
		// No client check before sharing, unlike the WeChat paths. Failures are logged as facebook
		// failures when a listener is given.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToFacebook(mModuleManager.getActivity(), title,desc, path, new PlatformShareListener() {			
			@Override
			public void onError(String shareSite, Throwable t) {
				if(listener != null){
					ExceptionLogUtils.postCatchedException("ThirdShare", "share to facebook fail", t);
					listener.onError(shareSite, t);
				}
			}
			
			@Override
			public void onComplete(String shareSite) {
				if(listener != null){
					listener.onComplete(shareSite);
				}
			}
			
			@Override
			public void onCancel(String shareSite) {
				if(listener != null){
					listener.onCancel(shareSite);
				}
			}
		});
	}

	@Override
	public void shareToShortMessage(String title, String desc) {
		// Takes no listener, so neither success nor failure reaches the caller or
		// ExceptionLogUtils.
		ShareUtils.getInstance(mModuleManager.getActivity()).shareToShortMessage(mModuleManager.getActivity(), title, desc);
	}

	@Override
	public void clearQQAuth() {
		// Each clear call hands the current activity to the matching ShareUtils clear method and
		// returns nothing, with no listener to report the result.
		ShareUtils.getInstance(mModuleManager.getActivity()).clearQQAuth(mModuleManager.getActivity());
	}

	@Override
	public void clearWeiboAuth() {
		// The ShareUtils method is named clearWeiBoAuth, unlike the Sina naming used by the other
		// Weibo calls.
		ShareUtils.getInstance(mModuleManager.getActivity()).clearWeiBoAuth(mModuleManager.getActivity());
	}

	@Override
	public void clearWechatAuth() {
		ShareUtils.getInstance(mModuleManager.getActivity()).clearWechatAuth(mModuleManager.getActivity());
	}

	@Override
	public void clearFacebookAuth() {
		ShareUtils.getInstance(mModuleManager.getActivity()).clearFacebookAuth(mModuleManager.getActivity());
	}

	@Override
	public void clearLineAuth() {
		// The Line counterpart of the clear calls, with the same call shape as the others.
		ShareUtils.getInstance(mModuleManager.getActivity()).clearLineAuth(mModuleManager.getActivity());		
	}
}
