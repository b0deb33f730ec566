/*
 * Opens a CountryDBStore for a fixed account and looks places up by name and by parent id, walking
 * from country to province, city and district. setUp assigns BaseApplication.app before it builds
 * the store.
 */
package callara.client.android.library.store.local.db;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.CityModel;
import callara.client.android.library.db.dao.ProvinceModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The bundled places database (assets/countries370.db) read through the country, province, city
 * and district DAOs, as the address pickers and the third-party sign-up's city lookup read it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryDBStoreTest {

    private CountryDBStore mStore;

    @Before
    public void setUp() {
        // The same assignment comes before the store's construction in each of these store tests'
        // setUp.
        BaseApplication.app = RuntimeEnvironment.getApplication();
        mStore = new CountryDBStore(new Account(1002L));
    }

    @Test
    public void placesAreFoundDownTheirLevelsAndByAnyOfTheirNames() {
        // The English and the Chinese name give the same country id, so either one works as the
        // lookup key.
        long china = mStore.getCountryByName("China").getCountryID();
        assertEquals(china, mStore.getCountryByName("中國").getCountryID());
        ProvinceModel shanghai = mStore.getProvinceByName("Shanghai");
        assertEquals(china, shanghai.getCountryID());
        // The test searches the whole province list for Shanghai's id rather than expecting it at
        // a fixed position.
        boolean listed = false;
        for (ProvinceModel p : mStore.getProvincesByCountryId(china)) {
            listed |= p.getProvinceID() == shanghai.getProvinceID();
        }
        assertTrue(listed);

        CityModel city = mStore.getCityByName("上海");
        assertEquals(shanghai.getProvinceID(), city.getProvinceID());
        // Expects Pudong to be the first district listed for the city, so this depends on the
        // order of the bundled rows.
        assertEquals("Pudong", mStore.getDistrictsByCityId(city.getCityID()).get(0).getNameUs());
        // A name missing from the database gives null, not an exception.
        assertNull(mStore.getCityByName("Atlantis"));
    }
}
