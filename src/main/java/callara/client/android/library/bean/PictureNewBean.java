package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One picture page of a picture news item.
 */
public class PictureNewBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String image;
    /**
     * HTML text of the page.
     */
    public String content;
}
