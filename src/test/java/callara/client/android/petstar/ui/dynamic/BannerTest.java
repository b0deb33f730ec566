package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import callara.client.android.uilibrary.publicview.AdsView;
import standin.server.State;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A promo banner (job 16): the Choice feed's banner opens its page; one of an unknown open type
 * opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /** An ad of the Choice banner (place 1), as the stand-in's operators put one there. */
    private static void ad(int openType, String url) {
        State state = server().state;
        JsonObject ad = new JsonObject();
        long id = state.nextId();
        ad.addProperty("id", id);
        ad.addProperty("placeType", 1);
        ad.addProperty("openType", openType);
        ad.addProperty("redirectUrl", url);
        ad.addProperty("imageUrl", server().url() + "/files/ad-" + id);
        ad.addProperty("content", "Spring promo");
        state.table("ad").put(id, ad);
    }

    /**
     * The main screen once its Choice banner shows the ads, with the screens it opened by itself
     * taken off the started list.
     */
    private static MainActivity mainScreenWithBanner() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        RecyclerView list = main.findViewById(R.id.choice_shares_list_view);
        await(() -> list.findViewById(R.id.ad_view) != null);
        // The banner row shows the ads kept from the last load; the feed loads them anew each time
        // the user comes back to it (here from another screen).
        screen.pause().resume();
        await(() -> {
            AdsView banner = list.findViewById(R.id.ad_view);
            return banner != null && banner.hasData();
        });
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened by itself
        }
        return main;
    }

    /** The banner's page at that position, made by its adapter as the pager makes it. */
    private static View page(ViewPager pager, int position) {
        return (View) pager.getAdapter().instantiateItem(pager, position);
    }

    @Test
    public void aBannerOpensItsPageAndOneOfAnUnknownTypeNothing() throws Exception {
        ad(1, "http://127.0.0.1/spring-promo");
        ad(9, "http://127.0.0.1/unknown");
        logIn("Ann");

        MainActivity main = mainScreenWithBanner();
        ViewPager pager = ((RecyclerView) main.findViewById(R.id.choice_shares_list_view)).findViewById(R.id.ad_view_pager);
        ShadowActivity started = shadowOf(main);

        tap(page(pager, 0).findViewById(R.id.img));
        Intent web = started.getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/spring-promo", web.getStringExtra("url"));

        tap(page(pager, 1).findViewById(R.id.img));
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void aBannerOfTwoStartsOnTheFirstAd() throws Exception {
        server().state.table("ad").clear();
        ad(1, "http://127.0.0.1/first-promo");
        ad(1, "http://127.0.0.1/second-promo");
        logIn("Ann");

        MainActivity main = mainScreenWithBanner();
        ViewPager pager = ((RecyclerView) main.findViewById(R.id.choice_shares_list_view)).findViewById(R.id.ad_view_pager);
        ShadowActivity started = shadowOf(main);

        // The page the banner starts on is the first ad's.
        tap(page(pager, pager.getCurrentItem()).findViewById(R.id.img));
        Intent web = started.getNextStartedActivity();
        server().state.table("ad").clear();
        assertEquals("http://127.0.0.1/first-promo", web.getStringExtra("url"));
    }
}
