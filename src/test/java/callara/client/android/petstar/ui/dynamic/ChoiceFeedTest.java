/*
 * Robolectric tests that start the whole MainActivity and check the Show tab's first two pages.
 * Each test seeds shares by new users, logs in a viewer, builds the main screen without an Intent
 * and waits for the seeded text to appear. The like test then clicks the heart and checks the
 * share's server record, and the followed-feed test switches the pager to its second page.
 */
package callara.client.android.petstar.ui.dynamic;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.follow;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.item;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.share;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertFalse;

/**
 * The Show tab's feeds as the main screen opens them (jobs 1, 2): the curated Choice feed and
 * the feed of followed users.
 */
@RunWith(RobolectricTestRunner.class)
public class ChoiceFeedTest {

    @Test
    public void choiceFeedShowsTheNewShares() throws Exception {
        long author = user("Bella");
        share(author, "Morning walk in the park", null);
        logIn("Ann");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = main.findViewById(R.id.view_pager_shared);
        // The text is looked up anywhere under the pager, so it does not matter which child list
        // draws it.
        await(() -> shows(page, "Morning walk in the park"));
    }

    @Test
    public void tappingTheHeartLikesTheShare() throws Exception {
        long author = user("Bella");
        long shareId = share(author, "A cat on the sofa", null);
        long me = logIn("Ann");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.choice_shares_list_view);
        await(() -> shows(list, "A cat on the sofa"));
        // The heart is clicked only after the wait has shown the share, so the item view exists.
        item(list, R.id.like_btn).performClick();
        // Gson compares JsonPrimitive numbers by their value, so a long uid matches an entry
        // stored as a number.
        await(() -> server().state.table("share").get(shareId).getAsJsonArray("likeUids").contains(new JsonPrimitive(me)));
    }

    @Test
    public void followedFeedShowsTheSharesOfFollowedUsers() throws Exception {
        long followed = user("Bella");
        long other = user("Carl");
        share(followed, "Bath day for Max", null);
        share(other, "Not followed here", null);
        long me = logIn("Ann");
        // The follow is set up after logIn because it needs the viewer's uid, and before the main
        // screen is built, which loads the followed feed.
        follow(me, followed);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager_shared)).setCurrentItem(1);
        // Page 1 of the pager is the followed feed, and its list is found from the main screen by
        // id.
        View feed = main.findViewById(R.id.recycle_view);
        await(() -> shows(feed, "Bath day for Max"));
        // Checked after the wait, so the feed has already loaded and the missing share is really
        // left out, not merely still loading.
        assertFalse(shows(feed, "Not followed here"));
    }
}
