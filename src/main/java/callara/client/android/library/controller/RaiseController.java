/*
 * Exposes the raise-section requests through one shared controller. Each public method wraps a
 * single HttpRaiseStore call in a ControllerRunnable and hands it to BaseControllers. Reads go
 * through runDataController with a ControllerCacheParams built from the cache flag, a fixed name
 * and the request arguments. Writes (review, reply, learned, cost coin) go through
 * runCommandController, which takes no cache parameters. Every runnable looks up the store from
 * the given account's HttpStoreManager when it runs and passes the controller's tag as the first
 * store argument. Only raiseIndex does extra work after the request, writing a value back onto the
 * account.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.KnowledgeCardHistoryListBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseArticleListBean;
import callara.client.android.library.bean.RaiseCityServiceListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.bean.ArticleReviewListBean;
import callara.client.android.library.http.bean.ArticleReviewReplyListBean;
import callara.client.android.library.http.bean.ArticleTodayListBean;
import callara.client.android.library.http.bean.GetRaiseIndexBean;
import callara.client.android.library.http.bean.GetRaiseTrainListBean;
import callara.client.android.library.http.bean.RaiseTopicDetailBean;
import callara.client.android.library.http.bean.RaiseTopicListBean;
import callara.client.android.library.store.remote.HttpRaiseStore;

/**
 * Holds no fields of its own; per-request values travel in the final parameters captured by each
 * anonymous runnable, so one instance can serve every caller.
 */
public class RaiseController extends BaseControllers{

    /**
     * Returns the instance created when SingletonHolder is first loaded; Java class initialisation
     * runs that only once, so concurrent first calls still get the same object.
     */
    public static RaiseController getInstance() {
        return RaiseController.SingletonHolder.INSTANCE;
    }

    /**
     * Private so that SingletonHolder stays the only place an instance is made.
     */
    private RaiseController() {
    }

    public Controller topicList(final Account account, boolean cache, final int pageNum, final int pageSize, Listener<RaiseTopicListBean> listener) {
        // pageNum and pageSize go into the cache parameters next to the name, so two different
        // pages never share the same parameters.
        return runDataController(new ControllerCacheParams(cache, cache, "topicList", pageNum, pageSize), account, listener, new ControllerRunnable<RaiseTopicListBean>() {
            @Override
            public RaiseTopicListBean run(Controller controller) {
                // Parameters are final because this anonymous runnable captures them; the account
                // is read here, when the runnable runs, to look up the store.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).topicList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    public Controller trainTopicList(final Account account, boolean cache, Listener<GetRaiseTrainListBean> listener) {
        return runDataController(new ControllerCacheParams(cache, cache, "trainTopicList"), account, listener, new ControllerRunnable<GetRaiseTrainListBean>() {
            @Override
            public GetRaiseTrainListBean run(Controller controller) {
                // The store method is named trailTopicList and takes only the tag, so the cache
                // parameters for this request hold nothing but the name.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).trailTopicList(controller.getTag());
            }
        });
    }

    public Controller topicDetail(final Account account, boolean cache, final long topicId, Listener<RaiseTopicDetailBean> listener) {
        // topicId is the only argument added to the name, so each topic's detail has its own cache
        // parameters.
        return runDataController(new ControllerCacheParams(cache, cache, "topicDetail", topicId), account, listener, new ControllerRunnable<RaiseTopicDetailBean>() {
            @Override
            public RaiseTopicDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).topicDetail(controller.getTag(), topicId);
            }
        });
    }

    public Controller articleDetail(final Account account, boolean cache, final long articleId, Listener<RaiseArticleBean> listener) {
        return runDataController(new ControllerCacheParams(cache, cache, "articleDetail", articleId), account, listener, new ControllerRunnable<RaiseArticleBean>() {
            @Override
            public RaiseArticleBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleDetail(controller.getTag(), articleId);
            }
        });
    }

    public Controller articleReviewReplyList(final Account account, boolean cache, final long articleId, final long pageNum, final int pageSize, Listener<ArticleReviewReplyListBean> listener) {
        // The cache parameters list articleId, pageNum and pageSize in that order.
        return runDataController(new ControllerCacheParams(cache, cache, "articleReviewReplyList", articleId, pageNum, pageSize), account, listener, new ControllerRunnable<ArticleReviewReplyListBean>() {
            @Override
            public ArticleReviewReplyListBean run(Controller controller) {
                // The store takes pageSize before pageNum, the reverse of the cache parameters
                // above, so keep each call's order when editing either one.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReviewReplyList(controller.getTag(), articleId, pageSize, pageNum);
            }
        });
    }

    public Controller articleReviewList(final Account account, boolean cache, final long articleId, final long pageNum, final int pageSize, Listener<ArticleReviewListBean> listener) {
        return runDataController(new ControllerCacheParams(cache, cache, "articleReviewList", articleId, pageNum, pageSize), account, listener, new ControllerRunnable<ArticleReviewListBean>() {
            @Override
            public ArticleReviewListBean run(Controller controller) {
                // Same reversed page order as articleReviewReplyList: pageSize is passed before
                // pageNum to the store.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReviewList(controller.getTag(), articleId, pageSize, pageNum);
            }
        });
    }

    public Controller articleReview(final Account account, final long articleId, final String content, Listener<Boolean> listener){
        // Command requests take no ControllerCacheParams, so there is no name or argument set for
        // a stored result to be keyed on.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){
            @Override
            public Boolean run(Controller controller) {
                // booleanValue unwraps the store's result, and the primitive is boxed again to
                // match the Boolean listener type.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReview(controller.getTag(), articleId, content).booleanValue();
            }
        });
    }

    public Controller articleReply(final Account account, final long articleId, final long reviewId, final int type, final long atUid, final long replyId, final String content, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){
            @Override
            public Boolean run(Controller controller) {
                // Every argument is forwarded unchanged, in the same order as this method's own
                // signature after the tag.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleReply(controller.getTag(), articleId, reviewId, type, atUid, replyId, content).booleanValue();
            }
        });
    }

    public Controller trainLearned(final Account account, final long articleId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Unlike articleReview and articleReply, the store result is returned as it is,
                // without a booleanValue call.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).trainLearned(controller.getTag(), articleId);
            }
        });
    }

    public Controller articleCostCoin(final Account account, final long articleId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                // Follows the same pattern as trainLearned: one article id, no cache parameters,
                // and the store result handed straight back.
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleCostCoin(controller.getTag(), articleId);
            }
        });
    }

    public Controller raiseIndex(final Account account, boolean cache, Listener<GetRaiseIndexBean> listener) {
        // The only request in this class that overrides onPostRun, so the response also updates
        // the account and not just the listener.
        return runDataController(new ControllerCacheParams(cache, cache, "raiseIndex"), account, listener, new ControllerRunnable<GetRaiseIndexBean>() {
            @Override
            public GetRaiseIndexBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).raiseIndex(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, GetRaiseIndexBean bean) {
                // super.onPostRun runs first so the base behaviour happens before the account is
                // touched; petLifes is then set, and updateToLoginAccount is called after it so
                // that call sees the new value.
                super.onPostRun(controller, bean);
                account.setPetLifes(bean.petLifes);
                account.updateToLoginAccount();
            }
        });
    }

    public Controller businessHomeInfo(final Account account, boolean cache, final long lat, final long lng, final int cityId, Listener<RaiseCityServiceListBean> listener) {
        // The cityId is passed to the cache params with the name "businessHomeInfo", so each city
        // is cached on its own. lat and lng are left out: they change with every fix, and the
        // request that follows the cache brings the services for the exact location.
        return runDataController(new ControllerCacheParams(cache, cache, "businessHomeInfo", cityId), account, listener, new ControllerRunnable<RaiseCityServiceListBean>() {
            @Override
            public RaiseCityServiceListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).businessHomeInfo(controller.getTag(), lat, lng, cityId);
            }
        });
    }

    public Controller articleTodayList(final Account account, boolean cache, Listener<ArticleTodayListBean> listener) {
        // Only the name goes into the cache parameters, so every call made with the same cache
        // flag uses one identical set.
        return runDataController(new ControllerCacheParams(cache, cache, "articleTodayList"), account, listener, new ControllerRunnable<ArticleTodayListBean>() {
            @Override
            public ArticleTodayListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleTodayList(controller.getTag());
            }
        });
    }

    public Controller articleHistoryList(final Account account, boolean cache, final long tagId, final int pageNum, final int pageSize, Listener<RaiseArticleListBean> listener) {
        // tagId, pageNum and pageSize all join the name, so the pages of each tag have separate
        // cache parameters.
        return runDataController(new ControllerCacheParams(cache, cache, "articleHistoryList", tagId, pageNum, pageSize), account, listener, new ControllerRunnable<RaiseArticleListBean>() {
            @Override
            public RaiseArticleListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).articleHistoryList(controller.getTag(), tagId, pageNum, pageSize);
            }
        });
    }

    public Controller petKnowledgeTipsList(final Account account, final long tagId, final int pageSize, Listener<KnowledgeCardHistoryListBean> listener) {
        // Both cache flags are fixed at false and the method has no cache argument, so callers
        // cannot turn caching on; the store call is knowledgeCardHistoryList, which takes a tag
        // and a page size but no page number.
        return runDataController(new ControllerCacheParams(false, false, "petKnowledgeTipsList", tagId, pageSize), account, listener, new ControllerRunnable<KnowledgeCardHistoryListBean>() {
            @Override
            public KnowledgeCardHistoryListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpRaiseStore.class).knowledgeCardHistoryList(controller.getTag(), tagId, pageSize);
            }
        });
    }

    /**
     * Nested holder class, loaded only when getInstance first reads INSTANCE, which makes creating
     * the controller lazy without any locking.
     */
    private static class SingletonHolder {
        public static final RaiseController INSTANCE = new RaiseController();
    }
}
