/*
 * Handles the coin-shop task list, task checks, coin statements, invite codes and single task info
 * for an account. syncUserTaskStatusList fetches the task list from HttpShopStore and writes it to
 * the local task table. getUserTaskStatusList and isFinishTask read that table back with no
 * network call, so they reflect the last sync plus any local count increments. Those three methods
 * build a Controller by hand, call callStart, then report from a queued runnable through callNext
 * and callComplete, or through callError. The rest use runDataController or runCommandController.
 */
package callara.client.android.library.controller;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ScoreTaskBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.ControllerCacheParams;
import callara.client.android.library.controller.core.ControllerRunnable;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.TaskModel;
import callara.client.android.library.http.bean.GetScoreTaskListBean;
import callara.client.android.library.http.bean.GetUserCoinHistoryListBean;
import callara.client.android.library.store.remote.HttpShopStore;
import callara.client.android.library.utils.PetStringUtil;
import dravidor.client.android.controller.R;

import java.util.ArrayList;
import java.util.List;

public class ShopController extends BaseControllers {

    private static class SingletonHolder {
        public static final ShopController INSTANCE = new ShopController();
    }

    public static ShopController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain the controller.
     */
    private ShopController() {
    }
    
    /**
     * 金币商城-同步任务状态列表
     */
    public Controller syncUserTaskStatusList(final Account account, Listener<GetScoreTaskListBean> listener) {
        // The controller is returned as soon as the runnable is queued; results reach the listener
        // later from the IO queue.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    GetScoreTaskListBean playerHotLeagueBean = account.getHttpStoreManager().getStore(HttpShopStore.class).getUserTaskStatusList(controller.getTag());
                    // A null response becomes a ClientException, so the listener gets callError
                    // instead of a null value.
                    if(playerHotLeagueBean == null) {
                        throw new ClientException();
                    }
                    //更新数据库
                    if(playerHotLeagueBean.tasks != null) {
                        List<ScoreTaskBean> taskBeans = playerHotLeagueBean.tasks;
                        List<TaskModel> taskModels = new ArrayList<TaskModel>();
                        // Each server task is copied field by field into a TaskModel, with limit
                        // mapped to limitCount, and updateTasks receives the whole list in one
                        // call.
                        for(ScoreTaskBean bean : taskBeans) {
                        	TaskModel taskModel = new TaskModel();
                        	taskModel.setIcon(bean.icon);
                        	taskModel.setTaskId(bean.id);
                        	taskModel.setTaskType(bean.taskType);
                        	taskModel.setTaskName(bean.taskName);
                        	taskModel.setCoinCount(bean.coinCount);
                        	taskModel.setLimitCount(bean.limit);
                        	taskModel.setFinishCount(bean.finishCount);
                        	taskModel.setHelpUrl(bean.helpUrl);
                        	taskModels.add(taskModel);
                        }
                        account.getDBStoreManager().getTaskDBStore().updateTasks(taskModels);
                    }
                    //输出数据
                    callNext(controller, playerHotLeagueBean);
                    callComplete(controller);
                } catch(ClientException e) {
                    callError(controller, e);
                } catch(Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2346)));
                }
            }
        });
        return controller;
    }
    
    /**
     * 金币商城-获取任务状态列表
     */
    public Controller getUserTaskStatusList(final Account account, Listener<GetScoreTaskListBean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                	// Reads only the local table, so it returns whatever the last sync and the
                	// local increments left there.
                	List<TaskModel> taskModels = account.getDBStoreManager().getTaskDBStore().getTasks();
                	List<ScoreTaskBean> scoreTaskBeans = new ArrayList<ScoreTaskBean>();
                	// A null or empty table yields an empty tasks list rather than null, so
                	// callers can iterate without a check.
                	if(taskModels != null && !taskModels.isEmpty()) {
                		for(TaskModel t : taskModels) {
                			ScoreTaskBean bean = new ScoreTaskBean();
                			bean.icon = t.getIcon();
                			bean.id = t.getTaskId();
                			bean.taskType = t.getTaskType();
                			bean.taskName = t.getTaskName();
                			bean.coinCount = t.getCoinCount();
                			bean.limit = t.getLimitCount();
                			bean.finishCount = t.getFinishCount();
                			bean.helpUrl = t.getHelpUrl();
                			scoreTaskBeans.add(bean);
                		}
                	}
                	GetScoreTaskListBean bean = new GetScoreTaskListBean();
                	bean.tasks = scoreTaskBeans;
                    //输出数据
                    callNext(controller, bean);
                    callComplete(controller);
                } catch(ClientException e) {
                    callError(controller, e);
                } catch(Exception e) {
                    // Unexpected failures here carry an empty message, unlike the resource text
                    // used by the sync.
                    callError(controller, new ClientException(""));
                }
            }
        });
        return controller;
    }
    
    /**
     * 金币商城-判断某个任务是否完成
     */
    public Controller isFinishTask(final Account account, final int type, Listener<Boolean> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        // Uses runToAsyncCommandQueue rather than the IO variant for this single table lookup, and
        // any exception maps to the pet_text_2349 message.
        runToAsyncCommandQueue(new Runnable() {
            @Override
            public void run() {
                try {
                	boolean b = account.getDBStoreManager().getTaskDBStore().isFinishTask(type);
                    //输出数据
                    callNext(controller, b);
                    callComplete(controller);
                } catch(Exception e) {
                    callError(controller, new ClientException(PetStringUtil.getString(R.string.pet_text_2349)));
                }
            }
        });
        return controller;
    }
    
	/**
	 * 金币账单
	 */
	public Controller getUserScoreStatements(final Account account, final long time, final int pageSize, boolean updateLocal, Listener<GetUserCoinHistoryListBean> listener) {
		// Here updateLocal comes after pageSize in the parameter list. time and pageSize together
		// form the cache parameters, so each time value caches its own page.
		return runDataController(new ControllerCacheParams(updateLocal, updateLocal, "UserScoreStatements", time, pageSize), account, listener, new ControllerRunnable<GetUserCoinHistoryListBean>() {
			@Override
			public GetUserCoinHistoryListBean run(Controller controller) {
				GetUserCoinHistoryListBean bean = account.getHttpStoreManager().getStore(HttpShopStore.class).getUserCoinHistoryList(controller.getTag(), time, pageSize);
				return bean;
			}
		});
	}
	
    /**
     * 金币商城-使用邀请码
     */
    public Controller useInviteCode(final Account account, final String inviteCode, Listener<Boolean> listener) {
        return runCommandController(account, listener, new ControllerRunnable<Boolean>() {
            @Override
            public Boolean run(Controller controller) {
                Boolean b = account.getHttpStoreManager().getStore(HttpShopStore.class).useInviteCode(controller.getTag(), inviteCode);
                return b;
            }

			@Override
			public void onPostRun(Controller controller, Boolean result) {
				super.onPostRun(controller, result);
				// The finish count of task type 4 is raised on the DB queue rather than inside
				// this hook. It runs for whichever Boolean the server returned.
				ShopController.this.runToAsyncCommandQueueWithDB(new Runnable() {
                    @Override
                    public void run() {
                    	account.getDBStoreManager().getTaskDBStore().incremenTaskFinishCount(4);
                    }
                });
			}
            
        }, R.string.pet_text_2349);
    }
    
	/**
	 * 金币商城-获取任务信息
	 */
	public Controller getTaskInfo(final Account account, boolean updateLocal, final int taskType, Listener<ScoreTaskBean> listener) {
		// Each taskType is cached separately under the name "TaskInfo".
		return runDataController(new ControllerCacheParams(updateLocal, updateLocal, "TaskInfo", taskType), account, listener, new ControllerRunnable<ScoreTaskBean>() {
			@Override
			public ScoreTaskBean run(Controller controller) {
				ScoreTaskBean bean = account.getHttpStoreManager().getStore(HttpShopStore.class).getTaskInfo(controller.getTag(), taskType);
				return bean;
			}
		});
	}
}
