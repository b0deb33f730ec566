/*
 * Holds only a goods item's name and icon string.
 */
package callara.client.android.library.bean;

public class GoodsInfoBean {
    public String name;
    public String icon;
}
