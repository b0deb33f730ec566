/*
 * Holds a list of ad strings and one redirectUrl string.
 */
package callara.client.android.library.http.bean;

import java.util.List;

public class ConfigureInfoBean {
    public List<String> ads;
    public String redirectUrl;
}
