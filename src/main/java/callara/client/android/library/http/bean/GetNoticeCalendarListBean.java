/*
 * Holds a list of NoticeCalendarBean in calendars, with no paging.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class GetNoticeCalendarListBean {
    public List<NoticeCalendarBean> calendars;
}
