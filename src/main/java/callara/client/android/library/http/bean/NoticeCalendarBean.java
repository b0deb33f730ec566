package callara.client.android.library.http.bean;

public class NoticeCalendarBean {
    public int type;
    public long noticeTime;
    public int isFinished;

    /**
     * isFinished is 1 when the reminder of that day was done.
     */
    public boolean isFinished() {
        return isFinished == 1;
    }
}
