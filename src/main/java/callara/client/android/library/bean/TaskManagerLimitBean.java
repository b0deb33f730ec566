/*
 * Lists a daily task's steps, each nested entry giving its name, coin reward, limit and finished
 * count.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A daily task with its steps.
 */
public class TaskManagerLimitBean {

    public List<TaskManagerLimitListBean> limitList;

    public static class TaskManagerLimitListBean {
        public String taskName;
        public int coinCount;
        public int limit;
        public int finishCount;
    }
}
