/*
 * Handles client statistics events on the AsyncQueueExecutorWithHttp executor. Start and login
 * events call the remote activation or login endpoints, while ordinary and crash events are
 * appended as StatisticsBean records to a list cached in SystemPreferencesStore. The cached list
 * is posted when a branch asks for an upload or when it reaches MAX_BUFFER_STATISTICS_COUNT, and
 * it is cleared only after a successful post, so records from a failed upload are sent again on a
 * later trigger. Each successful start call replaces mDisabledStatistics, the event ids that are
 * left out of an upload, and it can also store a newly issued statistics id.
 */
package callara.client.android.library.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.LoginStatisticsResultBean;
import callara.client.android.library.bean.StartStatisticsResultBean;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.library.statistics.BaseStatistics;
import callara.client.android.library.statistics.CrashStatistics;
import callara.client.android.library.statistics.LoginStatistics;
import callara.client.android.library.statistics.NowUploadAllStatistics;
import callara.client.android.library.statistics.StartStatistics;
import callara.client.android.library.statistics.UmengStatistics;
import callara.client.android.library.statistics.YcStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.store.remote.core.HttpStatisticsStore;
import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.DeviceUtils;
import callara.client.android.utils.LogUtils;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.executor.AsyncQueueExecutorWithHttp;

import java.util.ArrayList;
import java.util.List;

public class StatisticsController extends BaseControllers {

    /* 缓存事件数达到此值时立即上传 */
    public static final int MAX_BUFFER_STATISTICS_COUNT = 5;

    /**
     * Holds the event ids marked disabled in the last successful start response and starts out
     * empty, so nothing is filtered before the first start call in this process. Each update
     * clears the list and then adds the new ids, replacing the old ones rather than merging with
     * them.
     */
    private List<Integer> mDisabledStatistics = new ArrayList<Integer>();
    /**
     * One HTTP store is reused for the activation, login, single-post and multi-post calls.
     */
    private HttpStatisticsStore mHttpStatisticsStore = new HttpStatisticsStore();

    /**
     * The holder class is initialized only on the first call, and every caller then shares this
     * one instance with its disabled-id list and HTTP store.
     */
    public static StatisticsController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final StatisticsController INSTANCE = new StatisticsController();
    }

    private StatisticsController() {
    }

    /**
     * Returns at once for a null event or an UmengStatistics event. Every other event is handled
     * as a task on the executor, so the caller gets no result or error back. Any exception inside
     * the task is caught and printed, and the cached list stays as it was before the failing step.
     */
    public void onStatisticsEvent(BaseStatistics event) {
        if (event == null) {
            return;
        }
        if (event instanceof UmengStatistics) {
            return;
        }
        AsyncQueueExecutorWithHttp.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                LogUtils.d("statistics", "收到事件");
                // When this flag is set, the cached list is posted at the end even if it holds
                // fewer than MAX_BUFFER_STATISTICS_COUNT records.
                boolean needUpload = false;
                try {
                    if (event instanceof NowUploadAllStatistics) {
                        LogUtils.d("statistics", "立即上传所有事件");
                        needUpload = true;
                    } else if (event instanceof StartStatistics) {
                        LogUtils.d("statistics", "启动事件");
                        //启动事件
                        long ycid = BaseApplication.appLike.getStatisticsId();
                        if (ycid == 0l) {
                            LogUtils.d("statistics", "没有YCID,调用激活接口");
                            StartStatisticsResultBean bean = start(((StartStatistics)event).auto);
                            if (bean != null) {
                                ycid = bean.ycid;
                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(bean.disabled);
                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
                                LogUtils.d("statistics", "激活统计成功:" + ycid);
                            } else {
                                LogUtils.d("statistics", "激活统计失败");
                                // Returning here skips the upload step, so cached records wait for
                                // a later trigger.
                                return;
                            }
                        } else {
                            LogUtils.d("statistics", "有YCID,调用启动接口:" + ycid);
                            // The id already exists, so start is called only to refresh the
                            // disabled list; the ycid in the response is not stored.
                            StartStatisticsResultBean bean = start(((StartStatistics)event).auto);
                            if (bean != null) {
                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(bean.disabled);

                                LogUtils.d("statistics", "激活统计成功: " + ycid);
                            } else {
                                LogUtils.d("statistics", "激活统计失败");
                                return;
                            }
                        }
                        // A successful start, with or without activation, always forces the cached
                        // list to be posted.
                        needUpload = true;
                    } else if (event instanceof LoginStatistics) {
                        long ycid = BaseApplication.appLike.getStatisticsId();
                        // The login call is made only when the id is positive. Without an id the
                        // call is skipped, but the upload step below still runs.
                        if (ycid > 0) {
                            LogUtils.d("statistics", "有YCID,调用登录接口");
                            LoginStatisticsResultBean bean = login();
                            if (bean != null) {
                                LogUtils.d("statistics", "登录统计成功:" + ycid);
                            } else {
                                LogUtils.d("statistics", "登录统计失败:" + ycid);
                                // A failed login call returns before the upload step.
                                return;
                            }
                        } else {
                            LogUtils.d("statistics", "登录统计失败:没有YCID,无法调用登录接口");
                        }
                        needUpload = true;
                    } else if (event instanceof YcStatistics) {
                        LogUtils.d("statistics", "普通事件");
                        long ycid = BaseApplication.appLike.getStatisticsId();
                        // An ordinary event can trigger activation by itself. If start fails, ycid
                        // stays 0, the guard below skips the record, and the event is dropped
                        // without being cached.
                        if (ycid == 0l) {
                            LogUtils.d("statistics", "没有YCID,调用激活接口:" + ycid);
                            StartStatisticsResultBean bean = start(false);
                            if (bean != null) {
                                ycid = bean.ycid;
                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(bean.disabled);
                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
                            }
                        }
                        if (ycid > 0) {
                            YcStatistics ycStatistics = (YcStatistics)event;
                            StatisticsBean bean = new StatisticsBean();
                            // Each record counts once (eventNum 1) and keeps the event's own time
                            // rather than the time it is saved; the code and appId are fixed
                            // values for this record type.
                            bean.code = 10002L;
                            bean.ycid = ycid;
                            bean.uid = ycStatistics.uid;
                            bean.eventCode = ycStatistics.eventCode;
                            bean.keyValues = ycStatistics.keyValues;
                            bean.eventNum = 1;
                            bean.time = ycStatistics.time;
                            bean.openUuid = BaseApplication.appLike.getInstallationId();
                            bean.appId = 1;
                            // The whole cached list is read, extended and written back. A missing
                            // list, or one whose datas is null, is replaced by a new empty list
                            // before the append.
                            StatisticsListBean localStatisticsList = SystemPreferencesStore.getInstance().getStatistics(
                                    BaseApplication.app);
                            if (localStatisticsList == null) {
                                localStatisticsList = new StatisticsListBean();
                            }
                            if (localStatisticsList.datas == null) {
                                localStatisticsList.datas = new ArrayList<StatisticsBean>(1);
                            }
                            LogUtils.d("statistics", "保存普通事件到文件");
                            localStatisticsList.datas.add(bean);
                            SystemPreferencesStore.getInstance().saveStatistics(BaseApplication.app, localStatisticsList);
                            // Ordinary events rely on buffer size alone. For example, with four
                            // records already cached, this record makes five, which meets
                            // MAX_BUFFER_STATISTICS_COUNT, so the list is posted.
                            needUpload = false;
                        }
                    } else if (event instanceof CrashStatistics) {
                        LogUtils.d("statistics", "错误事件");
                        long ycid = BaseApplication.appLike.getStatisticsId();
                        // Crash events activate the same way ordinary events do when no id exists
                        // yet.
                        if (ycid == 0l) {
                            LogUtils.d("statistics", "没有YCID,调用激活接口:" + ycid);
                            StartStatisticsResultBean bean = start(false);
                            if (bean != null) {
                                ycid = bean.ycid;

                                mDisabledStatistics.clear();
                                mDisabledStatistics.addAll(bean.disabled);

                                SystemPreferencesStore.getInstance().saveStatisticsId(BaseApplication.app, ycid);
                            }
                        }
                        if (ycid > 0) {
                            CrashStatistics ycStatistics = (CrashStatistics)event;

                            StatisticsBean bean = new StatisticsBean();
                            bean.code = 10003L;
                            bean.ycid = BaseApplication.appLike.getStatisticsId();
                            bean.uid = ycStatistics.uid;
                            bean.plat = 1;
                            bean.packetId = BaseApplication.appLike.getPackageChannel().channelCode;
                            bean.appVersion = 442;
                            bean.time = ycStatistics.time;
                            bean.openUuid = BaseApplication.appLike.getInstallationId();
                            bean.describ = ycStatistics.describ;
                            bean.trace = ycStatistics.trace;
                            bean.title = ycStatistics.title;

                            StatisticsListBean localStatisticsList = SystemPreferencesStore.getInstance().getStatistics(
                                    BaseApplication.app);
                            if (localStatisticsList == null) {
                                localStatisticsList = new StatisticsListBean();
                            }
                            if (localStatisticsList.datas == null) {
                                localStatisticsList.datas = new ArrayList<StatisticsBean>(1);
                            }
                            LogUtils.d("statistics", "保存错误事件到文件");
                            localStatisticsList.datas.add(bean);
                            SystemPreferencesStore.getInstance().saveStatistics(BaseApplication.app, localStatisticsList);
                        }

                        // Crash events always force the list to be posted, even when activation
                        // failed and no crash record was saved.
                        needUpload = true;
                    }

                    // The cache is read again after the branch, so the record just saved and any
                    // records left by earlier failed posts are all considered.
                    StatisticsListBean localStatisticsList = SystemPreferencesStore.getInstance().getStatistics(
                            BaseApplication.app);
                    // Posting requires a stored list with non-null datas, plus either needUpload
                    // or at least MAX_BUFFER_STATISTICS_COUNT records. An empty datas with
                    // needUpload set goes to the multi-record path, filters down to nothing and
                    // posts nothing.
                    if (localStatisticsList != null && localStatisticsList.datas != null
                            && (needUpload || localStatisticsList.datas.size() >= MAX_BUFFER_STATISTICS_COUNT)) {
                        LogUtils.d("statistics", "上传缓存文件中的所有事件");
                        // A single record goes through postSingle. If its eventId is disabled,
                        // nothing is posted and the record stays cached, because the list is
                        // cleared only after a successful post.
                        if (localStatisticsList.datas.size() == 1) {
                            StatisticsBean statisticsBean = localStatisticsList.datas.get(0);
                            if (!mDisabledStatistics.contains(statisticsBean.eventId)) {
                                LogUtils.d("statistics", "经过过滤后,只有一个事件上传");
                                boolean result = mHttpStatisticsStore.postSingle(statisticsBean);
                                if (result) {
                                    LogUtils.d("statistics", "事件上传完成");
                                    //只有成功才会清空
                                    SystemPreferencesStore.getInstance().clearStatistics(BaseApplication.app);
                                } else {
                                    LogUtils.d("statistics", "事件上传失败");
                                }
                            } else {
                                LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                            }
                        } else {
                            // Disabled ids are dropped only from the posted batch, and the clear
                            // after a successful post removes them from the cache as well. For
                            // example, with cached ids 7, 8 and 9 and id 8 disabled, 7 and 9 are
                            // posted and then all three are cleared.
                            List<StatisticsBean> statisticsList = new ArrayList<StatisticsBean>(10);
                            for (StatisticsBean data : localStatisticsList.datas) {
                                if (!mDisabledStatistics.contains(data.eventId)) {
                                    statisticsList.add(data);
                                }
                            }
                            if (!statisticsList.isEmpty()) {
                                StatisticsListBean upLoadStatistics = new StatisticsListBean();
                                upLoadStatistics.datas = statisticsList;

                                LogUtils.d("statistics", "经过过滤后,有" + statisticsList.size() + "个事件上传");
                                // A failed post leaves the whole cache, including any filtered
                                // records, for the next trigger.
                                boolean result = mHttpStatisticsStore.postMultil(upLoadStatistics);
                                if (result) {
                                    LogUtils.d("statistics", "事件上传完成");
                                    //只有成功才会清空
                                    SystemPreferencesStore.getInstance().clearStatistics(BaseApplication.app);
                                } else {
                                    LogUtils.d("statistics", "事件上传失败");
                                }
                            } else {
                                LogUtils.d("statistics", "经过过滤后,缓存文件中没有事件");
                            }
                        }
                    } else {
                        LogUtils.d("statistics", "缓存文件中没有事件或者事件数不足以触发立即上传");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Collects device, network, account, location and memory details and calls the activation
     * endpoint. It returns the response only when the status is 200. A null response, any other
     * status or any exception gives null, which every caller treats as a failure.
     */
    private StartStatisticsResultBean start(boolean auto) {
        try {
            long accountId = BaseApplication.appLike.getStatisticsId();
            String mac = DeviceUtils.getMac(BaseApplication.app);
            String osVersion = AndroidUtils.getPlatformVersion();
            String language = DeviceUtils.getLanguage(BaseApplication.app);
            String phoneModel = DeviceUtils.getDeviceModel();
            String resolution = ScreenUtils.getScreenSize(BaseApplication.app);
            String comm = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
            int packetId = BaseApplication.appLike.getPackageChannel().channelCode;
            long uid = AccountManager.getInstance().getLoginAccount().getUid();
            // Holds the city id of the last known client location, or 0 when no location is known.
            long upLat = ClientLocationStore.getInstance().getLastClientLocation() != null
                    ? ClientLocationStore.getInstance().getLastClientLocation().getCityId() : 0L;
            ActivityManager am = (ActivityManager)BaseApplication.getService(BaseApplication.app,
                    Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            // Apps with the large-heap flag set report the larger heap limit instead of the
            // standard one.
            if ((BaseApplication.app.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                memoryClass = am.getLargeMemoryClass();
            }
            int firstDay = BaseApplication.appLike.getBuildCode();
            StartStatisticsResultBean bean = mHttpStatisticsStore.start(accountId, mac, 1, osVersion,
                    language, phoneModel, resolution, comm, packetId, 442,
                    BaseApplication.appLike.getInstallationId(), DeviceUtils.getIMSI(BaseApplication.app),
                    NetworkUtils.getSimOperatorInfo(BaseApplication.app), uid, upLat, memoryClass, firstDay, auto);
            if (bean != null && bean.status == 200) {
                return bean;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sends the same device profile as start, without the auto flag, to the login endpoint. The
     * same rule applies: only a status of 200 returns the bean, and anything else returns null.
     */
    private LoginStatisticsResultBean login() {
        try {
            long accountId = BaseApplication.appLike.getStatisticsId();
            String mac = DeviceUtils.getMac(BaseApplication.app);
            String osVersion = AndroidUtils.getPlatformVersion();
            String language = DeviceUtils.getLanguage(BaseApplication.app);
            String phoneModel = DeviceUtils.getDeviceModel();
            String resolution = ScreenUtils.getScreenSize(BaseApplication.app);
            String comm = String.valueOf(NetworkUtils.getNetworkType(BaseApplication.app));
            int packetId = BaseApplication.appLike.getPackageChannel().channelCode;
            long uid = AccountManager.getInstance().getLoginAccount().getUid();
            long upLat = ClientLocationStore.getInstance().getLastClientLocation() != null
                    ? ClientLocationStore.getInstance().getLastClientLocation().getCityId() : 0L;
            ActivityManager am = (ActivityManager)BaseApplication.getService(BaseApplication.app,
                    Context.ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            if ((BaseApplication.app.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
                memoryClass = am.getLargeMemoryClass();
            }
            int firstDay = BaseApplication.appLike.getBuildCode();
            LoginStatisticsResultBean bean = mHttpStatisticsStore.login(accountId, mac, 1, osVersion,
                    language, phoneModel, resolution, comm, packetId, 442,
                    BaseApplication.appLike.getInstallationId(), DeviceUtils.getIMSI(BaseApplication.app),
                    NetworkUtils.getSimOperatorInfo(BaseApplication.app), uid, upLat, memoryClass, firstDay);
            if (bean != null && bean.status == 200) {
                return bean;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
