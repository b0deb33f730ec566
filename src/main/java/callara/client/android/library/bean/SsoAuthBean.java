package callara.client.android.library.bean;

/**
 * A scope an app asks for at sign-on.
 */
public class SsoAuthBean {

    public String scope;
    public String name;
    /**
     * 1: always granted, 2: the user may tick it
     */
    public int selectType;
    public boolean isChecked;
}
