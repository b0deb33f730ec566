/*
 * Describes a help category: its type, name, text, two icons and coin cost.
 */
package callara.client.android.library.bean;

/**
 * 求助类别
 */
public class HelpCategoryBean {
    public int type;
    public String name;
    public String content;
    public String icon;
    public String smallIcon;
    /**
     * 消耗的宠币
     */
    public int costCoin;
}
