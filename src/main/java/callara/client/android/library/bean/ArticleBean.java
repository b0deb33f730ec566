package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 长文章
 */
public class ArticleBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String summary;
    /**
     * 封面
     */
    public List<ImageUrlBean> imageUrls;
    public HtmlContent htmlContent;
    /**
     * Text length of the body, counted on the client while editing.
     */
    public int htmlBodyLength;
}
