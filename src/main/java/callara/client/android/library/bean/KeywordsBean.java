/*
 * Wraps the search history keyword list; the constructors build it empty or from a given list.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * 搜索历史
 */
public class KeywordsBean {
    public List<String> keywords;

    public KeywordsBean() {
    }

    public KeywordsBean(List<String> keywords) {
        this.keywords = keywords;
    }
}
