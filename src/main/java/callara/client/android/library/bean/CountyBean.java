/*
 * Plain county record with one name per language variant, all starting as empty strings rather
 * than null.
 */
package callara.client.android.library.bean;

import android.text.TextUtils;

import callara.client.android.library.utils.PetStringUtil;

import java.io.Serializable;

import dravidor.client.android.controller.R;

public class CountyBean extends LanguageBean implements Serializable {
    private static final long serialVersionUID = 186596787949363860L;
    /**
     * The value -1 is used by createInvalidBean for the placeholder.
     */
    public int countyID;
    public String name = "";
    public String nameUS = "";
    public String nameTW = "";

    /**
     * Returns "" when name has been set to null or empty.
     */
    @Override
    public String toString() {
        return !TextUtils.isEmpty(name)?name:"";
    }

    @Override
    protected String getNameByZH() {
        return name;
    }

    @Override
    protected String getNameByUS() {
        return nameUS;
    }

    @Override
    protected String getNameByTW() {
        return nameTW;
    }

    /**
     * Builds a placeholder with countyID -1 and the same couny_none string resource as its name in
     * all three languages.
     */
    public static CountyBean createInvalidBean() {
        CountyBean countyBean = new CountyBean();
        countyBean.countyID = -1;
        countyBean.name = PetStringUtil.getString(R.string.couny_none);
        countyBean.nameUS = PetStringUtil.getString(R.string.couny_none);
        countyBean.nameTW = PetStringUtil.getString(R.string.couny_none);
        return countyBean;
    }
}
