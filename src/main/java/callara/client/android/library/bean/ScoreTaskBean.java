package callara.client.android.library.bean;

/**
 * A task that earns coins.
 */
public class ScoreTaskBean {

    public long id;
    /**
     * 19: the sign-in task
     */
    public int taskType;
    public String taskName;
    public String icon;
    public String helpUrl;
    public int coinCount;
    /**
     * How often the task can be done.
     */
    public int limit;
    public int finishCount;
    /**
     * 1: done today
     */
    public int todayFinish;
}
