package callara.client.android.library.bean;

/**
 * A help post on the raising home page.
 */
public class RaiseHelpBean {

    public long id;
    public String title;
    public int type;
}
