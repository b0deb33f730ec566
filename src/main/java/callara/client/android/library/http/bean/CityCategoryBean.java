/*
 * Describes a city category with a local selection flag that starts false and changes only through
 * setSelected.
 */
package callara.client.android.library.http.bean;

public class CityCategoryBean {
    /**
     * 类目id
     */
    public long id;
    /**
     * 类目名称
     */
    public String name;
    /**
     * 类目图标
     */
    public String icon;
    /**
     * 类目类型
     */
    public int typeId;

    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
