package callara.client.android.library.bean;

import java.io.Serializable;

/**
 * One goods / picture of a mall scene
 */
public class MallScenes implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String icon;
    public String url;
    /**
     * 1: paid in money, 2: paid in coins
     */
    public int buyType;
    /**
     * 价格（分）
     */
    public int price;
    /**
     * 原价（分）
     */
    public int oriPrice;
    public int coin;
    /**
     * 库存
     */
    public int stock;
}
