/*
 * Holds the data for one circle's detail page: the circle, its banners, pinned posts, tags and
 * counters, plus the viewer's membership flag.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class MomentDetailBean implements Serializable {
    private static final long serialVersionUID = 3745270447011216025L;

    public MomentBean circle;
    public int isJoin;
    public List<AdBean> banners;
    public List<MomentPostBean> topPosts;
    public List<TagBean> tagList;
    public int postCount;
    public int dayNewPostCount;
    public int memberCount;

    /**
     * The flag is stored as an int. Only 2 reads as joined, so any other value, including the
     * default 0, reads as not joined.
     */
    public boolean isJoin() {
        return isJoin == 2;
    }

    /**
     * Writes 2 for joined and 1 for not joined, so once this is called the flag never returns to
     * 0.
     */
    public void setJoin(boolean join) {
        this.isJoin = join ? 2 : 1;
    }
}
