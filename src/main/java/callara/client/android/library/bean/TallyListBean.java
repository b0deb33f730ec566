package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BasePageBean;

import java.util.List;

/**
 * One page of tally entries.
 */
public class TallyListBean extends BasePageBean {

    public List<TallyBean> tallybooks;
}
