/*
 * Holds one news article for list display: title, summary, images, counters and link fields, plus
 * an isRead flag that defaults to false. getNewsType combines the server's showType and showMode
 * into one layout type. The 0/1 ints isTop and isEssence are read through boolean accessors.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {
    private static final long serialVersionUID = 60231651149127735L;

    //资讯内容类型
    public static final int TYPE_HTML_TEXT = 1;//图文 文章新闻
    public static final int TYPE_MULTI_IMAGE_TEXT = 2;//纯图 组图新闻
    /**
     * getNewsType returns this value to separate picture sets shown with large images from the
     * ordinary picture layout.
     */
    public static final int TYPE_MULTI_IMAGE_BIG = 222;//纯图 组图新闻（大图）
    public static final int TYPE_VIDEO_BIG = 3;//视频
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_MAGAZINE = 5;//杂志
    public static final int TYPE_MAGAZINE_ARTICLE = 6;//杂志文章
    public static final int TYPE_WEB = 7;//网页

    //图片新闻显示模式
    public static final int PIC_SHOW_MODE_BIG = 1; //组图大图
    public String redirectUrl;
    public int openType;
    public boolean isRead = false;
    public long newsId;
    public int showType;
    public String htmlUrl; // 网页链接
    public NewsVideoBean video; // 视频内容
    public String title; // 标题
    public long createTime; // 创建时间
    public String showMark;// 标识
    public String summary; // 摘要
    public String categoryName; // 分类名
    public int viewsNum; // 阅读量
    public int isTop; // 0 非置顶  1 置顶
    public int reviewNum;
    public String bigImage; // 大图
    public List<String> images; // 小图
    public int showMode; // 1 大图
    public String authorName;
    public int isEssence; // 是否精华 1-精华
    public String dataUrl;  //数据打点
    public int imagesNum;

    /**
     * Only showType 2 (a picture set) is refined. With showMode 1 it becomes 222; otherwise it
     * stays 2. Every other showType passes through unchanged, including values with no constant;
     * for example, showType 7 yields TYPE_WEB.
     */
    public int getNewsType() {
        if (showType == 2) {
            return showMode == PIC_SHOW_MODE_BIG ? TYPE_MULTI_IMAGE_BIG : TYPE_MULTI_IMAGE_TEXT;
        } else {
            return showType;
        }
    }

    public boolean isTop() {
        return isTop == 1;
    }

    public boolean isEssence() {
        return isEssence == 1;
    }
}
