package callara.client.android.library.bean;

import callara.client.android.support.PinyinUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A pet breed of a race.
 */
public class PetBreedBean implements Serializable, PinyinUtils.IPinyinSort {

    private static final long serialVersionUID = 1L;

    @Expose
    public long id;
    @Expose
    public int raceId;
    @Expose
    public String name;
    @Expose
    public String icon;
    /**
     * Label colour, e.g. "#ff8800".
     */
    @Expose
    public String color;
    /**
     * Index letter of the name.
     */
    @Expose
    public String letter;
    /**
     * 1: the breed has care notices
     */
    @Expose
    public int isNotice;
    /**
     * 1: sterilization applies to the breed
     */
    @Expose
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
