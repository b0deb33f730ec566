/*
 * Holds the TaskBean list and two long timeout values, inviteTimeOut and systemTimeOut, in a
 * Serializable object built on BasePageBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.TaskBean;

import java.io.Serializable;
import java.util.List;

public class GetTaskListBean extends BasePageBean implements Serializable {
    private static final long serialVersionUID = 3866603293294498391L;

    public long inviteTimeOut;
    public long systemTimeOut;
    public List<TaskBean> tasks;
}
