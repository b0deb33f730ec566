/*
 * Runs the client's account and user-relationship operations against HttpUserStore: login,
 * registration, visitor login and silent re-login, password changes, profile edits, follow, block
 * and special-follow actions, contact syncing, account binding and many paged list reads. Most
 * public operations return a Controller at once and do their work on background queues (the HTTP
 * thread or the IO or DB command queue), reporting to the Listener through callStart, optional
 * cache callbacks, callNext, callComplete or callError. Login-type flows build or refresh the
 * stored Account and cache its service hosts and server time before notifying BaseApplication, and
 * reloginSync later replays the credentials stored that way. Most single-field profile edits
 * change the local Account first and write the old value back if the request fails, posting an
 * event both times. Reads that take needCache deliver memory, database or file cache before the
 * network result and save fresh results afterwards.
 */
package callara.client.android.library.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.AttentionUserBean;
import callara.client.android.library.bean.CollectBean;
import callara.client.android.library.bean.ConditionListBean;
import callara.client.android.library.bean.ContactUserBean;
import callara.client.android.library.bean.ContentBean;
import callara.client.android.library.bean.DeliveryAddressBean;
import callara.client.android.library.bean.FansUserBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.InviteFriendsBean;
import callara.client.android.library.bean.KnowledgeToolsGroupListBean;
import callara.client.android.library.bean.NoteBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.SinaFriendBean;
import callara.client.android.library.bean.StateBean;
import callara.client.android.library.bean.UpdateResourceBean;
import callara.client.android.library.bean.UpdateResourceResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.UserCommunityBean;
import callara.client.android.library.bean.UserInfoListBean;
import callara.client.android.library.bean.UserWalletInfo;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AccountInfoChangeEvent;
import callara.client.android.library.events.AccountInfoCompletenessEvent;
import callara.client.android.library.events.AttentionUnSpecialEvent;
import callara.client.android.library.events.BlackUserSetEvent;
import callara.client.android.library.events.BlackUserUnSetEvent;
import callara.client.android.library.events.CollectAddEvent;
import callara.client.android.library.events.CollectDeleteEvent;
import callara.client.android.library.events.OtherUserInfoChangeEvent;
import callara.client.android.library.events.ProfessionalTaskNumReadedEvent;
import callara.client.android.library.events.RaisePetAgeChangeEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.SpecialAttentionEvent;
import callara.client.android.library.events.UnAttentionEvent;
import callara.client.android.library.events.UserAttentionEvent;
import callara.client.android.library.events.message.ChatRecordChangeEvent;
import callara.client.android.library.events.person.UserInfoUpdateEvent;
import callara.client.android.library.events.person.UserNoteEvent;
import callara.client.android.library.http.bean.AuthInfoBean;
import callara.client.android.library.http.bean.ChatPrivacyBean;
import callara.client.android.library.http.bean.CompletenessBean;
import callara.client.android.library.http.bean.GetBindAccountsBean;
import callara.client.android.library.http.bean.GetBlackUserList;
import callara.client.android.library.http.bean.GetChatBackGroundListBean;
import callara.client.android.library.http.bean.GetContactUsersBean;
import callara.client.android.library.http.bean.GetDeliveryAddressListBean;
import callara.client.android.library.http.bean.GetLikeUsersBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMyCollectsBean;
import callara.client.android.library.http.bean.GetMyPostsBean;
import callara.client.android.library.http.bean.GetRecommendUsersBean;
import callara.client.android.library.http.bean.GetSinaFriendsBean;
import callara.client.android.library.http.bean.GetUpdateResourceResultsBean;
import callara.client.android.library.http.bean.GetUserAttentionsBean;
import callara.client.android.library.http.bean.GetUserCommentsBean;
import callara.client.android.library.http.bean.GetUserFansesBean;
import callara.client.android.library.http.bean.GetUserFriendsBean;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.http.bean.SysUserInfoBean;
import callara.client.android.library.http.bean.UploadContactsBean;
import callara.client.android.library.http.bean.UserCenterBean;
import callara.client.android.library.http.bean.UserInfoBean;
import callara.client.android.library.http.bean.UserListBean;
import callara.client.android.library.http.bean.VerifyCodeBean;
import callara.client.android.library.http.bean.VistorLoginBean;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.socket.bean.ReceiveProfessionalTaskNumBody;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.local.sharepre.BusinessPreferencesStore;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.remote.HttpBusinessStore;
import callara.client.android.library.store.remote.HttpSinaStore;
import callara.client.android.library.store.remote.HttpUserStore;
import callara.client.android.library.store.remote.core.LoginReq;
import callara.client.android.library.store.remote.core.RegisterReq;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.code.MD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import dravidor.client.android.controller.R;
import dravidor.client.android.sign.NativeLibUtil;

/**
 * Controller-returning methods share one lifecycle. A Controller is built from the account and
 * listener, and callStart fires on the caller's thread. The work is then posted with
 * runToAsyncThreadWithHttp or a runToAsyncCommandQueue method, and the listener gets
 * callCacheComplete or callCacheFail for cached data, callNext with the fresh value and
 * callComplete, or callError with a ClientException. Short operations instead use
 * runCommandController or runDataController with a ControllerRunnable. Its run method returns the
 * value, and its optional onPreRun and onPostRun hooks add side effects before the request or
 * after success.
 */
public class UserController extends BaseControllers {

	/**
	 * Returns the one instance held by SingletonHolder; the holder class, and so the controller,
	 * is only initialized on the first call.
	 */
	public static UserController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Private so that getInstance is the only way to obtain the controller.
	 */
	private UserController() {
	}

	/**
	 * Sends the push token and its type for the account; the Boolean returned by the store goes
	 * straight to the listener, and nothing is stored locally.
	 */
	public Controller updatePushToken(Account account, final String token, final int type, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePushToken(controller.getTag(), token, type);
			}
		});
	}

	/**
	 * Checks in the background, 10 * 1000 ms (ten seconds) after the call, whether the resources
	 * of types 1 and 3 changed since the times kept in BusinessPreferencesStore. A returned entry
	 * with a matching type and status 1 starts that type's update check in its own controller.
	 * Only that check's onComplete writes the server's updateTime back as the new last update
	 * time. There is no Controller or listener; every failure, including a missing login account,
	 * ends in a debug log entry.
	 */
	public void initUpdateResource() {
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					// The login account current when the task runs is used, ten seconds after the
					// call, not one captured by the caller.
					final Account account = AccountManager.getInstance().getLoginAccount();
					final UpdateResourceBean faceBean = BusinessPreferencesStore.getLastUpdateResourceTimes(account, 1);
					final UpdateResourceBean occupationBean = BusinessPreferencesStore.getLastUpdateResourceTimes(account, 3);
					// The array order only fixes the order of the request list; results are
					// matched back by type, not by position.
					UpdateResourceBean[] beans = new UpdateResourceBean[]{ faceBean, occupationBean };
					List<Map<String, Object>> list = new ArrayList<>();

					for (UpdateResourceBean bean : beans) {
						// Each request entry is a two-key map, for example {type=3,
						// updateTime=<stored time for type 3>}.
						Map<String, Object> updateResource = new ArrayMap<>();
						updateResource.put("type", bean.type);
						updateResource.put("updateTime", bean.lastUpdateTime);
						list.add(updateResource);
					}

					// A null tag is passed because this background task has no Controller.
					GetUpdateResourceResultsBean getUpdateResourceResultBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class).updateResource(null, list);
					if (getUpdateResourceResultBean != null && getUpdateResourceResultBean.latest != null && !getUpdateResourceResultBean.latest.isEmpty()) {
						// The nested loops pair every returned entry with the local bean of the
						// same type. An entry whose type is not in beans, or whose status is not
						// 1, is ignored and its stored time stays as it was.
						for (UpdateResourceResultBean bean : getUpdateResourceResultBean.latest) {
							for (final UpdateResourceBean beanTmp : beans) {
								if (beanTmp.type == bean.type) {
									// Copied into a final local so the anonymous listeners below
									// can read the server's updateTime.
									final UpdateResourceResultBean beanTmp2 = bean;
									// type 1: face resources, type 3: occupation resources
									if (beanTmp.type == 1 && bean.status == 1) {
										FaceController.getInstance().checkFaceUpdate(account, new Listener<Boolean>() {

											@Override
											public void onComplete(Controller controller) {
												// The same bean that was sent is updated, so the
												// saved record keeps its type and only its time
												// moves forward.
												beanTmp.lastUpdateTime = beanTmp2.updateTime;
												BusinessPreferencesStore.saveLastUpdateResourceTimes(account, beanTmp);
											}
									
										});
									} else if (beanTmp.type == 3 && bean.status == 1) {
										OccupationController.getInstance().checkOccupationUpdate(account, new Listener<Boolean>() {

											@Override
											public void onComplete(Controller controller) {
												// Mirrors the branch above: the type 3 time is
												// stored only once its own check completes.
												beanTmp.lastUpdateTime = beanTmp2.updateTime;
												BusinessPreferencesStore.saveLastUpdateResourceTimes(account, beanTmp);
											}
									
										});
									}
								}
							}
						}
					}
				} catch (ClientException e) {
					// Both catch blocks only log under the Init tag; nothing is retried here, and
					// the stored times stay unchanged.
					LogUtils.d("Init", "更新应用资源失败");
				} catch (Exception e) {
					LogUtils.d("Init", "更新应用资源失败");
				}
			}
		}, 10 * 1000);
	}

	/**
	 * Logs in with a password or a third-party token and, on success, replaces the stored login
	 * account. A non-empty password is sent as getPassword of its lower-cased text followed by
	 * thirdName; a null or empty password is sent as an empty string. The LoginBean then feeds
	 * saveLoginAccount and saveLoginSetting, BaseApplication is told of the login with false, and
	 * only then does the listener get true. A ClientException is passed on unchanged; any other
	 * exception becomes the pet_text_2371 message.
	 */
	public Controller login(Account registerAccount, final int loginType, final String thirdUnionId, final String thirdName, final String password, final String token, final long tokenExpireTime, final String countryCode, final String userType, Listener<Boolean> listener) {
		// callStart runs on the calling thread before the request is queued, so the listener sees
		// the start before any result.
		final Controller controller = new Controller(registerAccount, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					final Account account;
					// The device text, installation id, MAC, model and build code are gathered
					// again on every attempt; register, reloginSync and vistorLoginSync gather the
					// same set.
					String device = "Android " + AndroidUtils.getPlatformVersion();
					String deviceId = BaseApplication.appLike.getInstallationId();
					String mac = DeviceUtils.getMac(BaseApplication.app);
					String model = DeviceUtils.getDeviceModel();
					String appVersion = String.valueOf(BaseApplication.appLike.getBuildCode());
					String pwd = "";
					// The signed form, not the plain password, is what saveLoginAccount stores,
					// which is why reloginSync can resend it without the user typing the password
					// again.
					if (TextUtils.isEmpty(password)) {
						pwd = "";
					} else {
						pwd = getPassword(password.toLowerCase() + thirdName);
					}

					// The literal 1 in the argument list is sent on this path; reloginSync sends 2
					// in the same position.
					LoginBean loginBean = registerAccount.getHttpStoreManager().getStore(HttpUserStore.class).login(//
							controller.getTag(), //
							new LoginReq(loginType, thirdName, pwd, token, tokenExpireTime, countryCode), //
							1, //
							thirdUnionId, //
							device, //
							deviceId, //
							model, //
							appVersion, //
							mac, //
							getDeviceInfoJsonObject(), //
							userType);//
					// Builds a fresh Account from the returned uid and makes it the login account.
					// saveLoginSetting must come after it, because it writes the host cache for
					// that account.
					account = saveLoginAccount(loginType, thirdName, pwd, token, tokenExpireTime, countryCode, loginBean);
					saveLoginSetting(account, loginBean);
					// Called only after the account and its host settings are stored.
					BaseApplication.appLike.login(false);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					// Any non-client failure, such as a missing user or urls object in the
					// response, is reported with this generic message.
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2371)));
				}
			}
		});
		return controller;
	}

	/**
	 * Gets a new session synchronously from the credentials already stored on the account and
	 * throws ClientException to the caller on failure. The stored password is already signed, so
	 * it is sent as it is. The tag is the current time in milliseconds because there is no
	 * Controller. The same Account object is refreshed by updateLoginAccount instead of a new one
	 * being built, and BaseApplication is then told of the login with true, where login passes
	 * false.
	 */
	public void reloginSync(Account account) throws ClientException {
		LogUtils.d("Petstar_Auth", "开始更换SessionKey");

		String device = "Android " + AndroidUtils.getPlatformVersion();
		String deviceId = BaseApplication.appLike.getInstallationId();
		String mac = DeviceUtils.getMac(BaseApplication.app);
		String model = DeviceUtils.getDeviceModel();
		String appVersion = String.valueOf(BaseApplication.appLike.getBuildCode());

		// userType is sent empty here, while login passes the caller's value.
		LoginBean loginBean = account.getHttpStoreManager().getStore(HttpUserStore.class).login(
				String.valueOf(System.currentTimeMillis()), //
				new LoginReq(
						account.getLoginType(), //
						account.getUserName(), //
						account.getPassword(), //
						account.getThirdToken(), //
						account.getThirdExpireTime(), //
						account.getCountryCode()), //
					2, //
					account.getThirdUnionId(), //
					device, //
					deviceId, //
					model, //
					appVersion, //
					mac, //
					getDeviceInfoJsonObject(), //
					"");//
		// Session and user fields are refreshed before the hosts are saved, the same order login
		// uses.
		updateLoginAccount(account, loginBean);
		saveLoginSetting(account, loginBean);

		LogUtils.d("Petstar_Auth", "SessionKey更换成功");

		BaseApplication.appLike.login(true);
	}

	/**
	 * Asks the server to end the session and passes its Boolean on; no local account data is
	 * cleared here.
	 */
	public Controller logout(Account account, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).logout(controller.getTag());
			}
		});
	}

	/**
	 * Registers a new user and then stores the returned account the same way login does, with the
	 * same password signing and pet_text_2376 as the fallback message. Location comes from the
	 * last ClientLocationStore entry; with none, latitude, longitude and the location text are 0,
	 * 0 and an empty string. The listener receives the whole LoginBean instead of a Boolean. The
	 * jumpPage list in the response sets BaseApplication registration flags before login handling
	 * starts.
	 */
	public Controller register(Account registerAccount, final int loginType, final String thirdUnionId, final String thirdName, final String password, final String token, final long tokenExpireTime, final String userType, final String verifyCode, final String countryCode, final String nickName, final String icon, final int gender, final int cityId, final Listener<LoginBean> listener) {
		final Controller controller = new Controller(registerAccount, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
					long latitude = clientLocation == null ? 0 : clientLocation.getLongLat();
					long longitude = clientLocation == null ? 0 : clientLocation.getLongLng();
					// A non-negative cityId is used as given; a negative one falls back to the
					// located city id, and then to 0. Example: cityId -1 with a location in city 7
					// sends 7, while cityId 0 sends 0 even when a location is known.
					int _cityId = cityId >= 0 ? cityId : (clientLocation == null ? 0 : clientLocation.getCityId());
					String where = clientLocation == null ? "" : clientLocation.toString();
					String device = "Android " + AndroidUtils.getPlatformVersion();
					String deviceId = BaseApplication.appLike.getInstallationId();
					String mac = DeviceUtils.getMac(BaseApplication.app);
					String model = DeviceUtils.getDeviceModel();
					String appVersion = String.valueOf(BaseApplication.appLike.getBuildCode());
					String pwd = "";
					if (TextUtils.isEmpty(password)) {
						pwd = "";
					} else {
						pwd = getPassword(password.toLowerCase() + thirdName);
					}

					LoginBean loginBean = registerAccount.getHttpStoreManager().getStore(HttpUserStore.class).register(//
							controller.getTag(), //
							thirdUnionId, //
							new RegisterReq(loginType, thirdName, pwd, token, tokenExpireTime, verifyCode, countryCode), //
							userType, //
							nickName, //
							icon, //
							gender, //
							_cityId, //
							device, //
							deviceId, //
							model, //
							appVersion, //
							mac, //
							getDeviceInfoJsonObject(), //
							latitude, longitude, where);//

					Account account = saveLoginAccount(loginType, thirdName, pwd, token, tokenExpireTime, countryCode, loginBean);
					saveLoginSetting(account, loginBean);
					// jumpPage is a comma-separated list in which 1 sets
					// REGISTER_OPEN_SUBMIT_ACCOUNT_INFO, 2 sets REGISTER_OPEN_ADD_PET and 3 sets
					// REGISTER_OPEN_RECOMMEND_USER. For "1,,3" the empty piece is skipped and the
					// flags for 1 and 3 are set; any other number sets nothing.
					String jumpPage = loginBean.jumpPage;
					if (TextUtils.isEmpty(jumpPage)) {

					} else {
						String[] pageArray = jumpPage.split(",");
						for (String pageTmp : pageArray) {
							if (TextUtils.isEmpty(pageTmp)) {
								continue;
							}

							// A non-numeric piece throws NumberFormatException here, after the
							// account has already been saved, and the generic catch below then
							// reports the pet_text_2376 error.
							Integer page = Integer.valueOf(pageTmp);
							if (page == 1) {
								BaseApplication.REGISTER_OPEN_SUBMIT_ACCOUNT_INFO = true;
							} else if (page == 2) {
								BaseApplication.REGISTER_OPEN_ADD_PET = true;
							} else if (page == 3) {
								BaseApplication.REGISTER_OPEN_RECOMMEND_USER = true;
							}
						}
					}
					BaseApplication.appLike.login(false);
					callNext(controller, loginBean);
					callComplete(controller);
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2376)));
				}
			}
		});
		return controller;
	}

	/**
	 * Signs in as a visitor synchronously and stores the session on the given account instead of
	 * creating a new one. The location is the last known one, or 0 for both coordinates, and the
	 * device JSON is built as for login. BaseApplication.vistorLogin receives true only when
	 * jumpHomePage is 2; any other value, 0 included, gives false.
	 */
	public void vistorLoginSync(Account account) throws ClientException {
		String device = "Android " + AndroidUtils.getPlatformVersion();
		String deviceId = BaseApplication.appLike.getInstallationId();
		String mac = DeviceUtils.getMac(BaseApplication.app);
		String model = DeviceUtils.getDeviceModel();
		String appVersion = String.valueOf(BaseApplication.appLike.getBuildCode());
		ClientLocation clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
		long latitude = clientLocation == null ? 0 : clientLocation.getLongLat();
		long longitude = clientLocation == null ? 0 : clientLocation.getLongLng();
		VistorLoginBean vistorLoginBean = account.getHttpStoreManager().getStore(HttpUserStore.class).vistorLogin(String.valueOf(System.currentTimeMillis()), device, deviceId, model, appVersion, mac, latitude, longitude, getDeviceInfoJsonObject());
		saveLoginAccount(account, vistorLoginBean);
		saveLoginSetting(account, vistorLoginBean);
		BaseApplication.appLike.vistorLogin(vistorLoginBean.jumpHomePage == 2);
	}

	/**
	 * The visitor account keeps its own identity; only its session key is replaced before it is
	 * saved as the login account and written back.
	 */
	private void saveLoginAccount(Account vistorAccount, VistorLoginBean vistorLoginBean) {
		vistorAccount.setSessionKey(vistorLoginBean.sessionId);
		AccountManager.getInstance().saveLoginAccount(vistorAccount);
		vistorAccount.updateToLoginAccount();
	}

	/**
	 * Builds the account that login and register store. The signed password, token data and
	 * country code are kept so reloginSync can replay them, and the uid and session come from the
	 * server. The profile fields come from saveLoginAccountUserInfo. A loginType of 1 records the
	 * user name through saveLastLoginAccountUserName and 7 through
	 * saveLastLoginEmailAccountUserName; other types record neither.
	 */
	private Account saveLoginAccount(int loginType, String thirdName, String password, String token, long tokenExpireTime, String countryCode, LoginBean loginBean) {
		Account account = Account.newAccount(loginBean.user.uid);
		account.setLoginType(loginType);
		account.setUserName(thirdName);
		account.setPassword(password);
		account.setThirdToken(token);
		account.setThirdExpireTime(tokenExpireTime);
		account.setCountryCode(countryCode);

		account.setUid(loginBean.user.uid);
		account.setSessionKey(loginBean.sessionId);
		// The profile fields are filled before AccountManager receives the account, so they are
		// set by the time it is saved.
		saveLoginAccountUserInfo(account, loginBean);
		AccountManager.getInstance().saveLoginAccount(account);
		account.updateToLoginAccount();
		if (account.getLoginType() == 1) {
			AccountManager.getInstance().saveLastLoginAccountUserName(account.getUserName());
		} else if (account.getLoginType() == 7) {
			AccountManager.getInstance().saveLastLoginEmailAccountUserName(account.getUserName());
		}
		return account;
	}

	/**
	 * Used by reloginSync: only the session and profile fields change, while the uid, login type
	 * and stored credentials stay as they were.
	 */
	private void updateLoginAccount(Account account, LoginBean loginBean) {
		account.setSessionKey(loginBean.sessionId);
		saveLoginAccountUserInfo(account, loginBean);
		account.updateToLoginAccount();
	}

	/**
	 * Copies the profile fields carried by a login response. The integer flags map to true only
	 * for the value 1, so updateUserInfo of 0 or 2 both give false for setIsNeedUpdateInfo, and
	 * isBindPhone works the same way.
	 */
	private void saveLoginAccountUserInfo(Account account, LoginBean loginBean) {
		account.setNickName(loginBean.user.nickName);
		account.setAvatar(loginBean.user.getIcon());
		account.setPets(loginBean.user.pets);
		account.setLevel(loginBean.user.level);
		account.setVip(loginBean.user.vip);
		account.setProfessionalType(loginBean.user.professionalType);
		account.setMediaType(loginBean.user.mediaType);
		account.setAuthExplain(loginBean.user.authExplain);
		account.setAuthUserType(loginBean.user.authUserType);
		account.setCityId(loginBean.user.cityId);
		account.setCityName(loginBean.user.cityName);
		account.setNoticeSetting(loginBean.privacy);
		account.setPetLifes(loginBean.petLifes);
		account.setDisable(loginBean.disabled);
		account.setInviteCode(loginBean.inviteCode);
		account.setCoin(loginBean.coin);
		account.setIsNeedUpdateInfo(loginBean.updateUserInfo == 1);
		account.setIsBindPhone(loginBean.isBindPhone == 1);
	}

	/**
	 * Stores each service host from loginBean.urls for this account, hands sysTime to
	 * setServerTimeDifference and scans the comma-separated disabled list. Only the entry 3 has an
	 * effect: it sets isNeedCheckVistor and persists the account, which later makes updateAvatar
	 * refresh the completeness value. For "1,3" the 1 passes through the loop without effect and
	 * the 3 sets the flag; a non-numeric entry throws NumberFormatException out of this method.
	 */
	private void saveLoginSetting(final Account account, LoginBean loginBean) {
		// Ten host entries are written, one per urls field, each under a fixed key string, for
		// example "biz" for urls.business.
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "biz", loginBean.urls.business);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "session", loginBean.urls.session);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "upload", loginBean.urls.upload);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "staticmap", loginBean.urls.staticmap);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "web", loginBean.urls.web);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "store", loginBean.urls.store);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "shop", loginBean.urls.shop);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "device", loginBean.urls.device);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "news", loginBean.urls.news);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "circle", loginBean.urls.circle);

		BaseApplication.setServerTimeDifference(loginBean.sysTime);

		if (TextUtils.isEmpty(loginBean.disabled)) {

		} else {
			String[] array = loginBean.disabled.split(",");
			for (String item : array) {
				if (TextUtils.isEmpty(item)) {
					continue;
				}
				int intItem = Integer.valueOf(item);
				if (intItem == 3) {
					account.setIsNeedCheckVistor(true);
					account.updateToLoginAccount();
				}
			}
		}
	}

	/**
	 * Visitor counterpart of the method above: the same ten host entries and the server time are
	 * stored from a VistorLoginBean.
	 */
	private void saveLoginSetting(final Account account, VistorLoginBean vistorLoginBean) {
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "biz", vistorLoginBean.urls.business);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "session", vistorLoginBean.urls.session);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "upload", vistorLoginBean.urls.upload);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "staticmap", vistorLoginBean.urls.staticmap);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "web", vistorLoginBean.urls.web);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "store", vistorLoginBean.urls.store);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "shop", vistorLoginBean.urls.shop);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "device", vistorLoginBean.urls.device);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "news", vistorLoginBean.urls.news);
		SystemPreferencesStore.getInstance().saveHostCache(BaseApplication.app, account, "circle", vistorLoginBean.urls.circle);

		BaseApplication.setServerTimeDifference(vistorLoginBean.sysTime);

		if (TextUtils.isEmpty(vistorLoginBean.disabled)) {

		} else {
			String[] array = vistorLoginBean.disabled.split(",");
			for (String item : array) {
				if (TextUtils.isEmpty(item)) {
					continue;
				}
				int intItem = Integer.valueOf(item);
			}
		}
	}

	/**
	 * Builds the device description JSON sent with login, re-login, registration and visitor
	 * login. It starts with a fixed package name and adds the boot time only when it is positive,
	 * and each Build field only when it is not empty. It adds the first 32 characters of the first
	 * signing certificate's text only when that text is longer than 32, and SIM and network
	 * operator names when they are not empty. Any exception stops the filling, but the object
	 * built so far is still returned, so callers always get a non-null, possibly partial object.
	 */
	private JSONObject getDeviceInfoJsonObject() {
		JSONObject deviceJsonObject = null;
		try {
			deviceJsonObject = new JSONObject();
			deviceJsonObject.put("packageName", "dravidor.client.android");

			long boottime = DeviceUtils.getBootTime();
			if (boottime > 0) {
				deviceJsonObject.put("bootTime", boottime);
			}
			if (!TextUtils.isEmpty(Build.PRODUCT)) {
				deviceJsonObject.put("product", Build.PRODUCT);
			}
			if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
				deviceJsonObject.put("manufacturer", Build.MANUFACTURER);
			}
			if (!TextUtils.isEmpty(Build.BRAND)) {
				deviceJsonObject.put("brand", Build.BRAND);
			}
			if (!TextUtils.isEmpty(Build.DEVICE)) {
				deviceJsonObject.put("device", Build.DEVICE);
			}
			if (!TextUtils.isEmpty(Build.MODEL)) {
				deviceJsonObject.put("model", Build.MODEL);
			}
			if (!TextUtils.isEmpty(Build.HARDWARE)) {
				deviceJsonObject.put("hardware", Build.HARDWARE);
			}
			if (!TextUtils.isEmpty(Build.FINGERPRINT)) {
				deviceJsonObject.put("fingerprint", Build.FINGERPRINT);
			}
			// GET_SIGNATURES asks PackageManager for the signing certificates; the array can still
			// be null or empty, which the next check covers.
			PackageInfo packageInfo = BaseApplication.app.getPackageManager().getPackageInfo(BaseApplication.app.getPackageName(), PackageManager.GET_SIGNATURES);
			if ((packageInfo.signatures != null) && (packageInfo.signatures.length > 0)) {
				String signature = packageInfo.signatures[0].toCharsString();

				if (!TextUtils.isEmpty(signature)) {
					// A signature text of 32 characters or fewer is left out rather than sent
					// whole.
					if (signature.length() > 32) {
						deviceJsonObject.put("signature", signature.substring(0, 32));
					}
				}
			}
			TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.app.getSystemService(Context.TELEPHONY_SERVICE);
			if (!TextUtils.isEmpty(telephonyManager.getSimOperatorName())) {
				deviceJsonObject.put("simOperatorName", telephonyManager.getSimOperatorName());
			}
			if (!TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
				deviceJsonObject.put("networkOperatorName", telephonyManager.getNetworkOperatorName());
			}
		} catch (Exception e) {
		}
		return deviceJsonObject;
	}

	/**
	 * Resets a forgotten password with a verification code. The new password is signed like a
	 * login password, from its lower-cased text followed by userName, so a later login with the
	 * same user name and password produces the same sign. An empty password is sent as an empty
	 * string, and nothing is stored locally.
	 */
	public Controller findPassword(Account account, final String userName, final String password, final String verifyCode, final String countryCode, final int type, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				String pwd = "";
				if (TextUtils.isEmpty(password)) {
					pwd = "";
				} else {
					pwd = getPassword(password.toLowerCase() + userName);
				}
				return account.getHttpStoreManager().getStore(HttpUserStore.class).resetPassword(controller.getTag(), userName, pwd, verifyCode, countryCode, type);
			}
		}, R.string.pet_text_2377);
	}

	/**
	 * Changes the password of the logged-in user name. The old and new passwords are each signed
	 * from their lower-cased text plus account.getUserName(), matching the way login signed them.
	 * After a successful request, onPostRun stores the new sign on the current login account, so
	 * the next reloginSync replays the new value instead of the old one.
	 */
	public Controller updatePassword(Account account, final String oldPassWord, final String newPassWord, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePassword(//
						controller.getTag(), //
						account.getCountryCode(), //
						account.getUserName(), //
						getPassword(oldPassWord.toLowerCase() + account.getUserName()), //
						getPassword(newPassWord.toLowerCase() + account.getUserName()) //
						);
			}

			@Override
			public void onPostRun(Controller controller, Boolean result) {
				super.onPostRun(controller, result);
				// Recomputed from the same input, so it equals the new sign just sent.
				String pwd = getPassword(newPassWord.toLowerCase() + account.getUserName());
				// Writes to AccountManager's login account, which is looked up here rather than
				// taken from the account parameter.
				final Account currentAccount = AccountManager.getInstance().getLoginAccount();
				currentAccount.setPassword(pwd);
				currentAccount.updateToLoginAccount();
			}
		}, R.string.pet_text_2377);
	}

	/**
	 * 获取自己的用户信息，只用于获取自己的信息！
	 *
	 * @param account
	 * @param listener
	 * @return
	 */
	public Controller getMyUserInfo(final Account account, final boolean onlyCache, Listener<UserInfoBean> listener) {
		// account.makeUserInfoBean() is delivered as the cached result synchronously, before any
		// background work, so the listener always gets a cache callback first. With onlyCache the
		// task then only completes. Otherwise the server's copy overwrites the account's profile
		// fields and the account is persisted. The listener then gets the new bean, and an
		// AccountInfoChangeEvent is posted last.
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		callCacheComplete(controller, account.makeUserInfoBean());
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					if (onlyCache) {
						callComplete(controller);
						return;
					}
					// The uid requested is the account's own, which keeps the fields below
					// consistent with the account they are written to.
					UserInfoBean user = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserInfo(controller.getTag(), account.getUid());
					account.setNickName(user.user.nickName);
					account.setAvatar(user.user.getIcon());
					account.setPets(user.pets);
					account.setLevel(user.user.level);
					account.setVip(user.user.vip);
					account.setAddress(user.user.address);
					account.setBirthday(user.user.birthday);
					account.setOpenAge(user.openAge);
					account.setAuthUserType(user.user.authUserType);
					account.setGender(user.user.gender);
					account.setLikeNum(user.likeNum);
					account.setFansNum(user.fansNum);
					account.setAttNum(user.attNum);
					account.setShareCount(user.shareCount);
					account.setSignText(user.user.signText);
					account.setCode(user.code);
					account.setCityId(user.user.cityId);
					account.setCityName(user.user.cityName);
					account.setActiveDay(user.activeDay);
					account.setTodayActive(user.todayActive);
					account.setAuthExplain(user.authExplain);
					account.setProfessionalType(user.user.professionalType);
					account.setMediaType(user.user.mediaType);
					account.setOccupation(user.occupation);
					account.setHoroscope(user.horoscope);
					account.setAffective(user.affective);
					account.setCompleteness(user.completeness);
					account.setCompletenessCoin(user.completenessCoin);
					account.setHaunts(user.haunts);
					account.setCoin(user.coin);
					account.setInterest(user.interest);
					account.setWantBreeds(user.wantBreeds);
					account.setCover(user.cover);
					account.setCharmValue(user.charmValue);
					account.setPetLifes(user.petLifes);
					// Persisting comes before callNext, so a listener that reloads the login
					// account already sees the new values.
					account.updateToLoginAccount();
					callNext(controller, user);
					callComplete(controller);
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Shortcut that always allows cached results.
	 */
	public Controller getUserInfo(Account account, long uid, Listener<UserInfoBean> listener) {
		return getUserInfo(account, true, uid, listener);
	}

	/**
	 * Loads another user's profile in up to four stages: the memory cache on the caller's thread,
	 * then on the DB queue the local database and the file cache, then the server on the HTTP
	 * thread. Cache stages run only with needCache; the first one that hits skips the later ones,
	 * and callCacheFail fires only when all three miss. Without needCache there is no cache
	 * callback of either kind. The server result is delivered first, saved with saveCache under
	 * "UserInfo" and uid, and written to the database only when isAttentionOrFriend is true.
	 */
	public Controller getUserInfo(final Account account, boolean needCache, final long uid, Listener<UserInfoBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		// An AtomicBoolean is used because the flag is set on the caller's thread and read on the
		// DB queue's thread.
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			CacheResult cacheResult = account.getHttpCacheStoreManager().getMemoryCache(UserInfoBean.class, "UserInfo", uid);
			if (cacheResult != null && cacheResult.result != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		// The HTTP request is only queued from inside this DB task, so the server call never
		// starts before the cache stages have finished.
		runToAsyncCommandQueueWithDB(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isCallCache.get() && needCache) {
						UserInfoBean userInfo = account.getDBStoreManager().getUserDBStore().getUserInfoToDB(uid);//获取本地数据库中的数据
						if (userInfo != null) {
							callCacheComplete(controller, userInfo);
						} else {
							CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(UserInfoBean.class, "UserInfo", uid);
							if (cacheResult != null && cacheResult.result != null) {
								callCacheComplete(controller, cacheResult.result);
							} else {
								callCacheFail(controller);
							}
						}
					}

					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								// A cancelled controller gets no server request and no further
								// callbacks.
								if (controller.isCancel()) {
									return;
								}

								final UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserInfo(controller.getTag(), uid);
								callNext(controller, userInfo);
								callComplete(controller);
								// Chat data, the database row and the change events are handled on
								// the DB queue after the listener already has the result, so those
								// writes do not delay it.
								runToAsyncCommandQueueWithDB(new Runnable() {
									@Override
									public void run() {
										ChatController.getInstance().updatePrivateChatUserInfoSync(account, userInfo.user);
										if (userInfo.user.isAttentionOrFriend()) {
											account.getDBStoreManager().getUserDBStore().saveUserInfoToDB(userInfo);
										}
										EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(userInfo.user));
										EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
									}
								});
								// These run on the HTTP thread right after the DB task is queued,
								// so their order relative to that task is not fixed.
								account.getHttpCacheStoreManager().saveCache(userInfo, "UserInfo", uid);
								// The fresh UserBean is also handed to DynamicController and
								// MomentsController, and OtherUserInfoChangeEvent carries it to
								// subscribers.
								DynamicController.getInstance().updateChoiceDynamicUser(account, userInfo.user, null);
								MomentsController.getInstance().updateChoiceMomentsPostUser(account, userInfo.user, null);
								EventBusUtil.getInstance().getCommonEventBus().post(new OtherUserInfoChangeEvent(userInfo.user));
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Same cache-then-server flow as getUserInfo for SysUserInfoBean, without a database stage:
	 * the memory cache, then the file cache on the IO queue, then the server. The fresh result is
	 * saved under "SysUserInfo" and uid only after callComplete.
	 */
	public Controller getSysUserInfo(final Account account, boolean needCache, final long uid, Listener<SysUserInfoBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			CacheResult cacheResult = account.getHttpCacheStoreManager().getMemoryCache(SysUserInfoBean.class, "SysUserInfo", uid);
			if (cacheResult != null && cacheResult.result != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isCallCache.get() && needCache) {
						CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(SysUserInfoBean.class, "SysUserInfo", uid);
						if (cacheResult != null && cacheResult.result != null) {
							callCacheComplete(controller, cacheResult.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								SysUserInfoBean user = account.getHttpStoreManager().getStore(HttpUserStore.class).getSysUserInfo(controller.getTag(), uid);
								callNext(controller, user);
								callComplete(controller);
								account.getHttpCacheStoreManager().saveCache(user, "SysUserInfo", uid);
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Follows a user optimistically: the UserBean is marked as followed and UserAttentionEvent is
	 * posted before the request. With a pet, its id is sent as well. After success, the chat
	 * attention flag, the stored relation, a notification and two change events are handled on the
	 * DB queue. On any failure, the flag is reset and UnAttentionEvent reverses the earlier event,
	 * with pet_text_2380 as the fallback message.
	 */
	public Controller addFriend(final Account account, final UserBean user, final PetBean pet, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					if (pet == null) {
						account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid);
					} else {
						account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid, pet.id);
					}
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {
						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);
							// user.relation is written as it stands after setAttention(true).
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							// The same string resource fills all three ShowNotifycationEvent
							// arguments.
							EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379)));
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (ClientException e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, e);
				} catch (Exception e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2380)));
				}
			}
		});
		return controller;
	}

	/**
	 * Same flow as the overload above without a pet id; the two carry duplicate code and need to
	 * change together.
	 */
	public Controller addFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).addFriend(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {
						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379), PetStringUtil.getString(R.string.pet_text_2379)));
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (ClientException e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, e);
				} catch (Exception e) {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2380)));
				}
			}
		});
		return controller;
	}

	/**
	 * Unfollows optimistically. Both the attention and special-attention flags are cleared, and
	 * UnAttentionEvent plus, when needed, AttentionUnSpecialEvent are posted before the request.
	 * On failure, attention is restored with UserAttentionEvent. SpecialAttentionEvent is posted
	 * only when the user had special attention at the start. Success clears the chat attention
	 * flag, rewrites the stored relation and shows the pet_text_1113 notification on the DB queue.
	 */
	public Controller delFriend(final Account account, final UserBean user, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				// Read before the try so both catch blocks know whether a special-attention event
				// has to be posted again.
				boolean isSpecialAttention = user.isSpecialAttention();
				try {
					user.setAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					if (isSpecialAttention) {
						user.setSpecialAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					}
					account.getHttpStoreManager().getStore(HttpUserStore.class).delFriend(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {
						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, false);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113)));
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (ClientException e) {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					if (isSpecialAttention) {
						user.setSpecialAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					callError(controller, e);
				} catch (Exception e) {
					user.setAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					if (isSpecialAttention) {
						user.setSpecialAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2382)));
				}
			}
		});
		return controller;
	}

	/**
	 * Pages a user's fans in the memory, file, then server order. The cache key combines uid,
	 * time, reqCount and reqId, so each page is cached separately. A null response or null list
	 * becomes an empty list before delivery. When uid is the logged-in user's own, every non-null
	 * fan's UserBean is saved to the local database on the DB queue; fans of other users never go
	 * there. The fresh page is cached only with needCache.
	 */
	public Controller getUserFanses(final Account account, boolean needCache, final long uid, final long time, final int reqCount, final int reqId, Listener<GetUserFansesBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			CacheResult cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetUserFansesBean.class, "UserFanses", uid, time, reqCount, reqId);
			if (cacheResult != null && cacheResult.result != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {
			@Override
			public void run() {
				try {
					if (!isCallCache.get() && needCache) {
						CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(GetUserFansesBean.class, "UserFanses", uid, time, reqCount, reqId);
						if (cacheResult != null && cacheResult.result != null) {
							callCacheComplete(controller, cacheResult.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								GetUserFansesBean getUserFanses = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserFanses(controller.getTag(), uid, time, reqCount, reqId);
								if (getUserFanses == null) {
									getUserFanses = new GetUserFansesBean();
								}
								// Because of the else-if, a replaced null list is never saved;
								// only a real list belonging to the own user reaches the database.
								if (getUserFanses.fans == null) {
									getUserFanses.fans = new ArrayList<>();
								} else if (account.getUid() == uid) {
									final List<FansUserBean> fansUserBeans = getUserFanses.fans;
									runToAsyncCommandQueueWithDB(new Runnable() {
										@Override
										public void run() {
											for (FansUserBean bean : fansUserBeans) {
												if (bean != null) {
													UserBean user = bean.user;
													account.getDBStoreManager().getUserDBStore().saveUserToDB(user);
												}
											}
										}
									});
								}
								callNext(controller, getUserFanses);
								callComplete(controller);
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(getUserFanses, "UserFanses", uid, time, reqCount, reqId);
								}
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Pages the users uid follows and can merge in the common attentions, which are flagged
	 * isCommon. needCommonAttentions fetches the common list and puts it in front.
	 * filterCommonAttentions removes page entries already in the common list, as judged by
	 * AttentionUserBean.equals. Example: common [A,B] and page [A,C,D] give [A,B,C,D] with both
	 * flags, [A,B,A,C,D] with needCommonAttentions only, and [C,D] with filterCommonAttentions
	 * only. commonAttentionCount is the size of the common list used (2 here), and
	 * commonAttentionTotalCount is its server count.
	 */
	public Controller getUserAttentions(final Account account, boolean needCache, final boolean needCommonAttentions, boolean filterCommonAttentions, final long uid, final long time, final int reqCount, final int reqId, Listener<GetUserAttentionsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);

		runToAsyncCommandQueueWithIO(new Runnable() {
			@Override
			public void run() {
				try {
					// The cache path rebuilds the merged view from the two raw cached lists.
					// Common entries, loaded only with needCommonAttentions, are flagged, removed
					// from the page and put in front regardless of filterCommonAttentions. An
					// empty merged list counts as a cache miss.
					if (needCache) {
						GetUserAttentionsBean commonAttentionsCache = null;
						if (needCommonAttentions) {
							CacheResult cacheResult = account.getHttpCacheStoreManager().getCache(GetUserAttentionsBean.class, "CommonAttentions", uid);
							if (cacheResult != null && cacheResult.result != null) {
								commonAttentionsCache = (GetUserAttentionsBean) cacheResult.result;
							}
						}
						GetUserAttentionsBean userAttentionsCache = null;
						if (needCache) {
							CacheResult cacheResult = account.getHttpCacheStoreManager().getCache(GetUserAttentionsBean.class, "UserAttentions", uid, time, reqCount, reqId);
							if (cacheResult != null && cacheResult.result != null) {
								userAttentionsCache = (GetUserAttentionsBean) cacheResult.result;
							}
						}
						if (commonAttentionsCache == null) {
							commonAttentionsCache = new GetUserAttentionsBean();
						}
						if (commonAttentionsCache.attentions == null) {
							commonAttentionsCache.attentions = new ArrayList<AttentionUserBean>();
						}
						for (AttentionUserBean bean : commonAttentionsCache.attentions) {
							bean.isCommon = true;
						}
						if (userAttentionsCache == null) {
							userAttentionsCache = new GetUserAttentionsBean();
						}
						if (userAttentionsCache.attentions == null) {
							userAttentionsCache.attentions = new ArrayList<AttentionUserBean>();
						}
						Iterator<AttentionUserBean> iterator = userAttentionsCache.attentions.iterator();
						while (iterator.hasNext()) {
							AttentionUserBean next = iterator.next();
							if (commonAttentionsCache.attentions.contains(next)) {
								iterator.remove();
							}
						}
						userAttentionsCache.attentions.addAll(0, commonAttentionsCache.attentions);
						if (!userAttentionsCache.attentions.isEmpty()) {
							userAttentionsCache.commonAttentionCount = commonAttentionsCache.attentions.size();
							callCacheComplete(controller, userAttentionsCache);
						} else {
							callCacheFail(controller);
						}
					}

					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								GetUserAttentionsBean commonAttentions = null;
								if (needCommonAttentions) {
									// The common list is always requested with the fixed arguments
									// 0, 1 and 10, in the positions where getUserCommonAttentions
									// passes time, reqCount and reqId.
									commonAttentions = account.getHttpStoreManager().getStore(HttpUserStore.class).getCommonAttentions(controller.getTag(), uid, 0, 1, 10);
								} else if (filterCommonAttentions) {
									// Without a fetch, filtering falls back to the cached common
									// list; if none is cached, nothing is filtered.
									CacheResult cacheResult = account.getHttpCacheStoreManager().getCache(GetUserAttentionsBean.class, "CommonAttentions", uid);
									if (cacheResult != null && cacheResult.result != null) {
										commonAttentions = (GetUserAttentionsBean) cacheResult.result;
									}
								}
								GetUserAttentionsBean getUserAttentions = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserAttentions(controller.getTag(), uid, time, reqCount, reqId);
								if (commonAttentions == null) {
									commonAttentions = new GetUserAttentionsBean();
								}
								if (commonAttentions.attentions == null) {
									commonAttentions.attentions = new ArrayList<AttentionUserBean>();
								}
								for (AttentionUserBean bean : commonAttentions.attentions) {
									bean.isCommon = true;
								}
								if (getUserAttentions == null) {
									getUserAttentions = new GetUserAttentionsBean();
								}
								if (getUserAttentions.attentions == null) {
									getUserAttentions.attentions = new ArrayList<AttentionUserBean>();
								}
								// Both lists are cached before filtering and prepending, so the
								// cache holds the raw server lists, and the cache path above
								// redoes the merge when it reads them.
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(commonAttentions, "CommonAttentions", uid);
									account.getHttpCacheStoreManager().saveCache(getUserAttentions, "UserAttentions", uid, time, reqCount, reqId);
								}
								if (filterCommonAttentions) {
									Iterator<AttentionUserBean> iterator = getUserAttentions.attentions.iterator();
									while (iterator.hasNext()) {
										AttentionUserBean next = iterator.next();
										if (commonAttentions.attentions.contains(next)) {
											iterator.remove();
										}
									}
								}
								if (needCommonAttentions) {
									getUserAttentions.attentions.addAll(0, commonAttentions.attentions);
								}
								// Only the logged-in user's own attentions are copied into the
								// database, including any prepended common entries.
								if (account.getUid() == uid) {
									final List<AttentionUserBean> attentionUserBeans = getUserAttentions.attentions;
									runToAsyncCommandQueueWithDB(new Runnable() {
										@Override
										public void run() {
											for (AttentionUserBean bean : attentionUserBeans) {
												if (bean != null) {
													UserBean user = bean.user;
													account.getDBStoreManager().getUserDBStore().saveUserToDB(user);
												}
											}
										}
									});
								}
								// Counted even when the common list was used only for filtering
								// and not put in front.
								getUserAttentions.commonAttentionCount = commonAttentions.attentions.size();
								getUserAttentions.commonAttentionTotalCount = commonAttentions.count;
								callNext(controller, getUserAttentions);
								callComplete(controller);
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Pages only the common attentions of uid and flags every entry isCommon. The cache key is
	 * "CommonAttentions" plus uid alone, the same entry getUserAttentions reads and writes, so a
	 * page saved here is what getUserAttentions later merges in from the cache.
	 */
	public Controller getUserCommonAttentions(final Account account, boolean needCache, final long uid, final long time, final int reqCount, final int reqId, Listener<GetUserAttentionsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			CacheResult cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetUserAttentionsBean.class, "CommonAttentions", uid);
			if (cacheResult != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {
			@Override
			public void run() {
				try {
					if (needCache && !isCallCache.get()) {
						CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(GetUserAttentionsBean.class, "CommonAttentions", uid);
						if (cacheResult != null && cacheResult.result != null) {
							callCacheComplete(controller, cacheResult.result);
						} else {
							callCacheFail(controller);
						}
					}

					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}

								GetUserAttentionsBean getUserAttentions = account.getHttpStoreManager().getStore(HttpUserStore.class).getCommonAttentions(controller.getTag(), uid, time, reqCount, reqId);
								// The returned list is iterated directly, so a null response or
								// list ends in the generic catch with exception_getdata_fail.
								for (AttentionUserBean bean : getUserAttentions.attentions) {
									bean.isCommon = true;
								}
								callNext(controller, getUserAttentions);
								callComplete(controller);
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(getUserAttentions, "CommonAttentions", uid);
								}
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Same flow as getUserFanses for the friends list: a per-page cache keyed by uid, time,
	 * reqCount and reqId, an empty list for a null response, and database saving only when uid is
	 * the logged-in user's own.
	 */
	public Controller getUserFriends(final Account account, boolean needCache, final long uid, final long time, final int reqCount, final int reqId, Listener<GetUserFriendsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (needCache) {
			CacheResult cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetUserFriendsBean.class, "UserFriends", uid, time, reqCount, reqId);
			if (cacheResult != null && cacheResult.result != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {
			@Override
			public void run() {
				try {
					if (needCache && !isCallCache.get()) {
						CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(GetUserFriendsBean.class, "UserFriends", uid, time, reqCount, reqId);
						if (cacheResult != null && cacheResult.result != null) {
							callCacheComplete(controller, cacheResult.result);
						} else {
							callCacheFail(controller);
						}
					}

					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}

								GetUserFriendsBean getUserFriends = account.getHttpStoreManager().getStore(HttpUserStore.class).getFriendUsers(controller.getTag(), uid, time, reqCount, reqId);
								if (getUserFriends == null) {
									getUserFriends = new GetUserFriendsBean();
								}
								if (getUserFriends.friends == null) {
									getUserFriends.friends = new ArrayList<>();
								} else if (account.getUid() == uid) {
									final List<AttentionUserBean> friendUserBeans = getUserFriends.friends;
									runToAsyncCommandQueueWithDB(new Runnable() {
										@Override
										public void run() {
											for (AttentionUserBean bean : friendUserBeans) {
												if (bean != null) {
													UserBean user = bean.user;
													account.getDBStoreManager().getUserDBStore().saveUserToDB(user);
												}
											}
										}
									});
								}
								callNext(controller, getUserFriends);
								callComplete(controller);
								if (needCache) {
									account.getHttpCacheStoreManager().saveCache(getUserFriends, "UserFriends", uid, time, reqCount, reqId);
								}
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Sends nickname, icon and gender together and changes the local account only after the server
	 * answers, unlike the single-field edits below. A non-null response always updates the
	 * nickname and gender. The avatar and the need-update-info flag change only when icon is not
	 * empty. A null response is reported as pet_text_2383.
	 */
	public Controller updateAccountInfo(final Account account, final String nickName, final String icon, final int gender, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					if (account.getHttpStoreManager().getStore(HttpUserStore.class).updateAccountInfo(controller.getTag(), nickName, icon, gender) != null) {
						if (!TextUtils.isEmpty(icon)) {
							account.setIsNeedUpdateInfo(false);
							account.setAvatar(icon);
						}
						account.setNickName(nickName);

						account.setGender(gender);
						account.updateToLoginAccount();
						EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
						callNext(controller, true);
						callComplete(controller);
					} else {
						callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2383)));
					}
					callComplete(controller);
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2383)));
				}
			}
		});
		return controller;
	}

	/**
	 * First of the optimistic single-field edits. The new value is written to the account,
	 * persisted and announced with AccountInfoChangeEvent before the request. On any failure, the
	 * value read at the start is written back, persisted and announced again, so a second event
	 * reports the restored value. updateGender, updateAge, updateAffective, updateHoroscope,
	 * updateOccupation, updateCity, updateSignText, updateInterest, updateHaunts and
	 * updateWantBreeds repeat this pattern.
	 */
	public Controller updateNickName(final Account account, final String nickName, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				// Read inside the task, just before the change, so a rollback restores the value
				// current at that moment rather than when the method was called.
				final String oldNickName = account.getNickName();
				try {
					account.setNickName(nickName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					account.getHttpStoreManager().getStore(HttpUserStore.class).updateNickName(controller.getTag(), nickName);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					account.setNickName(oldNickName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setNickName(oldNickName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Copies the completeness returned by a profile edit onto the login account, looked up from
	 * AccountManager rather than the account parameter, persists it and posts
	 * AccountInfoCompletenessEvent. A null response leaves everything unchanged. Callers use it
	 * only when the edited field was empty before the change (0, empty text or an empty list), or,
	 * for updateAvatar, when isNeedCheckVistor is set.
	 */
	private void updateLocalAccountInfoCompleteness(Account account, UserInfoBean userInfo) {
		if (userInfo == null) {
			return;
		}
		final Account currentAccount = AccountManager.getInstance().getLoginAccount();
		currentAccount.setCompleteness(userInfo.completeness);
		currentAccount.updateToLoginAccount();
		EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoCompletenessEvent());
	}

	/**
	 * Changes the avatar only after the server accepts it and clears the need-update-info flag on
	 * the login account. Completeness is refreshed only when isNeedCheckVistor is set, which
	 * saveLoginSetting does when the disabled list holds 3.
	 */
	public Controller updateAvatar(final Account account, final String iconUrl, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAvatar(controller.getTag(), iconUrl);
					final Account currentAccount = AccountManager.getInstance().getLoginAccount();
					currentAccount.setAvatar(iconUrl);
					currentAccount.setIsNeedUpdateInfo(false);
					currentAccount.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callNext(controller, true);
					callComplete(controller);
					if (currentAccount.isNeedCheckVistor()) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic gender edit; unlike most fields below, no completeness refresh follows.
	 */
	public Controller updateGender(final Account account, final int gender, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final int oldGender = account.getGender();
				try {
					account.setGender(gender);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					account.getHttpStoreManager().getStore(HttpUserStore.class).updateGender(controller.getTag(), gender);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					account.setGender(oldGender);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setGender(oldGender);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic birthday edit. age is parsed as yyyy-MM-dd in the device's default time zone, so
	 * "2015-06-01" becomes the millisecond time of local midnight on that day. Parsing is lenient
	 * by default, so "2015-13-01" is taken as 2016-01-01. A text that does not parse throws before
	 * anything changes; the catch then writes back the same old values and reports pet_text_2384.
	 * A previous birthday of 0 triggers the completeness refresh.
	 */
	public Controller updateAge(final Account account, final String age, final int openAge, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final long lastBirthday = account.getBirthday();
				final int lastOpenAge = account.getOpenAge();
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date ageDate = format.parse(age);
					// Parsing happens before any local change, so a bad date leaves the account as
					// it was.
					long birthday = ageDate.getTime();
					account.setBirthday(birthday);
					account.setOpenAge(openAge);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAge(controller.getTag(), age, openAge);
					callNext(controller, true);
					callComplete(controller);
					if (lastBirthday == 0) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setBirthday(lastBirthday);
					account.setOpenAge(lastOpenAge);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setBirthday(lastBirthday);
					account.setOpenAge(lastOpenAge);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic edit of the affective value; a previous value of 0 counts as unset and triggers
	 * the completeness refresh after success.
	 */
	public Controller updateAffective(final Account account, final int affective, final Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final int lastAffective = account.getAffective();
				try {
					account.setAffective(affective);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAffective(controller.getTag(), affective);
					callNext(controller, true);
					callComplete(controller);
					if (lastAffective == 0) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setAffective(lastAffective);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setAffective(lastAffective);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic horoscope edit; completeness is refreshed only when the previous value was 0.
	 */
	public Controller updateHoroscope(final Account account, final int horoscope, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final int lastHoroscope = account.getHoroscope();
				try {
					account.setHoroscope(horoscope);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateHoroscope(controller.getTag(), horoscope);
					callNext(controller, true);
					callComplete(controller);
					if (lastHoroscope == 0) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setHoroscope(lastHoroscope);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setHoroscope(lastHoroscope);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic occupation edit with a long id; a previous value of 0 triggers the completeness
	 * refresh.
	 */
	public Controller updateOccupation(final Account account, final long occupation, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final long lastOccupation = account.getOccupation();
				try {
					account.setOccupation(occupation);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateOccupation(controller.getTag(), occupation);
					callNext(controller, true);
					callComplete(controller);
					if (lastOccupation == 0) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setOccupation(lastOccupation);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setOccupation(lastOccupation);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic edit of both the city id and name, which roll back together. Unlike the other
	 * edits, the completeness refresh for an account whose city name was empty runs before
	 * callNext. The listener therefore hears of success only after AccountInfoCompletenessEvent
	 * has been posted.
	 */
	public Controller updateCity(final Account account, final int cityId, final String cityName, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final String lastCity = account.getCityName();
				final int lastCityId = account.getCityId();
				try {
					account.setCityId(cityId);
					account.setCityName(cityName);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateCity(controller.getTag(), cityId);
					if (TextUtils.isEmpty(lastCity)) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					account.setCityName(lastCity);
					account.setCityId(lastCityId);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setCityName(lastCity);
					account.setCityId(lastCityId);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic signature text edit; an empty previous text triggers the completeness refresh.
	 */
	public Controller updateSignText(final Account account, final String signText, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final String lastSignText = account.getSignText();
				try {
					account.setSignText(signText);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateSignText(controller.getTag(), signText);
					callNext(controller, true);
					callComplete(controller);
					if (TextUtils.isEmpty(lastSignText)) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setSignText(lastSignText);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setSignText(lastSignText);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic interest edit; the text is sent as given, and an empty previous value triggers
	 * the completeness refresh.
	 */
	public Controller updateInterest(final Account account, final String interest, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final String lastInterest = account.getInterest();
				try {
					account.setInterest(interest);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateInterest(controller.getTag(), interest);
					callNext(controller, true);
					callComplete(controller);
					if (TextUtils.isEmpty(lastInterest)) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setInterest(lastInterest);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setInterest(lastInterest);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic haunts edit with the same empty-before rule for the completeness refresh.
	 */
	public Controller updateHaunts(final Account account, final String haunts, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final String lastHaunts = account.getHaunts();
				try {
					account.setHaunts(haunts);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateHaunts(controller.getTag(), haunts);
					callNext(controller, true);
					callComplete(controller);
					if (TextUtils.isEmpty(lastHaunts)) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setHaunts(lastHaunts);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setHaunts(lastHaunts);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic edit of the wanted breed list. The local list is set before the id list is built,
	 * so a null breeds list fails inside the try and is rolled back to the previous list. Only
	 * each breed's id goes to the server; breeds with ids 3 and 8 send [3, 8]. A previous list
	 * that is null or empty triggers the completeness refresh.
	 */
	public Controller updateWantBreeds(final Account account, final List<PetBreedBean> breeds, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				List<PetBreedBean> lastPetBreedIds = account.getWantBreedIds();
				try {
					account.setWantBreeds(breeds);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					List<Long> breedIds = new ArrayList<Long>();
					for (PetBreedBean bean : breeds) {
						breedIds.add(bean.id);
					}
					UserInfoBean userInfo = account.getHttpStoreManager().getStore(HttpUserStore.class).updateWantBreedIds(controller.getTag(), breedIds);
					callNext(controller, true);
					callComplete(controller);
					if (lastPetBreedIds == null || lastPetBreedIds.size() == 0) {
						updateLocalAccountInfoCompleteness(account, userInfo);
					}
				} catch (ClientException e) {
					account.setWantBreeds(lastPetBreedIds);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, e);
				} catch (Exception e) {
					account.setWantBreeds(lastPetBreedIds);
					account.updateToLoginAccount();
					EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Sends a pet-life value for one race. After success, it applies the returned completeness and
	 * completeness coin to the login account and updates its pet-life list.
	 * AccountInfoCompletenessEvent, AccountInfoChangeEvent and RaisePetAgeChangeEvent are then
	 * posted in that order.
	 */
	public Controller updatePetLife(final Account account, final int raceId, final int petLife, Listener<CompletenessBean> listener) {
		return runDataController(null, account, listener, //
				new ControllerRunnable<CompletenessBean>() {
					@Override
					public CompletenessBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).updatePetLife(controller.getTag(), raceId, petLife);
					}
				
					@Override
					public void onPostRun(Controller controller, CompletenessBean result) {
						super.onPostRun(controller, result);
						final Account currentAccount = AccountManager.getInstance().getLoginAccount();
						currentAccount.setCompleteness(result.completeness);
						currentAccount.setCompletenessCoin(result.completenessCoin);
						// The ArrayList copy is shallow, so a matching PetLifeBean found below is
						// the same object the account held and is changed in place. Example: with
						// [{raceId 1, petLife 2}], raceId 1 and petLife 4 edit that entry, while
						// raceId 3 and petLife 5 append {3, 5}.
						List<PetLifeBean> origPetLifes = new ArrayList<>(currentAccount.getPetLifes());
						boolean hasRaceId = false;
						for (PetLifeBean bean : origPetLifes) {
							if (bean.raceId == raceId) {
								hasRaceId = true;
								bean.petLife = petLife;
								// Stops at the first matching race, so a later entry with the same
								// raceId keeps its old value.
								break;
							}
						}
						if (!hasRaceId) {
							PetLifeBean petLifeBean = new PetLifeBean();
							petLifeBean.raceId = raceId;
							petLifeBean.petLife = petLife;
							origPetLifes.add(petLifeBean);
						}
						currentAccount.setPetLifes(origPetLifes);
						currentAccount.updateToLoginAccount();
						EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoCompletenessEvent());
						EventBusUtil.getInstance().getCommonEventBus().post(new AccountInfoChangeEvent());
						EventBusUtil.getInstance().getCommonEventBus().post(new RaisePetAgeChangeEvent());
					}
				}//
		);
	}

	/**
	 * Sends the background id and image with the fixed value 1 as the third argument; no local
	 * state or cache is touched.
	 */
	public Controller backgroundUpdate(Account account, final long id, final String image, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundUpdate(controller.getTag(), id, 1, image);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Fetches one page of background images, sending the screen dpi. Only the first page (reqId 1)
	 * reads and refreshes the cache, keyed by reqId, reqCount and the fixed 1. A null response
	 * becomes a bare ClientException, and a null backgrounds list becomes an empty one.
	 */
	public Controller userBackgroundList(final Account account, final int reqId, final int reqCount, boolean needCache, Listener<GetChatBackGroundListBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean isCallCache = new AtomicBoolean(false);
		if (reqId == 1 && needCache) {
			final CacheResult cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetChatBackGroundListBean.class, "UserBackgroundList", reqId, reqCount, 1);
			if (cacheResult != null && cacheResult.result != null) {
				callCacheComplete(controller, cacheResult.result);
				isCallCache.set(true);
			}
		}
		runToAsyncCommandQueueWithIO(new Runnable() {
			@Override
			public void run() {
				try {
					if (reqId == 1 && needCache && !isCallCache.get()) {
						final CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(GetChatBackGroundListBean.class, "UserBackgroundList", reqId, reqCount, 1);
						if (cacheResult != null && cacheResult.result != null) {
							callCacheComplete(controller, cacheResult.result);
						} else {
							callCacheFail(controller);
						}
					}
					runToAsyncThreadWithHttp(new Runnable() {
						@Override
						public void run() {
							try {
								if (controller.isCancel()) {
									return;
								}
								GetChatBackGroundListBean user = account.getHttpStoreManager().getStore(HttpUserStore.class).userBackgroundList(controller.getTag(), reqId, 1, reqCount, ScreenUtils.getDpi(BaseApplication.app));
								if (user == null) {
									throw new ClientException();
								} else {
									if (user.backgrounds == null) {
										user.backgrounds = new ArrayList<>();
									}
								}
								callNext(controller, user);
								callComplete(controller);
								if (reqId == 1) {
									account.getHttpCacheStoreManager().saveCache(user, "UserBackgroundList", reqId, reqCount, 1);
								}
							} catch (ClientException e) {
								callError(controller, e);
							} catch (Exception e) {
								callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
							}
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Optimistic change of the notice setting with no event posted; on failure, the old value is
	 * written back and persisted.
	 */
	public Controller updateNoticeSetting(Account account, final int noticeSetting, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				final int lastNoticeSetting = account.getNoticeSetting();
				try {
					account.setNoticeSetting(noticeSetting);
					account.updateToLoginAccount();
					account.getHttpStoreManager().getStore(HttpUserStore.class).updateNoticeSetting(controller.getTag(), noticeSetting);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					account.setNoticeSetting(lastNoticeSetting);
					account.updateToLoginAccount();
					callError(controller, e);
				} catch (Exception e) {
					account.setNoticeSetting(lastNoticeSetting);
					account.updateToLoginAccount();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2384)));
				}
			}
		});
		return controller;
	}

	/**
	 * Passes on the address field of the response, so the listener receives the
	 * DeliveryAddressBean itself rather than the wrapper.
	 */
	public Controller getDeliveryAddress(Account account, Listener<DeliveryAddressBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<DeliveryAddressBean>() {
			@Override
			public DeliveryAddressBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getDeliveryAddress(controller.getTag()).address;
			}
		});
	}

	/**
	 * Creates or edits one address; every field goes to the server as given, and the returned
	 * IdBean is passed on.
	 */
	public Controller updateDeliveryAddress(Account account, final long id, final String contact, final String phone, final String address, final int cityId, final String pcd, final String zipcode, Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
			@Override
			public IdBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).updateDeliveryAddress(controller.getTag(), id, contact, phone, address, cityId, pcd, zipcode);
			}
		}, R.string.pet_text_2384);
	}

	/**
	 * Deletes the address with this id on the server; no local list is updated here.
	 */
	public Controller deleteDeliveryAddress(Account account, final long id, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).deleteDeliveryAddress(controller.getTag(), id);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * Marks the address with this id as the default on the server only.
	 */
	public Controller setDefaultDeliveryAddress(Account account, final long id, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).setDefaultDeliveryAddress(controller.getTag(), id);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * The single needCache flag fills both cache switches of ControllerCacheParams, under the
	 * "DeliveryAddressList" key.
	 */
	public Controller getDeliveryAddressList(Account account, boolean needCache, Listener<GetDeliveryAddressListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "DeliveryAddressList"), //
				account, //
				listener, //
				new ControllerRunnable<GetDeliveryAddressListBean>( ) {
			@Override
			public GetDeliveryAddressListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getDeliveryAddressList(controller.getTag());
			}
		});
	}

	/**
	 * Converts degrees to integer millionths before sending. Casting the product to long drops the
	 * fraction toward zero, so 12.25 becomes 12250000 and -0.5 becomes -500000. The store's answer
	 * is ignored, and true is reported whenever no exception occurs.
	 */
	public Controller updateLocation(Account account, double lat, double lng, String addr, Listener<Boolean> listener) {
		final double _lat = lat;
		final double _lng = lng;
		final String _addr = addr;
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				account.getHttpStoreManager().getStore(HttpUserStore.class).updateLocation(controller.getTag(), (long) (_lat * 1000000), (long) (_lng * 1000000), _addr);
				return true;
			}
		}, R.string.pet_text_2280);
	}

	/**
	 * Blocks a user. Before the request, it posts UnAttentionEvent and AttentionUnSpecialEvent for
	 * whichever flags the user had, then BlackUserSetEvent, while leaving the UserBean's own flags
	 * unchanged. Success clears the chat attention flag and rewrites the stored relation on the DB
	 * queue. The unfollow notification appears only if the user had been followed. On failure, the
	 * events are reversed from the still-unchanged flags.
	 */
	public Controller setBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					boolean isAttention = user.isAttention();
					if (isAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					}
					boolean isSpecialAttention = user.isSpecialAttention();
					if (isSpecialAttention) {
						EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).setBlack(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {
						@Override
						public void run() {
							ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, false);
							account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
							if (isAttention) {
								EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113), PetStringUtil.getString(R.string.pet_text_1113)));
							}
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (ClientException e) {
					if (user.isAttention()) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					}
					if (user.isSpecialAttention()) {
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
					callError(controller, e);
				} catch (Exception e) {
					if (user.isAttention()) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					}
					if (user.isSpecialAttention()) {
						EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2385)));
				}
			}
		});
		return controller;
	}

	/**
	 * Unblocks optimistically with BlackUserUnSetEvent and posts BlackUserSetEvent again if the
	 * request fails; attention state is not restored here.
	 */
	public Controller cancelBlack(final Account account, final UserBean user, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserUnSetEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).cancelBlack(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
					callError(controller, e);
				} catch (Exception e) {
					EventBusUtil.getInstance().getCommonEventBus().post(new BlackUserSetEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2386)));
				}
			}
		});
		return controller;
	}

	/**
	 * Cached per page, with reqId and reqCount as part of the "BlackList" key.
	 */
	public Controller getBlackList(Account account, boolean needCache, final int reqId, final int reqCount, Listener<GetBlackUserList> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "BlackList", reqId, reqCount), //
				account, //
				listener, //
				new ControllerRunnable<GetBlackUserList>() {
			@Override
			public GetBlackUserList run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getBlackList(controller.getTag(), reqId, reqCount);
			}
		});
	}

	/**
	 * Uploads friends from the HttpSinaStore bilateral list in pages of 20, then splits them into
	 * users the server reports (invited) and the rest (unInvite). Ids are tracked in a persisted
	 * uploaded list. An id not yet listed is only recorded in memory, while an id already listed
	 * is queued for upload. Example: page 1 holds new ids 5 and 6. The first pass records them and
	 * nothing uploads. On the repeat fetch both are found in the list and uploaded, and page
	 * becomes 2.
	 */
	public Controller syncSinaContacts(final Account account, final String accessToken, final String loginUid, Listener<InviteFriendsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);

		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					final LinkedList<String> uploadedWeiboContact = SystemPreferencesStore.getInstance().getUploadedWeiboContact(BaseApplication.app);
					LinkedList<ContactUserBean> result = new LinkedList<ContactUserBean>();
					LinkedList<ContactUserBean> contactUserList = new LinkedList<ContactUserBean>();
					int page = 1;
					while (true) {
						GetSinaFriendsBean bilateral = account.getHttpStoreManager().getStore(HttpSinaStore.class).getBilateral(controller.getTag(), accessToken, loginUid, page, 20);
						// Paging also ends on a null response or a non-zero error_code, as well as
						// on an empty page, a failed upload or cancellation.
						if (bilateral == null || bilateral.error_code != 0) {
							break;
						}
						List<SinaFriendBean> users = bilateral.users;
						if (users == null || users.isEmpty()) {
							break;
						}
						for (SinaFriendBean user : users) {
							ContactUserBean contactUser = new ContactUserBean();
							// A non-empty remark replaces the friend's name, and the numeric id,
							// as text, becomes the account key used for matching.
							contactUser.name = TextUtils.isEmpty(user.remark) ? user.name : user.remark;
							contactUser.account = String.valueOf(user.id);
							contactUser.icon = user.profile_image_url;
							if (uploadedWeiboContact.contains(contactUser.account)) {
								contactUserList.add(contactUser);
							} else {
								uploadedWeiboContact.add(contactUser.account);
							}
						}
						// the same page is requested again until something from it has been uploaded
						if (!contactUserList.isEmpty()) {
							UploadContactsBean uploadContactBean = new UploadContactsBean();
							uploadContactBean.list = contactUserList;
							if (controller.isCancel()) {
								break;
							}
							// The queue is cleared only after a successful upload. A failed upload
							// breaks out with the queue still full, and those entries never reach
							// result.
							boolean success = account.getHttpStoreManager().getStore(HttpUserStore.class).weiboContactsUserUpload(controller.getTag(), uploadContactBean);
							if (success) {
								for (ContactUserBean bean : contactUserList) {
									uploadedWeiboContact.add(bean.account);
								}
								// The uploaded list, including ids recorded in memory on earlier
								// passes, is persisted only here, after a successful upload.
								SystemPreferencesStore.getInstance().saveUploadedWeiboContact(BaseApplication.app, uploadedWeiboContact);
								result.addAll(contactUserList);
								contactUserList.clear();
								page++;
							} else {
								break;
							}
						}
					}
					// Cancellation returns without callComplete or callError, so the listener gets
					// no final callback.
					if (controller.isCancel()) {
						return;
					}
					GetContactUsersBean contactUsers = account.getHttpStoreManager().getStore(HttpUserStore.class).getUploadWeiboContactsUser(controller.getTag());
					if (contactUsers != null && contactUsers.users != null) {
						contactUserList.clear();
						// Each server entry whose account matches one in result moves from result
						// to the front of invited. addFirst reverses the server order, so server
						// entries X then Y come out as Y, X. Entries left in result become
						// unInvite.
						for (ContactUserBean contactUser : contactUsers.users) {
							Iterator<ContactUserBean> iterator = result.iterator();
							while (iterator.hasNext()) {
								ContactUserBean next = iterator.next();
								if (contactUser.account.equals(next.account)) {
									iterator.remove();
									contactUserList.addFirst(contactUser);
									break;
								}
							}
						}
						InviteFriendsBean inviteFriendsBean = new InviteFriendsBean();
						inviteFriendsBean.invited = contactUserList;
						inviteFriendsBean.unInvite = result;
						callNext(controller, inviteFriendsBean);
						callComplete(controller);
					} else {
						// A null response or null users list is reported as a bare ClientException
						// rather than as an empty result.
						throw new ClientException();
					}
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2387)));
				}
			}
		});
		return controller;
	}

	/**
	 * Reads every contact and its phone numbers from the contacts provider and uploads the numbers
	 * not uploaded before in batches of 100. It then splits all collected numbers into those the
	 * server reports (invited) and the rest (unInvite). Numbers already in the persisted uploaded
	 * list go straight into result without being uploaded again. A SecurityException from the
	 * provider, such as one caused by missing contacts permission, is reported with pet_text_2601.
	 * Both cursors are closed in finally on every path.
	 */
	public Controller syncPhoneContacts(final Account account, final Context context, Listener<InviteFriendsBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = null;
				Cursor cursor2 = null;
				LinkedList<ContactUserBean> result = new LinkedList<ContactUserBean>();
				LinkedList<ContactUserBean> contactUserList = new LinkedList<ContactUserBean>();
				try {
					boolean isOver = false;
					LinkedList<String> uploadedPhoneContact = SystemPreferencesStore.getInstance().getUploadedPhoneContact(BaseApplication.app);
					cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
					while (cursor != null && cursor.moveToNext()) {
						if (isOver) {
							break;
						}

						// The previous contact's phone cursor is closed before a new one is
						// opened, so at most one phone cursor is open at a time.
						if (cursor2 != null && !cursor2.isClosed()) {
							cursor2.close();
							cursor2 = null;
						}
						int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
						String name = cursor.getString(nameFieldColumnIndex);
						int id_Index = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
						long contactId = cursor.getLong(id_Index);
						// Phone rows are selected by contact_id; the id comes from the provider as
						// a long, so it is inserted as a plain number.
						String where = "contact_id=" + contactId;
						cursor2 = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, where, null, null);
						while (cursor2 != null && cursor2.moveToNext()) {
							int phoneFieldColumnIndex = cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							String phoneNumber = cursor2.getString(phoneFieldColumnIndex);
							if (!TextUtils.isEmpty(phoneNumber)) {
								// Spaces and hyphens are removed and every "+86" occurrence is
								// dropped, so "+86 12-34" becomes "1234". The normalized form is
								// used for both the uploaded-list check and the upload.
								phoneNumber = phoneNumber.replace(" ", "").replace("-", "").replace("+86", "");
								ContactUserBean contactUser = new ContactUserBean();
								contactUser.name = name;
								contactUser.account = phoneNumber;
								if (uploadedPhoneContact.contains(phoneNumber)) {
									result.add(contactUser);
								} else {
									contactUserList.add(contactUser);
								}
							}
							// Checked after every phone row, so a batch is sent as soon as it
							// reaches exactly 100. With 250 new numbers, uploads happen at 100 and
							// 200, and the last 50 go out after the loops.
							if (contactUserList.size() == 100) {
								UploadContactsBean uploadContactBean = new UploadContactsBean();
								uploadContactBean.list = contactUserList;
								if (controller.isCancel()) {
									// isOver stops the outer loop on its next pass, because break
									// alone only leaves the phone loop.
									isOver = true;
									break;
								}
								boolean success = account.getHttpStoreManager().getStore(HttpUserStore.class).contactsUserUpload(controller.getTag(), uploadContactBean);
								if (success) {
									for (ContactUserBean bean : contactUserList) {
										uploadedPhoneContact.add(bean.account);
									}
									SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, uploadedPhoneContact);
									result.addAll(contactUserList);
									contactUserList.clear();
								} else {
									isOver = true;
									break;
								}
							}
						}
					}
					// The final partial batch. If it fails or the controller is cancelled, those
					// numbers stay out of result and out of the uploaded list.
					if (!contactUserList.isEmpty()) {
						UploadContactsBean uploadContactBean = new UploadContactsBean();
						uploadContactBean.list = contactUserList;
						if (!controller.isCancel()) {
							boolean success = account.getHttpStoreManager().getStore(HttpUserStore.class).contactsUserUpload(controller.getTag(), uploadContactBean);
							if (success) {
								for (ContactUserBean bean : contactUserList) {
									uploadedPhoneContact.add(bean.account);
								}
								SystemPreferencesStore.getInstance().saveUploadedPhoneContact(BaseApplication.app, uploadedPhoneContact);
								result.addAll(contactUserList);
								contactUserList.clear();
							}
						}
					}
					if (controller.isCancel()) {
						return;
					}
					GetContactUsersBean contactUsers = account.getHttpStoreManager().getStore(HttpUserStore.class).getUploadContactsUser(controller.getTag());
					if (contactUsers != null && contactUsers.users != null) {
						contactUserList.clear();
						for (ContactUserBean contactUser : contactUsers.users) {
							Iterator<ContactUserBean> iterator = result.iterator();
							while (iterator.hasNext()) {
								ContactUserBean next = iterator.next();
								if (contactUser.account.equals(next.account)) {
									iterator.remove();
									// addLast keeps the server's order in invited, unlike the
									// reversed order syncSinaContacts builds.
									contactUserList.addLast(contactUser);
									break;
								}
							}
						}
						InviteFriendsBean inviteFriendsBean = new InviteFriendsBean();
						inviteFriendsBean.invited = contactUserList;
						inviteFriendsBean.unInvite = result;
						callNext(controller, inviteFriendsBean);
						callComplete(controller);
					} else {
						throw new ClientException();
					}
				} catch (ClientException e) {
					callError(controller, e);
				} catch (SecurityException e) {
					// Only this exception type gets its own message; the stack trace is printed
					// before the error is reported.
					e.printStackTrace();
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2601)));
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2387)));
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (cursor2 != null && !cursor2.isClosed()) {
						cursor2.close();
					}
				}
			}
		});
		return controller;
	}

	/**
	 * Binds another login method to the account. A non-empty password is signed with userName as
	 * at login, and an empty one is sent as an empty string. Only type 1 changes local state after
	 * success, by setting isBindPhone and persisting the account.
	 */
	public Controller accountBind(final Account account, final int type, final String userName, 
			final String code, final String password, final String thirdName, 
			final String token, final long tokenExpireTime, final String countryCode, 
			Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
			@Override
			public IdBean run(Controller controller) {
				String pwd = "";
				if (TextUtils.isEmpty(password)) {
					pwd = "";
				} else {
					pwd = getPassword(password.toLowerCase() + userName);
				}
				IdBean accountBind = account.getHttpStoreManager().getStore(HttpUserStore.class).accountBind(controller.getTag(), type, userName, code, pwd, thirdName, token, tokenExpireTime, countryCode);
				return accountBind;
			}

			@Override
			public void onPostRun(Controller controller, IdBean result) {
				super.onPostRun(controller, result);
				// type 1: phone binding
				if (type == 1) {
					account.setIsBindPhone(true);
					account.updateToLoginAccount();
				}
			}
		}, R.string.pet_text_272);
	}

	/**
	 * Cached per pageNo and pageSize under the "getRecommendUsers" key when needCache is set.
	 */
	public Controller getRecommendUsers(final Account account, boolean needCache, final int pageNo, final int pageSize, Listener<GetRecommendUsersBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "getRecommendUsers", pageNo, pageSize), //
				account, //
				listener, //
				new ControllerRunnable<GetRecommendUsersBean>() {
			@Override
			public GetRecommendUsersBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getRecommendUsers(controller.getTag(), pageNo, pageSize);
			}
		});
	}

	/**
	 * Follows several users in one request by sending their uids in list order; a null or empty
	 * list sends an empty id list. Unlike addFriend, no UserBean flags, events or database rows
	 * are touched.
	 */
	public Controller attentionUsers(Account account, final List<UserBean> ids, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				List<Long> userIds = new ArrayList<Long>();
				if (ids != null && !ids.isEmpty()) {
					for (UserBean id : ids) {
						userIds.add(id.uid);
					}
				}
				return account.getHttpStoreManager().getStore(HttpUserStore.class).attentionUsers(controller.getTag(), userIds);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * Pages a user's posts, cached per uid, time and pageSize under "MyPosts".
	 */
	public Controller getMyPosts(Account account, boolean needCache, final long uid, final long time, final int pageSize, Listener<GetMyPostsBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "MyPosts", uid, time, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<GetMyPostsBean>() {
			@Override
			public GetMyPostsBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getMyPosts(controller.getTag(), uid, time, pageSize);
			}
		});
	}

	/**
	 * Same shape as getMyPosts for photos, with its own "MyPhotos" key.
	 */
	public Controller getMyPhotos(Account account, boolean needCache, final long uid, final long time, final int pageSize, Listener<GetMyPostsBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "MyPhotos", uid, time, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<GetMyPostsBean>() {
			@Override
			public GetMyPostsBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getMyPhotos(controller.getTag(), uid, time, pageSize);
			}
		});
	}

	/**
	 * Pages the current user's collected items, cached per time and pageSize.
	 */
	public Controller getMyCollectList(Account account, boolean needCache, final long time, final int pageSize, Listener<GetMyCollectsBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "MyCollectList", time, pageSize), 
				account,
				listener, 
				new ControllerRunnable<GetMyCollectsBean>() {
			@Override
			public GetMyCollectsBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getMyCollectList(controller.getTag(), time, pageSize);
			}
		});
	}

	/**
	 * CollectAddEvent is posted in onPreRun, before the request is sent.
	 */
	public Controller collect(Account account, final int type, final long targetId, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public void onPreRun(Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new CollectAddEvent());
			}

			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).collect(controller.getTag(), type, targetId);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * CollectDeleteEvent, carrying type and targetId, is posted in onPreRun, ahead of the request.
	 */
	public Controller cancelCollect(Account account, final int type, final long targetId, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public void onPreRun(Controller controller) {
				super.onPreRun(controller);
				EventBusUtil.getInstance().getCommonEventBus().post(new CollectDeleteEvent(type, targetId));
			}

			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelCollect(controller.getTag(), type, targetId);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * Sends the id of each CollectBean in list order; a null or empty list sends an empty id list.
	 */
	public Controller cancelCollects(Account account, final List<CollectBean> ids, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				List<Long> userIds = new ArrayList<Long>();
				if (ids != null && !ids.isEmpty()) {
					for (CollectBean id : ids) {
						userIds.add(id.id);
					}
				}
				return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelCollects(controller.getTag(), userIds);
			}
		}, R.string.pet_text_2349);
	}

	/**
	 * Searches users on the server and falls back to the local database when the server yields
	 * nothing. Any server exception is swallowed and treated like an empty answer. After an empty
	 * server list, the local matches are appended to the bean and counted into count. They are
	 * then delivered through callCacheComplete and callComplete, without callNext. A non-empty
	 * server list goes through callNext.
	 */
	public Controller searchUserByKeyword(final Account account, final String keyword, final int type, final int pageNum, final int pageSize, Listener<UserListBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);

		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				UserListBean searchUserResult = null;
				try {
					searchUserResult = account.getHttpStoreManager().getStore(HttpUserStore.class).getUserByKeyword(controller.getTag(), keyword, type, pageNum, pageSize);
				} catch (Exception e) {
				}

				try {
					// searchUserResult is still null after a failed request, so the null checks
					// below also cover the exception case.
					if (searchUserResult == null) {
						searchUserResult = new UserListBean();
					}
					if (searchUserResult.users == null) {
						searchUserResult.users = new ArrayList<UserBean>();
					}
					if (searchUserResult.users.isEmpty()) {
						final UserListBean finalSearchUserResult = searchUserResult;
						runToAsyncCommandQueueWithDB(new Runnable() {
							@Override
							public void run() {
								int searchType = 0;
								// only types 2, 3 and 4 are searched locally, anything else searches all users
								if (type == 2 || type == 3 || type == 4) {
									searchType = type;
								} else {
									searchType = 0;
								}
								List<UserBean> users = account.getDBStoreManager().getUserDBStore().findUsersToDB(keyword, searchType);
								finalSearchUserResult.users.addAll(users);
								// count is set to the number of local matches, since the server
								// list was empty.
								finalSearchUserResult.count = users.size();
								callCacheComplete(controller, finalSearchUserResult);
								callComplete(controller);
							}
						});
					} else {
						callNext(controller, searchUserResult);
						callComplete(controller);
					}
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * Sets a note on another user. After success, the UserBean takes the server's nickName and the
	 * new note, and UserNoteEvent is posted. The chat display name, the stored note and two change
	 * events are then updated on the DB queue.
	 */
	public Controller updateUserNote(final Account account, final UserBean user, final String note, Listener<NoteBean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					NoteBean result = account.getHttpStoreManager().getStore(HttpUserStore.class).updateUserNote(controller.getTag(), user.uid, note);
					user.nickName = result.nickName;
					user.note = note;
					callNext(controller, result);
					callComplete(controller);
					if (!TextUtils.isEmpty(user.note)) {
						user.note = note;
					} else {
						user.nickName = result.nickName;
						user.note = note;
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new UserNoteEvent(user));
					runToAsyncCommandQueueWithDB(new Runnable() {
						@Override
						public void run() {
							// getDisplayName is read after nickName and note are set, so chat
							// records receive the name derived from the new values.
							ChatController.getInstance().updatePrivateChatUserNoteSync(account, user.uid, user.getDisplayName());
							account.getDBStoreManager().getUserDBStore().updateUserNoteNameToDB(user.uid, note);
							EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
							EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
						}
					});
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2349)));
				}
			}
		});
		return controller;
	}

	/**
	 * Pages comments of the given type, cached per type, time and pageSize. Every successful load
	 * marks comments as read through MessagingController. For type 5 it also zeroes reviewNum in
	 * the stored ReceiveProfessionalTaskNumBody and posts ProfessionalTaskNumReadedEvent, which is
	 * posted even when no body is stored.
	 */
	public Controller getUserComments(Account account, boolean needCache, final int type, final long time, final int pageSize, Listener<GetUserCommentsBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "UserComments", type, time, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<GetUserCommentsBean>() {
			@Override
			public GetUserCommentsBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getUserComments(controller.getTag(), type, time, pageSize);
			}

			@Override
			public void onPostRun(Controller controller, GetUserCommentsBean result) {
				super.onPostRun(controller, result);
				MessagingController.getInstance().setReadedComment(account, null);
				// type 5: professional review comments
				if (type == 5) {
					ReceiveProfessionalTaskNumBody taskNumBody = SystemPreferencesStore.getInstance().getReceiveProfessionalTaskNumBody(BaseApplication.app, account);
					if (taskNumBody != null) {
						taskNumBody.reviewNum = 0;
						SystemPreferencesStore.getInstance().saveReceiveProfessionalTaskNumBody(BaseApplication.app, account, taskNumBody);
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new ProfessionalTaskNumReadedEvent());
				}
			}
		});
	}

	public Controller getAuthInfo(Account account, Listener<AuthInfoBean> listener) {
		return runDataController(null, //
				account, //
				listener, //
				new ControllerRunnable<AuthInfoBean>() {
					@Override
					public AuthInfoBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).getAuthInfo(controller.getTag());
					}
				});
	}

	/**
	 * The single image becomes a one-element list, so a null image is sent as a list that holds
	 * null.
	 */
	public Controller updateAuthInfo(Account account, final String name, final String phone, final String cert, final String company, final String title, final String intro, final String image, Listener<ContentBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<ContentBean>() {
			@Override
			public ContentBean run(Controller controller) {
				List<String> images = new ArrayList<String>();
				images.add(image);
				ContentBean bean = account.getHttpStoreManager().getStore(HttpUserStore.class).updateAuthInfo(controller.getTag(), name, phone, cert, company, title, intro, images);
				return bean;
			}
		}, R.string.pet_text_2384);
	}

	/**
	 * Turns the text built by the caller, usually a lower-cased password followed by a user name
	 * or mobile, into the sign sent to the server. The MD5 digest of that text is passed to
	 * NativeLibUtil.sign3 with the application context. Any exception gives an empty string, the
	 * same value sent for an empty password. Example: password "Abc1" with user name "user" signs
	 * "abc1user", the same input as "ABC1", so passwords differing only in case give one sign.
	 */
	private String getPassword(String source) {
		try {
			Context context = BaseApplication.app.getApplicationContext();
			return NativeLibUtil.getInstance().sign3(context, false, MD5.md5(source), 1);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Cached under "Condition" alone when needCache is set.
	 */
	public Controller getCondition(Account account, boolean needCache, Listener<ConditionListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "Condition"), //
				account, //
				listener, //
				new ControllerRunnable<ConditionListBean>() {
			@Override
			public ConditionListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getCondition(controller.getTag());
			}
		});
	}

	/**
	 * Adds special attention, which here also sets attention. The relation held before the call
	 * decides the extra work. When it was neither 2 nor 4, UserAttentionEvent is posted and, after
	 * success, the chat attention flag, stored relation and change events are updated. For 2 or 4,
	 * only the special-attention parts run. The notification appears on every success. A failure
	 * clears special attention, and also clears attention when the old relation was not 2 or 4,
	 * then posts the matching undo events.
	 */
	public Controller specialAdd(final Account account, final UserBean user, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);

		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				// Read before any flag changes so the success and failure paths can both branch on
				// the relation from before the call.
				final int oldRelation = user.relation;
				try {
					user.setSpecialAttention(true);
					user.setAttention(true);
					if (oldRelation != 2 && oldRelation != 4) {
						EventBusUtil.getInstance().getCommonEventBus().post(new UserAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).specialAdd(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
					runToAsyncCommandQueueWithDB(new Runnable() {
						@Override
						public void run() {
							EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_602), PetStringUtil.getString(R.string.pet_text_602), PetStringUtil.getString(R.string.pet_text_602)));
							if (oldRelation != 2 && oldRelation != 4) {
								ChatController.getInstance().updatePrivateChatUserIsAttentionSync(account, user.uid, true);
								account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(user.uid, user.relation);
								EventBusUtil.getInstance().getCommonEventBus().post(new UserInfoUpdateEvent(user));
								EventBusUtil.getInstance().getMessageEventBus().post(new ChatRecordChangeEvent());
							}
						}
					});
				} catch (ClientException e) {
					user.setSpecialAttention(false);
					if (oldRelation != 2 && oldRelation != 4) {
						user.setAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					callError(controller, e);
				} catch (Exception e) {
					user.setSpecialAttention(false);
					if (oldRelation != 2 && oldRelation != 4) {
						user.setAttention(false);
						EventBusUtil.getInstance().getCommonEventBus().post(new UnAttentionEvent(user));
					}
					EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_695)));
				}
			}
		});
		return controller;
	}

	/**
	 * Removes special attention optimistically and restores it with SpecialAttentionEvent on
	 * failure; attention and the stored relation are left alone.
	 */
	public Controller specialDel(final Account account, final UserBean user, Listener<Boolean> listener) {
		Controller controller = new Controller(account, listener);
		callStart(controller);

		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					user.setSpecialAttention(false);
					EventBusUtil.getInstance().getCommonEventBus().post(new AttentionUnSpecialEvent(user));
					account.getHttpStoreManager().getStore(HttpUserStore.class).specialDel(controller.getTag(), user.uid);
					callNext(controller, true);
					callComplete(controller);
				} catch (ClientException e) {
					user.setSpecialAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					callError(controller, e);
				} catch (Exception e) {
					user.setSpecialAttention(true);
					EventBusUtil.getInstance().getCommonEventBus().post(new SpecialAttentionEvent(user));
					callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_654)));
				}
			}
		});
		return controller;
	}

	/**
	 * Defaults to using the cache.
	 */
	public Controller getWalletInfo(Account account, Listener<UserWalletInfo> listener) {
		return getWalletInfo(account, true, listener);
	}

	/**
	 * Cached under "UserWalletInfo" when needCache is set.
	 */
	public Controller getWalletInfo(Account account, boolean needCache, Listener<UserWalletInfo> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "UserWalletInfo"), //
				account, //
				listener, //
				new ControllerRunnable<UserWalletInfo>() {
					@Override
					public UserWalletInfo run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpUserStore.class).walletInfo(controller.getTag());
					}
				});
	}

	/**
	 * Sets the chat privacy value for uid and passes on the server's Boolean.
	 */
	public Controller updateChatPrivacy(Account account, final long uid, final int privacy, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).updateChatPrivacy(controller.getTag(), uid, privacy);
			}
		}, R.string.pet_text_2256);
	}

	/**
	 * Reads uid's chat privacy without cache parameters, with pet_text_2257 as the extra argument.
	 */
	public Controller getChatPrivacy(Account account, final long uid, Listener<ChatPrivacyBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<ChatPrivacyBean>() {
			@Override
			public ChatPrivacyBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getChatPrivacy(controller.getTag(), uid);
			}
		}, R.string.pet_text_2257);
	}

	/**
	 * Requests a verification code for mobile, with no cache parameters.
	 */
	public Controller getVerifyCode(Account account, final String mobile, Listener<VerifyCodeBean> listener) {
		return runDataController(null, account, listener, new ControllerRunnable<VerifyCodeBean>() {
			@Override
			public VerifyCodeBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getVerifyCode(controller.getTag(), mobile);
			}
		});
	}

	/**
	 * Always passes true for both cache switches; there is no needCache parameter.
	 */
	public Controller bindList(Account account, Listener<GetBindAccountsBean> listener) {
		return runDataController(new ControllerCacheParams(true, true, "bindList"), 
				account, 
				listener, 
				new ControllerRunnable<GetBindAccountsBean>() {
			@Override
			public GetBindAccountsBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).bindList(controller.getTag());
			}
		});
	}

	/**
	 * Binds or changes the phone. A non-empty password is signed with the mobile number, not the
	 * stored user name. Success always sets isBindPhone, whatever the returned IdBean holds.
	 */
	public Controller updateBindPhone(Account account, final String mobile, final String verifyCode, final String password, final String countryCode, Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
			@Override
			public IdBean run(Controller controller) {
				String pwd = "";
				if (TextUtils.isEmpty(password)) {
					pwd = "";
				} else {
					pwd = getPassword(password.toLowerCase() + mobile);
				}
				IdBean updateBindPhone = account.getHttpStoreManager().getStore(HttpUserStore.class).updateBindPhone(controller.getTag(), mobile, verifyCode, pwd, countryCode);
				return updateBindPhone;
			}

			@Override
			public void onPostRun(Controller controller, IdBean result) {
				super.onPostRun(controller, result);
				account.setIsBindPhone(true);
				account.updateToLoginAccount();
			}
		}, R.string.pet_text_272);
	}

	/**
	 * Removes the binding with this account id on the server; nothing local changes.
	 */
	public Controller cancelBind(Account account, final long accountId, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).cancelBind(controller.getTag(), accountId);
			}
		}, R.string.pet_text_2388);
	}

	/**
	 * Reads the state of a pending phone-change appeal.
	 */
	public Controller appealUpdateBindPhoneStatus(Account account, Listener<StateBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<StateBean>() {
			@Override
			public StateBean run(Controller controller) {
				StateBean stateBean = account.getHttpStoreManager().getStore(HttpUserStore.class).appealUpdateBindPhoneStatus(controller.getTag());
				return stateBean;
			}
		});
	}

	/**
	 * Submits an appeal to move the binding from oldMobile to newMobile. The image files go to
	 * uploadImages first. Its success runnable sends the appeal using mImageUrls, the list handed
	 * to it, and its failure runnable reports pet_text_2242. The same password is signed twice,
	 * once with each mobile number.
	 */
	public Controller appealUpdateBindPhone(Account account, final String countryCode, final String oldMobile, final String newMobile, final String password, final String verifyCode, final String realName, final String regAddress, final String commonAddress, final String regTime, final LinkedList<Uri> files, Listener<Boolean> listener) {
		final Controller controller = new Controller(account, listener);
		callStart(controller);

		final List<String> mImageUrls = new ArrayList<String>();
		uploadImages(account, 0, files, mImageUrls, new Runnable() {
			public void run() {
				runToAsyncThreadWithHttp(new Runnable() {
					@Override
					public void run() {
						try {
							if (controller.isCancel()) {
								return;
							}

							// URLs are joined with a comma after each one, so ["a", "b"] gives
							// "a,b," and an empty list gives an empty string.
							String _picList = "";
							for (String url : mImageUrls) {
								_picList = _picList + url + ",";
							}

							String oldPwdSign = getPassword(password.toLowerCase() + oldMobile);
							String newPwdSign = getPassword(password.toLowerCase() + newMobile);

							Boolean result = account.getHttpStoreManager().getStore(HttpUserStore.class).appealUpdateBindPhone(//
									controller.getTag(), //
									countryCode, //
									oldMobile, //
									newMobile, //
									oldPwdSign, //
									newPwdSign, //
									realName, //
									regAddress, //
									commonAddress, //
									regTime, //
									_picList);
							callNext(controller, result);
							callComplete(controller);
						} catch (ClientException e) {
							callError(controller, e);
						} catch (Exception e) {
							callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
						}
					}
				});
			}
		}, new Runnable() {
			public void run() {
				callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
			}
		});

		return controller;
	}

	/**
	 * Fetches the user center data with no cache parameters.
	 */
	public Controller userCenter(Account account, Listener<UserCenterBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<UserCenterBean>() {
			@Override
			public UserCenterBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).userCenter(controller.getTag());
			}
		});
	}

	/**
	 * Always cached, under the single "makeTools" key.
	 */
	public Controller makeTools(Account account, final String type, Listener<Boolean> listener) {
		return runDataController(new ControllerCacheParams(true, true, "makeTools"), 
				account, 
				listener, 
				new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).makeTools(controller.getTag(), type);
			}
		});
	}

	/**
	 * Always cached, under "getKnowledgeToolList".
	 */
	public Controller getKnowledgeToolList(Account account, Listener<KnowledgeToolsGroupListBean> listener) {
		return runDataController(new ControllerCacheParams(true, true, "getKnowledgeToolList"), 
				account, 
				listener, 
				new ControllerRunnable<KnowledgeToolsGroupListBean>() {
			@Override
			public KnowledgeToolsGroupListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getKnowledgeToolList(controller.getTag());
			}
		});
	}

	/**
	 * The listener comes before the paging arguments here; the cache key includes pageNum and
	 * pageSize.
	 */
	public Controller getUserCommunity(Account account, Listener<UserCommunityBean> listener, final int pageNum, final int pageSize) {
		return runDataController(new ControllerCacheParams(true, true, "getUserCommunity", pageNum, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<UserCommunityBean>() {
			@Override
			public UserCommunityBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getUserCommunity(controller.getTag(), pageNum, pageSize);
			}
		});
	}

	/**
	 * Cached per postId, time and pageSize under the key string given.
	 */
	public Controller getLikeUsers(Account account, boolean needCache, final long postId, final long time, final int pageSize, Listener<GetLikeUsersBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "LikeUsers_3_8", postId, time, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<GetLikeUsersBean>() {
			@Override
			public GetLikeUsersBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getLikeUsers(controller.getTag(), postId, time, pageSize);
			}
		});
	}

	/**
	 * Pages a user's articles, cached per uid, time and pageSize.
	 */
	public Controller postArticles(Account account, boolean needCache, final long uid, final long time, final int pageSize, Listener<GetMomentsPostListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "postArticles", uid, time, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<GetMomentsPostListBean>() {
			@Override
			public GetMomentsPostListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).postArticles(controller.getTag(), uid, time, pageSize);
			}
		});
	}

	/**
	 * Pages the user list returned by getAuthUserList, cached per page and pageSize.
	 */
	public Controller getAuthUserList(Account account, boolean needCache, final int page, final int pageSize, Listener<UserInfoListBean> listener) {
		return runDataController(new ControllerCacheParams(needCache, needCache, "getAuthUserList", page, pageSize), 
				account, 
				listener, 
				new ControllerRunnable<UserInfoListBean>() {
			@Override
			public UserInfoListBean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpUserStore.class).getAuthUserList(controller.getTag(), page, pageSize);
			}
		});
	}

	/**
	 * True for uids 1 through 20000 inclusive; 20000 gives true, and 0 and 20001 give false.
	 */
	public boolean isSpecialUser(long uid) {
		return uid >= 1 && uid <= 20000;
	}

	/**
	 * Only uid 10006 qualifies, and it also falls inside both ranges checked by the neighbouring
	 * methods.
	 */
	public boolean isSpecialUserAdmin(long uid) {
		return uid == 10006;
	}

	/**
	 * True for 10002 through 10025 inclusive, a range wholly inside isSpecialUser's, so every uid
	 * that passes here also passes isSpecialUser.
	 */
	public boolean isSpecialUserNotChat(long uid) {
		return uid >= 10002 && uid <= 10025;
	}

	/**
	 * Holder idiom: the JVM runs this class's static initializer once, on first access from
	 * getInstance, so exactly one UserController is created.
	 */
	private static class SingletonHolder {
		public static final UserController INSTANCE = new UserController();
	}
}
