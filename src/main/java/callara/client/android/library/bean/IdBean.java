package callara.client.android.library.bean;

/**
 * The id of what was just created
 */
public class IdBean {
    public long id;
}
