/*
 * Exposes city-service business operations as asynchronous Controller requests backed by
 * HttpCityServiceStore. Read operations go through runDataController with a ControllerCacheParams
 * built from the enableCache flag, a label and the request arguments, plus a runnable that calls
 * the matching store method with the controller's tag. Write operations use runCommandController
 * with no cache params. publishReview chains an image upload, the HTTP publish and an event post.
 * The shop search keywords are saved to and read from the account's HTTP cache store under one
 * shared key, and one instance is shared through getInstance.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.BusinessListBean;
import callara.client.android.library.bean.BusinessReviewBean;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.KeywordsBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.ShopReviewPublishCompleteEvent;
import callara.client.android.library.http.bean.CityBusinessInfoBean;
import callara.client.android.library.http.bean.CityCategoryListBean;
import callara.client.android.library.http.bean.GetBusinessReviewListBean;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.store.remote.HttpCityServiceStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.controller.R;

public class CityServiceController extends BaseControllers {
    /**
     * Returns the single instance held by SingletonHolder; that holder class is initialized on the
     * first call, which the JVM makes thread-safe without locking.
     */
    public static CityServiceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so the only instance is the one SingletonHolder creates.
     */
    private CityServiceController() {
    }

    /**
     * enableCache is passed as both cache flags, and the label plus every search argument,
     * including page number and size, go into the cache params; the same values go to the store
     * call, so the cache params and the request describe the same query.
     */
    public Controller searchBusiness(final Account account, boolean enableCache, final int cityId, final long lat, final long lng, final int pageNum, final int pageSize, final String keyword, Listener<BusinessListBean> _listener) {
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "SearchBusiness", cityId, lat, lng, pageNum, pageSize, keyword), account, _listener, new ControllerRunnable<BusinessListBean>() {
            @Override
            public BusinessListBean run(Controller _controller) {
                // Runs inside the controller's runnable; as in every store call here, the
                // controller's tag is the first argument.
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).searchBusiness(_controller.getTag(), cityId, lat, lng, pageNum, pageSize, keyword);
            }
        });

    }

    /**
     * The category list takes no arguments, so its cache params hold only the label.
     */
    public Controller getCategoryList(final Account account, boolean enableCache, Listener<CityCategoryListBean> _listener) {
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "CategoryList"), account, _listener, new ControllerRunnable<CityCategoryListBean>() {
            @Override
            public CityCategoryListBean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getCategoryList(_controller.getTag());
            }
        });
    }

    /**
     * Unlike searchBusiness, enableCache comes after the paging arguments. A literal 0 sits
     * between lng and pageNum both in the cache params and in the store call, so the two argument
     * lists stay aligned.
     */
    public Controller getBusinessList(final Account account, final long categoryId, int provinceId, int cityId, int countyId, final long lat, final long lng, int pageNum, int pageSize,boolean enableCache, Listener<BusinessListBean> _listener) {
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "BusinessList", categoryId, provinceId, cityId, countyId, lat, lng, 0, pageNum, pageSize), account, _listener, new ControllerRunnable<BusinessListBean>() {
            @Override
            public BusinessListBean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessList(_controller.getTag(), categoryId, provinceId, cityId, countyId, lat, lng, 0, pageNum, pageSize);
            }
        });
    }

    public Controller getBusinessInfo(final Account account, boolean enableCache, final long businessId, Listener<CityBusinessInfoBean> _listener) {
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "BusinessInfo", businessId), account, _listener, new ControllerRunnable<CityBusinessInfoBean>() {
            @Override
            public CityBusinessInfoBean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessInfo(_controller.getTag(), businessId);
            }
        });
    }

    /**
     * Passes the min and max latitude and longitude pairs, category, city and priceScope to the
     * store, and puts all of them into the cache params.
     */
    public Controller getBusinessMapInfo(final Account account, boolean enableCache, final long categoryId, final int cityId, final long minLat, final long minLng, final long maxLat, final long maxLng, final int priceScope, Listener<BusinessListBean> _listener) {
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "BusinessMapInfo", categoryId, cityId, minLat, minLng, maxLat, maxLng, priceScope), account, _listener, new ControllerRunnable<BusinessListBean>() {
            @Override
            public BusinessListBean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessMapInfo(_controller.getTag(), categoryId, cityId, minLat, minLng, maxLat, maxLng, priceScope);
            }
        });
    }

    /**
     * Reviews are paged by reviewTime and pageNum; both are in the cache params alongside
     * businessId.
     */
    public Controller getBusinessReviewList(final Account account, final long businessId, final long reviewTime, final int pageNum, boolean enableCache,
                                            Listener<GetBusinessReviewListBean> _listener) {
        return runDataController(new ControllerCacheParams(enableCache, enableCache, "BusinessReviewList", businessId, reviewTime, pageNum), account, _listener, new ControllerRunnable<GetBusinessReviewListBean>() {
            @Override
            public GetBusinessReviewListBean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessReviewList(_controller.getTag(), businessId, reviewTime, pageNum);
            }
        });
    }

    /**
     * Drives the listener by hand instead of through runDataController: it uploads the images
     * first, then publishes the review with the resulting URLs, then builds a local review bean
     * and posts ShopReviewPublishCompleteEvent before returning the new id. Upload failure and
     * publish failure each end in callError with their own message.
     */
    public Controller publishReview(final Account account, final long shopId, final String content, LinkedList<Uri> imagesPaths, Listener<IdBean> _listener) {
        final Controller publishcontroller = new Controller(account, _listener);
        // Start is signalled before the upload begins, so the listener sees the request open while
        // images are still uploading.
        callStart(publishcontroller);
        // Raw list filled by uploadImagesWithSize, starting at index 0 of imagesPaths; the success
        // runnable reads it afterwards.
        final List imageUrls = new ArrayList<>();
        uploadImagesWithSize(account, 0, imagesPaths, imageUrls, new Runnable() {
            @Override
            public void run() {
                // The publish request runs on an HTTP worker thread through
                // runToAsyncThreadWithHttp rather than on whichever thread the upload finishes on.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IdBean idBean = account.getHttpStoreManager().getStore(HttpCityServiceStore.class).publishReview(publishcontroller.getTag(), shopId, content, imageUrls);

                            // A null response becomes a ClientException so it reaches callError
                            // through the first catch instead of being reported as success.
                            if (idBean == null) {
                                throw new ClientException();
                            }

                            // Builds a local copy of the review from the request data and the new
                            // id, stamped with the device's current time.
                            BusinessReviewBean reviewBean = new BusinessReviewBean();
                            reviewBean.id = idBean.id;
                            reviewBean.content = content;
                            reviewBean.user = account.makeUserBean();
                            reviewBean.reviewTime = System.currentTimeMillis();
                            // Left unset when no images were uploaded, so the bean keeps its
                            // default imageUrls instead of an empty list.
                            if (!imageUrls.isEmpty()) {
                                reviewBean.imageUrls = imageUrls;
                            }

                            // The event is posted before callNext and callComplete, so event
                            // subscribers are notified before the listener receives the id.
                            EventBusUtil.getInstance().getCommonEventBus().post(new ShopReviewPublishCompleteEvent(shopId, reviewBean));
                            callNext(publishcontroller, idBean);
                            callComplete(publishcontroller);
                        } catch (final ClientException e) {
                            // Client errors keep their own message; any other exception is
                            // replaced by the generic publish-failure string.
                            callError(publishcontroller, e);
                        } catch (final Exception e) {
                            callError(publishcontroller, new ClientException(PetStringUtil.getString(R.string.shop_publish_review_fail)));
                        }
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Upload failure path: the publish request is never sent, and the listener gets an
                // error with this string resource.
                callError(publishcontroller, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return publishcontroller;
    }

    /**
     * Caching is always on here whatever the caller wants; only reviewId is in the cache params.
     */
    public Controller getBusinessReviewInfo(final Account account, final long reviewId, Listener<BusinessReviewBean> _listener) {
        return runDataController(new ControllerCacheParams(true, true, "BusinessReviewInfo", reviewId), account, _listener, new ControllerRunnable<BusinessReviewBean>() {
            @Override
            public BusinessReviewBean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).getBusinessReviewInfo(_controller.getTag(), reviewId);
            }
        });
    }

    /**
     * Calls the store's checkError with shopId, type and the corrected coordinates; as a command
     * it has no cache params and returns the store's Boolean.
     */
    public Controller checkError(final Account account, final long shopId, final int type, final long corrLat, final long corrLng, Listener<Boolean> _listener) {
        return runCommandController(account, _listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).checkError(_controller.getTag(), shopId, type, corrLat, corrLng);
            }
        });
    }

    public Controller deleteReview(final Account account, final long reviewId, Listener<Boolean> _listener) {
        return runCommandController(account, _listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller _controller) {
                return account.getHttpStoreManager().getStore(HttpCityServiceStore.class).deleteReview(_controller.getTag(), reviewId);
            }
        });
    }

    /**
     * Writes on the IO command queue without a controller or listener, so callers get no
     * completion or error signal; the key matches the one getShopKeywords reads.
     */
    public void saveShopKeywords(final Account account, final KeywordsBean mKeywordsBean) {
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                account.getHttpCacheStoreManager().saveCache(mKeywordsBean, "ShopSearchKeywords");
            }
        });
    }

    public Controller getShopKeywords(final Account account, Listener<KeywordsBean> _listener) {
        final Controller controller = new Controller(account, _listener);
        callStart(controller);
        final AtomicBoolean notified = new AtomicBoolean(false);
        // The memory lookup runs synchronously on the calling thread, so a hit reaches the
        // listener before this method returns.
        CacheResult memoryCacheResult = account.getHttpCacheStoreManager().getMemoryCache(KeywordsBean.class, "ShopSearchKeywords");
        if (memoryCacheResult != null && memoryCacheResult.result != null) {
            callCacheComplete(controller, memoryCacheResult.result);
            notified.set(true);
        }

        // The file cache is read afterwards even after a memory hit, so the listener can get two
        // cache results; a file miss reports callCacheFail. Only cache callbacks are made here,
        // never callNext or callComplete.
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // A controller cancelled before the queue reaches this task skips the file
                    // read and gets no further callback.
                    if (!controller.isCancel()) {
                        CacheResult cacheResult = account.getHttpCacheStoreManager().getFileCache(KeywordsBean.class, "ShopSearchKeywords");
                        if (cacheResult != null && cacheResult.result != null) {
                            callCacheComplete(controller, cacheResult.result);
                        } else {
                            callCacheFail(controller);
                        }
                    }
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
     * INSTANCE is created when this class is first loaded, which happens on the first getInstance
     * call.
     */
    private static class SingletonHolder {
        public static final CityServiceController INSTANCE = new CityServiceController();
    }
}
