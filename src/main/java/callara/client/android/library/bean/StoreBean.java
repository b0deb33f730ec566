package callara.client.android.library.bean;

/**
 * Goods in the coin store.
 */
public class StoreBean {

    public String name;
    public String icon;
    public String url;
    /**
     * 1: bought with money, 2: bought with coins
     */
    public int buyType;
    public double price;
    public int coinCount;
}
