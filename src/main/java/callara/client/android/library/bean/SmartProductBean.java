package callara.client.android.library.bean;

/**
 * A smart hardware product.
 */
public class SmartProductBean {

    public String name;
    public String icon;
    public String introduce;
    /**
     * Package of the product's app.
     */
    public String packageName;
    public String url;
    public int urlType;
}
