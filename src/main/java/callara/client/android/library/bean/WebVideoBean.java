package callara.client.android.library.bean;

/**
 * A video of an HTML body, found by its ref placeholder.
 */
public class WebVideoBean {

    public String ref;
    public String src;
    public String poster;
    /**
     * "width*height"
     */
    public String pixel;
}
