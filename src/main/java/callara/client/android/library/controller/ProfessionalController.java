/*
 * Singleton that builds Controllers for expert data. Detail, recommendations, the task manager,
 * answer history and task lists are read through runDataController. Going on duty, going off duty
 * and giving up an order are commands run through runCommandController. Every runnable fetches
 * HttpProfessionalStore from the account and passes the controller's tag first. The only shared
 * state is the latest detail: the detail request's onPostRun stores it and getProfessionalBean
 * reads it back, so that getter returns null until getProfessionalDetail has run. The three
 * commands each post their own event on the common event bus, at different points in the request.
 */
package callara.client.android.library.controller;

import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.TaskManagerBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.prossfessionall.ProssfessionalGiveUpOrderEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallUnWorkEvent;
import callara.client.android.library.events.prossfessionall.ProssfessionallWorkEvent;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.http.bean.ProfessionalAnserHistoryListBean;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.store.remote.HttpProfessionalStore;
import callara.client.android.support.EventBusUtil;

public class ProfessionalController extends BaseControllers {

    /**最近一次获取的专家详情*/
    private ProfessionalBean mProfessionalBean;

    private ProfessionalController() {

    }

    public static ProfessionalController getInstance() {
        return ProfessionalController.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ProfessionalController INSTANCE = new ProfessionalController();
    }

    public Controller getProfessionalDetail(Account account, boolean cacheable, final long uid, final Listener<ProfessionalBean> listener) {
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "getProfessionalDetail", uid), account, listener,
                new ControllerRunnable<ProfessionalBean>() {

                    @Override
                    public ProfessionalBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getProfessionalDetail(controller.getTag(), uid);
                    }

                    @Override
                    public void onPostRun(Controller controller, ProfessionalBean result) {
                        super.onPostRun(controller, result);
                        // Overwrites the stored detail on every run that reaches onPostRun,
                        // whichever uid was asked for. Because there is a single instance, the
                        // last fetch from any account wins.
                        ProfessionalController.this.mProfessionalBean = result;
                    }
                });
    }

    /**
     * Returns the stored bean when it is null, when its uid is not positive, or when its uid
     * matches the account. Otherwise it returns null. Example: stored uid 42 with account uid 42
     * gives the bean, and account uid 7 gives null. A stored uid of 0 is returned to any account.
     */
    public ProfessionalBean getProfessionalBean(Account account) {
        if (mProfessionalBean == null || mProfessionalBean.uid <= 0 || mProfessionalBean.uid == account.getUid()) {
            return this.mProfessionalBean;
        } else {
            return null;
        }
    }

    /**
     * type is both the request argument and the only value beside the name in the cache
     * parameters.
     */
    public Controller getRecommendList(Account account, boolean cacheable,final int type,final Listener<ProfessionalListBean> listener) {
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "getRecommendList",type), account, listener,
                new ControllerRunnable<ProfessionalListBean>() {

                    @Override
                    public ProfessionalListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getRecommendList(controller.getTag(),type);
                    }
                });
    }
    public Controller getTaskManager(Account account, boolean cacheable,final Listener<TaskManagerBean> listener) {
        // There are no request arguments, so every call shares the one parameter set named
        // getTaskManager.
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "getTaskManager"), account, listener,
                new ControllerRunnable<TaskManagerBean>() {

                    @Override
                    public TaskManagerBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getTaskManager(controller.getTag());
                    }
                });
    }
    /**
     * Returns the store's Boolean unchanged. onPostRun posts ProssfessionallWorkEvent without
     * looking at result, so a false result still posts it.
     */
    public Controller setWork(Account account,final String type,final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).setWork(controller.getTag(),type);
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new ProssfessionallWorkEvent());
            }
        });
    }
    /**
     * Mirror of setWork without a type argument. ProssfessionallUnWorkEvent is likewise posted
     * from onPostRun without checking result.
     */
    public Controller setUnWork(Account account,final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).setUnWork(controller.getTag());
            }

            @Override
            public void onPostRun(Controller controller, Boolean result) {
                super.onPostRun(controller, result);
                EventBusUtil.getInstance().getCommonEventBus().post(new ProssfessionallUnWorkEvent());
            }
        });
    }
    /**
     * Posts ProssfessionalGiveUpOrderEvent with helpId from onPreRun, ahead of the store call.
     * This runnable has no onPreError override, so the event stands whatever the request's
     * outcome.
     */
    public Controller giveUp(Account account,final long helpId,final Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).giveUp(controller.getTag(),helpId);
            }

            @Override
            public void onPreRun(Controller controller) {
                super.onPreRun(controller);
                EventBusUtil.getInstance().getCommonEventBus().post(new ProssfessionalGiveUpOrderEvent(helpId));
            }
        });
    }
    /**
     * uid, pageNum and pageSize all go into the cache parameters, so each expert's pages are kept
     * apart.
     */
    public Controller getAnswerHistoryList(Account account, boolean cacheable,final long uid,final int pageNum, final int pageSize,final Listener<ProfessionalAnserHistoryListBean> listener) {
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "getAnswerHistoryList",uid,pageNum,pageSize), account, listener,
                new ControllerRunnable<ProfessionalAnserHistoryListBean>() {

                    @Override
                    public ProfessionalAnserHistoryListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpProfessionalStore.class).getAnswerHistoryList(controller.getTag(),uid,pageNum,pageSize);
                    }
                });
    }

    /**
     * Same paging as getAnswerHistoryList but with no uid, so pages differ only by pageNum and
     * pageSize.
     */
    public Controller getTaskList(Account account, boolean cacheable, final int pageNum, final int pageSize, final Listener<GetTaskListBean> listener) {
        return runDataController(new ControllerCacheParams(cacheable, cacheable, "getTaskList", pageNum, pageSize), account, listener,
                new ControllerRunnable<GetTaskListBean>() {
                    @Override
                    public GetTaskListBean run(Controller controller) {
                        return account.getHttpStoreManager().getStore(HttpProfessionalStore.class)
                                .getTaskList(controller.getTag(), pageNum, pageSize);
                    }
                });
    }

}
