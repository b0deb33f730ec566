/*
 * Runs the data and command work behind the moments screens as one process-wide singleton: circle
 * lists, posts, reviews and replies, topics, search history and article publishing. Most public
 * methods return a Controller at once and do their work on background queues inherited from
 * BaseControllers, reporting through callStart, callNext, callComplete, callError and the cache
 * callbacks. Simple reads pass a fetch callback to runDataController with ControllerCacheParams,
 * and several writes use runCommandController with hooks that post EventBus events. The curated
 * feed lives in one cache entry that getChoiceMomentsPostsList rebuilds and the two update methods
 * patch in place. Publishing uploads any media first, then sends the post and broadcasts a locally
 * built bean.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ArticleBean;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.GetSearchPostsBean;
import callara.client.android.library.bean.GetSearchTopicBean;
import callara.client.android.library.bean.HtmlContent;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.MomentBean;
import callara.client.android.library.bean.MomentDetailBean;
import callara.client.android.library.bean.MomentPostBean;
import callara.client.android.library.bean.MomentPostReviewBean;
import callara.client.android.library.bean.TagListBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.TopicDetailBean;
import callara.client.android.library.bean.TopicDetailListBean;
import callara.client.android.library.bean.TopicListBean;
import callara.client.android.library.bean.TopicToolResultBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.bean.WebImageBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicInfoChangeEvent;
import callara.client.android.library.events.MomentsJoinEvent;
import callara.client.android.library.events.MomentsPostPublishCompleteEvent;
import callara.client.android.library.events.MomentsPostReviewDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewEvent;
import callara.client.android.library.events.MomentsPostReviewReplyDeleteEvent;
import callara.client.android.library.events.MomentsPostReviewReplyEvent;
import callara.client.android.library.events.MomentsQuitEvent;
import callara.client.android.library.events.MomentsTopicPublishCompleteEvent;
import callara.client.android.library.events.ShowNotifycationEvent;
import callara.client.android.library.events.TopicLikeEvent;
import callara.client.android.library.events.TopicUnlikeEvent;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.GetMomentListBean;
import callara.client.android.library.http.bean.GetMomentsListBean;
import callara.client.android.library.http.bean.GetMomentsPostListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewInfoBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewListBean;
import callara.client.android.library.http.bean.GetMomentsPostReviewReplyListBean;
import callara.client.android.library.http.bean.GetTopicPostListBean;
import callara.client.android.library.http.bean.MomentsMainCirclesBean;
import callara.client.android.library.http.bean.MomentsPostReviewReplyBean;
import callara.client.android.library.http.bean.ReviewMomentsPostBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpMomentsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.BitmapUtils;
import callara.client.android.utils.java.UriUtils;
import callara.client.android.utils.java.collections.Lists;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every method here depends on helpers inherited from BaseControllers (callStart, callNext,
 * callError, the runTo... queue methods, runDataController, runCommandController,
 * uploadImagesWithSize). No instance fields are declared, so all per-call state lives in locals
 * captured by the anonymous runnables.
 */
public class MomentsController extends BaseControllers {

    /**
     * Returns the single shared instance held by SingletonHolder. The JVM creates it when the
     * holder class is first initialised, which happens on the first call here and is thread-safe
     * by class-initialisation rules.
     */
    public static MomentsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Nested holder class, so INSTANCE is built only when getInstance first touches it, not when
     * MomentsController itself is loaded.
     */
    private static class SingletonHolder {
        public static final MomentsController INSTANCE = new MomentsController();
    }

    /**
     * Private, so getInstance is the only way to obtain a controller.
     */
    private MomentsController() {

    }

    /**
     * Loads the moments home page through runDataController. needCache is passed as both cache
     * flags together with the key string. The fetch callback forwards the controller tag to
     * HttpMomentsStore, so the request is tied to this controller.
     */
    public Controller getMomentsHomePageList(Account account, boolean needCache, Listener<MomentsMainCirclesBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsHomePageList_3_7"), account, listener, new ControllerRunnable<MomentsMainCirclesBean>() {
            @Override
            public MomentsMainCirclesBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsHomePageList(controller.getTag());
            }
        });
    }

    /**
     * Builds the curated feed in three stages on different threads. First it reads the cache, from
     * memory here or from disk on the IO queue. Next it runs an HTTP request bounded by the cached
     * posts' extTime range. Last it merges the new posts in front of the cached ones, puts pinned
     * posts on top, trims the list, notifies the listener and saves the result back under the same
     * key. The user and relation rows are written to the database on a separate queue.
     */
    public Controller getChoiceMomentsPostsList(final Account account, boolean isNeedCache, final Listener<GetMomentListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Written and read across the caller, IO and HTTP threads, hence AtomicBoolean. It records
        // whether any cached feed was found; the HTTP stage uses it to choose between bounding the
        // request by cached extTimes and starting from empty lists.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // One bean shared by all stages. It is filled from the cache, then replaced list by list
        // with merged results, and it is what the listener receives and what is saved.
        final GetMomentListBean cacheGetMomentListBean = new GetMomentListBean();

        // Memory-only lookup done synchronously on the calling thread, so a hit can reach the
        // listener before any background work starts.
        CacheResult<GetMomentListBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");

        // On a memory hit the three lists are copied into new ArrayLists, so later merging and
        // trimming never changes the list objects held in the memory cache.
        if (cacheResult != null && cacheResult.result != null) {
            cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>(cacheResult.result.topPosts);
            cacheGetMomentListBean.posts = new ArrayList<MomentPostBean>(cacheResult.result.posts);
            cacheGetMomentListBean.positionAds = new ArrayList<>(cacheResult.result.positionAds);

            isCallCache.set(true);

            if (isNeedCache) {
                callCacheComplete(controller, cacheGetMomentListBean);
            }

        }

        // Disk access is moved onto the IO command queue. That queue also sequences this read
        // before the HTTP stage, which is scheduled from inside it.
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // Only a memory miss falls back to getCache here. These lists are assigned
                    // without copying, unlike the memory path above.
                    if (!isCallCache.get()) {
                        CacheResult<GetMomentListBean> cacheResult = account.getHttpCacheStoreManager()
                                .getCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");
                        if (cacheResult != null && cacheResult.result != null) {
                            cacheGetMomentListBean.topPosts = cacheResult.result.topPosts;
                            cacheGetMomentListBean.posts = cacheResult.result.posts;
                            cacheGetMomentListBean.positionAds = cacheResult.result.positionAds;

                            isCallCache.set(true);

                            if (isNeedCache) {
                                callCacheComplete(controller, cacheGetMomentListBean);
                            }
                        }
                    } else {
                        if (isNeedCache) {
                            callCacheFail(controller);
                        }
                    }

                    // The network request runs on the HTTP thread once the cache stage has decided
                    // isCallCache and filled the shared bean.
                    runToAsyncThreadWithHttp(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // A cancelled controller skips the request, the merge, all
                                // callbacks and the cache save.
                                if (!controller.isCancel()) {
                                    long beforeExtTime = 0;
                                    long afterExtTime = 0;

                                    // Scans the cached posts for the newest and oldest extTime.
                                    // beforeExtTime ends as the maximum and afterExtTime as the
                                    // minimum. Example: extTimes 500, 300, 800 give before 800 and
                                    // after 300. They are sent as (after, before), so both stay 0
                                    // when there is no cache.
                                    if (isCallCache.get()) {

                                        // 取缓存中帖子的最大和最小 extTime
                                        for (MomentPostBean momentPostBean : cacheGetMomentListBean.posts) {
                                            long extTime = momentPostBean.extTime;
                                            if (beforeExtTime == 0 && afterExtTime == 0) {
                                                beforeExtTime = extTime;
                                                afterExtTime = extTime;
                                                continue;
                                            }
                                            if (extTime > beforeExtTime) {
                                                beforeExtTime = extTime;
                                            }
                                            if (extTime < afterExtTime) {
                                                afterExtTime = extTime;
                                            }
                                        }
                                    } else {
                                        // With no cache the shared bean gets empty lists, so the
                                        // merge below can always call addAll on posts.
                                        cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>();
                                        cacheGetMomentListBean.posts = new ArrayList<MomentPostBean>();
                                        cacheGetMomentListBean.positionAds = new ArrayList<>();
                                    }
                                    GetMomentListBean httpGetMomentListBean = account
                                            .getHttpStoreManager().getStore(HttpMomentsStore.class)
                                            .getMomentsRecommendPostsList(controller.getTag(), afterExtTime, beforeExtTime);

                                    // A null response or null post list becomes empty. The DB
                                    // stage and the merge therefore never see null posts, and a
                                    // failed-but-non-throwing fetch simply keeps the cached feed.
                                    if (httpGetMomentListBean == null) {
                                        httpGetMomentListBean = new GetMomentListBean();
                                    }
                                    if (httpGetMomentListBean.posts == null) {
                                        httpGetMomentListBean.posts = new ArrayList<MomentPostBean>();
                                    }

                                    final List<MomentPostBean> posts = httpGetMomentListBean.posts;

                                    // User rows and follow state from each post are written on the
                                    // DB queue, which runs separately from the merge. It walks a
                                    // copy of the list and skips posts that have no user.
                                    runToAsyncCommandQueueWithDB(new Runnable() {

                                        @Override
                                        public void run() {

                                            // 更新缓存
                                            for (MomentPostBean momentPostBean : new ArrayList<MomentPostBean>(posts)) {
                                                if (momentPostBean != null
                                                        && momentPostBean.getUser() != null) {
                                                    account.getDBStoreManager()
                                                            .getUserDBStore()
                                                            .updateUserToDB(
                                                                    momentPostBean.getUser());
                                                    account.getDBStoreManager()
                                                            .getUserDBStore()
                                                            .updateUserRelationToDB(
                                                                    momentPostBean.getUser().uid,
                                                                    momentPostBean.getAttention());
                                                }
                                            }
                                        }
                                    });

                                    // The server's pinned list replaces the cached one wholesale
                                    // rather than being merged. A null from the server keeps the
                                    // cached pinned posts.
                                    if (httpGetMomentListBean.topPosts != null) {
                                        cacheGetMomentListBean.topPosts = new ArrayList<MomentPostBean>(httpGetMomentListBean.topPosts);
                                    }

                                    // New posts are placed before the cached ones. Example: cached
                                    // [c1, c2] and fetched [n1] give [n1, c1, c2]. No id
                                    // de-duplication happens here.
                                    if (httpGetMomentListBean.posts != null) {
                                        List<MomentPostBean> postList = new ArrayList<MomentPostBean>(httpGetMomentListBean.posts);
                                        postList.addAll(cacheGetMomentListBean.posts);

                                        cacheGetMomentListBean.posts = postList;
                                    }

                                    if (httpGetMomentListBean.positionAds != null) {
                                        cacheGetMomentListBean.positionAds = new ArrayList<>(httpGetMomentListBean.positionAds);
                                    }

                                    // Must run before trimming, so pinned posts sit at the head of
                                    // the list when the cap is applied.
                                    insertTopDynamicInChoice(cacheGetMomentListBean);

                                    // Caps the merged post list through Lists.trim with a limit of
                                    // 50 before it is delivered and saved.
                                    trimDynamicsInChoice(cacheGetMomentListBean);
                                    // The listener receives the merged bean and completion before
                                    // the cache write. A failure thrown by saveCache therefore
                                    // comes after the listener has already seen success.
                                    callNext(controller, cacheGetMomentListBean);

                                    callComplete(controller);

                                    account.getHttpCacheStoreManager().saveCache(
                                            cacheGetMomentListBean, "ChoiceMomentsPostsList_4_0");
                                }

                            } catch (ClientException e) {
                                // Errors from the HTTP stage are reported here. Any exception that
                                // is not a ClientException is replaced by a generic get-data-fail
                                // message.
                                callError(controller, e);
                            } catch (Exception e) {
                                callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                            }
                        }
                    });

                } catch (ClientException e) {
                    // Catches failures from the cache stage and from scheduling the HTTP runnable.
                    // Failures inside that runnable are reported by its own handlers.
                    callError(controller, e);
                } catch (Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                }
            }
        });
        return controller;
    }

    /**
     * Patches one post in the cached curated feed without any network call. Every entry in
     * topPosts or posts whose id equals the new bean's id is replaced, and the edited copy is
     * saved under the same key. The listener never gets callNext from this method.
     */
    public Controller updateChoiceMomentsPost(final Account account, final MomentPostBean newMomentPostBean, Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    // Uses getCache, the same lookup the feed's disk path uses, so the patch
                    // applies to whatever feed is currently stored. When nothing is stored,
                    // nothing is saved.
                    CacheResult<GetMomentListBean> cacheResult = account.getHttpCacheStoreManager()
                            .getCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");

                    if (cacheResult != null && cacheResult.result != null) {
                        GetMomentListBean newCacheBean = new GetMomentListBean();
                        newCacheBean.topPosts = new ArrayList<MomentPostBean>(cacheResult.result.topPosts);
                        newCacheBean.posts = new ArrayList<MomentPostBean>(cacheResult.result.posts);
                        newCacheBean.positionAds = new ArrayList<>(cacheResult.result.positionAds);

                        // Duplicates are all replaced, because the loop keeps going after a match.
                        // Example: two entries with id 7 both become newMomentPostBean.
                        for (int i = 0; i < newCacheBean.topPosts.size(); i++) {
                            if (newCacheBean.topPosts.get(i).getId() == newMomentPostBean.getId()) {
                                newCacheBean.topPosts.set(i, newMomentPostBean);
                            }
                        }

                        for (int i = 0; i < newCacheBean.posts.size(); i++) {
                            if (newCacheBean.posts.get(i).getId() == newMomentPostBean.getId()) {
                                newCacheBean.posts.set(i, newMomentPostBean);
                            }
                        }

                        account.getHttpCacheStoreManager().saveCache(newCacheBean, "ChoiceMomentsPostsList_4_0");
                    }
                } catch (final ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });

        return controller;
    }

    /**
     * Replaces the author on every cached curated-feed post whose user uid matches
     * newUserBean.uid, then saves the result under the same cache key.
     */
    public Controller updateChoiceMomentsPostUser(final Account account, final UserBean newUserBean, Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    CacheResult<GetMomentListBean> cacheResult = account.getHttpCacheStoreManager()
                            .getCache(GetMomentListBean.class, "ChoiceMomentsPostsList_4_0");

                    if (cacheResult != null && cacheResult.result != null) {
                        GetMomentListBean newCacheBean = new GetMomentListBean();
                        newCacheBean.topPosts = new ArrayList<MomentPostBean>(cacheResult.result.topPosts);
                        newCacheBean.posts = new ArrayList<MomentPostBean>(cacheResult.result.posts);
                        newCacheBean.positionAds = new ArrayList<>(cacheResult.result.positionAds);

                        // The lists are new but the elements are the same MomentPostBean objects
                        // held by cacheResult.result. Assigning user here therefore changes those
                        // objects as well as the saved copy.
                        for (int i = 0; i < newCacheBean.topPosts.size(); i++) {
                            MomentPostBean momentPostBean = newCacheBean.topPosts.get(i);
                            if (momentPostBean.user.uid == newUserBean.uid) {
                                momentPostBean.user = newUserBean;
                            }
                        }

                        for (int i = 0; i < newCacheBean.posts.size(); i++) {
                            MomentPostBean momentPostBean = newCacheBean.posts.get(i);
                            if (momentPostBean.user.uid == newUserBean.uid) {
                                momentPostBean.user = newUserBean;
                            }
                        }

                        account.getHttpCacheStoreManager().saveCache(newCacheBean, "ChoiceMomentsPostsList_4_0");
                    }
                } catch (final ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });

        return controller;
    }

    /**
     * Moves pinned posts to the head of posts. Any post already flagged top is removed, every
     * pinned post is flagged top, and then posts becomes topPosts followed by the remainder.
     * Example: topPosts [t1] and posts [a, t0, b] with t0 flagged give [t1, a, b]. When topPosts
     * is empty, posts is left untouched.
     */
    private void insertTopDynamicInChoice(final GetMomentListBean getMomentListBean) {
        if (getMomentListBean.topPosts == null || getMomentListBean.topPosts.isEmpty()) {

            return;
        }

        // Iterating a copy lets the loop remove flagged posts from the original list without a
        // ConcurrentModificationException.
        List<MomentPostBean> momentPostBeans = new ArrayList<MomentPostBean>(getMomentListBean.posts);

        for (MomentPostBean momentPostBean : momentPostBeans) {
            if (momentPostBean.isTop()) {
                getMomentListBean.posts.remove(momentPostBean);
            }
        }

        for (MomentPostBean mMomentPostBean : getMomentListBean.topPosts) {
            mMomentPostBean.setTop(true);
        }

        // Built in a temporary list, then copied back with clear and addAll, so the posts list
        // object keeps its identity.
        List<MomentPostBean> posts = new ArrayList<>(getMomentListBean.topPosts);

        posts.addAll(getMomentListBean.posts);
        getMomentListBean.posts.clear();
        getMomentListBean.posts.addAll(posts);

    }

    /**
     * Swaps posts for the result of Lists.trim with a cap of 50. Callers must read
     * getMomentListBean.posts again afterwards, not hold the old list.
     */
    private void trimDynamicsInChoice(final GetMomentListBean getMomentListBean) {

        List<MomentPostBean> mMomentPosts = Lists.trim(getMomentListBean.posts, 50);
        getMomentListBean.posts = mMomentPosts;
    }

    /**
     * Fetches every moment through runDataController under one fixed cache key with no parameters.
     */
    public Controller getAllMomentsList(Account account, boolean needCache, Listener<GetMomentsListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "allMomentsList"), account, listener, new ControllerRunnable<GetMomentsListBean>() {
            @Override
            public GetMomentsListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getAllMomentsList(controller.getTag());
            }
        });
    }

    /**
     * pageNum and pageSize go into both the cache params and the request, so each page has its own
     * parameters.
     */
    public Controller getNotJoinMomentsList(Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetMomentsListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "notJoinMomentsList", pageNum, pageSize), account, listener, new ControllerRunnable<GetMomentsListBean>() {
            @Override
            public GetMomentsListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getNotJoinMomentsList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    public Controller getJoinMomentsList(Account account, boolean needCache, final int pageNum, final int pageSize, Listener<GetMomentsListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsJoinList", pageNum, pageSize), account, listener, new ControllerRunnable<GetMomentsListBean>() {
            @Override
            public GetMomentsListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getJoinMomentsList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    /**
     * The momentsId is part of the cache params as well as the request.
     */
    public Controller getMomentsDetail(Account account, boolean needCache, final long momentsId, Listener<MomentDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsDetail", momentsId), account, listener, new ControllerRunnable<MomentDetailBean>() {
            @Override
            public MomentDetailBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsDetail(controller.getTag(), momentsId);
            }
        });
    }

    /**
     * Optimistic join. onPreRun posts MomentsJoinEvent, carrying the bean and postCount, before
     * the request result is known, and onPreError posts the opposite MomentsQuitEvent for the same
     * id. The string resource passed last goes to runCommandController.
     */
    public Controller joinMoments(Account account, final MomentBean moments, final int postCount, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

        }, R.string.pet_text_2283);
    }

    /**
     * Mirror of joinMoments. It posts MomentsQuitEvent first and, on error, MomentsJoinEvent with
     * the original bean and postCount, so listeners can restore the previous state.
     */
    public Controller quitMoments(Account account, final MomentBean moments, final int postCount, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitMoments(controller.getTag(), moments.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsQuitEvent(moments.id));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsJoinEvent(moments, postCount));
            }
        }, R.string.pet_text_2284);
    }

    /**
     * Every query argument, including the time cursor, is passed to ControllerCacheParams, so
     * requests that differ in any of them are kept apart.
     */
    public Controller getMomentsPostList(Account account, boolean needCache, final long momentsId, final int type, final int tagId, final long time, final int pageSize, Listener<GetMomentsPostListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostList", momentsId, type, tagId, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostListBean>() {
            @Override
            public GetMomentsPostListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostList(controller.getTag(), momentsId, type, tagId, time, pageSize);
            }
        });
    }

    /**
     * Fetches a post, then propagates it. The cached curated feed is patched asynchronously
     * through updateChoiceMomentsPost, and a DynamicInfoChangeEvent wrapping the post is broadcast
     * before the bean is returned to runDataController.
     */
    public Controller getMomentsPostDetail(Account account, boolean needCache, final long momentsPostId, Listener<MomentPostBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostDetail", momentsPostId), account, listener, new ControllerRunnable<MomentPostBean>() {
            @Override
            public MomentPostBean run(Controller controller) throws ClientException {
                MomentPostBean momentPostBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostDetail(controller.getTag(), momentsPostId);

                // A null listener is passed, so this patch only rewrites the cache and reports
                // nothing. It runs on the IO queue, so it may finish after this fetch returns.
                updateChoiceMomentsPost(account, momentPostBean, null);

                // The event carries dynamic type 2, the post id as target and the post itself, so
                // other screens can update their copy.
                DynamicBean dynamicBean = new DynamicBean();
                dynamicBean.setDynamicType(2);
                dynamicBean.setTargetId(momentPostBean.id);

                dynamicBean.setObject(momentPostBean);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicInfoChangeEvent(dynamicBean));
                return momentPostBean;
            }
        });
    }

    /**
     * showOwner, the time cursor and pageSize are forwarded unchanged and included in the cache
     * params.
     */
    public Controller getMomentsPostReviewList(Account account, boolean needCache, final long postId, final int showOwner, final long time, final int pageSize, Listener<GetMomentsPostReviewListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "MomentsPostReviewList", postId, showOwner, time, pageSize), account, listener, new ControllerRunnable<GetMomentsPostReviewListBean>() {
            @Override
            public GetMomentsPostReviewListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewList(controller.getTag(), postId, showOwner, time, pageSize);
            }
        });
    }

    /**
     * Posts a review in one of two ways. With a non-empty urlPath the image is uploaded first
     * through UploadController and the review is sent from the upload's onNext. Otherwise the text
     * review is sent directly on the HTTP thread. Both paths build a local MomentPostReviewBean
     * for MomentsPostReviewEvent and finish through reviewController, not the upload's controller.
     */
    public Controller reviewMomentsPost(Account account, final long momentsPostId, final String urlPath, final String content, Listener<ReviewMomentsPostBean> listener) {
        final Controller reviewController = new Controller(account, listener);
        callStart(reviewController);
        if (!TextUtils.isEmpty(urlPath)) {
            UploadController.getInstance().uploadFile(account, 1, 0, urlPath, new Listener<UploadFileResultBean>() {
                @Override
                public void onNext(Controller controller, UploadFileResultBean data) {
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Cancellation is checked only after the upload has finished. A
                                // cancelled review still leaves the uploaded file on the server
                                // but sends no review.
                                if (reviewController.isCancel()) {
                                    return;
                                }

                                // The pixel size is read from the local file, not the upload
                                // result, and encoded as "width,height". Example: a 640 by 480
                                // image gives "640,480".
                                int[] widthAndHeight = BitmapUtils.getBitmapSize(new File(urlPath));
                                ImageUrlBean imageUrl = new ImageUrlBean(data.url, widthAndHeight[0] + "," + widthAndHeight[1]);

                                List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                                imageUrls.add(imageUrl);

                                // Sends the single uploaded image with the text. A null response
                                // is turned into a ClientException and reported through the catch
                                // below.
                                ReviewMomentsPostBean reviewMomentsPostBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, imageUrls, content);
                                if (reviewMomentsPostBean == null) {
                                    throw new ClientException();
                                }
                                // The response's imageUrl is overwritten with the locally built
                                // one, so the event bean below always carries the uploaded image
                                // and its size.
                                reviewMomentsPostBean.imageUrl = imageUrl;
                                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));

                                // The bean is assembled locally from the server id and cell, the
                                // current user from makeUserBean, the local clock and an empty
                                // reply list, so listeners can show the review without reloading.
                                MomentPostReviewBean momentPostReviewBean = new MomentPostReviewBean();
                                momentPostReviewBean.id = reviewMomentsPostBean.id;
                                momentPostReviewBean.user = account.makeUserBean();
                                momentPostReviewBean.content = content;
                                momentPostReviewBean.reviewTime = System.currentTimeMillis();
                                if (reviewMomentsPostBean.imageUrl != null) {
                                    List<ImageUrlBean> imageUrls2 = new ArrayList<ImageUrlBean>();
                                    imageUrls2.add(reviewMomentsPostBean.imageUrl);
                                    momentPostReviewBean.imageUrls = imageUrls2;
                                }
                                momentPostReviewBean.type = 1;
                                momentPostReviewBean.cell = reviewMomentsPostBean.cell;
                                momentPostReviewBean.replyList = new ArrayList<>();
                                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewEvent(momentsPostId, momentPostReviewBean));

                                // This path passes both the response and the ImageUrlBean to
                                // callNext; the text-only path passes only the response.
                                callNext(reviewController, reviewMomentsPostBean, imageUrl);
                                callComplete(reviewController);
                            } catch (ClientException e) {
                                callError(reviewController, e);
                            } catch (Exception e) {
                                callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                            }
                        }
                    });
                }

                @Override
                public void onError(Controller controller, ClientException e) {
                    callError(reviewController, e);
                }
            });
        } else {
            // No image, so null is sent for image URLs. Any imageUrl the server returns is still
            // copied onto the event bean.
            runToAsyncThreadWithHttp(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReviewMomentsPostBean reviewMomentsPostBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).reviewMomentsPost(reviewController.getTag(), momentsPostId, null, content);
                        if (reviewMomentsPostBean == null) {
                            throw new ClientException();
                        }
                        MomentPostReviewBean momentPostReviewBean = new MomentPostReviewBean();
                        momentPostReviewBean.id = reviewMomentsPostBean.id;
                        momentPostReviewBean.user = account.makeUserBean();
                        momentPostReviewBean.content = content;
                        momentPostReviewBean.reviewTime = System.currentTimeMillis();
                        if (reviewMomentsPostBean.imageUrl != null) {
                            List<ImageUrlBean> imageUrls = new ArrayList<ImageUrlBean>();
                            imageUrls.add(reviewMomentsPostBean.imageUrl);
                            momentPostReviewBean.imageUrls = imageUrls;
                        }
                        momentPostReviewBean.type = 1;
                        momentPostReviewBean.cell = reviewMomentsPostBean.cell;
                        momentPostReviewBean.replyList = new ArrayList<>();
                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewEvent(momentsPostId, momentPostReviewBean));
                        EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
                        callNext(reviewController, reviewMomentsPostBean);
                        callComplete(reviewController);
                    } catch (ClientException e) {
                        callError(reviewController, e);
                    } catch (Exception e) {
                        callError(reviewController, new ClientException(PetStringUtil.getString(R.string.pet_text_2276)));
                    }
                }
            });
        }
        return reviewController;
    }

    /**
     * Sends a reply through runCommandController. The reply event is posted only after success, in
     * onPostRun, using the server's new id together with the caller's arguments and
     * reviewReplyBean.
     */
    public Controller replyMomentsPost(Account account, final long momentsPostId, final long reviewId, final int type, final long atUid, final long replyId, final String content, final MomentsPostReviewReplyBean reviewReplyBean, Listener<ReviewMomentsPostBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewMomentsPostBean>() {
            @Override
            public ReviewMomentsPostBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).replyMomentsPost(controller.getTag(), momentsPostId, reviewId, type, atUid, replyId, content);
            }
            @Override
            public void onPostRun(Controller controller, final ReviewMomentsPostBean data) {
                super.onPostRun(controller, data);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyEvent(momentsPostId, reviewId, data.id, type, content, reviewReplyBean));
                EventBusUtil.getInstance().getCommonEventBus().post(new ShowNotifycationEvent(PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275), PetStringUtil.getString(R.string.pet_text_2275)));
            }

        }, R.string.pet_text_2277);
    }

    /**
     * Deletes a review optimistically. MomentsPostReviewDeleteEvent, which includes replyCount, is
     * posted in onPreRun before the server call. No undo event is posted on failure, and run
     * returns true whenever the store call does not throw.
     */
    public Controller deleteMomentsPostReview(Account account, final long momentsPostId, final long momentsPostReviewId, final int replyCount, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReview(controller.getTag(), momentsPostReviewId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewDeleteEvent(momentsPostId, momentsPostReviewId, replyCount));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * Deletes a reply by its id. The delete event is posted before the request, with the post and
     * review ids so listeners can find the reply.
     */
    public Controller deleteMomentsPostReply(Account account, final long momentsPostId, final long momentsPostReviewId, final long momentsPostReviewReplyId, Listener<Boolean> listener) {
        new Controller(account, listener);
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                account.getHttpStoreManager().getStore(HttpMomentsStore.class).deleteMomentsPostReply(controller.getTag(), momentsPostReviewReplyId);
                return true;
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostReviewReplyDeleteEvent(momentsPostId, momentsPostReviewId, momentsPostReviewReplyId));
            }

        }, R.string.pet_text_1256);
    }

    /**
     * Unlike its neighbours, the cache flags are hard-coded to true, so callers cannot turn
     * caching off.
     */
    public Controller getMomentsPostReviewInfo(Account account, final long reviewId, final long postId, Listener<GetMomentsPostReviewInfoBean> listener) {
        return runDataController(new ControllerCacheParams(true, true, "MomentsPostReviewInfo", reviewId, postId), account, listener, new ControllerRunnable<GetMomentsPostReviewInfoBean>() {
            @Override
            public GetMomentsPostReviewInfoBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getMomentsPostReviewInfo(controller.getTag(), reviewId, postId);
            }
        });
    }

    /**
     * The cache params list pageSize before time, matching the argument order sent to
     * getPostReviewReplyList.
     */
    public Controller getPostReviewReptyList(Account account, boolean needCache, final long reviewId, final long time, final int pageSize, Listener<GetMomentsPostReviewReplyListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "PostReviewReptyList", reviewId, pageSize, time), account, listener, new ControllerRunnable<GetMomentsPostReviewReplyListBean>() {
            @Override
            public GetMomentsPostReviewReplyListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getPostReviewReplyList(controller.getTag(), reviewId, pageSize, time);
            }
        });
    }

    /**
     * Publishes a text-only post on the HTTP thread with no upload step. It resolves a location,
     * sends the post, builds a local MomentPostBean from the arguments and the returned id, and
     * posts a completion event chosen by launchType before finishing the controller.
     */
    public Controller addTextPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String topicTagIds, final int checkin, final ClientLocation setLocation, final ClientLatLng setLatLng, final long petId, final String content, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);

        callStart(addPostController);

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    if (addPostController.isCancel()) {
                        return;
                    }

                    ClientLocation clientLocation = setLocation;

                    // Falls back to the last stored location only when both setLocation and
                    // setLatLng are null. Example: only setLatLng given gives cityId 0, lat and
                    // lng from setLatLng and an empty place. With setLocation given, everything
                    // comes from it.
                    if (setLocation == null && setLatLng == null) {

                        clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    }

                    int cityId = (clientLocation == null ? 0 : clientLocation.getCityId());
                    long lat = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLat()) : clientLocation.getLongLat());
                    long lng = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLng()) : clientLocation.getLongLng());
                    String place = (clientLocation == null ? "" : clientLocation.toString());
                    
                    // The same type value is sent to publishTextPost and stored on the local bean.
                    int type = 4;

                    IdBean idBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishTextPost(
                            addPostController.getTag(), momentId, petId, content, cityId, lat, lng, place,
                            type, launchType, topicId, topicTagIds, checkin);

                    // A null IdBean is treated as failure, so the local bean below always has a
                    // server id.
                    if (idBean == null) {
                        throw new ClientException();
                    }

                    // createTime and replyTime use the device clock, not a server value, and the
                    // pet comes from the account by petId.
                    MomentPostBean momentPostBean = new MomentPostBean();
                    momentPostBean.id = idBean.id;
                    momentPostBean.type = type;
                    momentPostBean.content = content;
                    momentPostBean.lat = lat;
                    momentPostBean.lng = lng;
                    momentPostBean.address = place;
                    momentPostBean.createTime = System.currentTimeMillis();
                    momentPostBean.replyTime = System.currentTimeMillis();
                    momentPostBean.pet = account.getPet(petId);
                    momentPostBean.topics = new LinkedList<TopicBean>();
                    momentPostBean.topics.addAll(topicIds);
                    momentPostBean.user = account.makeUserBean();

                    // launchType 1 posts MomentsPostPublishCompleteEvent and records the topics in
                    // this moment's search history. 2 posts MomentsTopicPublishCompleteEvent. Any
                    // other value posts neither event, but callNext still runs.
                    if (launchType == 1) {

                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, momentPostBean, checkin));
                        saveMomentSearchTopicHistory(account, momentId, topicIds);
                    } else if (launchType == 2) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, momentPostBean));
                    }

                    callNext(addPostController, idBean);
                    callComplete(addPostController);
                } catch (ClientException e) {
                    callError(addPostController, e);
                } catch (Exception e) {
                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                }
            }
        });

        return addPostController;
    }

    /**
     * Same flow as addTextPost, except the images in uris are uploaded first through
     * uploadImagesWithSize. The publish runs from its success runnable, and its failure runnable
     * reports an upload error instead.
     */
    public Controller addImagesPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String topicTagIds,
                                    final int checkin, final ClientLocation setLocation, final ClientLatLng setLatLng,
                                    final long petId, final LinkedList<Uri> uris, final String content, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);

        callStart(addPostController);

        // uploadImagesWithSize fills this list, which is then sent to publishImagesPost and
        // attached to the local bean.
        final LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
        uploadImagesWithSize(account, 0, uris, imageUrls, new Runnable() {
            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (addPostController.isCancel()) {
                                return;
                            }

                            ClientLocation clientLocation = setLocation;

                            if (setLocation == null && setLatLng == null) {

                                clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                            }

                            int cityId = (clientLocation == null ? 0 : clientLocation.getCityId());
                            long lat = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLat()) : clientLocation.getLongLat());
                            long lng = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLng()) : clientLocation.getLongLng());
                            String place = (clientLocation == null ? "" : clientLocation.toString());

                            int type = 1;

                            IdBean idBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishImagesPost(
                                    addPostController.getTag(), momentId, petId, 0, content, imageUrls, cityId, lat, lng, place,
                                    type, launchType, topicId, topicTagIds, checkin);

                            if (idBean == null) {
                                throw new ClientException();
                            }

                            MomentPostBean momentPostBean = new MomentPostBean();
                            momentPostBean.id = idBean.id;
                            momentPostBean.type = type;
                            momentPostBean.content = content;
                            momentPostBean.lat = lat;
                            momentPostBean.lng = lng;
                            momentPostBean.address = place;
                            momentPostBean.createTime = System.currentTimeMillis();
                            momentPostBean.replyTime = System.currentTimeMillis();
                            momentPostBean.pet = account.getPet(petId);
                            momentPostBean.topics = new LinkedList<TopicBean>();
                            momentPostBean.topics.addAll(topicIds);
                            momentPostBean.user = account.makeUserBean();
                            // imageUrls is attached only when non-empty, so a bean without images
                            // keeps whatever MomentPostBean's default is.
                            if (!imageUrls.isEmpty()) {
                                momentPostBean.imageUrls = imageUrls;
                            }
                            if (launchType == 1) {
                                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, momentPostBean, checkin));
                                saveMomentSearchTopicHistory(account, momentId, topicIds);
                            } else if (launchType == 2) {

                                EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, momentPostBean));
                            }

                            callNext(addPostController, idBean);
                            callComplete(addPostController);
                        } catch (ClientException e) {
                            callError(addPostController, e);
                        } catch (Exception e) {
                            callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                        }
                    }
                });
            }
        }, new Runnable() {
            // Upload failure callback; it reports an error and no publish is attempted.
            @Override
            public void run() {
                callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });

        return addPostController;
    }

    /**
     * Three steps in sequence: upload the video file through UploadController, upload the
     * thumbnail at pathThumb as a one-image list, then publish with the video's URL as attachment
     * and the thumbnail as imageUrls. A failure at any step ends in callError on
     * addPostController.
     */
    public Controller addVideoPost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String topicTagIds,
                                   final int checkin, final ClientLocation setLocation, final ClientLatLng setLatLng,
                                   final long petId, final String path, final String pathThumb, final String content, final boolean mFromLocal, Listener<IdBean> listener) {

        final Controller addPostController = new Controller(account, listener);
        callStart(addPostController);

        UploadController.getInstance().uploadFile(account, 3, 0, path, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, final UploadFileResultBean data) {
                // Checked right after the video upload, before the thumbnail upload starts, and
                // again before publishing.
                if (addPostController.isCancel()) {
                    return;
                }

                // The thumbnail path is wrapped as a file Uri so it can use the same uploader as
                // gallery images.
                final LinkedList<Uri> uris = new LinkedList<>();
                uris.add(Uri.fromFile(new File(pathThumb)));

                final LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
                uploadImagesWithSize(account, 0, uris, imageUrls, new Runnable() {
                    @Override
                    public void run() {
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (addPostController.isCancel()) {
                                        return;
                                    }

                                    ClientLocation clientLocation = setLocation;

                                    if (setLocation == null && setLatLng == null) {

                                        clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                                    }

                                    int cityId = (clientLocation == null ? 0 : clientLocation.getCityId());
                                    long lat = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLat()) : clientLocation.getLongLat());
                                    long lng = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLng()) : clientLocation.getLongLng());
                                    String place = (clientLocation == null ? "" : clientLocation.toString());

                                    // mFromLocal is sent as 1 or 0. Unexpected errors here use a
                                    // different message resource than the text and image flows.
                                    int type = 3;

                                    // content, imageUrls, cityId, lat, lng, place, type, attachment, fromLocal
                                    IdBean idBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishVideoPost(
                                            addPostController.getTag(), momentId, petId, content, imageUrls, cityId, lat, lng, place,
                                            type, data.url, mFromLocal?1:0, launchType, topicId, topicTagIds, checkin);

                                    if (idBean == null) {
                                        throw new ClientException();
                                    }

                                    MomentPostBean momentPostBean = new MomentPostBean();
                                    momentPostBean.id = idBean.id;
                                    momentPostBean.type = type;
                                    momentPostBean.content = content;
                                    momentPostBean.lat = lat;
                                    momentPostBean.lng = lng;
                                    momentPostBean.address = place;
                                    // The uploaded video URL is stored as attachment, matching
                                    // what was sent to the server.
                                    momentPostBean.attachment = data.url;
                                    momentPostBean.createTime = System.currentTimeMillis();
                                    momentPostBean.replyTime = System.currentTimeMillis();
                                    momentPostBean.pet = account.getPet(petId);
                                    momentPostBean.topics = new LinkedList<TopicBean>();
                                    momentPostBean.topics.addAll(topicIds);
                                    momentPostBean.user = account.makeUserBean();

                                    if (!imageUrls.isEmpty()) {
                                        momentPostBean.imageUrls = imageUrls;
                                    }

                                    if (launchType == 1) {
                                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, momentPostBean, checkin));
                                        saveMomentSearchTopicHistory(account, momentId, topicIds);
                                    } else if (launchType == 2) {
                                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, momentPostBean));
                                    }

                                    callNext(addPostController, idBean);
                                    callComplete(addPostController);
                                } catch (ClientException e) {
                                    callError(addPostController, e);
                                } catch (Exception e) {
                                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_1423)));
                                }
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                    }
                });
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                callError(addPostController, e);
            }
        });
        
        return addPostController;
    }
    
    /**
     * Publishes a post that references articleId through publishImagesPost, using imageUrlBeans
     * the caller already has, so nothing is uploaded. Location, event and history handling match
     * addTextPost.
     */
    public Controller addArticlePost(final Account account, final int launchType, final long momentId, final String topicId, final List<TopicBean> topicIds, final String topicTagIds, final long articleId,
                                   final int checkin, final ClientLocation setLocation, final ClientLatLng setLatLng,
                                   final long petId, final String content, final List<ImageUrlBean> imageUrlBeans, Listener<IdBean> listener) {
        final Controller addPostController = new Controller(account, listener);

        callStart(addPostController);

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    if (addPostController.isCancel()) {
                        return;
                    }

                    ClientLocation clientLocation = setLocation;

                    if (setLocation == null && setLatLng == null) {

                        clientLocation = ClientLocationStore.getInstance().getLastClientLocation();
                    }

                    int cityId = (clientLocation == null ? 0 : clientLocation.getCityId());
                    long lat = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLat()) : clientLocation.getLongLat());
                    long lng = (clientLocation == null ? (setLatLng == null ? 0 : setLatLng.getLongLng()) : clientLocation.getLongLng());
                    String place = (clientLocation == null ? "" : clientLocation.toString());

                    int type = 4;

                    IdBean idBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishImagesPost(
                            addPostController.getTag(), momentId, petId, articleId, content, imageUrlBeans, cityId, lat, lng, place,
                            1, launchType, topicId, topicTagIds, checkin);

                    if (idBean == null) {
                        throw new ClientException();
                    }

                    MomentPostBean momentPostBean = new MomentPostBean();
                    momentPostBean.id = idBean.id;
                    momentPostBean.type = type;
                    momentPostBean.content = content;
                    momentPostBean.lat = lat;
                    momentPostBean.lng = lng;
                    momentPostBean.address = place;
                    momentPostBean.createTime = System.currentTimeMillis();
                    momentPostBean.replyTime = System.currentTimeMillis();
                    momentPostBean.pet = account.getPet(petId);
                    momentPostBean.topics = new LinkedList<TopicBean>();
                    momentPostBean.topics.addAll(topicIds);
                    momentPostBean.user = account.makeUserBean();

                    if (launchType == 1) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsPostPublishCompleteEvent(momentId, momentPostBean, checkin));
                        saveMomentSearchTopicHistory(account, momentId, topicIds);
                    } else if (launchType == 2) {
                        EventBusUtil.getInstance().getCommonEventBus().post(new MomentsTopicPublishCompleteEvent(topicId, momentPostBean));
                    }

                    callNext(addPostController, idBean);
                    callComplete(addPostController);
                } catch (ClientException e) {
                    callError(addPostController, e);
                } catch (Exception e) {
                    callError(addPostController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                }
            }
        });

        return addPostController;
    }

    /**
     * Writes the keyword bean to the cache on the IO queue and returns immediately. No callback
     * reports whether the write succeeded.
     */
    public void saveMomentSearchPostHistory(final Account account, final KeywordsBean mKeywordsBean) {

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "MomentSearchPostHistory");
            }
        });
    }

    /**
     * Reads search history from cache only, never the network: memory first, then the file cache
     * on the IO queue. Exactly one of callCacheComplete, callCacheFail or callError reaches the
     * listener.
     */
    public Controller getMomentSearchPostHistory(final Account account, Listener<KeywordsBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isMemoryHit = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class, "MomentSearchPostHistory");

        // A memory hit is reported synchronously on the calling thread, and the file read is
        // skipped.
        if (cacheResult != null) {
            callCacheComplete(controller, cacheResult.result);
            isMemoryHit.set(true);
        }

        if (!isMemoryHit.get()) {

            // On a file miss callCacheFail is called. cacheResult.result is passed as is, so a hit
            // may still deliver a null bean.
            runToAsyncCommandQueueWithIO(new Runnable() {

                @Override
                public void run() {
                    try {
                        CacheResult<KeywordsBean> cacheResult = account.getHttpCacheStoreManager()
                                .getFileCache(KeywordsBean.class, "MomentSearchPostHistory");
                        if (cacheResult != null) {
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }

        return controller;
    }

    /**
     * Keeps a per-moment list of recently used topics. On the IO queue it reads the current
     * history through getMomentSearchTopicHistory and merges the given topics in at the front from
     * that listener's callbacks. The merged list is saved under a key made of the history name and
     * momentId. A null or empty topicIds changes nothing.
     */
    public void saveMomentSearchTopicHistory(final Account account, final long momentId, final List<TopicBean> topicIds) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                getMomentSearchTopicHistory(account, momentId, new Listener<TopicListBean>() {
                    // A field of the anonymous listener, so it starts empty for each save call.
                    List<TopicBean> tempList = new ArrayList<TopicBean>();

                    @Override
                    public void onCacheComplete(Controller controller, TopicListBean cache) {
                        super.onCacheComplete(controller, cache);
                        if (topicIds == null || topicIds.isEmpty()) {
                            return;
                        }
                        if (cache != null && cache.topics != null && !cache.topics.isEmpty()) {
                            tempList.addAll(cache.topics);
                        }

                        // Each topic moves to the front. A topic found by id is removed and
                        // reinserted at 0; a new one is inserted at 0, dropping the last entry
                        // first if six or more are stored. Example: [A..F] plus new G gives
                        // [G,A,B,C,D,E]. Topics [X,Y] end up as [Y,X,...].
                        for (TopicBean topicBean : topicIds) {
                            TopicBean localBean = null;
                            for (int i = 0; i < tempList.size(); i++) {
                                TopicBean temp = tempList.get(i);
                                if (temp.id == topicBean.id) {
                                    localBean = tempList.get(i);
                                    break;
                                }
                            }

                            if (localBean != null) {
                                tempList.remove(localBean);
                                tempList.add(0, topicBean);
                            } else {
                                if (tempList.size() >= 6) {
                                    tempList.remove(tempList.size() - 1);
                                    tempList.add((0), topicBean);
                                } else {
                                    tempList.add((0), topicBean);
                                }

                            }
                        }


                        TopicListBean topicListBean = new TopicListBean();
                        topicListBean.topics = tempList;

                        account.getHttpCacheStoreManager().saveCache(topicListBean, "MomentSearchTopicHistory", momentId);

                    }

                    @Override
                    public void onCacheFail(Controller controller) {
                        super.onCacheFail(controller);
                        if (topicIds == null || topicIds.isEmpty()) {
                            return;
                        }
                        // With no stored history, all given topics are stored in their given
                        // order, and the six-entry cap is not applied.
                        tempList.addAll(0, topicIds);

                        TopicListBean topicListBean = new TopicListBean();
                        topicListBean.topics = tempList;
                        account.getHttpCacheStoreManager().saveCache(topicListBean, "MomentSearchTopicHistory", momentId);
                    }
                });
            }
        });
    }

    /**
     * Same memory-then-file lookup as getMomentSearchPostHistory, with momentId added to the cache
     * key so each moment has its own topic history.
     */
    public Controller getMomentSearchTopicHistory(final Account account, final long momentId, Listener<TopicListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean isMemoryHit = new AtomicBoolean(false);
        CacheResult<TopicListBean> cacheResult = account.getHttpCacheStoreManager().getMemoryCache(TopicListBean.class, "MomentSearchTopicHistory", momentId);

        if (cacheResult != null) {
            callCacheComplete(controller, cacheResult.result);
            isMemoryHit.set(true);
        }

        if (!isMemoryHit.get()) {

            runToAsyncCommandQueueWithIO(new Runnable() {

                @Override
                public void run() {
                    try {
                        CacheResult<TopicListBean> cacheResult = account.getHttpCacheStoreManager()
                                .getFileCache(TopicListBean.class, "MomentSearchTopicHistory", momentId);
                        if (cacheResult != null) {
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                    }
                }
            });
        }

        return controller;
    }

    /**
     * The topic id is part of the cache params, so each topic's detail is cached separately.
     */
    public Controller getTopicDetail(Account account, boolean needCache, final long topicId, Listener<TopicDetailBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "TopicDetailBean", topicId), account, listener, new ControllerRunnable<TopicDetailBean>() {
            @Override
            public TopicDetailBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopicDetail(controller.getTag(), topicId);
            }
        });
    }

    /**
     * Sends the selected option ids for one vote tool through runCommandController. No events are
     * posted, so the caller must apply the returned result itself.
     */
    public Controller supportTopicVoteTool(Account account, final long toolId, final List<Long> selectedSubIds, Listener<TopicToolResultBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<TopicToolResultBean>() {
            @Override
            public TopicToolResultBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).supportTopicVoteTool(controller.getTag(), toolId, selectedSubIds);
            }
        });
    }

    /**
     * Optimistic follow. TopicLikeEvent with the topic and 0 is posted before the request, and
     * TopicUnlikeEvent for the same id is posted if the request errors.
     */
    public Controller joinTopic(Account account, final TopicBean topic, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).joinTopic(controller.getTag(), topic.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicLikeEvent(topic, 0));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicUnlikeEvent(topic.id));
            }
        });
    }

    /**
     * Mirror of joinTopic. It posts the unlike event first and the like event if the request
     * errors.
     */
    public Controller quitTopic(Account account, final TopicBean topic, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).quitTopic(controller.getTag(), topic.id);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicUnlikeEvent(topic.id));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                EventBusUtil.getInstance().getCommonEventBus().post(new TopicLikeEvent(topic, 0));
            }
        });
    }

    /**
     * showType, pageTime and pageSize all feed the cache params, so each page and view is stored
     * apart.
     */
    public Controller getTopicPostList(Account account, boolean needCache, final long topicId, final int showType, final long pageTime, final int pageSize, Listener<GetTopicPostListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "TopicPostList_4_0", topicId, showType, pageTime, pageSize), account, listener, new ControllerRunnable<GetTopicPostListBean>() {
            @Override
            public GetTopicPostListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopicPostList(controller.getTag(), topicId, showType, pageTime, pageSize);
            }
        });
    }

    /**
     * Passes null cache params, so search results are fetched without a cache key.
     */
    public Controller searchPosts(Account account, final String keyword, final int pageNum, final int pageSize, Listener<GetSearchPostsBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<GetSearchPostsBean>() {
            @Override
            public GetSearchPostsBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).searchPosts(controller.getTag(), keyword, pageNum, pageSize);
            }
        });
    }

    public Controller searchTopic(Account account, final long circleId, final String keyword, final int pageNum, final int pageSize, Listener<GetSearchTopicBean> listener) {
        return runDataController(null, account, listener, new ControllerRunnable<GetSearchTopicBean>() {
            @Override
            public GetSearchTopicBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).searchTopic(controller.getTag(), circleId, keyword, pageNum, pageSize);
            }
        });
    }

    /**
     * pageNum is a long here, unlike the int page numbers elsewhere; it is forwarded unchanged to
     * the store and the cache params.
     */
    public Controller getHotTopicList(Account account, boolean needCache, final long circleId, final long pageNum, final int pageSize, Listener<TopicListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "HotTopicList", circleId, pageNum, pageSize), account, listener, new ControllerRunnable<TopicListBean>() {
            @Override
            public TopicListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getHotTopicList(controller.getTag(), circleId, pageNum, pageSize);
            }
        });
    }

    /**
     * postPutType, circleId and topicId are forwarded unchanged and also form the cache params.
     */
    public Controller getTagList(final Account account, boolean needCache, final int postPutType, final long circleId, final long topicId, Listener<TagListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "momentTagList", postPutType, circleId, topicId), account, listener, new ControllerRunnable<TagListBean>() {
            @Override
            public TagListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTagList(controller.getTag(), postPutType, circleId, topicId);
            }
        });
    }

    /**
     * Publishes an article in stages: upload the first cover image, then upload every image in the
     * HTML body, then rebuild the HTML image list with the uploaded URLs and publish. The listener
     * receives a new ArticleBean carrying the server id, not the caller's bean.
     */
    public Controller addArticle(final Account account, final ArticleBean articleBean, Listener<ArticleBean> listener) {
        final Controller addArticleController = new Controller(account, listener);
        callStart(addArticleController);

        // Validation runs after callStart, so the listener sees a start followed by an error when
        // htmlContent is missing or there is no cover image.
        if (articleBean.htmlContent == null || articleBean.imageUrls == null || articleBean.imageUrls.isEmpty()) {
            callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));

            return addArticleController;
        }

        final LinkedList<Uri> coverImageUris = new LinkedList<>();
        final LinkedList<ImageUrlBean> coverImageUrls = new LinkedList<>();
        // Only the first entry of imageUrls is uploaded as the cover; any others are ignored.
        coverImageUris.add(UriUtils.parseUri(articleBean.imageUrls.get(0).image));

        uploadImagesWithSize(account, 0, coverImageUris, coverImageUrls, new Runnable() {
            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        if (addArticleController.isCancel()) {
                            return;
                        }

                        final LinkedList<Uri> htmlImageUris = new LinkedList<>();
                        final LinkedList<ImageUrlBean> htmlImageUrls = new LinkedList<>();

                        // A null image list is replaced by an empty one on the caller's bean, so
                        // the loops below can run and the body upload starts with no URIs.
                        if (articleBean.htmlContent.images == null) {
                            articleBean.htmlContent.images = new ArrayList<>();
                        }

                        for (WebImageBean image : articleBean.htmlContent.images) {
                            htmlImageUris.add(UriUtils.parseUri(image.src));
                        }

                        // Body images are uploaded only after the cover succeeds. Either upload
                        // failing reports the same error message.
                        uploadImagesWithSize(account, 0, htmlImageUris, htmlImageUrls, new Runnable() {
                            @Override
                            public void run() {
                                runToAsyncThreadWithHttp(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (addArticleController.isCancel()) {
                                                return;
                                            }

                                            List<WebImageBean> images = new ArrayList<>();

                                            // Pairs by index, so the uploader must return
                                            // htmlImageUrls in the same order and count as
                                            // htmlContent.images; a shorter list would make get(i)
                                            // throw. src comes from the upload and ref is kept
                                            // from the original.
                                            for (int i = 0; i < articleBean.htmlContent.images.size(); i++) {
                                                WebImageBean image = articleBean.htmlContent.images.get(i);

                                                WebImageBean newImage = new WebImageBean();

                                                ImageUrlBean imageUrlBean = htmlImageUrls.get(i);
                                                newImage.src = imageUrlBean.image;
                                                // The uploader's "width,height" size is rewritten to
                                                // use '*'. Example: "640,480" becomes "640*480".
                                                newImage.pixel = imageUrlBean.size.replaceAll(",", "*");
                                                newImage.ref = image.ref;

                                                images.add(newImage);
                                            }

                                            HtmlContent htmlContent = new HtmlContent();
                                            htmlContent.body = articleBean.htmlContent.body;
                                            htmlContent.images = images;
                                            // Videos are always sent as an empty list, whatever
                                            // the caller's HTML content held.
                                            htmlContent.videos = new ArrayList<>();

                                            ArticleBean newArticleBean = new ArticleBean();
                                            newArticleBean.title = articleBean.title;
                                            newArticleBean.summary = articleBean.summary;
                                            newArticleBean.imageUrls = coverImageUrls;
                                            newArticleBean.htmlContent = htmlContent;

                                            // The request uses the uploaded cover URLs, not the
                                            // caller's local image paths. A null IdBean is turned
                                            // into a ClientException.
                                            IdBean articleIdBean = account.getHttpStoreManager().getStore(HttpMomentsStore.class).publishArticle(addArticleController.getTag(),
                                                    newArticleBean.title, newArticleBean.summary, newArticleBean.htmlContent, newArticleBean.imageUrls);
                                            if (articleIdBean == null) {
                                                throw new ClientException();
                                            }

                                            newArticleBean.id = articleIdBean.id;

                                            callNext(addArticleController, newArticleBean);
                                            callComplete(addArticleController);
                                        } catch (ClientException e) {
                                            callError(addArticleController, e);
                                        } catch (Exception e) {
                                            callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2285)));
                                        }
                                    }
                                });
                            }

                        }, new Runnable() {
                            @Override
                            public void run() {
                                callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                            }
                        });
                    }
                });
            }

        }, new Runnable() {
            @Override
            public void run() {
                callError(addArticleController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });

        return addArticleController;
    }

    /**
     * Forwards pageTime and pageSize to the store's getTopciList and includes them in the cache
     * params.
     */
    public Controller getTopicList(Account account, boolean needCache, final long pageTime, final int pageSize, Listener<TopicDetailListBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "getTopicList", pageTime, pageSize), account, listener, new ControllerRunnable<TopicDetailListBean>() {
            @Override
            public TopicDetailListBean run(Controller controller) throws ClientException {
                return account.getHttpStoreManager().getStore(HttpMomentsStore.class).getTopciList(controller.getTag(), pageTime, pageSize);
            }
        });
    }
}
