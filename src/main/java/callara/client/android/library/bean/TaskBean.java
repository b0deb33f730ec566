package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * A help post a professional was asked to answer.
 */
public class TaskBean implements Serializable {

    /**
     * 1: invited by the user, others: assigned by the system
     */
    public int type;
    public long createTime;
    public ExpertHelpBean help;
}
