package callara.client.android.library.bean;

import java.util.List;

/**
 * The statistics events waiting for upload.
 */
public class StatisticsListBean {

    public List<StatisticsBean> datas;
}
