/*
 * Wraps a stored CountryModel with a lazily created list of its provinces; ids and per-language
 * names come from the model.
 */
package callara.client.android.library.bean;

import callara.client.android.library.db.dao.CountryModel;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class CountryBean extends LanguageBean implements Serializable {
    private static final long serialVersionUID = 7994837521231482421L;
    private CountryModel countryModel;
    private List<ProvinceBean> provinces;

    public CountryBean(CountryModel countryModel) {
        this.countryModel = countryModel;
    }

    /**
     * Creates the list on first call and returns the live list, so changes made through it stay in
     * this bean.
     */
    public List<ProvinceBean> getProvinces() {
        if (provinces == null) {
            provinces = new LinkedList<ProvinceBean>();
        }
        return provinces;
    }

    /**
     * Copies the given list into a new LinkedList, so the caller's list stays separate; null gives
     * an empty list.
     */
    public void setProvinces(List<ProvinceBean> provinces) {
        if (provinces == null) {
            this.provinces = new LinkedList<ProvinceBean>();
        } else {
            this.provinces = new LinkedList<ProvinceBean>(provinces);
        }
    }

    public boolean hasProvinces() {
        return provinces != null && !provinces.isEmpty();
    }

    public int getProvinceCount() {
        return provinces != null && !provinces.isEmpty() ? provinces.size() : 0;
    }

    /**
     * Returns null only when there are no provinces; otherwise an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public ProvinceBean getProvince(int position) {
        return provinces != null && !provinces.isEmpty() ? provinces.get(position) : null;
    }

    public void addProvince(ProvinceBean province) {
        if (provinces == null) {
            provinces = new LinkedList<ProvinceBean>();
        }
        provinces.add(province);
    }

    public int getCountryId() {
        return (int) countryModel.getCountryID();
    }

    /**
     * getCityID is unboxed with intValue, so a null city id throws NullPointerException here,
     * unlike the cast country id.
     */
    public int getCountryCityId() {
        return countryModel.getCityID().intValue();
    }

    @Override
    protected String getNameByZH() {
        return countryModel.getName();
    }

    @Override
    protected String getNameByUS() {
        return countryModel.getNameUs();
    }

    @Override
    protected String getNameByTW() {
        return countryModel.getNameTw();
    }
}
