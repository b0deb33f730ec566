/*
 * Serves news data for an account through one shared instance: category lists, category and
 * recommended news pages, article and video details, comments, replies, likes, search, search
 * history and the list of articles the user has read. Every request method builds a Controller
 * around a listener. getNewsCates and getNewsCateNews drive that Controller by hand: they read any
 * local cache on the IO command queue, fetch over HTTP on a separate thread unless the controller
 * was cancelled, then write the fresh result back to cache. Most other requests hand a
 * ControllerRunnable to runDataController or runCommandController from BaseControllers. A static,
 * newest-first list of read-status entries ties the read features together: getLocalNewsReadList
 * loads it, saveReadNewsId and the static helpers extend it, saveLocaleNewsReadList persists it,
 * and it sets isRead on category and recommendation news before they are delivered.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.bean.NewsBean;
import callara.client.android.library.bean.NewsCateNewsBean;
import callara.client.android.library.bean.NewsCatesBean;
import callara.client.android.library.bean.NewsDetailInfoBean;
import callara.client.android.library.bean.NewsInfoBean;
import callara.client.android.library.bean.NewsReadStatusBean;
import callara.client.android.library.bean.NewsVideoInfoBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.NewsLikeChangeEvent;
import callara.client.android.library.http.bean.NewsCatesListBean;
import callara.client.android.library.http.bean.NewsReadListBean;
import callara.client.android.library.http.bean.NewsReviewListBean;
import callara.client.android.library.http.bean.NewsReviewReplyListBean;
import callara.client.android.library.http.bean.ReviewNewsBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpNewsStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 新闻管理器
 *
 */
public class NewsController extends BaseControllers{
    /**
     * Cap on the saved read list. Once the list holds this many entries or more,
     * saveLocaleNewsReadList writes only the first 90 percent, so 1000 entries become the front
     * 900.
     */
    public static final int NEWS_READ_LIST_MAX_SIZE = 1000;

    /**
     * Read-status entries shared by every caller of this class, with new inserts going to index 0.
     * The list lives in memory until saveLocaleNewsReadList writes a copy to cache, and
     * getLocalNewsReadList replaces its whole content when it finds a cached list.
     */
    private static final ArrayList<NewsReadStatusBean> NEWS_READ_STATUS_LIST = new ArrayList();
    /**
     * The instance is built the first time SingletonHolder is touched, and the JVM's class
     * initialization makes that happen once.
     */
    public static NewsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NewsController() {

    }

    /**
     * Returns the live shared list, not a copy, so a caller's changes affect every later
     * read-status lookup and save.
     */
    public List<NewsReadStatusBean> getReadNewsList() {
        return NEWS_READ_STATUS_LIST;
    }

    private static class SingletonHolder {
        public static final NewsController INSTANCE = new NewsController();
    }
    //获取新闻类别
    public Controller getNewsCates(Account account, boolean isNeedCache, Listener<NewsCatesListBean> listener) {
        // When isNeedCache is set, the listener may hear twice: first from the cached categories
        // or a cache miss, then from the server. The cached copy is kept in finalCache so the
        // server result can be merged against it before delivery.
        Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    NewsCatesListBean localCache = null;
                    if (isNeedCache) {
                        // Preferences cache under News/cates, the same keys written after a
                        // successful fetch.
                        localCache = account.getPreferencesStoreManager().getCache(NewsCatesListBean.class, "News", "cates");
                        if (localCache != null) {
                            callCacheComplete(controller, localCache);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    final NewsCatesListBean finalCache = localCache;
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A cancel that lands before the HTTP thread runs skips the
                                // request and every later callback, including the cache save.
                                if (!controller.isCancel()) {
                                    NewsCatesListBean result = account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsCates(controller.getTag());
                                    // Both lists are made non-null because handleNewCates walks
                                    // result.cateList without its own null check.
                                    if (result.defaultList == null) {
                                        result.defaultList = new ArrayList<NewsCatesBean>();
                                    }
                                    if (result.cateList == null) {
                                        result.cateList = new ArrayList<NewsCatesBean>();
                                    }
                                    // With no cache, handleNewCates returns at once and the
                                    // server's default list is delivered unchanged.
                                    if (finalCache != null) {
                                        handleNewCates(finalCache, result);
                                    } else {
                                        handleNewCates(null, result);
                                    }
                                    callNext(controller, result);
                                    callComplete(controller);
                                    // The merged result is what gets cached, so the next merge
                                    // starts from the list the user last received.
                                    if (isNeedCache) {
                                        account.getPreferencesStoreManager().saveCache(result, "News", "cates");
                                    }
                                }
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                // Any failure other than ClientException reaches the listener as a
                                // generic get-data-failed message; the original exception is
                                // dropped.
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
     * Merges the server's default categories with the cached ones, storing the result on newData.
     * It drops each old default whose categoryId is missing from the server's cateList, copies the
     * server name onto the kept ones, then appends each server default the old cateList did not
     * contain. Example: old defaults ids 1,2,3, server cateList ids 1,3,4, server defaults id 5
     * (absent from old cateList): 2 is dropped, 1 and 3 take server names, 5 is appended, giving
     * 1,3,5.
     */
    private void handleNewCates(NewsCatesListBean oldData, NewsCatesListBean newData) {
        // With no usable cached data nothing is merged, and newData keeps its own defaultList.
        if (oldData == null
                || oldData.cateList == null
                || oldData.defaultList == null
                || newData == null) {
            return;
        }
        //check name is right
        //check added is contain
        if (newData.defaultList == null) {
            newData.defaultList = new ArrayList<>();
        }
        // mList starts as a copy of the old defaults and is the only list edited, so removals do
        // not disturb the loop over oldData.defaultList. It holds the same bean objects, so the
        // renames below show up in it too.
        List<NewsCatesBean> mList = new ArrayList<>(oldData.defaultList);
        for (NewsCatesBean mBean : oldData.defaultList) {
            boolean contain = false;
            for (NewsCatesBean bean : newData.cateList) {
                if (mBean.categoryId == bean.categoryId) {
                    contain = true;
                    mBean.categoryName = bean.categoryName;
                    break;
                }
            }
            if (!contain) {
                mList.remove(mBean);
            }
        }
        for (NewsCatesBean mBean : newData.defaultList) {
            // Membership is judged by contains, through NewsCatesBean.equals, against the old full
            // category list rather than the old defaults.
            if (!oldData.cateList.contains(mBean)) {
                mList.add(mBean);
            }
        }
        // Result order: surviving old defaults in their old order, then newly added defaults in
        // server order.
        newData.defaultList = mList;
    }

    //获取新闻类别下新闻（本接口返回是新闻信息）
    public Controller getNewsCateNews(Account account, boolean isNeedCache, boolean isOnlyLoadCacheIfHave, final int categoryId, final long time, final int pageSize, Listener<NewsCateNewsBean> listener) {
        // Same cache-then-network flow as getNewsCates. Here the cache is kept in files keyed by
        // categoryId, time and pageSize, and read flags are set on both the recommended and the
        // plain news lists before any delivery.
        Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                try {
                    CacheResult<NewsCateNewsBean> localCache = null;
                    if (isNeedCache) {
                        localCache = account.getHttpCacheStoreManager().getFileCache(NewsCateNewsBean.class, "NewsCateNews", categoryId, time, pageSize);
                        if (localCache != null) {
                            if (localCache.result != null) {
                                initNewsReadStatus(localCache.result.recommendList);
                                initNewsReadStatus(localCache.result.newsList);
                            }
                            callCacheComplete(controller, localCache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
                    // With isOnlyLoadCacheIfHave, a cache entry that carries a result also ends
                    // the request: it is sent again through callNext and callComplete, and no HTTP
                    // request is made. An entry with a null result still falls through to the
                    // network.
                    if (isOnlyLoadCacheIfHave && localCache != null && localCache.result != null) {
                        callNext(controller, localCache.result);
                        callComplete(controller);
                        return;
                    }
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!controller.isCancel()) {
                                    NewsCateNewsBean result = account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsCateNews(controller.getTag(), categoryId, time, pageSize);
                                    // A null server answer becomes an empty bean, so listeners and
                                    // the cache get an object rather than null.
                                    if (result == null) {
                                        result = new NewsCateNewsBean();
                                    }
                                    initNewsReadStatus(result.recommendList);
                                    initNewsReadStatus(result.newsList);
                                    callNext(controller, result);
                                    callComplete(controller);
                                    if (isNeedCache) {
                                        account.getHttpCacheStoreManager().saveCache(result, "NewsCateNews", categoryId, time, pageSize);
                                    }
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
     * Sets isRead on each bean not already marked, by checking whether the shared list contains a
     * probe entry with the same newsId. It only ever turns the flag on, and each check scans the
     * whole shared list.
     */
    private void initNewsReadStatus(List<NewsBean> list) {
        if (list == null) {
            return ;
        }
        for (NewsBean bean : list) {
            if (!bean.isRead) {
                NewsReadStatusBean stateBean = new NewsReadStatusBean();
                stateBean.newsId = bean.newsId;
                bean.isRead = NEWS_READ_STATUS_LIST.contains(stateBean);
            }
        }
    }
    /**
     * @param newsId
     *                         记录当前阅读文章的信息
     */
    public static void addReadNews(long newsId) {
        // Duplicate check by contains on a probe entry built from the id alone. A match leaves the
        // list and its timestamps unchanged.
        if (NEWS_READ_STATUS_LIST.contains(new NewsReadStatusBean(newsId))) {
            return;
        }
        addReadNewsNoCheck(newsId);
    }

    public static void updateReadNews(long newsId, int lastReadPosition) {
        // Only the first match is updated, which is the latest entry this class inserted for the
        // id, because inserts go to the front. An id with no entry is ignored.
        int index = NEWS_READ_STATUS_LIST.indexOf(new NewsReadStatusBean(newsId));
        if (index >= 0 && index < NEWS_READ_STATUS_LIST.size()) {
            NEWS_READ_STATUS_LIST.get(index).lastReadPosition = lastReadPosition;
        }
    }

    /**
     * Returns the matching entry itself, so edits to it change the shared list. Returns null when
     * the id has no entry.
     */
    public static NewsReadStatusBean getReadNews(long newsId) {
        int index = NEWS_READ_STATUS_LIST.indexOf(new NewsReadStatusBean(newsId));
        if (index >= 0 && index < NEWS_READ_STATUS_LIST.size()) {
            return NEWS_READ_STATUS_LIST.get(index);
        }
        return null;
    }

    /**
     * Inserts at the front without looking for an existing entry, so calling this for an id
     * already present leaves two entries, and lookups then see the new one first.
     */
    public static void addReadNewsNoCheck(long newsId) {
        NewsReadStatusBean newsReadStatusBean = new NewsReadStatusBean();
        newsReadStatusBean.newsId = newsId;
        newsReadStatusBean.timeStamp = System.currentTimeMillis();
        NEWS_READ_STATUS_LIST.add(0, newsReadStatusBean);
    }

    /**
     * @param lastReadPosition
     * 保存记录下的该新闻阅读状态
     *                         最后一次的阅读状态
     */
    public static void saveLastScrollPosition(int lastReadPosition, long newsId) {
        // Nothing is recorded unless the id was first added through addReadNews,
        // addReadNewsNoCheck or saveReadNewsId.
        updateReadNews(newsId, lastReadPosition);
    }

    /**
     * @param newsId
     * 获取新闻最后一次的阅读状态
     */
    public static int getLastScrollPosition(long newsId) {
        // Returns 0 both for an unknown id and for one whose saved position is 0.
        NewsReadStatusBean statusBean = getReadNews(newsId);
        if (statusBean != null) {
            return statusBean.lastReadPosition;
        }
        return 0;
    }

    /**
     * Loads the saved read list into the shared list. The memory cache is checked on the calling
     * thread and, on a hit, delivered at once. Only on a miss is the file cache read on the IO
     * command queue. The listener gets only a cache callback or a cache failure; there is no
     * network fetch.
     */
    public Controller getLocalNewsReadList(Account account, Listener<NewsReadListBean> listener) {
        Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean cacheLoaded = new AtomicBoolean(false);
        CacheResult<NewsReadListBean> cache = account.getHttpCacheStoreManager().getMemoryCache(NewsReadListBean.class, "NewsReadList");
        if (cache != null) {
            // A cached entry with a null list is still reported to the listener but leaves the
            // shared list untouched.
            if (cache.result.newsReadList != null) {
                // Clear followed by addAll swaps in the cached entries and discards read records
                // added in memory before this call.
                NEWS_READ_STATUS_LIST.clear();
                NEWS_READ_STATUS_LIST.addAll(cache.result.newsReadList);
            }
            callCacheComplete(controller, cache.result);
            cacheLoaded.set(true);
        }
        if (!cacheLoaded.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<NewsReadListBean> localCache = account.getHttpCacheStoreManager().getFileCache(NewsReadListBean.class, "NewsReadList");
                        if (localCache != null) {
                            if (localCache.result.newsReadList != null) {
                                NEWS_READ_STATUS_LIST.clear();
                                NEWS_READ_STATUS_LIST.addAll(localCache.result.newsReadList);
                            }
                            callCacheComplete(controller, localCache.result);
                        } else {
                            callCacheFail(controller);
                        }
                    } catch (ClientException e) {
                        callError(controller, e);
                    } catch (Exception e) {
                        callError(controller, new ClientException(e));
                    }
                }
            });
        }
        return controller;
    }

    /**
     * Ids of zero or below are ignored. The check and the insert run on the IO command queue.
     */
    public void saveReadNewsId(final long newsId, final Account account) {
        if (newsId <= 0) {
            return;
        }
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsReadStatusBean newsReadStatusBean = new NewsReadStatusBean();
                    newsReadStatusBean.newsId = newsId;
                    newsReadStatusBean.timeStamp = System.currentTimeMillis();
                    // Only a new id is inserted, at the front. Its save through
                    // saveLocaleNewsReadList is queued as a further task rather than written here.
                    if (!NEWS_READ_STATUS_LIST.contains(newsReadStatusBean)) {
                            NEWS_READ_STATUS_LIST.add(0, newsReadStatusBean);
                            //缓存数据
                            saveLocaleNewsReadList(account, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes a snapshot of the shared list to cache on the IO command queue, then empties the
     * in-memory list when isNeedClearList is set.
     */
    public void saveLocaleNewsReadList(final Account account, final boolean isNeedClearList) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    NewsReadListBean newsReadList = new NewsReadListBean();
                    newsReadList.newsReadList = new ArrayList<NewsReadStatusBean>();
                    // Copying first means the trim below never shrinks the shared list itself.
                    newsReadList.newsReadList.addAll(NEWS_READ_STATUS_LIST);
                    // At 1000 or more entries, subList keeps indexes 0 to 899, the 900 front
                    // entries. A list of 999 entries is saved in full.
                    if (newsReadList.newsReadList.size() >= NEWS_READ_LIST_MAX_SIZE) {
                        newsReadList.newsReadList = newsReadList.newsReadList.subList(0, (int) (0.9f * NEWS_READ_LIST_MAX_SIZE));
                    }
                    // An empty list is not written, so saving right after a clear leaves the
                    // earlier cached list in place.
                    if (!newsReadList.newsReadList.isEmpty()) {
                        account.getHttpCacheStoreManager().saveCache(newsReadList, "NewsReadList");
                    }
                    // The clear comes after the copy was taken, so the cleared entries are still
                    // in the list just saved.
                    if (isNeedClearList) {
                        NEWS_READ_STATUS_LIST.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //获取图文资讯详情
    public Controller getStudySchoolInfo(Account account, boolean isNeedCache, final long newsId, final int type, Listener<NewsDetailInfoBean> listener) {
        // Detail fetch run through runDataController. isNeedCache is passed for both cache flags
        // of ControllerCacheParams, with the name StudySchoolInfo and the newsId.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "StudySchoolInfo", newsId), account, listener, new ControllerRunnable<NewsDetailInfoBean>() {

            @Override
            public NewsDetailInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsImageTextInfo(controller.getTag(), newsId, type);
            }
        });
    }

    //获取新闻内容
    public Controller getNewsInfo(Account account, boolean isNeedCache, final long newsId, Listener<NewsDetailInfoBean> listener) {
        // Makes the same store call as getStudySchoolInfo with type fixed at 0, but under its own
        // cache name, NewsInfo.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsInfo", newsId), account, listener, new ControllerRunnable<NewsDetailInfoBean>() {

            @Override
            public NewsDetailInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsImageTextInfo(controller.getTag(), newsId, 0);
            }
        });
    }

    //获取新闻评论列表
    public Controller getNewsReviewList(Account account, boolean isNeedCache, final long newsId, final long time, final int pageSize, Listener<NewsReviewListBean> listener) {
        // Paged by time and pageSize, and both go into the cache parameters next to newsId.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsReviews", newsId, time, pageSize), account, listener, new ControllerRunnable<NewsReviewListBean>() {

            @Override
            public NewsReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsReviewList(controller.getTag(), newsId, time, pageSize);
            }
        });
    }

    //获取评论回复列表
    public Controller getReviewReplyList(Account account, boolean isNeedCache, final long reviewId, final long time, final int pageSize, Listener<NewsReviewReplyListBean> listener) {
        // Same pattern as getNewsReviewList, with reviewId in place of newsId.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsReviewReplyList", reviewId, time, pageSize), account, listener, new ControllerRunnable<NewsReviewReplyListBean>() {

            @Override
            public NewsReviewReplyListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsReviewReplyList(controller.getTag(), reviewId, time, pageSize);
            }
        });
    }

    //评论
    public Controller reviewNews(Account account, final long newsId, final long toReviewId, final int type, final long atUid, final String content, Listener<ReviewNewsBean> listener) {
        // Posting a review runs through runCommandController, which takes no cache parameters.
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {

            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).reviewNews(controller.getTag(), newsId, toReviewId, type, atUid, content);
            }
        });
    }

    //回复
    public Controller replyNews(Account account, final long newsId, final long reviewId, final int type, final long atUid, final long replyId, final String content, Listener<ReviewNewsBean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<ReviewNewsBean>() {

            @Override
            public ReviewNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).newsReply(controller.getTag(), newsId, reviewId, type, atUid, replyId, content);
            }
        });
    }

    //点赞
    public Controller likeReview(Account account, final long reviewId, Listener<Boolean> listener) {
        // Posts a like event before the request runs and an unlike event from onPreError, so
        // subscribers see the like undone when the request fails.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, true));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).likeReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, false));
            }
        });
    }

    //取消点赞
    public Controller unlikeReview(Account account, final long reviewId, Listener<Boolean> listener) {
        // Mirror of likeReview: an unlike event goes out first, and a like event restores the
        // state on error.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, false));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).unlikeReview(controller.getTag(), reviewId);
            }

            @Override
            public void onPreError(Controller controller, ClientException exception) {
                super.onPreError(controller, exception);
                EventBusUtil.getInstance().getCommonEventBus().post(new NewsLikeChangeEvent(reviewId, true));
            }
        });
    }

    //视频新闻播放统计
    public Controller newsVideoPlay(Account account, final long reviewId, Listener<Long> listener) {
        // Delivers only the count field of the store's response to the listener.
        return runCommandController(account, listener, new ControllerRunnable<Long>() {
            @Override
            public Long run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).newsVideoPlay(controller.getTag(), reviewId).count;
            }
        });
    }

    //新闻-视频类新闻
    public Controller getNewsVideoInfo(Account account, boolean isNeedCache, final long newsId, Listener<NewsVideoInfoBean> listener) {
        // Cached under NewsVideoInfo with the newsId when isNeedCache is set.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsVideoInfo", newsId), account, listener, new ControllerRunnable<NewsVideoInfoBean>() {

            @Override
            public NewsVideoInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsVideoInfo(controller.getTag(), newsId);
            }
        });
    }

    //新闻-图文类新闻
    public Controller getNewsPicsInfo(Account account, boolean isNeedCache, final long newsId, Listener<NewsInfoBean> listener) {
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsPicsInfo", newsId), account, listener, new ControllerRunnable<NewsInfoBean>() {

            @Override
            public NewsInfoBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getNewsPicsInfo(controller.getTag(), newsId);
            }
        });
    }

    //搜索新闻
    public Controller getSearchNews(Account account, final String keyWord, final long pageNum, final int pageSize, Listener<NewsCateNewsBean> listener) {
        // Null cache parameters: search results go straight from the store to runDataController
        // with no cache name.
        return runDataController(null, account, listener, new ControllerRunnable<NewsCateNewsBean>() {

            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getSearchNews(controller.getTag(), keyWord, pageNum, pageSize);
            }
        });
    }

    /**
     * Writes the whole KeywordsBean on the IO command queue under NewsSearchKeywords, the name
     * getNewsSearchHistory reads.
     */
    public void saveNewsSearchHistory(final Account account, final KeywordsBean mKeywordsBean) {
        runToAsyncCommandQueueWithIO(new Runnable() {

            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "NewsSearchKeywords");
            }
        });
    }

    /**
     * Same two-level cache read as getLocalNewsReadList. A memory hit is delivered on the calling
     * thread; otherwise the file cache is read on the IO command queue. There is no network step.
     */
    public Controller getNewsSearchHistory(Account account, Listener<KeywordsBean> listener) {
        Controller controller = new Controller(account, listener);
        callStart(controller);
        final AtomicBoolean cacheLoaded = new AtomicBoolean(false);
        CacheResult<KeywordsBean> cache = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class, "NewsSearchKeywords");
        if (cache != null) {
            callCacheComplete(controller, cache.result);
            cacheLoaded.set(true);
        }
        if (!cacheLoaded.get()) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    try {
                        CacheResult<KeywordsBean> localCache = account.getHttpCacheStoreManager().getFileCache(KeywordsBean.class, "NewsSearchKeywords");
                        if (localCache != null) {
                            callCacheComplete(controller, localCache.result);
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

    //新闻的推荐信息
    public Controller getNewsRecommend(Account account, final long newsId, final int pageNum, final int pageSize, boolean isNeedCache, Listener<NewsCateNewsBean> listener) {
        // Recommendations are cached by newsId, pageNum and pageSize. onPreCacheComplete and
        // onPostRun set read flags on newsList for both cached and fresh data. The final resource
        // id is passed to runDataController as it is.
        return runDataController(new ControllerCacheParams(isNeedCache, isNeedCache, "NewsRecommend", newsId, pageNum, pageSize), account, listener, new ControllerRunnable<NewsCateNewsBean>() {
            @Override
            public void onPreCacheComplete(Controller controller, NewsCateNewsBean data) {
                initNewsReadStatus(data.newsList);
            }

            @Override
            public void onPostRun(Controller controller, NewsCateNewsBean result) {
                initNewsReadStatus(result.newsList);
            }

            @Override
            public NewsCateNewsBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpNewsStore.class).getRecommendNews(controller.getTag(), newsId, pageNum, pageSize);
            }
        }, R.string.pet_text_2286);
    }
}
