/*
 * Singleton that reads the region tables of the account's country DB store and turns them into
 * nested beans. getChinaProvinces and getAllCountry run on the DB command queue. They build trees
 * top down through the private fill helpers, from country to province to city to district, and
 * give each child its index in the list the store returned. The Sync methods query the store
 * directly on the calling thread and return null for a negative id or an empty name without
 * querying. getCityByName and getCityById wrap two of those in the same sequence the tree builders
 * use: start, queue, then either next and complete or error.
 */
package callara.client.android.library.controller;

import android.text.TextUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.CityBean;
import callara.client.android.library.bean.CountryBean;
import callara.client.android.library.bean.DistrictBean;
import callara.client.android.library.bean.ProvinceBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.CountryModel;
import callara.client.android.library.db.dao.DistrictModel;
import callara.client.android.library.db.dao.ProvinceModel;

import java.util.LinkedList;
import java.util.List;

public class ProvinceController extends BaseControllers {

    private ProvinceController() {
    }

    public static ProvinceController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final ProvinceController INSTANCE = new ProvinceController();
    }

    public static LinkedList<ProvinceBean> sChinaProvinceBeanLinkedList;
    public static LinkedList<CountryBean> sAllCountryBeanLinkedList;

    /**
     * callStart runs on the calling thread. The queued runnable then ends with either callError
     * alone or callNext followed by callComplete. The Controller is returned at once, before the
     * list exists.
     */
    public Controller getChinaProvinces(final Account account, final Listener<LinkedList<ProvinceBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                LinkedList<ProvinceBean> list = new LinkedList<>();
                // 1 is the country id of China
                List<ProvinceModel> provinceModels = account.getDBStoreManager().getCountryDBStore().getProvincesByCountryId(1L);
                // A null or empty province list is reported as a ClientException with message
                // fail, and the early return means callComplete is never reached on that path.
                if (provinceModels == null || provinceModels.isEmpty()) {
                    callError(controller, new ClientException("fail"));
                    return;
                }

                for (int index = 0; index < provinceModels.size(); index++) {
                    ProvinceModel provinceModel = provinceModels.get(index);
                    ProvinceBean provinceBean = new ProvinceBean(provinceModel);
                    // Position is the index in store order, so the third province returned gets 2.
                    provinceBean.setProvincePosition(index);
                    // Fills cities and their districts synchronously, so the whole subtree is
                    // built before the province joins the list. Each province costs one city query
                    // plus one district query per city.
                    fillCitiesToProvinceSync(account, provinceModel.getProvinceID(), provinceBean);
                    list.add(provinceBean);
                }

                callNext(controller, list);
                callComplete(controller);
            }
        });
        return controller;
    }

    /**
     * Builds the full four-level tree for every country. No position is set on CountryBean, only
     * on the levels below it.
     */
    public Controller getAllCountry(final Account account, final Listener<LinkedList<CountryBean>> listener) {
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                LinkedList<CountryBean> list = new LinkedList<>();
                List<CountryModel> countryModels = account.getDBStoreManager().getCountryDBStore().getAllCountries();
                if (countryModels == null || countryModels.isEmpty()) {
                    callError(controller, new ClientException("fail"));
                    return;
                }

                for (CountryModel countryModel : countryModels) {
                    CountryBean countryBean = new CountryBean(countryModel);
                    // One province query per country, then city and district queries below it, so
                    // the number of queries grows with the number of nodes in the tree.
                    fillProvincesToCountrySync(account, countryModel.getCountryID(), countryBean);
                    list.add(countryBean);
                }

                callNext(controller, list);
                callComplete(controller);
            }
        });
        return controller;
    }
    // ##########################################šĽ•ŚŹäŤôŹśČĎŤá™śúČŚĆļŚüüšŅ°śĀĮ####################################

    private void fillProvincesToCountrySync(Account account, long countryId, CountryBean countryBean) {
        // A country without provinces returns here with none added and is still put into the list
        // by getAllCountry. Only an empty top-level result counts as an error.
        List<ProvinceModel> provinceModels = account.getDBStoreManager().getCountryDBStore().getProvincesByCountryId(countryId);
        if (provinceModels == null || provinceModels.isEmpty()) {
            return;
        }

        for (int index = 0; index < provinceModels.size(); index++) {
            ProvinceModel provinceModel = provinceModels.get(index);
            ProvinceBean provinceBean = new ProvinceBean(provinceModel);
            provinceBean.setProvincePosition(index);
            fillCitiesToProvinceSync(account, provinceBean.getProvinceId(), provinceBean);
            countryBean.addProvince(provinceBean);
        }
    }

    private void fillCitiesToProvinceSync(Account account, long provinceId, ProvinceBean provinceBean) {
        // Same pattern one level down. The position written is the city's index within its own
        // province and restarts at 0 for each province.
        List<CityModel> cityModels = account.getDBStoreManager().getCountryDBStore().getCitiesByProvinceId(provinceId);
        if (cityModels == null || cityModels.isEmpty()) {
            return;
        }

        for (int index = 0; index < cityModels.size(); index++) {
            CityModel cityModel = cityModels.get(index);
            CityBean cityBean = new CityBean(cityModel);
            cityBean.setCityPosition(index);
            fillDistrictsToCitySync(account, cityBean.getCityId(), cityBean);
            provinceBean.addCity(cityBean);
        }
    }

    private void fillDistrictsToCitySync(Account account, long cityId, CityBean cityBean) {
        // Districts are the leaves. Each gets its index within its city, and nothing is queried
        // below them.
        List<DistrictModel> districtModels = account.getDBStoreManager().getCountryDBStore().getDistrictsByCityId(cityId);
        if (districtModels == null || districtModels.isEmpty()) {
            return;
        }

        for (int index = 0; index < districtModels.size(); index++) {
            DistrictModel districtModel = districtModels.get(index);
            DistrictBean districtBean = new DistrictBean(districtModel);
            districtBean.setDistrictPosition(index);
            cityBean.addDistrict(districtBean);
        }
    }
    // ##########################################ŚõĹŚģ∂/ÁúĀ/ŚłāšŅ°śĀĮŚŹäšŅģśĒĻ#######################################

    // ------------------------------------------ŚõĹŚģ∂šŅ°śĀĮ----------------------------------------------

    public CountryModel getCountryByCountryIdSync(final Account account, final int countryId) {
        // A negative id returns null without a query. An id of 0 or above goes to the store.
        if (countryId < 0) {
            return null;
        }
        CountryModel country =
                account.getDBStoreManager().getCountryDBStore().getCountryByCountryId(countryId);
        return country;
    }

    public CountryModel getCountryByNameSync(final Account account, final String countryName) {
        // TextUtils.isEmpty treats both null and zero-length names as empty and returns null for
        // them. A whitespace-only name still reaches the store.
        if (TextUtils.isEmpty(countryName)) {
            return null;
        }

        CountryModel country =
                account.getDBStoreManager().getCountryDBStore().getCountryByName(countryName);
        return country;
    }

    // ------------------------------------------ÁúĀšĽĹšŅ°śĀĮ----------------------------------------------

    public ProvinceModel getProvinceByIdSync(final Account account, final int provinceId) {
        if (provinceId < 0) {
            return null;
        }
        ProvinceModel province =
                account.getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(provinceId);
        return province;
    }

    public ProvinceModel getProvinceByNameSync(final Account account, final String provinceName) {
        if (TextUtils.isEmpty(provinceName)) {
            return null;
        }

        ProvinceModel province =
                account.getDBStoreManager().getCountryDBStore().getProvinceByName(provinceName);
        return province;
    }

    public ProvinceModel getProvinceByCityIdSync(final Account account, final int cityId) {
        // Two lookups: the city by id, then the province by that city's province ID. A missing
        // city gives null without the second query.
        if (cityId < 0) {
            return null;
        }
        CityModel cityModel =
                account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
        if (cityModel != null) {
            ProvinceModel province =
                    account.getDBStoreManager().getCountryDBStore().getProvinceByProvinceId(cityModel.getProvinceID());
            return province;
        }
        return null;
    }

    public CountryModel getCountryByCityIdSync(final Account account, final int cityId) {
        // Same two-step lookup as getProvinceByCityIdSync, but it follows the city's country ID
        // instead.
        if (cityId < 0) {
            return null;
        }
        CityModel cityModel =
                account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
        if (cityModel != null) {
            CountryModel country =
                    account.getDBStoreManager().getCountryDBStore().getCountryByCountryId(cityModel.getCountryID());
            return country;
        }
        return null;
    }

    // ------------------------------------------ŚłāśąŅśÉďPśöĘÁďī=----------------------------------------------

    public Controller getCityByName(final Account account, final String cityName, final Listener<CityModel> listener) {
        // Every null from getCityByNameSync becomes a callError with message fail, whether it came
        // from an empty name or from no matching row, so the listener cannot tell the two apart.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                CityModel city = getCityByNameSync(account, cityName);
                if (city == null) {
                    callError(controller, new ClientException("fail"));
                    return;
                }
                callNext(controller, city);
                callComplete(controller);
            }
        });
        return controller;
    }

    public Controller getCityById(final Account account, final int cityId, final Listener<CityModel> listener) {
        // Same flow keyed by id. A negative cityId ends in callError without touching the DB.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        runToAsyncCommandQueueWithDB(new Runnable() {
            @Override
            public void run() {
                CityModel city = getCityByIdSync(account, cityId);
                if (city == null) {
                    callError(controller, new ClientException("fail"));
                    return;
                }
                callNext(controller, city);
                callComplete(controller);
            }
        });
        return controller;
    }

    public CityModel getCityByIdSync(final Account account, final int cityId) {
        if (cityId < 0) {
            return null;
        }

        CityModel city =
                account.getDBStoreManager().getCountryDBStore().getCityByCityId(cityId);
        return city;
    }

    public CityModel getCityByNameSync(final Account account, final String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }

        CityModel city =
                account.getDBStoreManager().getCountryDBStore().getCityByName(cityName);
        return city;
    }

    // ------------------------------------------ŚĆļŚüčpśöĘÁďī=----------------------------------------------

    public DistrictModel getDistrictByIdSync(Account account, int districtId) {
        // Same negative-id guard as the other id lookups. District 0 is still queried.
        if (districtId < 0) {
            return null;
        }

        DistrictModel district =
                account.getDBStoreManager().getCountryDBStore().getDistrictByDistrictId(districtId);
        return district;
    }

}
