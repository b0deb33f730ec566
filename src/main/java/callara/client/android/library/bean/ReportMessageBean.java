package callara.client.android.library.bean;

/**
 * A chat message attached to a report.
 */
public class ReportMessageBean {

    public long msgid;
    public long uid;
    public long targetid;
    public int type;
    public int msgtype;
    public long datetime;
    public String content;
    public String attachment;
}
