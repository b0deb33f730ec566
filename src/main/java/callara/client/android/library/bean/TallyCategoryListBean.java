/*
 * Wraps all tally categories in one list as a single response.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The tally categories.
 */
public class TallyCategoryListBean {

    public List<TallyCategoryBean> categoryList;
}
