/*
 * Gathers a professional's task overview: coins, the monthly and daily tasks, help categories and
 * a working flag.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * A professional's task overview.
 */
public class TaskManagerBean {

    public int professionalType;
    public int coinCount;
    public String rewardAboutUrl;
    public TaskManagerMonthlyBean monthlyTask;
    public List<TaskManagerLimitBean> dailyTaskList;
    public List<HelpCategoryBean> categorys;
    /**
     * 1: taking tasks
     */
    private int isWork;

    /**
     * Only the value 1 of the private flag counts as working.
     */
    public boolean isWork() {
        return isWork == 1;
    }
}
