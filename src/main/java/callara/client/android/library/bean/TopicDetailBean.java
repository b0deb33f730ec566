/*
 * Groups a topic with its tool, its counts, its banners and a join flag.
 */
package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

public class TopicDetailBean implements Serializable {

    private static final long serialVersionUID = 7285788420266350025L;

    public TopicBean topic;

    public TopicToolBean tool;

    public int postCount;
    public int memberCount;
    public int activityCount;

    /**
     * Only 2 means joined; 1 and the default 0 both read as not joined. setJoin writes 2 or 1.
     */
    public int isJoin; // 1/未加入 2/已加入

    public List<AdBean> banners;// 话题相关推荐banner列表

    public boolean isJoin() {
        return isJoin == 2;
    }

    public void setJoin(boolean isJoin) {
        this.isJoin = isJoin ? 2 : 1;
    }
}
