package callara.client.android.library.bean;

import java.util.List;

/**
 * A tally report by category.
 */
public class TallyReportListBean {

    public List<TallyReportBean> reports;
}
