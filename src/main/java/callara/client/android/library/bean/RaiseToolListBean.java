package callara.client.android.library.bean;

import java.util.List;

/**
 * The tools on the raising home page.
 */
public class RaiseToolListBean {

    public List<KnowledgeBean> knowledgeList;
}
