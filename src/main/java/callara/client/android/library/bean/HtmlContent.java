package callara.client.android.library.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An HTML body with the images and videos it refers to.
 */
public class HtmlContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String body;
    public List<WebImageBean> images;
    public List<WebVideoBean> videos;
}
