/*
 * Holds one saved item whose payload arrives as an untyped targetObject. Each getter converts that
 * object to a JSON string with GsonUtils and parses the string into one concrete bean class.
 * Nothing here reads type, so the caller must pick the getter that matches the item's kind.
 */
package callara.client.android.library.bean;

import callara.client.android.library.http.bean.BusinessInfoBean;
import callara.client.android.support.GsonUtils;

public class CollectBean {
    public long id;
    public UserBean user;
    public int type;
    public Object targetObject;
    public long createTime;

    /**
     * Each call parses again, so repeated calls return separate objects, and edits to a returned
     * bean are not written back to targetObject.
     */
    public ExpertHelpBean getExpertHelpBean() {
        String expertHelpBeanJson = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(ExpertHelpBean.class, expertHelpBeanJson);
    }

    public MomentPostBean getMomentPostBean() {
        String momentPostBeanJson = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(MomentPostBean.class, momentPostBeanJson);
    }

    public NewsInfoBean getNewsInfoBean() {
        String newsInfoBeanJson = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(NewsInfoBean.class, newsInfoBeanJson);
    }
    /**
     * Parses into BusinessInfoBean from the http bean package rather than this package.
     */
    public BusinessInfoBean getBusinessInfoBean() {
        String businessInfoBeanJson = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(BusinessInfoBean.class, businessInfoBeanJson);
    }

    public AdoptDetailBean getAdoptDetailBean() {
        String adoptDetailBeanJson = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(AdoptDetailBean.class, adoptDetailBeanJson);
    }

    public MateDetailBean getMateDetailBean() {
        String adoptDetailBeanJson = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(MateDetailBean.class, adoptDetailBeanJson);
    }

    public RaiseArticleBean getRaiseArticleBean() {
        String raiseArticleBean = GsonUtils.getInstance().parseIfNull(targetObject);
        return GsonUtils.getInstance().parseIfNull(RaiseArticleBean.class, raiseArticleBean);
    }
}
