/*
 * Wraps a list of KeywordBean entries in its keywords field.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.KeywordBean;

import java.util.List;

public class HotKeywordBean {
    public List<KeywordBean> keywords;
}
