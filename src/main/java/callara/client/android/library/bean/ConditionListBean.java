/*
 * Wraps the list of certification conditions as ConditionBean entries.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * 认证条件
 */
public class ConditionListBean {
    public List<ConditionBean> authConditions;
}
