/*
 * Same shape as GetScoreTaskListBean: one tasks list of ScoreTaskBean.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.ScoreTaskBean;

import java.util.List;

public class SignScoreTaskListBean {
    public List<ScoreTaskBean> tasks;
}
