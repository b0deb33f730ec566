/*
 * Describes a serializable pet food with brand, origin and an HTML description, sortable by index
 * letter through PinyinUtils.IPinyinSort.
 */
package callara.client.android.library.bean;

import callara.client.android.support.PinyinUtils;

import java.io.Serializable;

/**
 * A pet food.
 */
public class PetFoodBean implements Serializable, PinyinUtils.IPinyinSort {

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String icon;
    public String brand;
    public String origin;
    /**
     * HTML description.
     */
    public String content;
    /**
     * Index letter of the name.
     */
    public String letter;

    /**
     * Returns the stored letter as is, without deriving it from the name.
     */
    @Override
    public String getLetter() {
        return letter;
    }
}
