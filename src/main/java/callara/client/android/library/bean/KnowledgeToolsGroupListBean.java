/*
 * Wraps the list of knowledge tool groups in one field.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KnowledgeToolsGroupListBean {
    public List<KnowledgeToolsGroupBean> groupList;
}
