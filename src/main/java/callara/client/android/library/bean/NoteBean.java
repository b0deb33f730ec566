package callara.client.android.library.bean;

/**
 * Result of setting a note on a user.
 */
public class NoteBean {

    public String nickName;
}
