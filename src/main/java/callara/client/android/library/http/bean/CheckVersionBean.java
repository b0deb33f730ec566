/*
 * Holds a flag, title, content, url and openType; the int codes go unchecked.
 */
package callara.client.android.library.http.bean;

public class CheckVersionBean {
    public int flag;
    public String title;
    public String content;
    public String url;
    public int openType;
}
