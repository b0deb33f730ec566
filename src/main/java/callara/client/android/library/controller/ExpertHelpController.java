/*
 * Wraps the expert-help (question-and-answer) features behind one shared instance: listing,
 * searching and reading posts, reviews, replies, experts and categories, and publishing,
 * reviewing, replying to, deleting and rating them. Almost every method builds a
 * ControllerRunnable whose run calls one HttpExpertHelpStore method with the controller's tag. It
 * hands that runnable to runDataController, with ControllerCacheParams naming the query, or to
 * runCommandController for actions. Side effects such as event-bus posts and task counters live in
 * the runnable's onPreRun or onPostRun hooks. publicHelp and getExpertHelpKeywords drive their
 * Controller by hand with callStart, callNext, callComplete, callCacheComplete and callError.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ExpertBean;
import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ExpertHelpDeleteEvent;
import callara.client.android.library.events.ExpertHelpPublishCompleteEvent;
import callara.client.android.library.events.ReviewHelpEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.http.bean.CategoryInfoBean;
import callara.client.android.library.http.bean.CategoryListBean;
import callara.client.android.library.http.bean.ExpertListBean;
import callara.client.android.library.http.bean.GetExpertHelpListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewListBean;
import callara.client.android.library.http.bean.GetExpertHelpReviewReplyListBean;
import callara.client.android.library.http.bean.GetHelpReviewInfoBean;
import callara.client.android.library.http.bean.HotKeywordBean;
import callara.client.android.library.http.bean.ReviewHelpBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpExpertHelpStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Declares no fields of its own; each request's progress lives in the Controller it returns, which
 * the caller keeps to follow or cancel that request.
 */
public class ExpertHelpController extends BaseControllers {

	/**
	 * Private so getInstance is the only way to obtain the controller.
	 */
	private ExpertHelpController() {
	}

	public static ExpertHelpController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The JVM initializes this holder class on the first getInstance call, so the instance is
	 * created lazily and thread-safely without explicit locking.
	 */
	private static class SingletonHolder {
		static final ExpertHelpController INSTANCE = new ExpertHelpController();
	}

	public Controller getAllHelpList(final Account account, boolean refresh, final int type, final long categoryId,
			final long createTime, final int size, Listener<GetExpertHelpListBean> listener) {
		// The cache parameters list the name "AllHelpList" plus every query argument, so each
		// type, categoryId, createTime and size combination is a separate entry; the one refresh
		// flag fills both boolean slots.
		return runDataController(new ControllerCacheParams(refresh, refresh, "AllHelpList", type, categoryId,
						createTime, size), account, listener, new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						// Each store call receives controller.getTag(), tying the HTTP request to
						// the Controller that was handed back to the caller.
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getAllHelpList(controller.getTag(), type, categoryId, createTime, size);
					}
				});
	}

	public Controller getEssenceHelpList(final Account account, boolean refresh, final int type,
			final long createTime, final int size, Listener<GetExpertHelpListBean> listener) {
		// Same pattern as getAllHelpList, but without categoryId in either the cache parameters or
		// the store call.
		return runDataController(new ControllerCacheParams(refresh, refresh, "EssenceHelpList", type, createTime, size), account, listener,
				new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getEssenceHelpList(controller.getTag(), type, createTime, size);
					}
				});
	}

	public Controller getNewHelpList(final Account account, boolean refresh, final int type,
			final long createTime, final int size, Listener<GetExpertHelpListBean> listener) {
		// Differs from getEssenceHelpList only in the cache name and the store method it calls.
		return runDataController(new ControllerCacheParams(refresh, refresh, "NewHelpList", type, createTime, size), account, listener,
				new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getNewHelpList(controller.getTag(), type, createTime, size);
					}
				});
	}
	
	public Controller getHelpDetail(final Account account, final long helpId,boolean refresh,
			Listener<ExpertHelpBean> listener) {
		// Cached under "HelpDetail" with helpId as the only parameter, so each post has one entry
		// whatever the caller's screen.
		return runDataController(
				new ControllerCacheParams(refresh, refresh, "HelpDetail", helpId), account, listener,
				new ControllerRunnable<ExpertHelpBean>() {
					@Override
					public ExpertHelpBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getHelpDetail(controller.getTag(), helpId);
					}
				});
	}

	public Controller getReviewList_3_5(final Account account, boolean refresh, final long helpId,
			final long createTime, final int size,
			Listener<GetExpertHelpReviewListBean> listener) {
		// The cache name and store method keep the "_3_5" suffix; the key covers helpId,
		// createTime and size.
		return runDataController(
				new ControllerCacheParams(refresh, refresh, "ReviewList_3_5", helpId,
						createTime, size), account, listener,
				new ControllerRunnable<GetExpertHelpReviewListBean>() {
					@Override
					public GetExpertHelpReviewListBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getReviewList_3_5(controller.getTag(), helpId, createTime, size);
					}
				});
	}

	public Controller getHelpReviewReptyList(final Account account, boolean refresh,	final long reviewId, final long timelize, final int pageSize,
			Listener<GetExpertHelpReviewReplyListBean> listener) {
		// Note the argument order: reviewId, pageSize, timelize, which differs from the method's
		// own parameter order, and the same order is used again for the store call below.
		return runDataController(
				new ControllerCacheParams(refresh, refresh, "HelpReviewReptyList", reviewId, pageSize, timelize), account, listener,
				new ControllerRunnable<GetExpertHelpReviewReplyListBean>() {
					@Override
					public GetExpertHelpReviewReplyListBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getHelpReviewReplyList(controller.getTag(), reviewId, pageSize, timelize);
					}
				});
	}
	
	public Controller getHelpSearch(final Account account, final int index, final String keyword, final int pageNum, final int pageSize,
			Listener<GetExpertHelpListBean> listener) {
		// Passes null instead of ControllerCacheParams, unlike the other list queries here; index,
		// keyword, pageNum and pageSize only reach the store call.
		return runDataController(
				null, account, listener,
				new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getHelpSearch(controller.getTag(), index, keyword, pageNum, pageSize);
					}
				});
	}
	
	public Controller deleteHelp(Account account,final long helpId,Listener<Boolean> listener) {
		// Command rather than data controller: no cache parameters, and a string resource id is
		// passed as the last argument to runCommandController.
		return runCommandController(
				account, listener, new ControllerRunnable<Boolean>() {
					@Override
					public Boolean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.deleteHelp(controller.getTag(), helpId);
					}
					
					@Override
					public void onPreRun(Controller controller) {
						super.onPreRun(controller);
						// The delete event is posted from onPreRun and carries only helpId, so it
						// does not depend on the Boolean the store call returns.
						EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpDeleteEvent(helpId));
					}
				},R.string.pet_text_1256);
	}

	public Controller deleteHelpReview(Account account,final long reviewId, Listener<Boolean> listener) {
		// Unlike deleteHelp, no event is posted for a deleted review; any refresh is left to the
		// listener.
		return runCommandController(
				account, listener, new ControllerRunnable<Boolean>() {
					@Override
					public Boolean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.deleteHelpReview(controller.getTag(), reviewId);
					}
				},R.string.pet_text_1256);
	}
	
	public Controller deleteHelpReply(Account account,final long replyId,Listener<Boolean> listener) {
		// Same shape as deleteHelpReview, for a reply id, with the same string resource.
		return runCommandController(
				account, listener,
				new ControllerRunnable<Boolean>() {
					@Override
					public Boolean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.deleteHelpReply(controller.getTag(), replyId);
					}
				},R.string.pet_text_1256);
	}

	public Controller publicHelp(final Account account, final int type, final String title, final String content,
			final LinkedList<Uri> uris,final PetBean publicPet,final long petId, final long uid,
		    Listener<IdBean> listener) {
		// Built by hand instead of through runCommandController because the request has two
		// stages, image upload then publish, and each stage reports through this one Controller.
		final Controller publicHelpcontroller = new Controller(account, listener);
		callStart(publicHelpcontroller);

		// Filled by uploadImages and then read inside the publish runnable, so both stages see the
		// same list instance.
		final List<String> imageUrls = new ArrayList<String>();
		// Starts at index 0 of uris; the first Runnable continues with the publish using
		// imageUrls, the second reports an error through the controller.
		uploadImages(account, 0, uris, imageUrls, new Runnable(){

			@Override
			public void run() {

				// The publish request runs on the HTTP worker thread, not on whichever thread
				// finished the upload.
				runToAsyncThreadWithHttp(new Runnable() {

					@Override
					public void run() {
						try {
							final IdBean publishHelp = account
									.getHttpStoreManager()
									.getStore(HttpExpertHelpStore.class)
									.publishHelp(publicHelpcontroller.getTag(), type, title, content,imageUrls,petId,uid);
							// A null id from the store counts as failure and is routed to the
							// ClientException catch below, so the listener gets callError rather
							// than a null result.
							if (publishHelp == null) {
								throw new ClientException();
							}
							
							// The new post is assembled locally from the submitted values and the
							// returned id, so the publish event can carry it without another
							// request.
							ExpertHelpBean expertHelpBean = new ExpertHelpBean();
							expertHelpBean.id=publishHelp.id;
							expertHelpBean.title=title;
							expertHelpBean.content=content;
							UserBean userBean = account.makeUserBean();
							PetBean petMsg = null;
							// Narrows the user's pets to the one matching petId: with pets 3, 7, 9
							// and petId 7 the bean holds only pet 7; with petId 5 no match is
							// found and all three pets are kept.
							for (PetBean bean : userBean.pets) {
								if(bean.id==petId){
									petMsg=bean;
									break;
								}
							}
							if(petMsg!=null){
								List<PetBean> pets=new ArrayList<PetBean>();
								pets.add(petMsg);
								userBean.pets=pets;
							}
							expertHelpBean.user= userBean;
							expertHelpBean.type=type;
							// Two separate clock reads, so createTime and newReplyTime can differ
							// by a millisecond.
							expertHelpBean.createTime=System.currentTimeMillis();
							expertHelpBean.newReplyTime=System.currentTimeMillis();
							expertHelpBean.isNew=1;
							// hasImage uses 2 for no images and 1 for some; imageUrls is copied
							// into a new list only in the second case, otherwise it is left unset.
							if (imageUrls.isEmpty()) {
								expertHelpBean.hasImage=2;
							} else {
								expertHelpBean.hasImage=1;
								expertHelpBean.imageUrls=new ArrayList<String>(imageUrls);
							}
							
							// Posted before callNext and callComplete, so event subscribers see
							// the new post before the caller's listener receives the id.
							EventBusUtil.getInstance().getCommonEventBus().post(new ExpertHelpPublishCompleteEvent(expertHelpBean,publicPet,type));

							callNext(publicHelpcontroller, publishHelp);
							callComplete(publicHelpcontroller);
						} catch (ClientException e) {
							// A ClientException, including the one thrown for a null id, is passed
							// through unchanged.
							callError(publicHelpcontroller, e);
						} catch (Exception e) {
							// Any other failure is replaced by a ClientException with a fixed
							// message, so the original exception is not passed on.
							callError(publicHelpcontroller, new ClientException(
									PetStringUtil.getString(R.string.pet_text_2273)));
						}
						return;
					}
				});

			}}, new Runnable() {

			@Override
			public void run() {
				// Runs when image upload does not succeed; the publish request is never sent in
				// that case.
				callError(publicHelpcontroller, new ClientException(
						PetStringUtil
								.getString(R.string.pet_text_2242)));
				
			}
		});

		// The listener receives the outcome through callNext and callComplete or callError, in
		// whichever stage finishes the request.
		return publicHelpcontroller;
	
	}
	
	public Controller reviewHelp(Account account, final long helpId,final String review, Listener<ReviewHelpBean> listener) {
		// The string resource passed last differs from the one used by replyHelp, so each action
		// can be told apart.
		return runCommandController(
				account, listener, new ControllerRunnable<ReviewHelpBean>() {
					@Override
					public ReviewHelpBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.reviewHelp(controller.getTag(), helpId, review);
					}
					@Override
					public void onPostRun(Controller controller,ReviewHelpBean result){
						super.onPostRun(controller,result);
						// Runs in onPostRun, after the store call, and bumps the task finish
						// counter with the argument 8.
						account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(8);
						
						// The same string resource fills all three arguments of the notification
						// event.
						EventBusUtil.getInstance().getCommonEventBus().post(
								new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275),
										PetStringUtil.getString(R.string.pet_text_2275),
										PetStringUtil.getString(R.string.pet_text_2275)));

						// Posted after the notification, with the helpId of the reviewed post.
						EventBusUtil.getInstance().getCommonEventBus().post(new ReviewHelpEvent(helpId));
					}
					
				},R.string.pet_text_2276);
	}
	
	public Controller replyHelp(Account account,final long helpId,final long reviewId,final int type,final long atUid,final long replyId,final String reply,Listener<ReviewHelpBean> listener) {
		// Mirrors reviewHelp, but onPostRun posts no ReviewHelpEvent; only the task counter and
		// the notification follow a reply.
		return runCommandController(
				account, listener, new ControllerRunnable<ReviewHelpBean>() {
					@Override
					public ReviewHelpBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.replyHelp(controller.getTag(), helpId,reviewId,type,atUid,replyId, reply);
					}
					@Override
					public void onPostRun(Controller controller,ReviewHelpBean result){
						super.onPostRun(controller,result);
						account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(8);
						
						EventBusUtil.getInstance().getCommonEventBus().post(
								new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275),
										PetStringUtil.getString(R.string.pet_text_2275),
										PetStringUtil.getString(R.string.pet_text_2275)));
							}
				},R.string.pet_text_2277);
	}
	/**
	 * 取得专家列表
	 * @param account
	 * @param type
	 * @param pageNum
	 * @param pageSize
	 * @param refresh
	 * @param listener
	 * @return
	 */
	public Controller getExpertList(Account account,final int type,final int pageNum,final int pageSize,boolean refresh ,Listener<ExpertListBean> listener){
		// Keyed by "ExpertList" plus type, pageNum and pageSize, so each page of each type is
		// cached separately.
		return runDataController(new ControllerCacheParams(refresh, refresh, "ExpertList",type, pageNum, pageSize), account, listener,
				new ControllerRunnable<ExpertListBean>() {
					@Override
					public ExpertListBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getExpertList(controller.getTag(), type, pageNum, pageSize);
					}
				});
	}
	/**
	 * 获取专家详情
	 * @param account
	 * @param uid
	 * @param listener
	 * @return
	 */
	public Controller getExpertDetail(Account account,final long uid,Listener<ExpertBean> listener){
		// Both flags are fixed to true here rather than taken from the caller, since this method
		// has no refresh parameter.
		return runDataController(new ControllerCacheParams(true, true, "ExpertDetail",uid), account, listener,
				new ControllerRunnable<ExpertBean>() {
					@Override
					public ExpertBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getExpertDetail(controller.getTag(), uid);
					}
				});
	}
	/**
	 *  点评详情接口
	 * @param account
	 * @param helpId
	 * @param listener
	 * @return
	 */
	public Controller getHelpReviewInfo(Account account,boolean refresh,final long reviewId,final long helpId,Listener<GetHelpReviewInfoBean> listener){
		// Only the first flag follows refresh; the second is fixed to true, and the key includes
		// both reviewId and helpId.
		return runDataController(new ControllerCacheParams(refresh, true, "HelpReviewInfo",reviewId,helpId), account, listener,
				new ControllerRunnable<GetHelpReviewInfoBean>() {
					@Override
					public GetHelpReviewInfoBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.reviewInfo(controller.getTag(), reviewId,helpId);
					}
				});
	}
	/**
	 * 保存问答搜索关键字
	 */
	public void saveExpertHelpKeywords(final Account account, final KeywordsBean mKeywordsBean) {
		// Runs on the IO command queue and returns nothing, so the caller cannot tell when or
		// whether the save finished.
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				// The cache key must stay identical to the one read in getExpertHelpKeywords, or
				// saved keywords will not be found.
				account.getHttpCacheStoreManager().saveCache(mKeywordsBean,
						"ExpertHelpSearchKeywords");
			}
		});
	}
	
	/**
	 * 问答搜索关键字
	 * @param account
	 * @param listener
	 * @return
	 */
	public Controller  getExpertHelpKeywords(final Account account, Listener<KeywordsBean> listener) {
		// Built by hand because keywords come only from local caches: memory first on the calling
		// thread, then file on the IO queue.
		final Controller controller = new Controller(account, listener);
		callStart(controller);
		final AtomicBoolean cacheLoaded = new AtomicBoolean(false);
		// A memory hit is delivered at once through callCacheComplete, before any background work
		// starts.
		CacheResult<KeywordsBean> memoryCache = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class,
				"ExpertHelpSearchKeywords");
		if (memoryCache != null && memoryCache.result != null) {
			callCacheComplete(controller, memoryCache.result);
			cacheLoaded.set(true);
		}
		// The file read always follows, so with both caches filled the listener receives
		// callCacheComplete twice.
		runToAsyncCommandQueueWithIO(new Runnable() {

			@Override
			public void run() {
				try {
					// Checked before the file read so a cancelled request does no IO and sends no
					// callback.
					if (controller.isCancel()) {
						return;
					}

					// Read from file with the same class and key used by the memory lookup and by
					// saveExpertHelpKeywords.
					CacheResult<KeywordsBean> cacheRsult = account.getHttpCacheStoreManager().getFileCache(KeywordsBean.class,
							"ExpertHelpSearchKeywords");
					if (cacheRsult != null && cacheRsult.result != null) {
						callCacheComplete(controller, cacheRsult.result);
					} else {
						// Reports callCacheFail when the file holds nothing, even if the memory
						// cache already delivered a result.
						callCacheFail(controller);
					}

					return;
				} catch (ClientException e) {
					callError(controller, e);
				} catch (Exception e) {
					// Non-client exceptions are mapped to a generic get-data-failed message.
					callError(controller, new ClientException(
							PetStringUtil.getString(R.string.exception_getdata_fail)));
				}
			}
		});
		return controller;
	}

	/**
	 * 取得类别列表
	 * @param account
	 * @param refresh
	 * @param listener
	 * @return
	 */
	public Controller getCategoryList(Account account,boolean refresh,Listener<CategoryListBean> listener) {
		// One entry named "ExpertCategoryList" with no extra parameters; the second flag is fixed
		// to true.
		return runDataController(new ControllerCacheParams(refresh, true, "ExpertCategoryList"), account, listener,
				new ControllerRunnable<CategoryListBean>() {
					@Override
					public CategoryListBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getCategoryList(controller.getTag());
					}
				});
	}
	/**
	 * 取得类别信息
	 * @param account
	 * @param type
	 * @param listener
	 * @return
	 */
	public Controller getCategoryInfo(Account account, boolean refresh,final int type ,Listener<CategoryInfoBean> listener){
		// Keyed by "CategoryInfo" plus type, with refresh used for both flags.
		return runDataController(new ControllerCacheParams(refresh, refresh, "CategoryInfo",type), account, listener,
				new ControllerRunnable<CategoryInfoBean>() {
					@Override
					public CategoryInfoBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getCategoryInfo(controller.getTag(), type);
					}
				});
	}
	
	/**
	 * 推荐问答列表
	 * @param account
	 * @param createTime
	 * @param size
	 * @param refresh
	 * @param listener
	 * @return
	 */
	public Controller getRecommendList(Account account,final long createTime,final int size,boolean refresh ,Listener<GetExpertHelpListBean> listener){
		// Keyed by "RecommendList" plus createTime and size.
		return runDataController(new ControllerCacheParams(refresh, refresh, "RecommendList", createTime, size), account, listener,
				new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getRecommendList(controller.getTag(), createTime, size);
					}
				});
	}
	/**
	 * 点评问答“有用”
	 * @param account
	 * @param reviewId
	 * @param listener
	 * @return
	 */
	public Controller usefulReview(Account account,final long reviewId,Listener<Boolean> listener){
		// Uses the runCommandController overload without a string resource, unlike the delete,
		// review and reply commands.
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
						.usefulReview(controller.getTag(), reviewId);
			}
		});
	}
	/**
	 * 点评问答取消“有用”
	 * @param account
	 * @param reviewId
	 * @param listener
	 * @return
	 */
	public Controller cancelUsefulReview(Account account,final long reviewId,Listener<Boolean> listener){
		// Same pattern as usefulReview, calling the cancel endpoint for the same reviewId.
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
						.cancelUsefulReview(controller.getTag(), reviewId);
			}
		});
	}
	/** 
	 * 取得问答相关列表
	 * @param account
	 * @param helpId
	 * @param listener
	 * @return
	 */
	public Controller getRelativeList(Account account,final long helpId,Listener<GetExpertHelpListBean> listener){
		// Both flags are fixed to true, and the only key parameter is helpId.
		return runDataController(new ControllerCacheParams(true, true, "RelativeList",helpId), account, listener,
				new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getRelativeList(controller.getTag(), helpId);
					}
				});
	}
	/** 
	 * 采纳心得
	 * @param account
	 * @param reviewId
	 * @param listener
	 * @return
	 */
	public Controller acceptReview(Account account,final long reviewId,Listener<Boolean> listener){
		// Command without a string resource, like usefulReview; the store's Boolean goes straight
		// to the listener.
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

			@Override
			public Boolean run(Controller controller) {
				return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
						.acceptReview(controller.getTag(), reviewId);
			}
		});
	}
	
	/**
	 *  热搜词
	 * @param account
	 * @param listener
	 * @return
	 */
	public Controller getHotKeyword(Account account,Listener<HotKeywordBean> listener){
		// No query parameters: a single "HotKeyword" entry with both flags fixed to true.
		return runDataController(new ControllerCacheParams(true, true, "HotKeyword"), account, listener,
				new ControllerRunnable<HotKeywordBean>() {
					@Override
					public HotKeywordBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getHotKeyword(controller.getTag());
					}
				});
	}
	/**
	 * 搜索词过滤
	 * @param account
	 * @param keyword
	 * @param listener
	 * @return
	 */
	public Controller getSearchRecom(Account account,final String keyword,Listener<HotKeywordBean> listener){
		// A command controller, so the result for each keyword is fetched with no cache
		// parameters.
		return runCommandController(account, listener,new ControllerRunnable<HotKeywordBean>() {
					@Override
					public HotKeywordBean run(Controller controller) {
						return account.getHttpStoreManager()
								.getStore(HttpExpertHelpStore.class)
								.getSearchRecom(controller.getTag(), keyword);
					}
				});
	}
	
	public Controller getUserHelpList(Account account,boolean refresh,final int pageNum,final int pageSize,
			Listener<GetExpertHelpListBean> listener) {
		// The cache name here is "getUserHelpList", with pageNum and pageSize as the key, while
		// the query runs for the account's own posts as the store call defines.
		return runDataController(
				new ControllerCacheParams(refresh, refresh, "getUserHelpList", pageNum, pageSize), account, listener,
				new ControllerRunnable<GetExpertHelpListBean>() {
					@Override
					public GetExpertHelpListBean run(Controller controller) {
						return account.getHttpStoreManager().getStore(HttpExpertHelpStore.class)
								.getUserHelpList(controller.getTag(), pageNum, pageSize);
					}
				});
	}
		
}
