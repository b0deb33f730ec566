/*
 * Holds a single int privacy code, 0 until set.
 */
package callara.client.android.library.http.bean;

public class ChatPrivacyBean {
    public int privacy;
}
