/*
 * Wraps the share calls (detail, review list, posting and deleting a review, recommended follows)
 * as Controller jobs that report to a Listener. Reads go through runDataController with
 * ControllerCacheParams built from a name plus the request arguments. Writes go through
 * runCommandController with a string resource id. Each ControllerRunnable fetches through the
 * account's HttpShareStore. The onPostRun, onPreRun and onPreError hooks update local state or
 * post events on the EventBusUtil buses, so other screens see the change.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.AttentionsBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.ShareReviewBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.share.ShareDelReviewEvent;
import callara.client.android.library.events.share.ShareReviewEvent;
import callara.client.android.library.http.bean.GetShareReviewsBean;
import callara.client.android.library.store.remote.HttpShareStore;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

public class ShareController extends BaseControllers {
	
    /**
     * Holder class idiom: INSTANCE is built when getInstance first touches SingletonHolder, and
     * JVM class initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        public static final ShareController INSTANCE = new ShareController();
    }

    public static ShareController getInstance() {
        return SingletonHolder.INSTANCE;
    }
	
	
	/**
	 * 派遣-获取派遣详情
	 */
	public Controller getShareDetail(Account account, boolean updateLocal, final long shareId, Listener<ShareBean> listener) {
		// updateLocal fills both flags of the cache params, and the name "ShareDetail" with
		// shareId matches the entry that onPreError clears.
		return runDataController(new ControllerCacheParams(updateLocal, updateLocal, "ShareDetail", shareId), account, listener, new ControllerRunnable<ShareBean>() {
			@Override
			public ShareBean run(Controller controller) {
				ShareBean shareBean = account.getHttpStoreManager().getStore(HttpShareStore.class).getShareInfo(controller.getTag(), shareId);
				// The fetched share is wrapped as a dynamic of type 1 that targets the share id.
				// It is then handed to DynamicController and posted on the message bus, so each
				// detail fetch also refreshes that dynamic's copy.
				DynamicBean dynamicBean = new DynamicBean();
				dynamicBean.setDynamicType(1);
				dynamicBean.setTargetId(shareBean.id);
				dynamicBean.setObject(shareBean);
				//更新result数据
				DynamicController.getInstance().updateChoiceDynamic(account, dynamicBean, null);
				//事件通知
				EventBusUtil.getInstance().getMessageEventBus().post(new DynamicInfoChangeEvent(dynamicBean));
				return shareBean;
			}
			
			@Override
			public void onPreError(Controller controller, ClientException e) {
				super.onPreError(controller, e);
				// On error code 6103 the cached detail under ShareBean.class, "ShareDetail" and
				// this shareId is dropped, so a later read with the same id does not find the
				// stored share.
				if(e.getCode() == 6103) {
					account.getHttpCacheStoreManager().clearCache(ShareBean.class, "ShareDetail", shareId);
				}
			}
		});
	}
	
	/**
	 * 派遣-获取派遣评论列表
	 */
	public Controller getShareReviews(Account account, boolean updateLocal, final long shareId, final int pageNo, final int pageSize, Listener<GetShareReviewsBean> listener) {
		// shareId, pageNo and pageSize all go into the cache params, so each page is cached on its
		// own. For example, page 2 with size 20 and page 2 with size 10 are different entries.
		return runDataController(new ControllerCacheParams(updateLocal, updateLocal, "ShareReviews", shareId, pageNo, pageSize), account, listener, new ControllerRunnable<GetShareReviewsBean>() {
			@Override
			public GetShareReviewsBean run(Controller controller) {
				GetShareReviewsBean shareReviewsBean = account.getHttpStoreManager().getStore(HttpShareStore.class).getShareReviews(controller.getTag(), shareId, pageNo, pageSize);
				return shareReviewsBean;
			}
		});
	}
	
	
	/**
	 * 派遣-评论
	 */
	public Controller reviewShare(Account account, final ShareBean share, final int reviewType, final UserBean atUser, final String content, Listener<IdBean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<IdBean>() {
			@Override
			public IdBean run(Controller controller) {
				// A null atUser is sent as uid 0L, so a review that mentions no user still passes
				// a numeric id.
				IdBean id = account.getHttpStoreManager().getStore(HttpShareStore.class).reviewShare(controller.getTag(), share.id, reviewType, atUser == null ? 0L : atUser.uid, content);
				return id;
			}

			@Override
			public void onPostRun(Controller controller, IdBean id) {
				super.onPostRun(controller, id);
				// Bumps the local finish count of task type 7 directly in this hook, whereas
				// useInviteCode queues its count update on the DB queue.
				account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(7);
				
				// The request returns only the new id, so the review handed to listeners is built
				// here. It has type 2, the current account's user, the mentioned user and a
				// createTime in milliseconds from the device clock.
				ShareReviewBean shareReview = new ShareReviewBean();
				shareReview.id = id.id;
				shareReview.type = 2;
				shareReview.user = account.makeUserBean();
				shareReview.atUser = atUser;
				shareReview.content = content;
				shareReview.createTime = System.currentTimeMillis();
				
				//派遣评论通知
				EventBusUtil.getInstance().getCommonEventBus().post(new ShareReviewEvent(share, shareReview));
			}
			
		}, R.string.pet_text_2277);
	}
	
	/**
	 * 派遣-删除评论
	 */
	public Controller deleteShareReview(Account account, final ShareBean shareBean, final ShareReviewBean review, Listener<Boolean> listener) {
		return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
			@Override
			public Boolean run(Controller controller) {
				// Only review.id is sent to the server; shareBean is used for the event alone.
				Boolean flag = account.getHttpStoreManager().getStore(HttpShareStore.class).deleteShareReview(controller.getTag(), review.id);
				return flag;
			}
			
			@Override
			public void onPreRun(Controller controller) {
				super.onPreRun(controller);
				//派遣删除评论通知
				EventBusUtil.getInstance().getCommonEventBus().post(new ShareDelReviewEvent(shareBean, review));
			}
			
		}, R.string.pet_text_2343);
	}
	
	/**
	 * 派遣-获取推荐关注列表
	 */
	public Controller getRecommendAttentions(Account account, boolean updateLocal, final long latitude, final long longitude, Listener<AttentionsBean> listener) {
		// Both coordinates are long values and both go into the cache params, so each latitude and
		// longitude pair gets its own cache entry.
		return runDataController(new ControllerCacheParams(updateLocal, updateLocal, "RecommendAttentions", latitude, longitude), account, listener, new ControllerRunnable<AttentionsBean>() {
			@Override
			public AttentionsBean run(Controller controller) {
				AttentionsBean bean = account.getHttpStoreManager().getStore(HttpShareStore.class).getRecommend(controller.getTag(), latitude, longitude);
				return bean;
			}
		});
	}
	
}
