/*
 * One section: a long sectionId, title, summary and image strings, and an int pageViews.
 */
package callara.client.android.library.http.bean;

public class SectionBean {
    public long sectionId;
    public String title;
    public String summary;
    public String image;
    public int pageViews;
}
