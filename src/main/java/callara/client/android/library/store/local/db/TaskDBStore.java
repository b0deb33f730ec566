/*
 * Keeps one account's task progress in greenDAO. updateTasks replaces the whole table with a new
 * list. isFinishTask and incremenTaskFinishCount read or advance the finish count of the task with
 * a given type code, such as the TYPE_ constants. A task counts as finished once its finish count
 * reaches its limit count. Only the DAO getter is synchronized, so a read-then-write of the same
 * task by two callers is not serialized.
 */
package callara.client.android.library.store.local.db;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalSqliteHelper;
import callara.client.android.library.db.dao.ChatModelDao;
import callara.client.android.library.db.dao.TaskModel;
import callara.client.android.library.db.dao.TaskModelDao;
import callara.client.android.library.exception.DBException;

import java.util.ArrayList;
import java.util.List;

public class TaskDBStore {
    public static final int TYPE_LIKE = 9;
    public static final int TYPE_COMPLETE_ADDRESS = 1;
    public static final int TYPE_ADD_PET = 2;
    public static final int TYPE_USE_INVICE_CODE = 4;
    public static final int TYPE_ADD_SHARE = 6;
    public static final int TYPE_REVIEW_SHARE = 7;
    public static final int TYPE_REVIEW_HELP = 8;
    
    private Account mAccount;
    
    public TaskDBStore(Account account) {
        mAccount = account;
    }

    /**
     * 是否是已完成的任务
     * 
     * @param type
     */
    public boolean isFinishTask(int type) {
        try {
            TaskModelDao dao = getTaskDao();
            // Only the first row of the type is checked. No row, or any exception, gives false.
            List<TaskModel> tasks = dao.queryBuilder().where(TaskModelDao.Properties.TaskType.eq(type)).build().list();
            if (tasks != null && tasks.size() > 0) {
                TaskModel task = tasks.get(0);
                if (task.getFinishCount() >= task.getLimitCount()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 增加计数
     * 
     * @param type
     */
    public boolean incremenTaskFinishCount(int type) {
        try {
            TaskModelDao dao = getTaskDao();
            List<TaskModel> tasks = dao.queryBuilder().where(TaskModelDao.Properties.TaskType.eq(type)).build().list();
            if (tasks != null && tasks.size() > 0) {
                TaskModel task = tasks.get(0);
                // Math.min caps the count at the limit. With limit 3 and finish count 2, the count
                // becomes 3 and the call returns true; calling again keeps 3 and still returns
                // true. A missing type returns false without writing.
                task.setFinishCount(Math.min(task.getLimitCount(), task.getFinishCount() + 1));
                dao.update(task);
                if (task.getFinishCount() >= task.getLimitCount()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * 保存任务
     */
    public void updateTasks(List<TaskModel> tasks) {
        if (tasks == null) {
            // Thrown before the try block, so unlike the other failures in this class it reaches
            // the caller.
            throw new DBException("tasks is null");
        }
        try {
            TaskModelDao dao = getTaskDao();
            // The delete and each insert run as separate statements and exceptions are swallowed.
            // A failure partway leaves only the tasks inserted before it. Clearing _id gives each
            // task a new row id.
            dao.deleteAll();
            
            for (TaskModel task : tasks) {
                task.set_id(null);
                dao.insert(task);
            }
        } catch (Exception e) {
            
        }
    }
    
    /**
     * 获取所有任务
     */
    public List<TaskModel> getTasks() {
        try {
            TaskModelDao dao = getTaskDao();
            QueryBuilder<TaskModel> queryBuilder = dao.queryBuilder();
            Query<TaskModel> query = queryBuilder
                    .orderDesc(TaskModelDao.Properties._id)
                    .build();
            List<TaskModel> list = query.list();
            return list;
        } catch (Exception e) {
            return new ArrayList<TaskModel>();
        }
    }
    
    private synchronized TaskModelDao getTaskDao() {
        return LocalSqliteHelper.getInstance(mAccount.getUuid()).getTaskModelDao();
    }
    
}
