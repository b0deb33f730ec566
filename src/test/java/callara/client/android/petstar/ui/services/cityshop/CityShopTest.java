/*
 * Robolectric tests that drive the city-shop screens after logging in the user "Ann", using
 * records from the State tables that state() returns. Each test launches a screen from a bare host
 * Activity, waits with await until the screen has loaded, acts on its views, and then checks one
 * of three things: the Intent the screen started, the last toast, or the records the tables now
 * hold. The helpers shop and records look up records by name or by field value. The helpers detail
 * and mapTab bring a screen to the point where a test starts acting on it.
 */
package callara.client.android.petstar.ui.services.cityshop;

import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.library.http.bean.BusinessInfoBean;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ui.services.ServicesSession.await;
import static callara.client.android.petstar.ui.services.ServicesSession.lastToast;
import static callara.client.android.petstar.ui.services.ServicesSession.logIn;
import static callara.client.android.petstar.ui.services.ServicesSession.clickRight;
import static callara.client.android.petstar.ui.services.ServicesSession.next;
import static callara.client.android.petstar.ui.services.ServicesSession.pause;
import static callara.client.android.petstar.ui.services.ServicesSession.row;
import static callara.client.android.petstar.ui.services.ServicesSession.state;
import static callara.client.android.petstar.ui.services.ServicesSession.text;
import static callara.client.android.petstar.ui.services.ServicesSession.view;
import static callara.client.android.petstar.ui.services.ServicesSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * City shops: the shop list, its map tab's categories (the map's pins need the
 * map engine, which does not run on the JVM) and search, a shop with its reviews, calling it,
 * its address and route, reporting wrong details, reviewing it and deleting my review; then the
 * checks the jobs rest on. The shops are the stand-in's seeded ones.
 */
@RunWith(RobolectricTestRunner.class)
public class CityShopTest {

    /**
     * The State tables, fetched afresh in setUp before each test; tests read them to find seeded
     * shops and to see what the screens' actions stored.
     */
    private State mState;
    private JsonObject mMe;
    /**
     * A plain Activity built and set up through Robolectric that launches each screen; next(mHost,
     * ...) then takes the screen it started.
     */
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the tables state() returns and from a
        // logged-in user.
        mState = state();
        mMe = logIn("Ann");
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Scans the shop table for a record whose name equals the given one and returns its id.
     */
    private long shop(String name) {
        for (JsonObject shop : mState.table("shop").values()) {
            if (shop.get("name").getAsString().equals(name)) {
                return shop.get("id").getAsLong();
            }
        }
        // Reached only when no record matched, so a misspelt or missing shop fails the test with
        // the name in the error instead of returning a made-up id.
        throw new AssertionError(name);
    }

    /**
     * Collects every record of the table whose numeric field equals value, in the table's
     * iteration order; the list is empty when nothing matches, which the waits use to tell "not
     * yet stored" from "stored".
     */
    private List<JsonObject> records(String table, String field, long value) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject record : mState.table(table).values()) {
            if (record.get(field).getAsLong() == value) {
                list.add(record);
            }
        }
        return list;
    }

    /**
     * Opens the shop screen for shopId and waits until its name view holds text, which the tests
     * take as the sign that the shop's details have arrived.
     */
    private ShopDetailActivity detail(long shopId) {
        ShopDetailActivity.launch(mHost, shopId);
        ShopDetailActivity screen = next(mHost, ShopDetailActivity.class);
        await(() -> !text(screen, R.id.name).isEmpty());
        return screen;
    }

    /**
     * The shop screen switched to its map tab. The map's shops come as pins drawn by the map
     * engine, which does not run here, so no camera move has finished.
     */
    private ShopMainActivity mapTab() {
        ShopMainActivity.launch(mHost);
        ShopMainActivity screen = next(mHost, ShopMainActivity.class);
        // The view is checked before rows reads its adapter. Four is the shop count that
        // theShopListShowsTheShops also waits for, so the list has finished loading before the tab
        // switch.
        await(() -> screen.findViewById(R.id.recycler_view) != null && rows(screen, R.id.recycler_view).size() == 4);
        pause();
        // The right-hand title action switches to the map tab, whose filter button the next wait
        // looks for.
        clickRight(screen);
        await(() -> screen.findViewById(R.id.filter_btn) != null);
        return screen;
    }

    /**
     * Returns the adapter's data list of the given RecyclerView; the cast assumes a
     * CommonRcvAdapter of BusinessInfoBean, and a list view that is not there yet would fail,
     * hence the null checks in the waits that call this.
     */
    @SuppressWarnings("unchecked")
    private static List<BusinessInfoBean> rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        return ((CommonRcvAdapter<BusinessInfoBean>) list.getAdapter()).getData();
    }

    @Test
    public void theShopListShowsTheShops() {
        ShopMainActivity.launch(mHost);
        ShopMainActivity screen = next(mHost, ShopMainActivity.class);
        // The test's only check is this wait for all four seeded shops to reach the list.
        await(() -> screen.findViewById(R.id.recycler_view) != null && rows(screen, R.id.recycler_view).size() == 4);
    }

    @Test
    public void aSearchFindsTheShopsByName() {
        SearchShopActivity.launch(mHost, 0, 0);
        SearchShopActivity screen = next(mHost, SearchShopActivity.class);
        // The keyword field is found as the first child of the search layout, so changing that
        // layout's child order breaks this lookup.
        EditText keyword = (EditText) ((ViewGroup) screen.findViewById(R.id.search_layout)).getChildAt(0);
        keyword.setText("vet");
        // Sending the search editor action starts the search, as the keyboard's search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword "vet" should match exactly one seeded shop, whose name the next line checks.
        await(() -> rows(screen, R.id.search_result_listview).size() == 1);
        assertEquals("Riverside Vet Clinic", rows(screen, R.id.search_result_listview).get(0).name);
    }

    @Test
    public void aShopShowsItsDetailsAndTakesAReport() {
        long shopId = shop("City Animal Hospital");
        ShopDetailActivity screen = detail(shopId);
        assertEquals("City Animal Hospital", text(screen, R.id.name));
        // The correct control opens the sheet of report types that the next wait looks for in the
        // window's views.
        view(screen, R.id.correct).performClick();
        // The sheet of report types: the shop does not exist (101), the address is wrong (102), ...
        await(() -> screen.getWindow().getDecorView().findViewById(102) != null);
        screen.getWindow().getDecorView().findViewById(102).performClick();
        await(() -> records("shopCorrection", "shopId", shopId).size() == 1);
        // Sheet item 102 is stored as correction type 2.
        assertEquals(2, records("shopCorrection", "shopId", shopId).get(0).get("type").getAsInt());
        // The success toast is checked only after the correction record exists.
        await(() -> screen.getString(R.string.shop_correct_success_hint).equals(lastToast()));
    }

    @Test
    public void callingAShopWithOneNumberOpensTheDialer() {
        // A dialer is installed on the device.
        Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:010-5550200"));
        // The ResolveInfo registered for this exact ACTION_DIAL Intent makes the package manager
        // report an app that can dial this number; the shop's seeded number must match the one in
        // the Intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.dialer";
        info.activityInfo.name = "Dialer";
        shadowOf(mHost.getPackageManager()).addResolveInfoForIntent(dialer, info);
        ShopDetailActivity screen = detail(shop("City Animal Hospital"));
        view(screen, R.id.tel_layout).performClick();
        // getNextStartedActivity gives the Intent the screen started, checked for the dial action
        // and the shop's number.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:010-5550200"), dial.getData());
    }

    @Test
    public void aReviewIsPublishedAndItsAuthorDeletesIt() throws Exception {
        long shopId = shop("Happy Paws Pet Shop");
        ShopPublishReviewActivity.launch(mHost, shopId);
        ShopPublishReviewActivity screen = next(mHost, ShopPublishReviewActivity.class);
        ((EditText) screen.findViewById(R.id.content)).setText("Friendly staff and a clean shop.");
        // The right-hand action publishes the review. The next two waits show that it was stored
        // for this shop and that the screen then closes.
        clickRight(screen);
        await(() -> records("shopReview", "shopId", shopId).size() == 1);
        await(screen::isFinishing);
        // The review's id is kept so that its deletion can be checked by id at the end.
        long reviewId = records("shopReview", "shopId", shopId).get(0).get("id").getAsLong();

        // My review in the shop's list opens with the delete action.
        ShopDetailActivity shopScreen = detail(shopId);
        await(() -> row(view(shopScreen, R.id.listview), "Friendly staff and a clean shop.") != null);
        row(view(shopScreen, R.id.listview), "Friendly staff and a clean shop.").performClick();
        // The review screen is taken from shopScreen, since that screen started it.
        ShopReviewDetailActivity review = next(shopScreen, ShopReviewDetailActivity.class);
        assertEquals("Friendly staff and a clean shop.", text(review, R.id.content));
        clickRight(review);
        await(() -> review.getWindow().getDecorView().findViewById(101) != null);
        review.getWindow().getDecorView().findViewById(101).performClick();
        // The review has left the table once the delete request has been handled.
        await(() -> mState.table("shopReview").get(reviewId) == null);
    }

    @Test
    public void aReviewNeedsAtLeast15AndAtMost200Characters() throws Exception {
        ShopPublishReviewActivity.launch(mHost, shop("Fluffy Grooming"));
        ShopPublishReviewActivity screen = next(mHost, ShopPublishReviewActivity.class);
        EditText content = screen.findViewById(R.id.content);
        // "Nice shop." is 10 characters, under the 15 the rule needs.
        content.setText("Nice shop.");
        clickRight(screen);
        assertEquals(screen.getString(R.string.shop_publish_less_tip), lastToast());
        // new char[201] holds 201 NUL characters and replace turns each into 'a', giving a text
        // one past the 200 limit.
        content.setText(new String(new char[201]).replace('\0', 'a'));
        pause();
        clickRight(screen);
        assertEquals(screen.getString(R.string.shop_publish_tanto_tip), lastToast());
        // Neither too-short nor too-long text closes the screen.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theShopsAddressOpensItsMapAndARouteThere() throws Exception {
        // The device knows where the user is.
        ClientLocation here = new ClientLocation();
        here.setLatitude(39.91);
        here.setLongitude(116.39);
        // Saves a last known location before the shop screen opens, so the route has a starting
        // point.
        ClientLocationStore.getInstance().saveLastClientLocation(here);
        ShopDetailActivity screen = detail(shop("Riverside Vet Clinic"));
        view(screen, R.id.address_layout).performClick();
        // The map screen is taken from the shop screen, which started it.
        ShopDetailLocationActivity map = next(screen, ShopDetailLocationActivity.class);
        assertEquals("Riverside Vet Clinic", text(map, R.id.name));
        // The right-hand action on the map screen starts an ACTION_VIEW Intent for the route.
        clickRight(map);
        Intent route = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Only the destination is checked: the route's data must contain daddr beginning with
        // latitude 39.88.
        assertTrue(route.getData().toString().contains("daddr=39.88"));
    }

    @Test
    public void theMapTabOffersTheShopCategories() {
        ShopMainActivity screen = mapTab();
        // The visible map container shows that the tab switch happened.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.near_map).getVisibility());
        // The filter button opens the category layout, which should list the seeded categories by
        // name.
        view(screen, R.id.filter_btn).performClick();
        await(() -> shows(view(screen, R.id.filter_layout), "Pet hospital") && shows(view(screen, R.id.filter_layout), "Grooming"));
    }

    @Test
    public void anotherMapCategoryIsPickedBeforeTheMapHasMoved() {
        ShopMainActivity screen = mapTab();
        view(screen, R.id.filter_btn).performClick();
        await(() -> shows(view(screen, R.id.filter_layout), "Grooming"));
        row(view(screen, R.id.filter_layout), "Grooming").performClick();
        assertEquals("Grooming", text(screen, R.id.filter_btn));
        // Both checks follow the click without waiting: the button takes the category's label and
        // the category layout hides at once, with no map move having finished.
        assertEquals(View.GONE, screen.findViewById(R.id.filter_layout).getVisibility());
    }
}
