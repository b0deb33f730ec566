/*
 * Describes one news category by id and name. equals and hashCode use only categoryId, so two
 * instances with the same id but different names are equal and hash alike in sets and maps.
 */
package callara.client.android.library.bean;

import java.io.Serializable;

public class NewsCatesBean implements Serializable{
    private static final long serialVersionUID = 8101513581877912923L;

    public int categoryId;
    public String categoryName;

    public static final int CATEGORY_NEWS_RECOMMEND = 0;
    public static final int CATEGORY_NEWS_VIDEO = 7;
    public static final int CATEGORY_NEWS_MAGAZINE = 45;//杂志

    /**
     * Compares with CATEGORY_NEWS_RECOMMEND, which is 0, the same as the default for an unset
     * categoryId.
     */
    public boolean isRecommendCates(){
        return categoryId == CATEGORY_NEWS_RECOMMEND;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NewsCatesBean that = (NewsCatesBean) o;

        return categoryId == that.categoryId;

    }

    @Override
    public int hashCode() {
        return categoryId;
    }
}
