/*
 * Bundles several separate lists in one object: pet lives, knowledge cards, notices, articles,
 * training articles, topics and knowledge items, plus two ad lists.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.PetLifeBean;
import callara.client.android.library.bean.PetNoticeHistoryBean;
import callara.client.android.library.bean.RaiseArticleBean;
import callara.client.android.library.bean.RaiseTopicBean;

import java.util.List;

public class GetRaiseIndexBean {
    public List<PetLifeBean> petLifes;
    public List<KnowledgeCardBean> knowledgeCards;
    public List<PetNoticeHistoryBean> notices;
    /**
     * ads_1 and ads_2 are two distinct lists of the same AdBean type, told apart only by field
     * name.
     */
    public List<AdBean> ads_1;
    public List<RaiseArticleBean> articles;
    public List<AdBean> ads_2;
    public List<RaiseArticleBean> trainArticles;
    public List<RaiseTopicBean> topics;
    public List<KnowledgeBean> knowledges;
}
