/*
 * Controller for pet walks that runs walk queries and commands against HttpWalkPetStore through
 * the base class's data and command runners, or by hand through the
 * callStart/callNext/callComplete/callError sequence when images must be uploaded first. Read
 * methods build cache parameters from their arguments, while walkClose uploads each local walk
 * image one per pass before handing over to close, which uploads the optional cover image and then
 * posts the walk record. Callers reach the single instance through getInstance, and every method
 * pulls its HTTP store from the given Account.
 */
package callara.client.android.library.controller;

import android.net.Uri;
import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkIdBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.SynTaskEvent;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.http.bean.GetWalkListBean;
import callara.client.android.library.http.bean.WalkOpenResultBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.store.remote.HttpWalkPetStore;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stateless apart from the base class: each call captures its arguments in an anonymous runnable
 * or callback, so no fields are shared between requests.
 */
public class WalkPetController extends BaseControllers {

    /**
     * The instance is created by the JVM on first access to the holder class, so no locking is
     * needed here.
     */
    public static WalkPetController getInstance() {
        return WalkPetController.SingletonHolder.INSTANCE;
    }

    private WalkPetController() {

    }

    public Controller getWalkNearList(final Account account, boolean refresh, final int type, final int pageNum, final int pageSize, Listener<GetWalkListBean> listener) {
        // The method name plus type, page and size make up the cache parameters, so each page of
        // each list type is cached apart; refresh fills both boolean slots.
        return runDataController(new ControllerCacheParams(refresh, refresh, "getWalkNearList", type, pageNum, pageSize), account, listener, new ControllerRunnable<GetWalkListBean>() {
            @Override
            public GetWalkListBean run(Controller controller) {
                // Position comes from the last known location, not a fresh fix; with no location
                // yet, both coordinates stay 0.
                ClientLatLng latLng = ClientLocationStore.getInstance().getLastClientLatLng();
                long lastLat = 0;
                long lastLng = 0;
                if (latLng != null) {
                    // Degrees become integer micro-degrees: 31.234567 gives 31234567, and the cast
                    // cuts off any digits past the sixth decimal.
                    lastLat = (long) (latLng.latitude * 1E06);
                    lastLng = (long) (latLng.longitude * 1E06);
                }
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .getWalkNearList(controller.getTag(), type, pageNum, pageSize, lastLat, lastLng);
            }
        });
    }

    public Controller getRecordList(final Account account, boolean refresh, int pageNum, int pageSize, Listener<GetWalkListBean> listener) {
        // Cached by page number and size only, since this list takes no type or location.
        return runDataController(new ControllerCacheParams(refresh, refresh, "getRecordList", pageNum, pageSize), account, listener, new ControllerRunnable<GetWalkListBean>() {
            @Override
            public GetWalkListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .getRecordList(controller.getTag(), pageNum, pageSize);
            }
        });
    }

    public Controller getWalkMaps(final Account account, final long lu_lat, final long lu_lng, final long rd_lat, final long rd_lng, final long lat, final long lng, final int pageSize, Listener<GetWalkListBean> listener) {
        // Null cache parameters, unlike the list queries; the box corners, centre and size go
        // straight to the store.
        return runDataController(null, account, listener, new ControllerRunnable<GetWalkListBean>() {
            @Override
            public GetWalkListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .getWalkMaps(controller.getTag(), lu_lat, lu_lng, rd_lat, rd_lng, lat, lng, pageSize);
            }
        });
    }

    public Controller walkOpen(final Account account, final List<Long> petIds, Listener<WalkOpenResultBean> listener) {
        // A command, not a data query, so it runs with no cache key; petIds goes unchanged to the
        // store.
        return runCommandController(account, listener, new ControllerRunnable<WalkOpenResultBean>() {
            @Override
            public WalkOpenResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .walkOpen(controller.getTag(), petIds);
            }
        });
    }

    public Controller walkDelete(final Account account, final long walkId, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .walkDelete(controller.getTag(), walkId);
            }

            // The delete event is posted from onPreRun instead of from run, so it is not tied to
            // the value walkDelete returns.
            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetDeleteEvent(walkId));
            }
        }, dravidor.client.android.controller.R.string.pet_text_1256);
    }

    public Controller uploadImage(final Account account, final WalkpetImageUrlBean walkpetImageUrlBean, final Listener<Boolean> listener) {
        // Driven by hand instead of through runCommandController, because the result is only known
        // once the asynchronous upload callbacks fire.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final List<String> imageUrlsResult = new LinkedList<String>();
        final List<Uri> imageUris = new LinkedList<Uri>();
        // Only a file-scheme URI is queued; a remote or unparsable image adds nothing, and an
        // empty result list ends in the error branch below.
        Uri uri = UriUtils.parseUri(walkpetImageUrlBean.image);
        if (uri != null && ResourceUtils.isFileScheme(uri)) {
            imageUris.add(uri);
        }
        uploadImages(account, 0, imageUris, imageUrlsResult, new Runnable() {
            @Override
            public void run() {
                // On success the bean's local path is swapped in place for the first uploaded URL,
                // and the listener gets true.
                if (!imageUrlsResult.isEmpty()) {
                    walkpetImageUrlBean.image = imageUrlsResult.get(0);
                    callNext(controller, true);
                    callComplete(controller);
                } else {
                    callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
                }
            }
        }, new Runnable() {
            // The failure callback maps any upload error to the default HTTP exception, not the
            // original cause.
            @Override
            public void run() {
                callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
            }
        });
        return controller;
    }

    public Controller walkClose(final Account account, final WalkBean walkBean, final String imagePath, final Listener<WalkBean> listener) {
        // A fresh Controller is made on each pass; the returned one belongs to the first pass,
        // while later passes report to the same listener through their own controllers.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        boolean loadImage = false;
        // Upload the first local image, then start closing again until no local image is left
        for (final WalkpetImageUrlBean walkpetImageUrlBean : walkBean.getImageUrls()) {
            // Only the first local image found is handled per pass; break stops the loop and the
            // success callback re-enters walkClose, which scans again. With three local images the
            // sequence is upload, walkClose, upload, walkClose, upload, walkClose, close.
            Uri onlineUri = UriUtils.parseUri(walkpetImageUrlBean.image);
            if (onlineUri != null && ResourceUtils.isFileScheme(onlineUri)) {
                loadImage = true;
                final List<String> imageUrlsResult = new LinkedList<String>();
                final List<Uri> imageUris = new LinkedList<Uri>();
                imageUris.add(onlineUri);
                uploadImages(account, 0, imageUris, imageUrlsResult, new Runnable() {
                    @Override
                    public void run() {
                        if (!imageUrlsResult.isEmpty()) {
                            // If the upload yields no URL the entry keeps its file URI, so the
                            // next pass picks the same image again.
                            walkpetImageUrlBean.image = imageUrlsResult.get(0);
                        }
                        walkClose(account, walkBean, imagePath, listener);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The failure reports on this pass's controller and stops the chain; close
                        // is never reached.
                        callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
                    }
                });
                break;
            }
        }
        // When an upload is pending the controller is returned at once and the result arrives
        // later through callbacks; with no local image left, close runs straight away.
        if (loadImage) {
           return controller;
        } else {
            return close(controller, account, walkBean, imagePath, listener);
        }
    }

    /**
     * Needs walkBean's image list to hold only remote URLs, as walkClose ensures; imagePath is the
     * separate cover image.
     */
    public Controller close(final Controller controller, final Account account, final WalkBean walkBean, String imagePath, final Listener<WalkBean> listener) {
        final List<String> imageUrlsResult = new LinkedList<String>();
        final List<Uri> imageUris = new LinkedList<Uri>();
        // A null or empty path queues nothing, so only the success path can clear imageUrl below.
        if (!TextUtils.isEmpty(imagePath)) {
            imageUris.add(Uri.fromFile(new File(imagePath)));
        }
        // Only pet ids are sent, taken in the order of walkBean.pets.
        final List<Long> petIds = new ArrayList<Long>();
        for (PetBean petBean : walkBean.pets) {
            petIds.add(petBean.id);
        }
        uploadImages(account, 0, imageUris, imageUrlsResult, new Runnable() {
            @Override
            public void run() {
                // The upload callback hands the HTTP close to a worker thread, so the blocking
                // store call stays off the callback's thread.
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The cover upload result overwrites imageUrl: empty means no cover,
                            // otherwise the first uploaded URL.
                            if (imageUrlsResult.isEmpty()) {
                                walkBean.imageUrl = null;
                            } else {
                                walkBean.imageUrl = imageUrlsResult.get(0);
                            }
                            WalkIdBean walkIdBean = account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                    .walkClose(controller.getTag(), walkBean.walkDistance, walkBean.walkTime, walkBean.address, walkBean.lat, walkBean.lng, walkBean.imageUrl, walkBean.getLocations(), petIds, walkBean.getImageUrls());
                            // The server id and a local timestamp are written back into the bean,
                            // which is then handed to the listener as the result.
                            walkBean.walkId = walkIdBean.walkId;
                            walkBean.createTime = System.currentTimeMillis();
                            callNext(controller, walkBean);
                            callComplete(controller);
                            // SynTaskEvent is posted only here, after a close that followed a
                            // successful cover upload; the failure path below does not post it.
                            EventBusUtil.getInstance().getCommonEventBus().post(new SynTaskEvent());
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            // Any other exception becomes a bare ClientException, so listeners see
                            // one error type.
                            callError(controller, new ClientException());
                        }
                    }
                });
            }
        }, new Runnable() {
            // Even when the cover upload fails, the walk is still closed, keeping whatever
            // imageUrl the bean already held.
            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            WalkIdBean walkIdBean = account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                                    .walkClose(controller.getTag(), walkBean.walkDistance, walkBean.walkTime, walkBean.address, walkBean.lat, walkBean.lng, walkBean.imageUrl, walkBean.getLocations(), petIds, walkBean.getImageUrls());
                            walkBean.walkId = walkIdBean.walkId;
                            walkBean.createTime = System.currentTimeMillis();
                            callNext(controller, walkBean);
                            callComplete(controller);
                        } catch (ClientException e) {
                            callError(controller, e);
                        } catch (Exception e) {
                            callError(controller, new ClientException());
                        }
                    }
                });
            }
        });
        return controller;
    }

    public Controller getWalkInfo(final Account account, boolean refresh, final long walkId, Listener<WalkBean> listener) {
        // Cached per walk id, so refresh decides whether a stored copy of that walk may be used.
        return runDataController(new ControllerCacheParams(refresh, refresh, "getWalkInfo", walkId), account, listener, new ControllerRunnable<WalkBean>() {
            @Override
            public WalkBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpWalkPetStore.class)
                        .getWalkInfo(controller.getTag(), walkId);
            }
        });
    }

    /**
     * Holder idiom: INSTANCE is built when this nested class loads, which first happens in
     * getInstance.
     */
    private static class SingletonHolder {
        public static final WalkPetController INSTANCE = new WalkPetController();
    }
}
