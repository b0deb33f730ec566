package callara.client.android.library.bean;

/**
 * 钻石充值商品
 */
public class DiamondChargeBean {
    public String goodsId;
    public String goodsName;
    public String icon;
    public String content;
    /**
     * Text colour of the content, e.g. "#ff9900"
     */
    public String color;
    /**
     * 价格（分）
     */
    public int price;
}
