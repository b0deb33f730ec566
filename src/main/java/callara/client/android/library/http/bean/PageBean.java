package callara.client.android.library.http.bean;

import java.util.List;

/**
 * A paged result whose items the list screens read through getPageBeanList.
 */
public abstract class PageBean<K> extends BasePageBean {

    public abstract List<K> getPageBeanList();
}
