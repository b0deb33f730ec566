/*
 * Wraps a single keyword string in one field.
 */
package callara.client.android.library.bean;

public class KeywordBean {
    public String keyword;
}
