/*
 * Serializable record of identity and work details as plain strings, plus a list of image strings;
 * the fixed serialVersionUID keeps serialized instances readable as long as the fields stay
 * compatible.
 */
package callara.client.android.library.http.bean;

import java.io.Serializable;
import java.util.List;

public class AuthInfoBean implements Serializable {
    private static final long serialVersionUID = -374514839542185813L;

    public String realName;
    public String phone;
    public String identityCard;
    public String company;
    public String occupation;
    public String authExplain;
    public List<String> images;
}
