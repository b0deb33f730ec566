/*
 * Wraps the adopt and mate pet-help HTTP calls in asynchronous Controller tasks, all reached
 * through one shared instance. Most methods hand a ControllerRunnable to runDataController (reads
 * with optional cache params) or runCommandController (writes). Each runnable fetches
 * HttpAdoptMateStore from the account's store manager and passes the controller's tag on every
 * call. The publish and update methods build their Controller by hand: callStart, then the image
 * uploads, then one server call on an HTTP worker thread, ending in callNext plus callComplete or
 * in callError. Several commands post an event on the common bus in onPreRun, so listeners see the
 * change before the request runs.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.IdBean;
import callara.client.android.library.bean.ImageListBean;
import callara.client.android.library.bean.PetListBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.AdoptDeleteEvent;
import callara.client.android.library.events.AdoptReviewDeleteEvent;
import callara.client.android.library.events.AdoptUpdateStatusEvent;
import callara.client.android.library.events.MateDeleteEvent;
import callara.client.android.library.events.MateReviewDeleteEvent;
import callara.client.android.library.http.bean.AdoptMateReviewListBean;
import callara.client.android.library.http.bean.AdoptMateReviewResultBean;
import callara.client.android.library.http.bean.GetAdoptDetailBean;
import callara.client.android.library.http.bean.GetAdoptListBean;
import callara.client.android.library.http.bean.GetMateDetailBean;
import callara.client.android.library.http.bean.GetMateListBean;
import callara.client.android.library.store.local.sharepre.AdoptMatePreferencesStore;
import callara.client.android.library.store.remote.HttpAdoptMateStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.support.EventBusUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance fields, so every method's state lives only in its arguments and the closures
 * it creates.
 */
public class AdoptMateController extends BaseControllers{

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private AdoptMateController(){
        super();
    }
    
    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call; JVM class-initialization rules ensure only one instance is ever
     * built, even with concurrent first callers.
     */
    private static class SingletonHolder {
        public static final AdoptMateController INSTANCE = new AdoptMateController();
    }
    
    /**
     * Every call returns the same object, so all screens share one set of BaseControllers helpers.
     */
    public static AdoptMateController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //#################爱宠帮助接口#######################
    
    /**
     * 爱宠列表接口
     */
    public Controller getAdoptPetsList(final Account account, boolean cacheable,
            final int cityId, final int provinceId, final long breedId, final int sex, final int orderType,
            final long latitude, final long longitude, final int offset, final int pageSize, final long refreshTime,
            Listener<GetAdoptListBean> listener) {
        // The key string "AdoptPets" plus every filter and paging value goes into
        // ControllerCacheParams, so a change in offset or refreshTime gives a different parameter
        // set; the single cacheable flag fills both boolean slots.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "AdoptPets", provinceId, cityId, breedId, sex, orderType, latitude, longitude, offset, pageSize, refreshTime), account, listener, new ControllerRunnable<GetAdoptListBean>(){

            @Override
            public GetAdoptListBean run(Controller controller) {
                // The fourth argument is a fixed 0L rather than a caller value; province comes
                // before city here, matching the order used in the cache params.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptList(controller.getTag(), provinceId, cityId, 0L, breedId, sex, orderType, latitude, longitude, offset, pageSize, refreshTime);
            }
        });
    }

    /**
     * 发布爱宠：先上传裁剪图，再上传图片列表，最后提交
     */
    public Controller publishAdopt(final Account account, final int isSterilization, final int isImmunity, final int isInDisinfestation, 
            final String realName, final LinkedList<Uri> imageUris, final String content, final int cityId, final long longitude, 
            final long latitude, final String address, final long petId, final int sex, final int age, 
            final int mSource, String cropImageUri, final Listener<ImageListBean> listener) {
        // The controller is created here instead of through runCommandController, because the
        // result only exists after several uploads chained by callbacks.
        Controller controller = new Controller(account, listener);
        final Controller addAdoptController = controller;
        // callStart fires before any upload begins, so the listener gets its start signal even if
        // the first upload fails at once.
        callStart(addAdoptController);
        // The crop image goes first; everything else runs inside its onNext, so the list images
        // are never uploaded when the crop upload fails.
        UploadController.getInstance().uploadFile(account, 3, 0, cropImageUri, new Listener<UploadFileResultBean>() {
            
            @Override
            public void onNext(Controller controller, final UploadFileResultBean url) {
                // Cancelling between the crop upload and the list upload stops here, and the
                // listener gets neither onNext nor an error.
                if(addAdoptController.isCancel()){
                    return;
                }
                // Filled by uploadImages as it walks imageUris from index 0; the same list is
                // later sent to the server and returned to the caller in the bean.
                final List<String> imageUrls = new ArrayList<>();
                // Takes two callbacks: the first runs once all list images have uploaded, the
                // second reports an upload failure to the listener.
                uploadImages(account, 0, imageUris, imageUrls, new Runnable(){

                    @Override
                    public void run() {
                        // The publish request blocks, so it moves off the upload callback's thread
                        // onto an HTTP worker.
                        runToAsyncThreadWithHttp(new Runnable() {
                            
                            @Override
                            public void run() {
                                try {
                                    // A second cancel check, because the user may cancel while the
                                    // list images are uploading.
                                    if(addAdoptController.isCancel()){
                                        return;
                                    }
                                    // Sends the crop image's returned url.url together with the
                                    // uploaded list URLs and the fixed value 3; a successful call
                                    // yields an IdBean with the new adopt's id.
                                    IdBean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class)
                                            .publishAdopt(addAdoptController.getTag(), isSterilization, isImmunity, 
                                                    isInDisinfestation, realName, imageUrls, content, cityId, 
                                                    longitude, latitude, address, petId, sex, age, 
                                                    mSource, 3, url.url);
                                    // Wraps the server id and the URL list so the caller can show
                                    // the new entry without another fetch; result is set to true
                                    // because reaching this line means publishAdopt returned
                                    // without throwing.
                                    ImageListBean bean = new ImageListBean();
                                    bean.id = result.id;
                                    bean.result = true;
                                    bean.imageUrls = imageUrls;
                                    // callNext comes before callComplete, so a listener that
                                    // cleans up on completion has already received the data.
                                    callNext(addAdoptController, bean);
                                    callComplete(addAdoptController);
                                } catch (ClientException e) {
                                    // A ClientException from the store keeps its own message for
                                    // the listener.
                                    callError(addAdoptController, e);
                                } catch (Exception e) {
                                    // Any other exception, such as a null result whose id cannot
                                    // be read, is turned into a ClientException with the generic
                                    // get-data-failed string.
                                    callError(addAdoptController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                                }
                            }
                        });
                    }
                }, 
                new Runnable(){

                    @Override
                    public void run() {
                        // Runs when a list image fails to upload; the publish request is never
                        // sent in that case.
                        callError(addAdoptController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
                    }
                });
            }
            
            @Override
            public void onError(Controller controller, ClientException e) {
                // A failed crop upload ends the whole publish with the upload's own error.
                callError(addAdoptController, e);
            }
        });
        
        // Returned at once while the uploads are still running, so the caller can cancel or track
        // the task.
        return addAdoptController;
    }

    
    /**
     * 更新爱宠
     */
    public Controller updateAdopt(final Account account, final long adoptId, final int isSterilization, final int isImmunity, final int isInDisinfestation, 
            final String realName, final LinkedList<Uri> imageUris, final String content, final int cityId, final long longitude, 
            final long latitude, final String address, final long breeds, final int sex, final int age, 
            final int mSource, final String filePath, final Listener<ImageListBean> listener) {
        // Same manual pattern as publishAdopt, but with no crop upload: filePath is passed
        // straight to the server call.
        Controller controller = new Controller(account, listener);
        final Controller updateAdoptController = controller;
        callStart(updateAdoptController);
        // Holds only the URLs uploaded from imageUris in this call, in upload order.
        final List<String> imageUrls = new ArrayList<>();
        uploadImages(account, 0, imageUris, imageUrls, new Runnable(){

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // Only this check guards cancellation here; a cancel during the image
                            // uploads still lets them finish before this point.
                            if(updateAdoptController.isCancel()){
                                return;
                            }
                            // Unlike publish, the server returns a boolean, and that value is
                            // passed on as the bean's result instead of a fixed true.
                            boolean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class)
                                    .updateAdopt(updateAdoptController.getTag(), adoptId, isSterilization, isImmunity, 
                                            isInDisinfestation, realName, imageUrls, content, cityId, 
                                            longitude, latitude, address, breeds, sex, age, 
                                            mSource, 3, filePath);
                            ImageListBean result2 = new ImageListBean();
                            result2.result = result;
                            // The server sends back no id, so the bean reuses the adoptId the
                            // caller passed in.
                            result2.id = adoptId;
                            result2.imageUrls = imageUrls;
                            callNext(updateAdoptController, result2);
                            callComplete(updateAdoptController);
                        } catch (ClientException e) {
                            callError(updateAdoptController, e);
                        } catch (Exception e) {
                            callError(updateAdoptController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        }, 
        new Runnable(){

            @Override
            public void run() {
                // An image upload failure ends the update with the upload-failed string, and
                // updateAdopt is never called.
                callError(updateAdoptController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        
        return updateAdoptController;
    }
    
    /**
     * 爱宠详情接口
     */
    public Controller getAdoptDetail(final Account account, boolean cacheable,
            final long adoptId,
            Listener<GetAdoptDetailBean> listener) {
        // Cached under "AdoptDetail" plus the adopt id, so each adopt gets its own cached detail.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "AdoptDetail", adoptId), account, listener, new ControllerRunnable<GetAdoptDetailBean>(){

            @Override
            public GetAdoptDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptDetail(controller.getTag(), adoptId);
            }
        });
    }
    
    /**
     * 爱宠评论接口
     */
    public Controller adoptReview(final Account account, 
            final int type, final long adoptId,
            final String content, final long atUid, final long toReviewId,
            Listener<AdoptMateReviewResultBean> listener) {
        // A command with no cache params and no extra string resource, unlike the delete and
        // status commands.
        return runCommandController(account, listener, new ControllerRunnable<AdoptMateReviewResultBean>(){

            @Override
            public AdoptMateReviewResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptReview(controller.getTag(), type, adoptId, content, atUid, toReviewId);
            }
        });
    }

    /**
     * 获取爱宠评论列表
     */
    public Controller getAdoptReviewList(final Account account, boolean cacheable,
            final long adoptId, final long refreshTime, final int pageSize,
            Listener<AdoptMateReviewListBean> listener) {
        // refreshTime and pageSize are part of the cache params, so each page window is stored
        // apart from the others.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "AdoptReviewList", adoptId, refreshTime, pageSize), account, listener, new ControllerRunnable<AdoptMateReviewListBean>(){

            @Override
            public AdoptMateReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptReviewList(controller.getTag(), adoptId, refreshTime, pageSize);
            }
        });
    }

    /**
     * 爱宠状态更新接口，type 为 3 时按删除处理
     */
    public Controller adoptUpdateStatus(final Account account, final long adoptId, 
            final int type, Listener<Boolean> listener) {
        // The bus events below are posted from onPreRun, before run() sends the request, so the
        // screen updates first and the server catches up after.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Type 3 is posted as a delete rather than a status change, so listeners drop the
                // entry instead of relabelling it.
                if (type == 3) {
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptDeleteEvent(adoptId));
                } else {
                    EventBusUtil.getInstance().getCommonEventBus().post(new AdoptUpdateStatusEvent(adoptId, type));
                }
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptUpdateStatus(controller.getTag(), adoptId, type);
            }

            @Override
            public void onPreError(Controller controller, ClientException e) {
                // Calls the base handling first, then posts a counter-event to roll back the
                // status change posted in onPreRun.
                super.onPreError(controller, e);
                // The rollback status flips 1 and 2: a failed request with type 1 posts status 2,
                // and any other type, 3 included, posts 1.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptUpdateStatusEvent(adoptId, type == 1 ? 2 : 1));
            }
            
        }, R.string.pet_text_608);
    }
    
    /**
     * 爱宠删除评论接口
     */
    public Controller adoptDelReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // There is no onPreError, so a failed delete does not bring back the review that listeners
        // already removed.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                // Posted before the request, so any open review list removes the item at once.
                EventBusUtil.getInstance().getCommonEventBus().post(new AdoptReviewDeleteEvent(reviewId));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).adoptDelReview(controller.getTag(), reviewId);
            }
        }, R.string.pet_text_1256);
    }
    
    /**
     * 获取爱宠发表列表
     */
    public Controller getAdoptPublishedList(final Account account,
            Listener<PetListBean> listener) {
        // Passes null for the cache params, so no key is built and this list is never served from
        // a stored copy.
        return runDataController(null, account, listener, new ControllerRunnable<PetListBean>(){

            @Override
            public PetListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getAdoptPublishedList(controller.getTag());
            }
        });
    }

    //#################配宠帮助接口#######################
    
    /**
     * 配宠列表接口
     */
    public Controller getMatePetsList(final Account account, boolean cacheable, 
            final int cityId, final int provinceId, final long breedId, final int sex, final int orderType,
            final long latitude, final long longitude, final int offset, final int pageSize, final long refreshTime,
            Listener<GetMateListBean> listener) {
        // Saves the location filter before the request and whatever cacheable is, so the last
        // filter is kept even if the request later fails.
        AdoptMatePreferencesStore.saveMateLastFillterLocation(account, latitude, longitude, cityId, provinceId);
        // The cache key holds both provinceId and cityId, so each location filter gets its own
        // entry.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "MatePetsList", provinceId, cityId, breedId, sex, orderType, latitude, longitude, offset, pageSize, refreshTime), account, listener, new ControllerRunnable<GetMateListBean>(){

            @Override
            public GetMateListBean run(Controller controller) {
                // Unlike getAdoptList, getMateList gets no extra fixed argument between cityId and
                // breedId.
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMateList(controller.getTag(), provinceId, cityId, breedId, sex, orderType, latitude, longitude, offset, pageSize, refreshTime);
            }
        });
    }

    /**
     * Same pattern as publishAdopt without a crop image: the list images upload first, then one
     * publish call runs on an HTTP worker.
     */
    public Controller publishMate(final Account account, final long petId, final LinkedList<Uri> imageUris, final String content, 
            final int cityId, final long latitude, final long longitude, final String address,
            final  Listener<ImageListBean> listener) {
        Controller controller = new Controller(account, listener);
        final Controller publishMateController = controller;
        callStart(publishMateController);
        // Filled by uploadImages and sent to the server as the mate's image list, then returned in
        // the bean.
        final List<String> mImageUrls = new ArrayList<>();
        uploadImages(account, 0, imageUris, mImageUrls, new Runnable(){

            @Override
            public void run() {
                runToAsyncThreadWithHttp(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // On success the store returns an IdBean; its id goes into the bean
                            // and result is set to true.
                            IdBean result = account.getHttpStoreManager().getStore(HttpAdoptMateStore.class)
                                    .publishMate(publishMateController.getTag(), petId, mImageUrls,
                                            content, cityId, latitude, longitude, 
                                            address);
                            ImageListBean result2 = new ImageListBean();
                            result2.id = result.id;
                            result2.result = true;
                            result2.imageUrls = mImageUrls;
                            callNext(publishMateController, result2);
                            callComplete(publishMateController);
                        } catch (ClientException e) {
                            // ClientException messages reach the listener unchanged; any other
                            // exception becomes the generic get-data-failed error below.
                            callError(publishMateController, e);
                        } catch (Exception e) {
                            callError(publishMateController, new ClientException(PetStringUtil.getString(R.string.exception_getdata_fail)));
                        }
                    }
                });
            }
        }, 
        new Runnable(){

            @Override
            public void run() {
                // An image upload failure uses the same upload-failed string as the adopt flows
                // and skips the publish call.
                callError(publishMateController, new ClientException(PetStringUtil.getString(R.string.pet_text_2242)));
            }
        });
        return publishMateController;
    
    }
    
    /**
     * 配宠详情接口
     */
    public Controller getMateDetail(final Account account, boolean cacheable,
            final long matelId, Listener<GetMateDetailBean> listener) {
        // Cached under "MateDetail" plus the id, mirroring getAdoptDetail.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "MateDetail", matelId), account, listener, new ControllerRunnable<GetMateDetailBean>(){

            @Override
            public GetMateDetailBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMateDetail(controller.getTag(), matelId);
            }
        });
    }
    
    /**
     * 配宠评论接口
     */
    public Controller mateReview(final Account account, final int type,
            final long mateId,
            final String content, final long atUid, final long toReviewId,
            Listener<AdoptMateReviewResultBean> listener) {
        // Same argument order as adoptReview, but it calls the mate endpoint; type, atUid and
        // toReviewId go to the server unchanged.
        return runCommandController(account, listener, new ControllerRunnable<AdoptMateReviewResultBean>(){

            @Override
            public AdoptMateReviewResultBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).mateReview(controller.getTag(), type, mateId, content, atUid, toReviewId);
            }
        });
    }


    
    /**
     * 配宠评论列表
     */
    public Controller getMateReviewList(final Account account, boolean cacheable,
            final long mateId, final long refreshTime, final int pageSize,
            final Listener<AdoptMateReviewListBean> listener) {
        // Uses the "MateReviewList" key, so mate and adopt review lists with equal ids never share
        // a cache entry.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "MateReviewList", mateId, refreshTime, pageSize), account, listener, new ControllerRunnable<AdoptMateReviewListBean>(){

            @Override
            public AdoptMateReviewListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMateReviewList(controller.getTag(), mateId, refreshTime, pageSize);
            }
        });
    }

    /**
     * 配宠删除评论
     */
    public Controller mateDelReview(final Account account, final long reviewId, Listener<Boolean> listener) {
        // As with adoptDelReview, the delete event is posted before the request and no rollback
        // follows a failure.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MateReviewDeleteEvent(reviewId));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).mateDelReview(controller.getTag(), reviewId);
            }
        }, R.string.pet_text_1256);
    }
    
    /**
     * 删除配宠
     */
    public Controller deleteMate(final Account account, final long mateId, Listener<Boolean> listener) {
        // The delete event fires before the request, and there is no onPreError to undo it on
        // failure.
        return runCommandController(account, listener, new ControllerRunnable<Boolean>(){

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new MateDeleteEvent(mateId));
            }

            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).deleteMate(controller.getTag(), mateId);
            }
        }, R.string.pet_text_608);
    }
    
    /**
     * 获取配宠发表列表
     */
    public Controller getMatePublishedList(final Account account,
            Listener<PetListBean> listener) {
        // Like getAdoptPublishedList, it runs with null cache params, so every call goes to the
        // server.
        return runDataController(null, account, listener, new ControllerRunnable<PetListBean>(){

            @Override
            public PetListBean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpAdoptMateStore.class).getMatePublishedList(controller.getTag());
            }
        });
    }
}
