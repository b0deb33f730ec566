package callara.client.android.library.bean;

/**
 * An order paid with coins.
 */
public class OrderInfoBean {

    public int coinCount;
    public int goodsCount;
    /**
     * 2 and 3 are shown as shipped states.
     */
    public int expressStatus;
    public String expressStatusName;
}
