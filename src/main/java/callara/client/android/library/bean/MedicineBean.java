/*
 * Holds a medicine's name, icon and short summary text.
 */
package callara.client.android.library.bean;

/**
 * 药品
 */
public class MedicineBean {
    public String name;
    public String icon;
    public String summary;
}
