package callara.client.android.library.bean;

import java.util.List;

/**
 * A training tag with its topics.
 */
public class RaiseTrainBean {

    public long tagId;
    public String tagName;
    public List<RaiseTrainTopicBean> topics;
}
