package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * An image of an HTML body, found by its ref placeholder.
 */
public class WebImageBean implements Serializable {

    public String ref;
    public String src;
    /**
     * "width*height"
     */
    public String pixel;
}
