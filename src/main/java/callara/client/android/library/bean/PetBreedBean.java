package callara.client.android.library.bean;

import callara.client.android.support.PinyinUtils;

import java.io.Serializable;

/**
 * A pet breed of a race.
 */
public class PetBreedBean implements Serializable, PinyinUtils.IPinyinSort {

    private static final long serialVersionUID = 1L;

    public long id;
    public int raceId;
    public String name;
    public String icon;
    /**
     * Label colour, e.g. "#ff8800".
     */
    public String color;
    /**
     * Index letter of the name.
     */
    public String letter;
    /**
     * 1: the breed has care notices
     */
    public int isNotice;
    /**
     * 1: sterilization applies to the breed
     */
    public int isSterilization;

    public boolean hasNotice() {
        return isNotice == 1;
    }

    public boolean hasSterilization() {
        return isSterilization == 1;
    }

    @Override
    public String getLetter() {
        return letter;
    }
}
