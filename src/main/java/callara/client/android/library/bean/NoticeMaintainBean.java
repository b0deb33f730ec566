package callara.client.android.library.bean;

/**
 * Type-specific part of a pet care notice.
 */
public class NoticeMaintainBean {

    public int type;
    public long petId;
    public String content;
}
