/*
 * One topic: its long topicId, the title, coverImage and summary strings, a RaiseTopicModBean mods
 * list and an AdBean list.
 */
package callara.client.android.library.http.bean;

import callara.client.android.library.bean.AdBean;
import callara.client.android.library.bean.RaiseTopicModBean;

import java.util.List;

public class RaiseTopicDetailBean {
    public long topicId;
    public String title;
    public String coverImage;
    public String summary;
    public List<RaiseTopicModBean> mods;
    public List<AdBean> ads;
}
