/*
 * Robolectric tests for the Show tab's list screens. Each test first seeds the server state
 * through ShowTabSession helpers, by creating users, shares and likes, by sending raw requests as
 * a user, or by writing table records directly. It then logs in a viewer and builds one screen
 * from an Intent. It checks either the rows the screen shows once they have loaded, or the Intent
 * the screen starts when a row is tapped. Two cases pass bad extras, a zero section id and a
 * dynamicType of 0, and expect the screen to be finishing right after setup.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MagazineListActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDayRankActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareRankActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.as;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.record;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.row;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.share;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the Show tab's lists (jobs 3, 4, 5, 6, 15, 20): a category, following a popular
 * star, headline sections, like rankings, the pet magazine and who liked a share.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Points the Intent at the given class through the application context, so callers only add
     * extras. setup() runs the activity through create, start and resume before returning it, so
     * any loading the screen starts on creation has already begun.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Sends the like request as user uid, with the share id joined into the JSON text as a bare
     * number; for a shareId of 42 the body is {"targetId":42,"dynamicType":1}.
     */
    private static void like(long uid, long shareId) {
        as(uid, "dynamic/likeDynamic", "{\"targetId\":" + shareId + ",\"dynamicType\":1}");
    }

    @Test
    public void theLatestAndNearbyCategoriesListTheirSharesAndAnUnknownTagNone() throws Exception {
        share(user("Bella"), "Fresh snow for the puppy", null);
        // The second author posts through the raw request so the share carries a location name and
        // coordinates given as whole numbers, which lets it be listed under the nearby category.
        as(user("Carl"), "dynamic/addTextShare", "{\"type\":4,\"content\":\"Sunny lawn by the lake\",\"location\":\"Lake Park\",\"longLat\":31230000,\"longLng\":121470000}");
        // The viewer is a third user, so neither share is the viewer's own.
        logIn("Ann");

        // The unknown tag's screen opens first: by the time the others' answers are shown, an answer of its own would be too.
        RecyclerView none = open(DynamicRecommendActivity.class, new Intent().putExtra("tag", "no such tag")).findViewById(R.id.recycle_view);
        // Category tags are the app's own string resources, so the extra matches the label the
        // screen compares against in any locale.
        RecyclerView near = open(DynamicRecommendActivity.class,
                new Intent().putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.near))).findViewById(R.id.recycle_view);
        RecyclerView latest = open(DynamicRecommendActivity.class,
                new Intent().putExtra("tag", RuntimeEnvironment.getApplication().getString(R.string.moments_post_list_category_new))).findViewById(R.id.recycle_view);
        // A single wait covers both lists, so the assertions below run only after both screens
        // have answered.
        await(() -> row(latest, "Fresh snow for the puppy") != null && row(near, "Sunny lawn by the lake") != null);
        // The first share was made without a location, so the nearby list must leave it out even
        // though the latest list shows it.
        assertNull(row(near, "Fresh snow for the puppy"));
        assertNull(row(none, "Fresh snow for the puppy"));
    }

    @Test
    public void aSectionOpensWithItsModulesAndAZeroIdClosesIt() throws Exception {
        long shareId = share(user("Bella"), "Ten tips for new owners", null);
        JsonObject section = new JsonObject();
        // The id comes from the state's id sequence and is used both as the table key and as the
        // record's id property, so the list row and the detail lookup agree.
        long sectionId = server().state.nextId();
        section.addProperty("id", sectionId);
        section.addProperty("title", "Starter guide");
        section.addProperty("summary", "For first pets");
        section.addProperty("image", "");
        JsonObject mod = new JsonObject();
        mod.addProperty("modName", "First week");
        JsonArray ids = new JsonArray();
        // The module refers to the share by id, so the detail screen has to resolve the id into
        // the share's content to show it.
        ids.add(shareId);
        mod.add("shareIds", ids);
        JsonArray mods = new JsonArray();
        mods.add(mod);
        section.add("mods", mods);
        server().state.table("section").put(sectionId, section);
        logIn("Ann");

        SectionListActivity list = open(SectionListActivity.class, new Intent());
        RecyclerView sections = list.findViewById(R.id.recycler_view);
        await(() -> row(sections, "Starter guide") != null);
        tap(row(sections, "Starter guide"));
        Intent next = shadowOf(list).getNextStartedActivity();
        // getLongExtra defaults to 0, so a missing extra fails this check rather than matching by
        // chance.
        assertEquals(sectionId, next.getLongExtra("sectionId", 0));

        // Reusing the captured Intent opens the detail exactly as the list asked for it.
        SectionDetailActivity detail = open(SectionDetailActivity.class, next);
        RecyclerView modules = detail.findViewById(R.id.recycler_view);
        await(() -> row(modules, "First week") != null && row(modules, "Ten tips for new owners") != null);

        // A sectionId of 0 makes the screen finish during setup, so no await is needed.
        assertTrue(open(SectionDetailActivity.class, new Intent().putExtra("sectionId", 0L)).isFinishing());
    }

    @Test
    public void todaysRankingOrdersByLikesAndAPastDayOpensFromTheHistory() throws Exception {
        long author = user("Bella");
        long popular = share(author, "Popular today", "http://127.0.0.1/a.png");
        share(author, "Quiet today", "http://127.0.0.1/b.png");
        // Two likes on one share against none on the other fix the order: the popular share comes
        // first, with a count of 2.
        like(user("Carl"), popular);
        like(user("Dora"), popular);
        long old = share(author, "Popular last week", "http://127.0.0.1/c.png");
        // A week in milliseconds is 7 × 24 × 3600000 = 604800000, so weekAgo is that far before
        // now.
        long weekAgo = System.currentTimeMillis() - 7 * 24 * 3600000L;
        // Backdating the third share moves it out of today's ranking, so the history page has a
        // past day to list.
        record("share", old).addProperty("createTime", weekAgo);
        logIn("Ann");

        ShareRankActivity ranks = open(ShareRankActivity.class, new Intent());
        ListView today = ranks.findViewById(R.id.users_recycler_view);
        await(() -> today.getAdapter() != null && today.getAdapter().getCount() > 0);
        // The row view is built straight from the adapter with no recycled view, which does not
        // depend on the ListView having laid out its children.
        View first = today.getAdapter().getView(0, null, today);
        assertTrue(shows(first, "2"));

        ((ViewPager) ranks.findViewById(R.id.view_pager)).setCurrentItem(1);
        // The history page's list has the same id as today's list. If the id lookup returns a
        // RecyclerView it is used; otherwise the pager is searched for one.
        RecyclerView history = ranks.findViewById(R.id.users_recycler_view) instanceof RecyclerView
                ? (RecyclerView) ranks.findViewById(R.id.users_recycler_view) : historyList(ranks);
        await(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
        // Tapping a history item's more view has to start the single-day ranking screen.
        tap(ShowTabSession.item(history, R.id.more));
        Intent day = shadowOf(ranks).getNextStartedActivity();
        assertEquals(ShareDayRankActivity.class.getName(), day.getComponent().getClassName());
    }

    /** The history page's list (the day page's list has the same id). */
    private static RecyclerView historyList(ShareRankActivity ranks) {
        // The search starts at the pager, so it only reaches lists on its pages; today's page
        // holds a ListView, so the first RecyclerView found is the history list.
        View pager = ranks.findViewById(R.id.view_pager);
        return findRecycler(pager);
    }

    /**
     * Depth-first search in child index order that returns the first RecyclerView found. A view
     * that is neither a RecyclerView nor a ViewGroup, including null, gives null.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStarIsFollowedFromThePopularStars() throws Exception {
        long star = user("Starry");
        // The test relies on setting authUserType to 1 on the account's user object to have this
        // user listed among the popular stars.
        server().state.accounts.get(star).user.addProperty("authUserType", 1);
        long me = logIn("Ann");

        DynamicRecommendStarActivity stars = open(DynamicRecommendStarActivity.class, new Intent());
        RecyclerView list = stars.findViewById(R.id.recycle_view);
        await(() -> row(list, "Starry") != null);
        tap(row(list, "Starry").findViewById(R.id.attention));
        // Passes only once a follow record exists with the viewer as uid and the star as
        // friendUid. A follow in the other direction would not satisfy it.
        await(() -> server().state.table("follow").values().stream()
                .anyMatch(f -> f.get("uid").getAsLong() == me && f.get("friendUid").getAsLong() == star));
    }

    @Test
    public void theMagazineListsItsIssues() throws Exception {
        // Copying an existing news record gives the new issue every field the list reads. deepCopy
        // leaves the template record unchanged, and an empty news table would fail here.
        JsonObject news = server().state.table("news").firstEntry().getValue().deepCopy();
        long id = server().state.nextId();
        news.addProperty("newsId", id);
        news.addProperty("categoryId", 45);
        news.addProperty("title", "Spring issue: pets and pollen");
        // The new record gets its own id, title and the current createTime, so it does not
        // duplicate the template in the list.
        news.addProperty("createTime", System.currentTimeMillis());
        server().state.table("news").put(id, news);
        logIn("Ann");

        MagazineListActivity magazine = open(MagazineListActivity.class, new Intent());
        RecyclerView issues = magazine.findViewById(R.id.recycle_view);
        await(() -> row(issues, "Spring issue: pets and pollen") != null);
    }

    @Test
    public void theLikersOfAShareAreListedAndABadTargetClosesTheScreen() throws Exception {
        long author = user("Bella");
        long shareId = share(author, "Like me", null);
        like(user("Carl"), shareId);
        logIn("Ann");

        // The screen needs the owner's uid, the type and the target id, and it lists the users who
        // liked that target.
        DynamicLikesActivity likes = open(DynamicLikesActivity.class,
                new Intent().putExtra("uid", author).putExtra("dynamicType", 1).putExtra("targetId", shareId));
        RecyclerView users = likes.findViewById(R.id.recycle_view);
        await(() -> row(users, "Carl") != null);

        // With dynamicType 0 and no uid, the screen finishes during setup.
        assertTrue(open(DynamicLikesActivity.class, new Intent().putExtra("dynamicType", 0).putExtra("targetId", shareId)).isFinishing());
    }
}
