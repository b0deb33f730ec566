/*
 * Runs one pet walk at a time as a process-wide singleton. startWalk or continueStartWalk fills
 * the in-memory WalkBean and starts periodic location requests, and each result comes back through
 * addNewLocation. That method checks the fix against speed, time and distance limits, appends it,
 * saves the walk as JSON in the "walk_pet" preferences under a per-account key, and reports it to
 * the LocationCallback. stopWalk marks the walk stopped and drops in-memory state, while
 * finishWalk uploads the walk and clears the saved copy. gotoWalkPet applies the same checks to
 * decide whether to resume an earlier walk, offer to finish it, or discard it.
 */
package callara.client.android.petstar.ui.walk;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMapUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.controller.WalkPetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.WalkPetFinishEvent;
import callara.client.android.library.events.WalkPetStartEvent;
import callara.client.android.library.exception.NoSupportLocationException;
import callara.client.android.library.http.bean.WalkOpenResultBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationManager;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.R;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.utils.LocalPreferencesHelper;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.StartActivitysUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 遛宠管理类
 */
public class WalkPetManager {
    /**
     * Prefix of the preferences key that holds the serialized walk; the account uid is appended,
     * so each account keeps its own saved walk.
     */
    public static final String KEY_Preferences = "WalkPetColseBean_";

    //最大允许的速度
    public static final int MAX_SPEED = 10;
    //最大允许的行走距离
    public static final int MAX_WALK_DISTANCE = 8000;
    //最大允许的行走时间
    public static final long MAX_WALK_TIME = 1000L * 60 * 60 * 2;
    //最小有效行走距离
    public static final int MIN_WALK_DISTANCE = 10;

    /**
     * Walk being recorded, or null when none is loaded; getWalkingCacheBean fills it lazily from
     * preferences and release clears it.
     */
    private WalkBean mCacheBean;
    /**
     * Created by the first requestLocationIntervalTime call and nulled by release; while it is
     * non-null, further starts reuse it rather than building a second manager.
     */
    private ClientLocationManager mClientLocationManager;
    /**
     * Location interval in milliseconds, 30 s by default; a walkOpen reply with a positive
     * timeInterval in seconds replaces it, e.g. 15 becomes 15000.
     */
    private long mTimeInterval = 30 * 1000;
    /**
     * Receives accepted fixes, location errors and limit overruns; each start or resume replaces
     * it.
     */
    private LocationCallback mCallback;
    /**
     * Private, so the holder below is the only place an instance is created.
     */
    private WalkPetManager() {

    }

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final WalkPetManager INSTANCE = new WalkPetManager();
    }

    public static WalkPetManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 开始遛宠
     */
    public void startWalk(final Account account, List<PetBean> list, LocationCallback callbacks) {
        // A fresh bean replaces any earlier in-memory walk; startTime is the base for walkTime and
        // for the two-hour limit.
        mCacheBean = new WalkBean();
        mCacheBean.pets = list;
        mCacheBean.user = account.makeUserBean();
        mCacheBean.startTime = System.currentTimeMillis();
        mCallback = callbacks;
        // The server call is asynchronous, so the location request below uses the current
        // mTimeInterval rather than waiting for the reply.
        walkOpen(account, list);
        requestLocationIntervalTime(account);
    }

    /**
     * 恢复遛宠，使用缓存的遛宠数据继续定位
     */
    public void continueStartWalk(Account account, LocationCallback callbacks) {
        // Uses the in-memory walk, or else the saved one; if neither exists this is null and
        // addNewLocation ignores every fix.
        mCacheBean = getWalkingCacheBean(account);
        mCallback = callbacks;
        requestLocationIntervalTime(account);
    }

    /**
     * 通知服务端开启遛宠，并按返回结果更新定位间隔
     */
    private void walkOpen(final Account account, List<PetBean> list) {
        // Only the pet ids are sent to the server.
        List<Long> ids = new ArrayList<>();
        for (PetBean petBean : list) {
            ids.add(petBean.id);
        }
        WalkPetController.getInstance().walkOpen(account, ids, new Listener<WalkOpenResultBean>() {
            @Override
            public void onNext(Controller controller, WalkOpenResultBean resultBean) {
                super.onNext(controller, resultBean);
                // A zero or negative interval from the server keeps the previous value.
                if (resultBean.timeInterval > 0) {
                    mTimeInterval = resultBean.timeInterval * 1000L;
                }
                // The start event is posted only from onNext; this listener does not override
                // onError.
                EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetStartEvent());
            }
        });
    }

    /**
     * 停止遛宠,和调用 finishWalk 是不同状态
     */
    public WalkBean stopWalk(Account account) {
        // Falls back to the saved copy, so a walk can still be stopped when nothing is held in
        // memory.
        WalkBean walkPetCacheBean = getWalkingCacheBean(account);
        if (walkPetCacheBean == null) {
            release();
            return null;
        }
        // Duration runs from startTime to now, e.g. a walk started 25 minutes ago gives 1,500,000
        // ms.
        walkPetCacheBean.walkTime = System.currentTimeMillis() - walkPetCacheBean.startTime;
        walkPetCacheBean.setIsStop(true);
        // Saved with the stop flag before release drops memory, so the stopped walk stays in
        // preferences until clearLastWalkPetBean removes it.
        saveLastWalkPetBean(account, walkPetCacheBean);
        release();
        return walkPetCacheBean;
    }

    /**
     * 完成遛宠，上传遛宠数据
     */
    public void finishWalk(final Account account, final WalkBean cacheBean, final FinishWalkCallback callback) {
        // For a null walk nothing is uploaded and neither callback fires.
        if (cacheBean == null) {
            return;
        }

        // Uploads the walk together with its list of local images.
        WalkPetController.getInstance().walkClose(account, cacheBean, cacheBean.localImageurl, new Listener<WalkBean>() {
            @Override
            public void onNext(Controller controller, WalkBean walkBean) {
                super.onNext(controller, walkBean);
                // The saved walk is cleared only after the server accepts it; on error it stays in
                // preferences, where gotoWalkPet can find it again.
                clearLastWalkPetBean(account);
                EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetFinishEvent(walkBean));
                if (callback != null) {
                    callback.onSuccess(walkBean);
                }
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                super.onError(controller, e);
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }

    /**
     * 获取遛宠缓存对象
     */
    public WalkBean getWalkingCacheBean(Account account) {
        // Memory takes precedence; only when it is empty is the saved JSON read, and that result,
        // possibly null, becomes the in-memory walk.
        if (mCacheBean != null) {
            return mCacheBean;
        }
        mCacheBean = getLastWalkPetBean(account);
        return mCacheBean;
    }

    /**
     * 是否可以有效的结束遛宠
     *
     * @return true 结束遛宠可以视为一次有效遛宠
     */
    public boolean isValidWalk(WalkBean cacheBean) {
        if (cacheBean == null) {
            return false;
        }
        // A walk of 10 metres or less, including exactly 10, does not count as valid.
        if (cacheBean.walkDistance <= MIN_WALK_DISTANCE) {
            return false;
        }
        return true;
    }

    /**
     * 是否是一次有效的遛宠
     *
     * @return true 当前状态可以视为一次有效遛宠
     */
    public boolean isValidWalking(WalkBean cacheBean, ClientLatLng clientLatLng) {
        if (clientLatLng == null || cacheBean == null) {
            return false;
        }
        // 已停止遛宠
        if (cacheBean.isStop()) {
            return false;
        }
        // 遛宠总时间不能大于2小时
        if (System.currentTimeMillis() - cacheBean.startTime > MAX_WALK_TIME) {
            return false;
        }

        // The speed and distance tests run only once a fix has been added; before that, a walk
        // passes if it is not stopped and is under two hours old.
        if (cacheBean.lastAddTime > 0) {
            float distance = AMapUtils.calculateLineDistance(cacheBean.getLatLng(), clientLatLng.getLatLng());
            // Whole seconds since the last fix; integer division turns 1.9 s into 1, and the speed
            // test needs more than 1 s.
            long time = (System.currentTimeMillis() - cacheBean.lastAddTime) / 1000;
            // Needs a stored position; e.g. 300 m in 20 s is 15 m/s, at or above MAX_SPEED, so the
            // walk counts as no longer on foot.
            if (time > 1 && (cacheBean.lat > 0 || cacheBean.lng > 0)) {

                // 速度计算  distance/ 时间,单位m/s
                if (distance / time >= MAX_SPEED) {
                    // 定位速度大于10,视为不是行走状态中
                    return false;
                }
            }
            // 已走距离加上这次定位的距离大于 8000
            if (cacheBean.walkDistance + distance > MAX_WALK_DISTANCE) {
                // E.g. 7900 m already walked plus a 150 m jump gives 8050, over the 8000 limit.
                return false;
            }
        }
        return true;
    }

    /**
     * 清空遛宠缓存
     */
    public void release() {
        // Clears only in-memory state and stops location updates; the preferences copy stays, so
        // getWalkingCacheBean can reload it.
        mCacheBean = null;
        if (mClientLocationManager != null) {
            mClientLocationManager.release();
            mClientLocationManager = null;
        }
    }

    /**
     * 清空保存到本地的 缓存
     */
    public void clearLastWalkPetBean(Account account) {
        // Overwrites the saved JSON with an empty string, which getLastWalkPetBean treats as no
        // walk.
        new LocalPreferencesHelper(BaseApplication.app, "walk_pet").saveOrUpdate(KEY_Preferences + account.getUid(), "");
        release();
    }

    private WalkBean getLastWalkPetBean(Account account) {
        String json = new LocalPreferencesHelper(BaseApplication.app, "walk_pet").getString(KEY_Preferences + account.getUid());
        // Empty or missing JSON yields null without parsing.
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.getInstance().parseIfNull(WalkBean.class, json);
        }
        return null;
    }

    public void saveLastWalkPetBean(Account account, WalkBean petBean) {

        // Called on stop, after each accepted fix and after each uploaded picture, so the stored
        // copy follows the in-memory walk.
        String json = GsonUtils.getInstance().parseIfNull(petBean);
        new LocalPreferencesHelper(BaseApplication.app, "walk_pet").saveOrUpdate(KEY_Preferences + account.getUid(), json);
        LogUtils.i("WalkPetManager", "保存了一次打点记录");

    }

    /**
     * Per-account flag set by saveBackWalkpetActivityIsFirst; it sits in the same preferences file
     * under its own key.
     */
    public boolean getBackWalkpetActivityFirst(Account account) {
        return new LocalPreferencesHelper(BaseApplication.app, "walk_pet").getBoolean("BackWalkpetActivityFirst_" + account.getUid());
    }

    public void saveBackWalkpetActivityIsFirst(Account account) {
        new LocalPreferencesHelper(BaseApplication.app, "walk_pet").saveOrUpdate("BackWalkpetActivityFirst_" + account.getUid(), true);
    }

    /**
     * The picture is tagged with the walk's stored lat and lng, which addNewLocation has just
     * updated through addLocation.
     */
    private void addPicture(final Account account, Uri uri) {
        if (uri == null) {
            return;
        }
        WalkBean cacheBean = getWalkingCacheBean(account);
        if (cacheBean != null) {
            List<WalkpetImageUrlBean> imageUrls = cacheBean.getImageUrls();
            final WalkpetImageUrlBean walkpetImageUrlBean = new WalkpetImageUrlBean();
            walkpetImageUrlBean.setImage(uri);
            walkpetImageUrlBean.setLocation(cacheBean.lat, cacheBean.lng);
            // Inserted at the front, so the newest picture comes first.
            imageUrls.add(0, walkpetImageUrlBean);
            final WalkBean finalCacheBean = cacheBean;
            WalkPetController.getInstance().uploadImage(account, walkpetImageUrlBean, new Listener<Boolean>() {
                @Override
                public void onNext(Controller controller, Boolean aBoolean) {
                    super.onNext(controller, aBoolean);
                    // Saves once more after a successful upload; addNewLocation has already saved
                    // the walk with this entry before the upload ends.
                    saveLastWalkPetBean(account, finalCacheBean);
                    LogUtils.i("WalkPetManager", "上传一张图片成功，保存到文件");
                }
            });
        }
    }

    /**
     * A fix without a picture, as used by the location listener.
     */
    public WalkBean addNewLocation(Account account, ClientLatLng clientLatLng) {
        return addNewLocation(account, clientLatLng, null);
    }

    /**
     * 添加新的定位,会验证经纬度
     * @return 当前遛宠缓存对象
     */
    public WalkBean addNewLocation(Account account, ClientLatLng clientLatLng, Uri uri) {
        // A fix is ignored when there is no walk, no start time or a stopped walk, and the current
        // cache (possibly null) is returned unchanged.
        if (mCacheBean == null || mCacheBean.startTime <= 0 || mCacheBean.isStop()) {
            return mCacheBean;
        }
        // 时间超过2小时或距离超过上限，算异常
        if (mCacheBean.walkTime > MAX_WALK_TIME || mCacheBean.walkDistance > MAX_WALK_DISTANCE) {
            if (mCallback != null) {
                mCallback.onExcessError(mCacheBean);
            }
            // stopWalk saves the stopped walk and calls release, which nulls mCacheBean, so null
            // is returned here.
            stopWalk(account);
            return mCacheBean;
        }
        mCacheBean.updataWalkTime();
        boolean isAdd = true;
        long time = (System.currentTimeMillis() - mCacheBean.lastAddTime) / 1000;
        // Speed filtering needs a stored positive latitude and longitude and more than one second
        // elapsed; otherwise the fix is added and no distance is counted.
        if (mCacheBean.lat > 0 && mCacheBean.lng > 0 && time > 1) {


            float distance = AMapUtils.calculateLineDistance(mCacheBean.getLatLng(), clientLatLng.getLatLng());
            LogUtils.i("WalkPetManager", "------------------time= " + time + "    " + System.currentTimeMillis());
            // 速度计算  distance/ 时间  单位m/s
            float speed = distance / time;
            LogUtils.i("WalkPetManager", "mCacheBean:  " + mCacheBean.lat + "----" + mCacheBean.lng + "    distance=" + distance + "   speed = " + speed);
            if (speed > MAX_SPEED) {
                // 定位速度大于10,视为异常,不添加数据
                isAdd = false;

            } else {
                mCacheBean.updataWalkDistance(distance);
                LogUtils.i("WalkPetManager", "walkDistance:  " + mCacheBean.walkDistance);
            }


        }
        // Apart from the walk time refreshed above, a rejected fix changes neither the position,
        // the pictures nor the saved copy, and the callback is not told.
        if (isAdd) {
            mCacheBean.addLocation(clientLatLng.latitude, clientLatLng.longitude);
            // Runs after addLocation, so any picture is tagged with this fix's position, and
            // before the save, so the entry is stored at once.
            addPicture(account, uri);
            saveLastWalkPetBean(account, mCacheBean);

            if (mCallback != null && clientLatLng != null) {
                mCallback.onGetClientLocation(clientLatLng, mCacheBean);
            }
        }
        return mCacheBean;

    }

    /**
     * 发起间隔定位请求
     */
    private void requestLocationIntervalTime(final Account account) {
        // The listener is built only once; later calls just issue a new interval request on the
        // existing manager.
        if (mClientLocationManager == null) {
            mClientLocationManager = new ClientLocationManager(BaseApplication.app, new ClientLocationManager.ClientLocationListener() {
                @Override
                public void onSuccess(ClientLocationManager manager, ClientLocation location) {

                }

                @Override
                public void onSuccess(ClientLocationManager manager, ClientLatLng clientLatLng) {
                    LogUtils.i("WalkPetManager", "onSuccess ClientLatLng:  " + clientLatLng.latitude + "----" + clientLatLng.longitude);
                    if (clientLatLng != null) {
                        // Each fix goes through addNewLocation without a picture, which applies
                        // the speed and limit checks.
                        addNewLocation(account, clientLatLng);
                    }

                }

                @Override
                public void onError(ClientLocationManager manager, ClientException exception) {
                    // A device without location support fails silently; every other error reaches
                    // the callback.
                    if (exception instanceof NoSupportLocationException) {
                        // 不支持定位时不回调
                    } else {
                        LogUtils.i("WalkPetManager", "onError:  " + exception.getDetail() + exception.getMessage());
                        if (mCallback != null) {
                            mCallback.onGetClientLocationError(exception);
                        }
                    }

                }
            });

        }
        // 按 mTimeInterval 间隔定位
        mClientLocationManager.requestLocationIntervalTime(false, true, mTimeInterval);
    }

    /**
     * 跳转到遛宠界面。
     */
    public void gotoWalkPet(PetstarActivity petstarActivity, final Account account) {
        // A missing or destroyed activity makes this return without launching anything.
        if (petstarActivity == null || petstarActivity.isDestroyedActivity()) {
            return;
        }
        // May load the saved walk into memory as a side effect.
        WalkBean walkPetCacheBean = getInstance().getWalkingCacheBean(account);
        if (walkPetCacheBean == null || walkPetCacheBean.pets == null) {
            // 没有正在进行的遛宠
            WalkNearListActivity.launch(petstarActivity);
            return;
        }
        // 获取最近一次定位

        ClientLatLng clientLatLng = ClientLocationStore.getInstance().getLastClientLatLng();
        // Resuming needs a last known location that passes the live checks; otherwise a walk over
        // 10 m is offered for finishing and a shorter one is discarded.
        if (getInstance().isValidWalking(walkPetCacheBean, clientLatLng)) {
            // 可以继续遛宠
            WalkingPetActivity.launch(petstarActivity, walkPetCacheBean);
        } else if (getInstance().isValidWalk(walkPetCacheBean)) {
            // 上次遛宠有效，但需要结束上次遛宠
            showFinishLastWalkPetDialog(petstarActivity, account, walkPetCacheBean);
        } else {
            // 上次遛宠无效，直接进入列表选取宠物遛宠
            getInstance().clearLastWalkPetBean(account);
            WalkNearListActivity.launch(petstarActivity);
        }
    }

    /**
     * 提示结束上次未完成的遛宠
     */
    private void showFinishLastWalkPetDialog(final PetstarActivity activity, final Account account, final WalkBean walkPetCacheBean) {
        // Any exception while building the dialog is caught and printed, so the caller never sees
        // it.
        try {
            if (activity == null || activity.isDestroyedActivity()) {
                return;
            }
            // The first callback starts the list screen and then the track screen in finish mode;
            // the second callback discards the saved walk and opens only the list.
            activity.getDialogModule().showTwoButtonDialog(null,
                    PetStringUtil.getString(R.string.finish_last_walk_pet_dialog_title),
                    PetStringUtil.getString(R.string.pet_text_11),
                    PetStringUtil.getString(R.string.pet_text_802),
                    false, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            StartActivitysUtil startActivitysUtil = new StartActivitysUtil();
                            startActivitysUtil.addIntent(WalkNearListActivity.getLaunchIntent(activity));
                            startActivitysUtil.addIntent(WalkTrackActivity.getLaunchToFinishIntent(activity, walkPetCacheBean));
                            startActivitysUtil.start(activity);
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            WalkPetManager.getInstance().clearLastWalkPetBean(account);
                            WalkNearListActivity.launch(activity);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports each location outcome: an error other than missing location support, an accepted fix
     * with the updated walk, or a limit overrun just before the walk is stopped.
     */
    interface LocationCallback {
        void onGetClientLocationError(ClientException exception);
        void onGetClientLocation(ClientLatLng clientLatLng, WalkBean walkPetCacheBean);
        void onExcessError(WalkBean walkPetCacheBean);
    }

    /**
     * Outcome of finishWalk's upload; onSuccess receives the WalkBean the server returned.
     */
    interface FinishWalkCallback {
        void onSuccess(WalkBean walkBean);
        void onFail();
    }
}
