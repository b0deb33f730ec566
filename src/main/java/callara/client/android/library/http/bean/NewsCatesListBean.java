/*
 * Serializable holder of two separate lists of the same NewsCatesBean type, defaultList and
 * cateList.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.NewsCatesBean;

import java.io.Serializable;
import java.util.List;

public class NewsCatesListBean implements Serializable {
    private static final long serialVersionUID = 3120325176852450765L;

    public List<NewsCatesBean> defaultList;
    public List<NewsCatesBean> cateList;
}
