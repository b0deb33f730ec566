/*
 * Robolectric tests that seed server tables through StandInSession, open the favourites and
 * joined-circle screens, and check what they list and remove. setUp logs a user in and takes the
 * first stored circle. savedPost writes a post row plus a "collect" row pointing at it, so each
 * call adds one favourite. The favourites tests then enter edit mode from the title bar, select
 * all and delete. They use await until both the server table and the RecyclerView reflect the
 * change.
 */
package callara.client.android.petstar.ui.person.me;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertTrue;

/**
 * Favourites and communities (jobs 62, 63): a circle post the user saved, listed and removed;
 * the circle the user joined, listed.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndCommunitiesTest {

    /**
     * The logged-in user's row as logIn returns it; its "uid" is copied onto every post and
     * collect row built here.
     */
    private JsonObject mUser;
    private JsonObject mCircle;

    @Before
    public void setUp() {
        mUser = logIn("Ann");
        // firstEntry is a NavigableMap call, so the circle with the lowest key is taken. An empty
        // "circle" table would make getValue throw here, failing every test in setUp.
        mCircle = server().state.table("circle").firstEntry().getValue();
    }

    /** A post of the circle (as the moments store keeps one) that the user saved. */
    private void savedPost(String content) {
        long now = System.currentTimeMillis();
        JsonObject post = new JsonObject();
        // Post and collect rows draw from the same nextId counter, so their ids never clash within
        // one table.
        long id = server().state.nextId();
        post.addProperty("id", id);
        post.add("uid", mUser.get("uid"));
        post.add("circleId", mCircle.get("id"));
        post.add("topicIds", new JsonArray());
        post.add("tagIds", new JsonArray());
        post.addProperty("content", content);
        post.addProperty("type", 4);
        post.add("imageUrls", new JsonArray());
        post.addProperty("address", "");
        post.addProperty("createTime", now);
        post.addProperty("extTime", now);
        post.add("likeUids", new JsonArray());
        post.add("likeTimes", new JsonObject());
        // The post is stored first; the collect row below refers to it only through targetId set
        // to this id.
        server().state.table("post").put(id, post);
        JsonObject collect = new JsonObject();
        long collectId = server().state.nextId();
        collect.addProperty("id", collectId);
        collect.add("uid", mUser.get("uid"));
        collect.addProperty("type", 7);
        collect.addProperty("targetId", id);
        collect.addProperty("createTime", now);
        server().state.table("collect").put(collectId, collect);
    }

    @Test
    public void aSavedPostIsListedAndRemoved() {
        savedPost("Our first walk");
        // setup() runs the activity through create, start and resume, which starts the list load
        // the next line waits on.
        MyFavoritesActivity favorites = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        // The list fills asynchronously, so the test waits on the text instead of asserting at
        // once.
        await(() -> shows(list, "Our first walk"));
        ((TitleBar) favorites.findViewById(R.id.titleBar)).getRightView().performClick();
        // Select-all then delete sends the removal for every checked favourite, here the single
        // one saved above.
        favorites.findViewById(R.id.all_check_layout).performClick();
        favorites.findViewById(R.id.delete).performClick();
        // The server check shows the collect row was removed; the list check after it shows the
        // screen also dropped the row. The post row itself stays in the "post" table.
        await(() -> server().state.table("collect").isEmpty());
        await(() -> !shows(list, "Our first walk"));
    }

    @Test
    public void theListCanBeRefreshedAgainAfterEditing() throws Exception {
        // Two favourites, so select-all has more than one row to check and delete.
        savedPost("Our first walk");
        savedPost("At the beach");
        MyFavoritesActivity favorites = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.favorites_recycler_view);
        View refresh = favorites.findViewById(R.id.pull_to_refresh);
        await(() -> shows(list, "At the beach"));
        TitleBar titleBar = favorites.findViewById(R.id.titleBar);
        // Edit mode left with the back key.
        titleBar.getRightView().performClick();
        // Leaving edit mode through onKeyDown must re-enable pull-to-refresh at once, so this
        // assertion uses no await.
        favorites.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(refresh.isEnabled());
        // Edit mode left by deleting.
        Thread.sleep(700);
        // The 700 ms pause before this click keeps it outside the double-tap window noted in
        // PetSpaceTest, or it would be ignored.
        titleBar.getRightView().performClick();
        favorites.findViewById(R.id.all_check_layout).performClick();
        favorites.findViewById(R.id.delete).performClick();
        // Both conditions share one await, so neither can pass on a state the other has not
        // reached yet.
        await(() -> server().state.table("collect").isEmpty() && !shows(list, "At the beach"));
        // After a delete, refresh may come back only once the reload finishes, hence the await
        // here unlike the back-key case.
        await(refresh::isEnabled);
    }

    @Test
    public void theJoinedCircleIsListed() {
        // mCircle is the object held in the server table, so adding the uid to its memberUids
        // makes the user a member with no further put.
        mCircle.getAsJsonArray("memberUids").add(new JsonPrimitive(mUser.get("uid").getAsLong()));
        MyCommunityActivity communities = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
        // The joined circle is recognised in the list by its circleName.
        await(() -> shows(communities.findViewById(R.id.recycler_view), mCircle.get("circleName").getAsString()));
    }
}
