package callara.client.android.library.bean;

/**
 * A city service category with the number of stores nearby.
 */
public class RaiseCityServiceCategoryBean {

    public long id;
    public String name;
    public String icon;
    public int num;
}
