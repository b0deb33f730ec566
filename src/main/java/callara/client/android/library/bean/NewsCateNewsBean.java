package callara.client.android.library.bean;

import callara.client.android.library.http.bean.PageBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a news category: banners, sub-categories, recommended and normal news. The list
 * screens page through newsList.
 */
public class NewsCateNewsBean extends PageBean<NewsBean> implements Serializable {

    public List<NewsCateBannerBean> banners;
    public List<NewsCatesBean> subCategory;
    public List<NewsBean> recommendList;
    public List<NewsBean> newsList;

    @Override
    public List<NewsBean> getPageBeanList() {
        return newsList;
    }
}
