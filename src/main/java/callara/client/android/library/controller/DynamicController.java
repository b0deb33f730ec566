/*
 * Implements the pet-share feed operations on top of BaseControllers, reporting to listeners
 * through callStart, callNext, callComplete and callError. The three publish methods resolve a
 * location, upload media when there is any, post the share to HttpDynamicStore, and then announce
 * it with SharePublishEvent. getChoiceDynamic merges a memory or disk cache with server results,
 * pins top and positioned entries, and shortens review text with resetReviews. It saves the merged
 * feed under the cache key that updateChoiceDynamic and updateChoiceDynamicUser later edit. Most
 * of the other methods wrap a single store call in runDataController or runCommandController.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.DynamicBean;
import callara.client.android.library.bean.DynamicDeleteEvent;
import callara.client.android.library.bean.DynamicGetBean;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.RecommendStarBean;
import callara.client.android.library.bean.SectionDetailBean;
import callara.client.android.library.bean.SectionListBean;
import callara.client.android.library.bean.ShareBean;
import callara.client.android.library.bean.TopicBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DynamicLikeChangeEvent;
import callara.client.android.library.events.share.SharePublishEvent;
import callara.client.android.library.http.bean.AddShareBean;
import callara.client.android.library.http.bean.ChoiceDynamicBean;
import callara.client.android.library.http.bean.ChoiceDynamicPositionBean;
import callara.client.android.library.http.bean.ChoiceDynamicReviewBean;
import callara.client.android.library.http.bean.CountBean;
import callara.client.android.library.http.bean.DayRankListBean;
import callara.client.android.library.http.bean.GetDynamicLikesBean;
import callara.client.android.library.http.bean.HistoryRankListBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpDynamicStore;
import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.java.collections.Lists;
import dravidor.client.android.controller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The class keeps no per-request fields. Request state lives in each Controller and in locals
 * captured by the anonymous Runnables, so one instance can serve many accounts and concurrent
 * requests.
 */
public class DynamicController extends BaseControllers {

    /**
     * The JVM initializes this holder class only once, on the first getInstance call, so every
     * caller gets the same instance without explicit locking.
     */
    private static class SingletonHolder {
        public static final DynamicController INSTANCE = new DynamicController();
    }

    /**
     * Always returns the same instance. Every method takes the Account as a parameter instead of
     * storing it.
     */
    public static DynamicController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //发表文本分享
    public Controller addTextShare(final Account account, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng,
                                   final long petId, final String content, Listener<AddShareBean> listener) {
        // The controller is returned to the caller right away while the work continues on the HTTP
        // thread. Its tag is passed along with the store call.
        final Controller controller = new Controller(account, listener);

        // Runs on the caller's thread before anything is scheduled, so start is reported before
        // any result or error.
        callStart(controller);

        runToAsyncThreadWithHttp(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cancellation is checked only here, before the request is sent. A cancel that
                    // arrives after this point still publishes the share and notifies the
                    // listener.
                    if (controller.isCancel()) {
                        return;
                    }
                    // An explicit location wins. The stored last location is used only when
                    // neither a location nor a coordinate was given. With only a ClientLatLng,
                    // location stays null, so the coordinates come from it while the text and the
                    // address use the fallbacks below.
                    ClientLocation location = currentClientLocation;
                    if (currentClientLocation == null && currentClientLatLng == null) {
                        location = ClientLocationStore.getInstance().getLastClientLocation();
                    }
                    // Latitude is taken from the resolved location, then from the given
                    // coordinate, then defaults to 0. Example: location null and LatLng given
                    // yields its getLongLat(); both null and an empty store yields 0.
                    long longLat = 0;
                    if (location == null) {
                        if (currentClientLatLng == null) {
                            longLat = 0;
                        } else {
                            longLat = currentClientLatLng.getLongLat();
                        }
                    } else {
                        longLat = location.getLongLat();
                    }

                    // Longitude follows the same branches as latitude, so both values always come
                    // from the same source.
                    long longLng = 0;
                    if (location == null) {
                        if (currentClientLatLng == null) {
                            longLng = 0;
                        } else {
                            longLng = currentClientLatLng.getLongLng();
                        }
                    } else {
                        longLng = location.getLongLng();
                    }

                    // The server receives the location's toString text, or an empty string when no
                    // ClientLocation was resolved.
                    String sLocation = (location == null ? "" : location.toString());

                    // Type code 4 is sent here, and the same code is written into shareInfo.type
                    // below so the local share matches what was sent.
                    IdBean result = account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                            .addTextShare(controller.getTag(), petId, content, longLat, longLng, sLocation, 4);
                    // Runs only after the store call returns. A thrown error skips the count.
                    account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);
                    // The share is rebuilt locally from the inputs and the returned id instead of
                    // being fetched again. As a result, createTime is the device clock and likes
                    // and reviews start as empty lists.
                    AddShareBean t = new AddShareBean();
                    t.shareInfo = new ShareBean();
                    t.shareInfo.id = result.id;
                    t.shareInfo.user = account.makeUserBean();
                    t.shareInfo.pet = account.getPet(petId);
                    t.shareInfo.type = 4;
                    t.shareInfo.content = content;
                    t.shareInfo.createTime = System.currentTimeMillis();
                    t.shareInfo.lat = longLat;
                    t.shareInfo.lng = longLng;
                    t.shareInfo.likes = new LinkedList<>();
                    t.shareInfo.reviews = new LinkedList<>();
                    // The address uses "province city" only when both names are non-empty.
                    // Example: province present but city empty falls back to the account's city
                    // name.
                    if (location != null && !TextUtils.isEmpty(location.getProvinceName())
                            && !TextUtils.isEmpty(location.getCityName())) {
                        t.shareInfo.address = location.getProvinceName() + " " + location.getCityName();
                    } else {
                        t.shareInfo.address = account.getCityName();
                    }
                    // The event is posted before the listener is given the result.
                    EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(t.shareInfo));
                    callNext(controller, t);

                    callComplete(controller);
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    ClientException clientException = new ClientException(
                            PetStringUtil.getString(R.string.pet_text_1423));
                    callError(controller, clientException);
                }
            }
        });

        return controller;
    }

    //发表图片分享
    public Controller addImagesShare(final Account account, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng,
                                     final long petId, final LinkedList<Uri> images, final String content, Listener<AddShareBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        // The upload helper fills this list, and the publish step reads it. The same list object
        // becomes shareInfo.imageUrls.
        final LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
        // The first Runnable starts the publish step on the HTTP thread when the upload helper
        // invokes it. The second reports an upload failure.
        uploadImagesWithSize(account, 2, images, imageUrls, new Runnable() {
            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This check runs after the upload, so a cancel during upload still
                            // leaves the images uploaded but stops the publish.
                            if (controller.isCancel()) {
                                return;
                            }
                            // Resolves the location with the same fallback rules as addTextShare:
                            // explicit location, then the stored last location only when no
                            // coordinate was given either, with coordinates defaulting to 0.
                            ClientLocation location = currentClientLocation;
                            if (currentClientLocation == null && currentClientLatLng == null) {
                                location = ClientLocationStore.getInstance().getLastClientLocation();
                            }

                            long longLat = 0;
                            if (location == null) {
                                if (currentClientLatLng == null) {
                                    longLat = 0;
                                } else {
                                    longLat = currentClientLatLng.getLongLat();
                                }
                            } else {
                                longLat = location.getLongLat();
                            }

                            long longLng = 0;
                            if (location == null) {
                                if (currentClientLatLng == null) {
                                    longLng = 0;
                                } else {
                                    longLng = currentClientLatLng.getLongLng();
                                }
                            } else {
                                longLng = location.getLongLng();
                            }

                            String sLocation = (location == null ? "" : location.toString());

                            // Type code 1 goes to the server and is also written into
                            // shareInfo.type below.
                            IdBean result = account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                    .addImagesShare(controller.getTag(), petId, imageUrls, content, longLat, longLng, sLocation, 1);
                            account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);
                            AddShareBean t = new AddShareBean();
                            t.shareInfo = new ShareBean();
                            t.shareInfo.id = result.id;
                            t.shareInfo.user = account.makeUserBean();
                            t.shareInfo.pet = account.getPet(petId);
                            t.shareInfo.type = 1;
                            t.shareInfo.content = content;
                            // The uploaded URL list is reused as is in the local share.
                            t.shareInfo.imageUrls = imageUrls;
                            t.shareInfo.createTime = System.currentTimeMillis();
                            t.shareInfo.lat = longLat;
                            t.shareInfo.lng = longLng;
                            t.shareInfo.likes = new LinkedList<>();
                            t.shareInfo.reviews = new LinkedList<>();
                            if (location != null && !TextUtils.isEmpty(location.getProvinceName())
                                    && !TextUtils.isEmpty(location.getCityName())) {
                                t.shareInfo.address = location.getProvinceName() + " " + location.getCityName();
                            } else {
                                t.shareInfo.address = account.getCityName();
                            }
                            EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(t.shareInfo));
                            callNext(controller, t);

                            callComplete(controller);
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            ClientException clientException = new ClientException(
                                    PetStringUtil.getString(R.string.pet_text_1423));
                            callError(controller, clientException);
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Uses its own message resource, distinct from the one used for publish failures
                // below.
                ClientException clientException = new ClientException(PetStringUtil.getString(R.string.pet_text_2242));
                callError(controller, clientException);
            }
        });

        return controller;
    }

    //发表视频分享
    public Controller addVideoShare(final Account account, final ClientLocation currentClientLocation, final ClientLatLng currentClientLatLng,
                                    final long petId, final String videoPath, final String videoThumbPath,
                                    final String content, final boolean fromCamera, Listener<AddShareBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        // The steps run in a fixed order: video upload, then thumbnail image upload, then the
        // publish call. Each step starts only from the previous step's success callback.
        UploadController.getInstance().uploadFile(account, 3, 2, videoPath, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller uploadController, final UploadFileResultBean result) {
                // A cancel seen here stops the flow before the thumbnail upload starts.
                if (controller.isCancel()) {
                    return;
                }

                LinkedList<Uri> images = new LinkedList<Uri>();

                // The thumbnail path is wrapped as a file Uri so it goes through the same image
                // upload used for picture shares.
                images.add(Uri.fromFile(new File(videoThumbPath)));

                final LinkedList<ImageUrlBean> imageUrls = new LinkedList<ImageUrlBean>();
                // Same upload and failure handling as in addImagesShare, but the only image is the
                // thumbnail.
                uploadImagesWithSize(account, 2, images, imageUrls, new Runnable() {
                    @Override
                    public void run() {
                        runToAsyncThreadWithHttp(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Last cancellation point, after both uploads and before the
                                    // publish request.
                                    if (controller.isCancel()) {
                                        return;
                                    }
                                    ClientLocation location = currentClientLocation;
                                    if (currentClientLocation == null && currentClientLatLng == null) {
                                        location = ClientLocationStore.getInstance().getLastClientLocation();
                                    }

                                    long longLat = 0;
                                    if (location == null) {
                                        if (currentClientLatLng == null) {
                                            longLat = 0;
                                        } else {
                                            longLat = currentClientLatLng.getLongLat();
                                        }
                                    } else {
                                        longLat = location.getLongLat();
                                    }

                                    long longLng = 0;
                                    if (location == null) {
                                        if (currentClientLatLng == null) {
                                            longLng = 0;
                                        } else {
                                            longLng = currentClientLatLng.getLongLng();
                                        }
                                    } else {
                                        longLng = location.getLongLng();
                                    }

                                    String sLocation = (location == null ? "" : location.toString());

                                    // Here result is the video upload and result2 is the new share
                                    // id. The thumbnail URLs, the video URL, type 3, and 1 or 0
                                    // for fromCamera are sent together.
                                    IdBean result2 = account.getHttpStoreManager().getStore(HttpDynamicStore.class)
                                            .addVideoShare(controller.getTag(), petId, content, longLat, longLng, sLocation, 3, imageUrls, result.url, fromCamera ? 1 : 0);
                                    account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(6);
                                    AddShareBean t = new AddShareBean();
                                    t.shareInfo = new ShareBean();
                                    t.shareInfo.id = result2.id;
                                    t.shareInfo.user = account.makeUserBean();
                                    t.shareInfo.pet = account.getPet(petId);
                                    t.shareInfo.type = 3;
                                    t.shareInfo.content = content;
                                    t.shareInfo.imageUrls = imageUrls;
                                    // The local share takes the video URL from the first upload
                                    // result.
                                    t.shareInfo.url = result.url;
                                    t.shareInfo.createTime = System.currentTimeMillis();
                                    t.shareInfo.lat = longLat;
                                    t.shareInfo.lng = longLng;
                                    t.shareInfo.likes = new LinkedList<>();
                                    t.shareInfo.reviews = new LinkedList<>();
                                    if (location != null && !TextUtils.isEmpty(location.getProvinceName())
                                            && !TextUtils.isEmpty(location.getCityName())) {
                                        t.shareInfo.address = location.getProvinceName() + " " + location.getCityName();
                                    } else {
                                        t.shareInfo.address = account.getCityName();
                                    }

                                    EventBusUtil.getInstance().getCommonEventBus().post(new SharePublishEvent(t.shareInfo));
                                    callNext(controller, t);

                                    callComplete(controller);
                                } catch (ClientException e) {
                                    callError(controller, e);
                                } catch (Exception e) {
                                    ClientException clientException = new ClientException(
                                            PetStringUtil.getString(R.string.pet_text_1423));
                                    callError(controller, clientException);
                                }
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ClientException clientException = new ClientException(PetStringUtil.getString(R.string.pet_text_2242));
                        callError(controller, clientException);
                    }
                });
            }

            @Override
            public void onError(Controller uploadController, ClientException e) {
                callError(controller, e);
            }
        });

        return controller;
    }

    /**
     * Delivers the curated feed in two stages. Cached data goes out first when needCache is set,
     * then the merged server result follows through callNext and callComplete.
     */
    public Controller getChoiceDynamic(final Account account, final boolean needCache, Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);
        // Set once either cache level yields data. Later it decides whether the server request is
        // incremental and whether the cached lists are kept.
        final AtomicBoolean isCallCache = new AtomicBoolean(false);
        // This one bean carries the cached lists through the caller, IO and HTTP threads. It ends
        // up as the merged result that is delivered and then saved.
        final ChoiceDynamicBean cacheChoiceDynamicBean = new ChoiceDynamicBean();

        // The memory cache is read synchronously on the caller's thread, so a memory hit reaches
        // the listener before any background work starts.
        CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getMemoryCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
        if (cache != null && cache.result != null) {
            // The lists are copied so the merge below, which prepends to and reorders them, does
            // not change the lists held by the memory cache. The elements themselves are still
            // shared.
            cacheChoiceDynamicBean.topDynamics = new ArrayList<DynamicBean>(cache.result.topDynamics);
            cacheChoiceDynamicBean.dynamics = new ArrayList<DynamicBean>(cache.result.dynamics);
            cacheChoiceDynamicBean.positions = new ArrayList<ChoiceDynamicPositionBean>(cache.result.positions);
            cacheChoiceDynamicBean.positionAds = new ArrayList<>(cache.result.positionAds);
            isCallCache.set(true);

            if (needCache) {
                callCacheComplete(controller, cacheChoiceDynamicBean);
            }
        }

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // The disk cache is read only on a memory miss. In this path the lists are
                    // taken without copying.
                    if (!isCallCache.get()) {
                        CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
                        if (cache != null && cache.result != null) {
                            cacheChoiceDynamicBean.topDynamics = cache.result.topDynamics;
                            cacheChoiceDynamicBean.dynamics = cache.result.dynamics;
                            cacheChoiceDynamicBean.positions = cache.result.positions;
                            cacheChoiceDynamicBean.positionAds = cache.result.positionAds;
                            isCallCache.set(true);

                            if (needCache) {
                                callCacheComplete(controller, cacheChoiceDynamicBean);
                            }
                        }
                    } else {
                        // With a memory hit and needCache, this branch reports callCacheFail after
                        // the cached data was already delivered above.
                        if (needCache) {
                            callCacheFail(controller);
                        }
                    }

                    // The server request is queued only after the cache step finishes, so
                    // isCallCache and the cached lists are settled by the time it runs.
                    runToAsyncThreadWithHttp(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (controller.isCancel()) {
                                    return;
                                }

                                // first ends as the newest and last as the oldest choiceTime among
                                // the cached dynamics, and the pair is sent as the range. Example:
                                // choice times 300, 500, 100 give first 500 and last 100. With no
                                // cache both stay 0.
                                long first = 0, last = 0;
                                if (isCallCache.get()) {
                                    for (DynamicBean bean : cacheChoiceDynamicBean.dynamics) {
                                        long time = bean.getChoiceTime();
                                        if (first == 0 && last == 0) {
                                            first = time;
                                            last = time;
                                            continue;
                                        }

                                        if (time > first) {
                                            first = time;
                                        }

                                        if (time < last) {
                                            last = time;
                                        }
                                    }
                                } else {
                                    // Without any cache the lists start empty, so the merge below
                                    // can append to them.
                                    cacheChoiceDynamicBean.topDynamics = new ArrayList<DynamicBean>();
                                    cacheChoiceDynamicBean.dynamics = new ArrayList<DynamicBean>();
                                    cacheChoiceDynamicBean.positions = new ArrayList<ChoiceDynamicPositionBean>();
                                    cacheChoiceDynamicBean.positionAds = new ArrayList<>();
                                }

                                ChoiceDynamicBean bean = account.getHttpStoreManager()
                                        .getStore(HttpDynamicStore.class)
                                        .choiceDynamics(controller.getTag(), last, first);

                                // A null response or a null dynamics list is replaced with an
                                // empty one, so the DB step, handleReviewData and the merge all
                                // get a non-null dynamics list.
                                if (bean == null) {
                                    bean = new ChoiceDynamicBean();
                                }

                                if (bean.dynamics == null) {
                                    bean.dynamics = new ArrayList<DynamicBean>();
                                }

                                // Users and their relation flags from the new dynamics are written
                                // on the DB queue, in parallel with the merge that continues here.
                                // Entries without a user are skipped.
                                final List<DynamicBean> dynamics = bean.dynamics;
                                runToAsyncCommandQueueWithDB(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (DynamicBean bean : new ArrayList<DynamicBean>(dynamics)) {
                                            if (bean != null && bean.getUser() != null) {
                                                account.getDBStoreManager().getUserDBStore().updateUserToDB(bean.getUser());
                                                account.getDBStoreManager().getUserDBStore().updateUserRelationToDB(bean.getUser().uid, bean.getAttention());
                                            }
                                        }
                                    }
                                });
                                // Review text is shortened on the server data before it is merged
                                // into the cached lists.
                                handleReviewData(bean);
                                // Top dynamics are replaced rather than merged, and only when the
                                // server sends a list.
                                if (bean.topDynamics != null) {
                                    cacheChoiceDynamicBean.topDynamics = new ArrayList<DynamicBean>(bean.topDynamics);
                                }

                                // New dynamics are placed ahead of the cached ones. The cached
                                // list may still hold top or positioned entries from an earlier
                                // run, which the insert helpers remove before inserting again.
                                if (bean.dynamics != null) {
                                    List<DynamicBean> newDynamicList = new ArrayList<DynamicBean>(bean.dynamics);
                                    newDynamicList.addAll(cacheChoiceDynamicBean.dynamics);
                                    cacheChoiceDynamicBean.dynamics = newDynamicList;
                                }

                                // Each remote position inherits the choiceTime of the cached
                                // position with the same id, so insertPositionDynamicsInChoice
                                // keeps it after the same anchor as before. The remote list then
                                // replaces the cached one.
                                if (bean.positions != null) {
                                    for (ChoiceDynamicPositionBean cacheBean : cacheChoiceDynamicBean.positions) {
                                        for (ChoiceDynamicPositionBean remoteBean : bean.positions) {
                                            if (cacheBean.id == remoteBean.id) {
                                                remoteBean.choiceTime = cacheBean.choiceTime;
                                            }
                                        }
                                    }
                                    cacheChoiceDynamicBean.positions = new ArrayList<ChoiceDynamicPositionBean>(bean.positions);
                                }

                                if (bean.positionAds != null) {
                                    cacheChoiceDynamicBean.positionAds = new ArrayList<>(bean.positionAds);
                                }

                                // Order matters. Top entries go first, positioned entries are
                                // placed relative to the resulting list, and trimming comes last
                                // so inserted entries count toward the limit.
                                insertTopDynamicInChoice(cacheChoiceDynamicBean);
                                insertPositionDynamicsInChoice(cacheChoiceDynamicBean);
                                trimDynamicsInChoice(cacheChoiceDynamicBean);

                                // The listener is notified before the merged bean is saved. The
                                // save happens afterwards on the same HTTP thread, and the saved
                                // copy includes the inserted entries.
                                callNext(controller, cacheChoiceDynamicBean);
                                callComplete(controller);
                                account.getHttpCacheStoreManager().saveCache(cacheChoiceDynamicBean, "ChoiceDynamics_4_0");
                            } catch (ClientException e) {
                                callError(controller, e);
                            } catch (Exception e) {
                                ClientException clientException = new ClientException(
                                        PetStringUtil.getString(R.string.exception_getdata_fail));
                                callError(controller, clientException);
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    // Non-client failures in the cache step are reported as a cache failure, and
                    // the server request is then not queued.
                    callCacheFail(controller);
                }
            }
        });

        return controller;
    }

    /**
     * Rewrites matching entries of the saved curated feed in the disk cache with a newer copy of
     * one dynamic.
     */
    public Controller updateChoiceDynamic(final Account account, final DynamicBean newDynamicBean, Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // Works only on the persistent cache and does nothing when no cache exists.
                    // The listener otherwise sees only callStart and, on failure, an error or a
                    // cache failure.
                    CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
                    if (cache != null && cache.result != null) {
                        ChoiceDynamicBean bean = new ChoiceDynamicBean();
                        bean.topDynamics = cache.result.topDynamics;
                        bean.dynamics = cache.result.dynamics;
                        bean.positions = cache.result.positions;
                        bean.positionAds = cache.result.positionAds;
                        // An entry matches only when both dynamic type and id are equal. Type 1
                        // takes the new share bean, type 2 takes the moment post bean, and other
                        // types leave the entry unchanged.
                        for (DynamicBean dynamicBean : bean.topDynamics) {
                            if (dynamicBean.getDynamicType() == newDynamicBean.getDynamicType() && dynamicBean.getId() == newDynamicBean.getId()) {
                                if (newDynamicBean.getDynamicType() == 1) {
                                    dynamicBean.setObject(newDynamicBean.getShareBean());
                                } else if (newDynamicBean.getDynamicType() == 2) {
                                    dynamicBean.setObject(newDynamicBean.getMomentPostBean());
                                }
                            }
                        }

                        for (DynamicBean dynamicBean : bean.dynamics) {
                            if (dynamicBean.getDynamicType() == newDynamicBean.getDynamicType() && dynamicBean.getId() == newDynamicBean.getId()) {
                                if (newDynamicBean.getDynamicType() == 1) {
                                    dynamicBean.setObject(newDynamicBean.getShareBean());
                                } else if (newDynamicBean.getDynamicType() == 2) {
                                    dynamicBean.setObject(newDynamicBean.getMomentPostBean());
                                }
                            }
                        }

                        // Positioned entries hold a share directly, so only type 1 updates apply
                        // to them.
                        for (ChoiceDynamicPositionBean dynamicBean : bean.positions) {
                            if (dynamicBean.shareInfo.getDynamicType() == newDynamicBean.getDynamicType() && dynamicBean.shareInfo.getId() == newDynamicBean.getId()) {
                                if (newDynamicBean.getDynamicType() == 1) {
                                    dynamicBean.shareInfo = newDynamicBean.getShareBean();
                                }
                            }
                        }
                        // Uses the same key as getChoiceDynamic, so the next load merges against
                        // the edited data.
                        account.getHttpCacheStoreManager().saveCache(bean, "ChoiceDynamics_4_0");
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });

        return controller;
    }

    /**
     * Replaces the author object of each cached entry whose share user has the given uid, then
     * saves the cache again.
     */
    public Controller updateChoiceDynamicUser(final Account account, final UserBean newUserBean, Listener<ChoiceDynamicBean> listener) {
        final Controller controller = new Controller(account, listener);

        callStart(controller);

        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheResult<ChoiceDynamicBean> cache = account.getHttpCacheStoreManager().getCache(ChoiceDynamicBean.class, "ChoiceDynamics_4_0");
                    if (cache != null && cache.result != null) {
                        ChoiceDynamicBean bean = new ChoiceDynamicBean();
                        bean.topDynamics = cache.result.topDynamics;
                        bean.dynamics = cache.result.dynamics;
                        bean.positions = cache.result.positions;
                        bean.positionAds = cache.result.positionAds;
                        // Entries are read through getShareBean().user, so each cached entry needs
                        // a share with a user. A null there throws, and the exception branch
                        // reports callCacheFail without saving.
                        for (DynamicBean dynamicBean : bean.topDynamics) {
                            if (dynamicBean.getShareBean().user.uid == newUserBean.uid) {
                                dynamicBean.getShareBean().user = newUserBean;
                            }
                        }

                        for (DynamicBean dynamicBean : bean.dynamics) {
                            if (dynamicBean.getShareBean().user.uid == newUserBean.uid) {
                                dynamicBean.getShareBean().user = newUserBean;
                            }
                        }

                        // Positioned entries are matched through shareInfo.user, so they need a
                        // non-null shareInfo and user as well.
                        for (ChoiceDynamicPositionBean dynamicBean : bean.positions) {
                            if (dynamicBean.shareInfo.user.uid == newUserBean.uid) {
                                dynamicBean.shareInfo.user = newUserBean;
                            }
                        }
                        account.getHttpCacheStoreManager().saveCache(bean, "ChoiceDynamics_4_0");
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                    callCacheFail(controller);
                }
            }
        });

        return controller;
    }

    /**
     * Moves the top dynamics to the front of the list. Example: dynamics [T, A, B] with T marked
     * top and topDynamics [X, Y] become [X, Y, A, B].
     */
    private void insertTopDynamicInChoice(ChoiceDynamicBean bean) {
        // With no top list the method returns before removing anything, so entries marked top from
        // an earlier run stay where they are.
        if ((bean.topDynamics == null) || (bean.topDynamics.isEmpty())) {
            return;
        }
        // Iterates over a copy so that removing from bean.dynamics does not disturb the loop.
        for (DynamicBean b : new ArrayList<DynamicBean>(bean.dynamics)) {
            if (b.isTop()) {
                bean.dynamics.remove(b);
            }
        }
        for (DynamicBean b : bean.topDynamics) {
            // The flag is what lets the next run find and remove these entries.
            b.setTop(true);
        }
        List<DynamicBean> newDynamicList = new ArrayList<DynamicBean>(bean.topDynamics);
        newDynamicList.addAll(bean.dynamics);
        // Refills the same list object instead of assigning a new one, so any other holder of that
        // list sees the new order.
        bean.dynamics.clear();
        bean.dynamics.addAll(newDynamicList);
    }

    /**
     * Inserts each active positioned share right after an anchor entry in bean.dynamics. Nothing
     * happens if either list is missing or empty.
     */
    private void insertPositionDynamicsInChoice(ChoiceDynamicBean bean) {
        if ((bean.dynamics == null) || (bean.dynamics.isEmpty())) {
            return;
        }
        if ((bean.positions == null) || (bean.positions.isEmpty())) {
            return;
        }

        // Entries inserted on an earlier run have an insertPosition above 0 and are removed first,
        // so repeated merges do not duplicate them.
        for (DynamicBean b : new LinkedList<DynamicBean>(bean.dynamics)) {
            if (b.getInsertPosition() > 0) {
                bean.dynamics.remove(b);
            }
        }

        for (ChoiceDynamicPositionBean bean1 : bean.positions) {
            // A position is active when beginTime <= now < endTime, so the end time is exclusive.
            if (bean1.beginTime <= System.currentTimeMillis() && bean1.endTime > System.currentTimeMillis()) {
                boolean next = false;
                // A remembered choiceTime places the share after the first entry with that
                // choiceTime, wherever new items have moved it. Example: anchor C now at index 3,
                // after one new item was prepended, puts the share at index 4.
                if (bean1.choiceTime > 0) {
                    for (int i = 0; i < bean.dynamics.size(); i++) {
                        if (bean.dynamics.get(i).choiceTime == bean1.choiceTime) {
                            DynamicBean db = new DynamicBean();
                            db.setDynamicType(1);
                            db.setTargetId(bean1.shareInfo.id);
                            db.setObject(bean1.shareInfo);

                            db.setChoiceTime(bean1.choiceTime);
                            // insertPosition stores the index after insertion, which also marks
                            // the entry for removal on the next run.
                            db.setInsertPosition(i + 1);
                            bean.dynamics.add(i + 1, db);
                            next = true;
                            break;
                        }
                    }
                }

                if (next) {
                    continue;
                }
                // Without an anchor, position is read as a list index. The share goes right after
                // the entry at that index, and that entry's choiceTime becomes the anchor.
                // Example: position 2 over [A, B, C] anchors to C and inserts at index 3. A
                // position at or past the list size inserts nothing. Shares inserted earlier in
                // this loop count toward the indices.
                for (int i = 0; i < bean.dynamics.size(); i++) {
                    if (bean1.position == i) {
                        bean1.choiceTime = bean.dynamics.get(i).choiceTime;

                        DynamicBean db = new DynamicBean();
                        db.setDynamicType(1);
                        db.setTargetId(bean1.shareInfo.id);
                        db.setObject(bean1.shareInfo);

                        db.setChoiceTime(bean1.choiceTime);
                        db.setInsertPosition(i + 1);
                        bean.dynamics.add(i + 1, db);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Caps the dynamics list through Lists.trim with a limit of 50. It runs after insertion and
     * before the list is delivered and cached.
     */
    private void trimDynamicsInChoice(ChoiceDynamicBean bean) {
        bean.dynamics = Lists.trim(bean.dynamics, 50);
    }

    //处理评论
    private ChoiceDynamicBean handleReviewData(ChoiceDynamicBean bean) {
        // Collects every review from the top, regular and positioned entries into one list, then
        // shortens each in place. The returned bean is the same object that was passed in.
        List<ChoiceDynamicReviewBean> listReviewData = new ArrayList<ChoiceDynamicReviewBean>();
        for (DynamicBean one : bean.topDynamics == null ? new ArrayList<DynamicBean>() : bean.topDynamics) {
            if (one.getReviews() == null) {
                continue;
            }
            listReviewData.addAll(one.getReviews());
        }
        // bean.dynamics has no null guard, unlike the other two lists. getChoiceDynamic sets it to
        // a list before calling.
        for (DynamicBean one : bean.dynamics) {
            if (one.getReviews() == null) {
                continue;
            }
            listReviewData.addAll(one.getReviews());
        }
        // Positioned entries must carry a shareInfo, because it is dereferenced without a check.
        for (ChoiceDynamicPositionBean one : bean.positions == null ? new ArrayList<ChoiceDynamicPositionBean>() : bean.positions) {
            if (one.shareInfo.getReviews() == null) {
                continue;
            }
            listReviewData.addAll(one.shareInfo.getReviews());
        }
        for (ChoiceDynamicReviewBean reviewBean : listReviewData) {
            // Replies need both the author and the replied-to user because resetReviews builds its
            // prefix from both names. Plain reviews need only the author.
            if (reviewBean.type == 2) {//在回复中
                if (reviewBean.user == null || reviewBean.atUser == null) {
                    continue;
                } else {
                    resetReviews(reviewBean);
                }
            } else {//在评论中
                if (reviewBean.user == null) {
                    continue;
                } else {
                    resetReviews(reviewBean);
                }
            }
        }
        return bean;
    }

    /**
     * 评论或者回复数据进行处理
     */
    private void resetReviews(ChoiceDynamicReviewBean bean) {
        // Null or empty content is left unchanged.
        if (TextUtils.isEmpty(bean.content)) {
            return;
        }
        // Newlines are removed before measuring. The stored content stays without them even when
        // no shortening is needed.
        String content = bean.content.replace("\n", "");
        // The width budget of 140 units is shared with the name prefix. ASCII characters count 1
        // and all others count 2.
        int comtentlengs = 140;
        // The prefix is built only to measure its width. It is never added to bean.content.
        StringBuilder builder = new StringBuilder();

        if (bean.type == 2) {
            try {
                builder.append(bean.atUser.getDisplayName());
                builder.append(PetStringUtil.getString(R.string.pet_text_186));
                builder.append(bean.user.getDisplayName());
                builder.append(" : ");
            } catch (NullPointerException e) {
                e.printStackTrace();
                ExceptionLogUtils.postCatchedException("Common", "handleReviewData error --->"+bean.id, e);
            }
        } else {
            if (bean.user != null) {
                builder.append(bean.user.getDisplayName());
                builder.append(" : ");
            }
        }

        int nickLength = caculateStringLength(builder.toString());

        // The budget left for the content is 140 minus the prefix width. Example: prefix "Tom : "
        // is 6 wide, leaving 134.
        comtentlengs = comtentlengs - nickLength;
        int currentCount = 0;
        int curtContentPosition = 0;
        // curtContentPosition ends at the last index that still fits the budget. Example with a
        // budget of 134: 200 ASCII chars break at index 134 and keep indices 0 to 133. 100
        // non-ASCII chars break at index 67 and keep 67 chars, 134 units wide.
        for (int position = 0; position < content.length(); position++) {
            String temp = content.substring(position, position + 1);
            currentCount = currentCount + getCharLength(temp);
            if (currentCount > comtentlengs) {
                break;
            }
            curtContentPosition = position;
        }
        // "..." is appended only when characters were cut. If even the first character exceeds the
        // budget, index 0 is still kept, so the result is one character plus "...".
        bean.content = content.substring(0, curtContentPosition + 1) + (curtContentPosition == content.length() - 1 ? "" : "...");
    }

    /**
     * 计算字符串的长度（一个非ASCII字符算两个字符）
     */
    public int caculateStringLength(String text) {
        // Sums getCharLength over each UTF-16 unit. Example: "ab" plus one non-ASCII character
        // gives 4. A character outside the Basic Multilingual Plane is two units and counts 4.
        int currentCount = 0;
        for (int position = 0; position < text.length(); position++) {
            String temp = text.substring(position, position + 1);
            currentCount = currentCount + getCharLength(temp);
        }
        return currentCount;
    }

    /**
     * 获取一个字符的长度，ASCII字符返回1，其他返回2
     */
    public int getCharLength(String str) {
        // Only a single ASCII character counts 1. Any other input, including an empty or longer
        // string, counts 2.
        if (str.length() == 1) {
            char c = str.charAt(0);
            if (isASCII(c)) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * 判断是否是ascii编码。
     */
    public static boolean isASCII(char c) {
        // The mask keeps bits 7 to 15, so the result is 0 only for chars 0 to 127. Example: 'A'
        // (0x41) gives true, and 0xE9 gives false.
        if ((c & 0xFF80) == 0) {
            return true;
        }
        return false;
    }

    public Controller getDynamicLikes(final Account account, final boolean needCache, final int dynamicType, final long targetId, final long time, final int pageSize, Listener<GetDynamicLikesBean> l) {
        // needCache is passed for both cache flags. The fetch runs inside the ControllerRunnable
        // with the controller's tag.
        return runDataController(new ControllerCacheParams(needCache, needCache, "DynamicLikes_3_9", dynamicType, targetId, time, pageSize),
                account, l, new ControllerRunnable<GetDynamicLikesBean>() {

                    @Override
                    public GetDynamicLikesBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).getDynamicLikes(controller.getTag(), dynamicType, targetId, time, pageSize);
                    }

                });
    }

    /**
     * 删除一个分享
     */
    public Controller deleteShareDynamic(Account account, final long targetId, Listener<Boolean> listener) {
        // Type 1 is sent to deleteDynamic here, while deleteMomentsDynamic sends 2. The string
        // resource after the runnable is handed to runCommandController for this command.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).deleteDynamic(controller.getTag(), 1, targetId);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // The event is posted from onPreRun, a hook separate from run, so it does not
                // depend on the value run returns.
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicDeleteEvent(targetId));
            }
        }, R.string.pet_text_2344);
    }

    /**
     * 删除一个话题
     */
    public Controller deleteMomentsDynamic(Account account, final long targetId, final List<TopicBean> topicIds, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                // Same delete call as deleteShareDynamic, with type 2.
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).deleteDynamic(controller.getTag(), 2, targetId);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Also carries topicIds, unlike the share delete event.
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicDeleteEvent(targetId, topicIds));
            }
        }, R.string.pet_text_1256);
    }


    /**
     * 获取我的动态列表
     */
    public Controller dynamicIndex(Account account, final boolean needCache, final long timeStamp, final int pullType, final int pageSize, Listener<DynamicGetBean> listener) {
        // The cache params hold timeStamp, pullType and pageSize. pullType is passed unchanged to
        // myDynamics.
        return runDataController(new ControllerCacheParams(needCache, needCache, "dynamicIndex_4_0", timeStamp, pullType, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).myDynamics(controller.getTag(), timeStamp, pullType, pageSize);
                    }
                });
    }

    public Controller dynamicRecommendList(Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<DynamicGetBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "dynamicRecommendList", pageNum, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // The store takes pageSize before pageNum, the reverse of this method's
                        // parameter order.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).dynamicRecommendList(controller.getTag(), pageSize, pageNum);
                    }
                });
    }

    /**
     * 推荐男女
     */
    public Controller dynamicRecommendBoysAndGirls(Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<DynamicGetBean> listener) {
        // The cache name here differs from the method name.
        return runDataController(new ControllerCacheParams(needCache, needCache, "dynamicRecommendBoys", pageNum, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // As in dynamicRecommendList, pageSize comes before pageNum in the store
                        // call.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).dynamicRecommendBoysAndGirls(controller.getTag(), pageSize, pageNum);
                    }
                });
    }

    /**
     * 附近的分享
     */
    public Controller dynamicRecommendNears(Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<DynamicGetBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "dynamicRecommendNears", pageNum, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // Same reversed argument order as the other paged store calls.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).dynamicRecommendNears(controller.getTag(), pageSize, pageNum);
                    }
                });
    }

    /**
     * 新家入驻
     */
    public Controller dynamicRecommendNewPets(Account account, final boolean needCache, final long timeStamp, final int pageSize, Listener<DynamicGetBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "dynamicRecommendNewPets", timeStamp, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // timeStamp takes the place that pageNum has in the paged calls, after
                        // pageSize.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).dynamicRecommendNewPets(controller.getTag(), pageSize, timeStamp);
                    }
                });
    }

    /**
     * 达人
     */
    public Controller dynamicRecommendStarDynamics(Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<DynamicGetBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "StarDynamics", pageNum, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // pageSize is again passed before pageNum.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).dynamicRecommendStarDynamics(controller.getTag(), pageSize, pageNum);
                    }
                });
    }

    public Controller dynamicLatest(Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<DynamicGetBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "dynamicLatest", pageNum, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // pageSize is again passed before pageNum.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).dynamicLatest(controller.getTag(), pageSize, pageNum);
                    }
                });
    }

    /**
     * 话题
     */
    public Controller circleArticleList(Account account, final boolean needCache, final long timeStamp, final int pageSize, Listener<DynamicGetBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "circleArticleList", timeStamp, pageSize),
                account, listener, new ControllerRunnable<DynamicGetBean>() {

                    @Override
                    public DynamicGetBean run(Controller controller) {
                        // timeStamp is passed after pageSize, as in dynamicRecommendNewPets.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).circleArticleList(controller.getTag(), pageSize, timeStamp);
                    }
                });
    }

    /**
     * 推荐达人
     */
    public Controller recommendStars(Account account, final boolean needCache, final long pageNum, final int pageSize, Listener<RecommendStarBean> listener) {
        return runDataController(new ControllerCacheParams(needCache, needCache, "recommendStars", pageNum, pageSize),
                account, listener, new ControllerRunnable<RecommendStarBean>() {

                    @Override
                    public RecommendStarBean run(Controller controller) {
                        // Returns a RecommendStarBean rather than a DynamicGetBean, with pageSize
                        // again before pageNum.
                        return account.getHttpStoreManager().getStore(HttpDynamicStore.class).recommendStars(controller.getTag(), pageSize, pageNum);
                    }
                });
    }

    public Controller likeDynamic(Account account, final long targetId, final int dynamicType, Listener<Boolean> listener) {
        // onPreRun posts liked=true and onPreError posts false, so subscribers that applied the
        // first event get it reversed when the request fails.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).likeDynamic(controller.getTag(), targetId, dynamicType);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, true));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, false));
            }
        });
    }

    public Controller unlikeDynamic(Account account, final long targetId, final int dynamicType, Listener<Boolean> listener) {
        // Mirrors likeDynamic with the states swapped: false before the request, then true again
        // on error.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).unlikeDynamic(controller.getTag(), targetId, dynamicType);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, false));
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                super.onPreError(controller, e);
                EventBusUtil.getInstance().getCommonEventBus().post(new DynamicLikeChangeEvent(targetId, dynamicType, true));
            }
        });
    }

    public Controller getDayRankList(Account account, final boolean needCache, final long timeStamp, Listener<DayRankListBean> listener) {
        // The cache params carry only the timeStamp.
        return runDataController(new ControllerCacheParams(needCache, needCache, "DayRankList", timeStamp), account, listener, new ControllerRunnable<DayRankListBean>() {

            @Override
            public DayRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).getDayRankList(controller.getTag(), timeStamp);
            }

        });
    }

    public Controller getHistoryRankList(Account account, final long timeStamp, final int pageSize, final boolean needCache, Listener<HistoryRankListBean> listener) {
        // needCache comes last in this signature, unlike the other fetch methods. The cache params
        // hold timeStamp and pageSize.
        return runDataController(new ControllerCacheParams(needCache, needCache, "HistoryRankList", timeStamp, pageSize), account, listener, new ControllerRunnable<HistoryRankListBean>() {

            @Override
            public HistoryRankListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).getHistoryRankList(controller.getTag(), timeStamp, pageSize);
            }

        });
    }

    /**
     * 获取动态未读数量
     */
    public Controller getDynamicUnreadCount(Account account, final long sinceTime, Listener<CountBean> listener) {
        // Both cache flags are fixed to false regardless of the caller.
        return runDataController(new ControllerCacheParams(false, false, "DynamicUnreadCount", sinceTime), account, listener, new ControllerRunnable<CountBean>() {

            @Override
            public CountBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).getDynamicUnreadCount(controller.getTag(), sinceTime);
            }

        });
    }

    public Controller getSectionDetail(Account account, final boolean needCache, final long id, Listener<SectionDetailBean> listener) {
        // The cache params carry only the section id.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getSectionDetail", id), account, listener, new ControllerRunnable<SectionDetailBean>() {

            @Override
            public SectionDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).getSectionDetail(controller.getTag(), id);
            }

        });
    }

    public Controller getSectionList(Account account, final boolean needCache, final int next, final int size, Listener<SectionListBean> listener) {
        // next and size are passed to the store in the same order as in this method.
        return runDataController(new ControllerCacheParams(needCache, needCache, "getSectionList", next, size), account, listener, new ControllerRunnable<SectionListBean>() {

            @Override
            public SectionListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpDynamicStore.class).getSectionList(controller.getTag(), next, size);
            }

        });
    }

}
