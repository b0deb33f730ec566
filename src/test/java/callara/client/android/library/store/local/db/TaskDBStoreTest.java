/*
 * Saves one coin task with a limit of two through updateTasks, then counts it up with
 * incremenTaskFinishCount and checks isFinishTask before and after. Both calls look the task up by
 * its task type, not by its task id.
 */
package callara.client.android.library.store.local.db;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.TaskModel;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Coin tasks synced from the server are stored through TaskModelDao and counted up locally.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDBStoreTest {

    private TaskDBStore mStore;

    @Before
    public void setUp() {
        BaseApplication.app = RuntimeEnvironment.getApplication();
        mStore = new TaskDBStore(new Account(1003L));
    }

    @Test
    public void taskIsFinishedAtItsLimit() {
        TaskModel task = new TaskModel();
        task.setTaskId(8L);
        task.setTaskType(TaskDBStore.TYPE_ADD_SHARE);
        task.setTaskName("Post a photo");
        task.setCoinCount(5);
        // Limit 2, starting from 0: the first increment reaches 1 and returns false, and the
        // second reaches 2 and returns true, so the return value tells whether the limit has now
        // been met.
        task.setLimitCount(2);
        task.setFinishCount(0);
        mStore.updateTasks(Collections.singletonList(task));

        assertFalse(mStore.isFinishTask(TaskDBStore.TYPE_ADD_SHARE));
        assertFalse(mStore.incremenTaskFinishCount(TaskDBStore.TYPE_ADD_SHARE));
        assertTrue(mStore.incremenTaskFinishCount(TaskDBStore.TYPE_ADD_SHARE));
        assertTrue(mStore.isFinishTask(TaskDBStore.TYPE_ADD_SHARE));
    }
}
