/*
 * Runs read-only lookups over a shared geography database of countries, provinces, cities and
 * districts. Each level links to its parent by id: CountryID, then ProvinceID, then CityID. Name
 * lookups match any of three name columns. Only the DAO getters are synchronized. Unlike
 * ChatDBStore, exceptions from queries reach the caller.
 */
package callara.client.android.library.store.local.db;

import callara.client.android.library.account.Account;
import callara.client.android.library.db.LocalCountrySqliteHelper;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CityModelDao;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.CountryModelDao;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.DistrictModelDao;
import callara.client.android.library.db.dao.ProvinceModel;
import callara.client.android.library.db.dao.ProvinceModelDao;

import java.util.List;

public class CountryDBStore {
    private Account mAccount;

    public CountryDBStore(Account account) {
        mAccount = account;
    }

    /**
     * Returns every country row in the DAO's load order, with no sorting.
     */
    public List<CountryModel> getAllCountries() {
        return getCountryDao().loadAll();
    }

    public CountryModel getCountryByCountryId(long countryId) {
        // unique() gives null when there is no match and throws when more than one row shares the
        // CountryID.
        return getCountryDao().queryBuilder().where(CountryModelDao.Properties.CountryID.eq(countryId)).build().unique();
    }

    public CountryModel getCountryByName(String name) {
        // Matches Name, NameUs or NameTw. If two countries match, for example one's NameUs equals
        // another's Name, unique() throws.
        return getCountryDao().queryBuilder()
                .whereOr(CountryModelDao.Properties.Name.eq(name), CountryModelDao.Properties.NameUs.eq(name),
                        CountryModelDao.Properties.NameTw.eq(name)).build().unique();
    }

    /**
     * An unknown countryId yields an empty list, not null.
     */
    public List<ProvinceModel> getProvincesByCountryId(long countryId) {
        return getProvinceDao().queryBuilder().where(ProvinceModelDao.Properties.CountryID.eq(countryId)).build().list();
    }

    public List<CityModel> getCitiesByProvinceId(long provinceId) {
        return getCityDao().queryBuilder().where(CityModelDao.Properties.ProvinceID.eq(provinceId)).build().list();
    }

    public List<DistrictModel> getDistrictsByCityId(long cityId) {
        return getDistrictDao().queryBuilder().where(DistrictModelDao.Properties.CityID.eq(cityId)).build().list();
    }

    public ProvinceModel getProvinceByProvinceId(long provinceId) {
        return getProvinceDao().queryBuilder().where(ProvinceModelDao.Properties.ProvinceID.eq(provinceId)).build().unique();
    }

    public ProvinceModel getProvinceByName(String provinceName) {
        // Uses list() and takes the first match, so duplicate names do not throw the way
        // getCountryByName can. With no ordering, which duplicate comes first depends on the
        // database.
        List<ProvinceModel> list = getProvinceDao().queryBuilder()
                .whereOr(ProvinceModelDao.Properties.ProvinceName.eq(provinceName), ProvinceModelDao.Properties.ProvinceNameUs.eq(provinceName),
                        ProvinceModelDao.Properties.ProvinceNameTw.eq(provinceName)).build().list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public CityModel getCityByCityId(long cityId) {
        return getCityDao().queryBuilder().where(CityModelDao.Properties.CityID.eq(cityId)).build().unique();
    }

    public CityModel getCityByName(String cityName) {
        // Same first-match rule as getProvinceByName: a name shared by two cities returns
        // whichever row the query lists first.
        List<CityModel> list = getCityDao().queryBuilder()
                .whereOr(CityModelDao.Properties.Name.eq(cityName), CityModelDao.Properties.NameUs.eq(cityName),
                        CityModelDao.Properties.NameTw.eq(cityName)).build().list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public DistrictModel getDistrictByDistrictId(long districtId) {
        return getDistrictDao().queryBuilder().where(DistrictModelDao.Properties.DistrictID.eq(districtId)).build().unique();
    }

    private synchronized CountryModelDao getCountryDao() {
        // All four DAO getters go through the same shared countries helper, whichever account this
        // store holds.
        return LocalCountrySqliteHelper.getCountriesInstance().getCountryDao();
    }

    private synchronized ProvinceModelDao getProvinceDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getProvinceModelDao();
    }

    private synchronized CityModelDao getCityDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getCityModelDao();
    }

    private synchronized DistrictModelDao getDistrictDao() {
        return LocalCountrySqliteHelper.getCountriesInstance().getDistrictModelDao();
    }
}
