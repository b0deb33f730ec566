/*
 * Carries one article or course entry. The int flags isCollect, isLearned and isPay are exposed as
 * booleans, where only the value 1 counts as true.
 */
package callara.client.android.library.bean;

public class RaiseArticleBean {

    public long articleId;
    public String title;
    public String authorName;
    public String summary;
    public int reviewNum;
    public String image;
    public String categoryName;
    public int pageViews;
    private int isCollect;
    public String coverImage;
    public int categoryId;
    public int openType;
    public String redirectUrl;
    private int isLearned;// 学习进度 0/未学习(学习进度0%) 1/已学习(学习进度100%)

    public int isPay;// 是否为付费课程0/不是 1/是付费课程
    public int starLevel;// 课程星级
    public int costCoin;// 付费课程知识币
    public HtmlContent htmlContent;

    public boolean isCollect() {
        return isCollect == 1;
    }

    /**
     * Writes back 1 or 0, the same encoding isCollect() reads.
     */
    public void setCollect(boolean collect) {
        isCollect = collect ? 1 : 0;
    }

    public boolean isLearned() {
        return isLearned == 1;
    }

    /**
     * isPay is also a public field, so callers may read either the raw int or this boolean.
     */
    public boolean isPay() {
        return isPay == 1;
    }

}
