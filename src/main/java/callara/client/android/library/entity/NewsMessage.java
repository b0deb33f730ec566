package callara.client.android.library.entity;

import callara.client.android.library.bean.NewsInfoBean;

import java.util.List;

/**
 * Content of a news chat message (type 6): a cover image and the news items.
 */
public class NewsMessage {
    public String image;
    public List<NewsInfoBean> newsList;
}
