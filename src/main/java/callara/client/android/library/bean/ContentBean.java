/*
 * Wraps a single text content string with no other data.
 */
package callara.client.android.library.bean;

public class ContentBean {
    public String content;
}
