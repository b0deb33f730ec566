/*
 * Holds one row of the tasks table as a plain mutable bean. TaskModelDao builds it with the
 * nine-argument constructor or the setters when reading a cursor, and reads it through the getters
 * when binding an insert or update. The fields mirror the columns one to one, with no logic of
 * their own.
 */
package callara.client.android.library.db.dao;

/**
 * A coin-shop task row, copied from the server's task list.
 */
public class TaskModel {

    /**
     * Boxed so that null can mean no row yet; bindValues leaves a null _id unbound, and after an
     * insert the DAO stores the new row id here.
     */
    private Long _id;
    /**
     * Primitive fields map to NOT NULL columns and default to 0 in a bean built with a no-argument
     * constructor.
     */
    private long taskId;
    private String icon;
    private int taskType;
    private String taskName;
    private int coinCount;
    private int limitCount;
    private int finishCount;
    private String helpUrl;

    public TaskModel() {
    }

    public TaskModel(Long _id) {
        this._id = _id;
    }

    /**
     * Argument order follows the column order, which readEntity relies on when it passes cursor
     * values positionally.
     */
    public TaskModel(Long _id, long taskId, String icon, int taskType, String taskName, int coinCount, int limitCount, int finishCount, String helpUrl) {
        this._id = _id;
        this.taskId = taskId;
        this.icon = icon;
        this.taskType = taskType;
        this.taskName = taskName;
        this.coinCount = coinCount;
        this.limitCount = limitCount;
        this.finishCount = finishCount;
        this.helpUrl = helpUrl;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }
}
