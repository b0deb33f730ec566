/*
 * Names one group and lists the knowledge tools within it.
 */
package callara.client.android.library.bean;

import java.util.List;

public class KnowledgeToolsGroupBean {
    public String name;
    public List<KnowledgeBean> knowledgeTools;
}
