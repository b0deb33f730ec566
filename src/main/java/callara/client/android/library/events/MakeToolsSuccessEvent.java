/*
 * Carries a list of KnowledgeBean, kept as the same list object the constructor received.
 */
package callara.client.android.library.events;

import callara.client.android.library.bean.KnowledgeBean;
import java.util.List;

public class MakeToolsSuccessEvent {

    public List<KnowledgeBean> knowledgeBeanList;

    public MakeToolsSuccessEvent(List<KnowledgeBean> knowledgeBeanList) {
        this.knowledgeBeanList = knowledgeBeanList;
    }
}
