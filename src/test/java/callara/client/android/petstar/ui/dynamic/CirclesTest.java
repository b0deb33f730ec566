/*
 * Robolectric tests of the circle screens: the moments page of the main screen, the circle list, a
 * circle's detail and info screens, post search, and choosing a circle to post in. Each test
 * relies on circles already present in the server's circle table. The test named Cats is returned
 * by firstCircle, and Dogs sits under the table's last key. The tests build screens with
 * Robolectric, wait for rows by their text, tap views inside rows, and check either the Intent
 * started next or the circle's memberUids on the server. The info test keeps one info screen open
 * while a second circle is joined and quit, so it needs the order of steps it uses.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentSearchActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsInfoActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsListActivity;
import callara.client.android.petstar.ui.dynamic.moments.PublishPostMomentsListActivity;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.main.MainActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.as;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.firstCircle;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.post;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.record;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.row;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Circles (jobs 10 to 14, 35): the moments home, the list of circles, a circle with its posts,
 * joining it (its info screen kept to its own circle), searching posts, choosing a circle to post in.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

    /**
     * A missing momentsId would read as the 0 that the no-id test passes on purpose.
     */
    private static MomentsDetailActivity openCircle(long circleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsDetailActivity.class).putExtra("momentsId", circleId);
        return Robolectric.buildActivity(MomentsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theMomentsHomeShowsMyCirclesAndTheirPosts() throws Exception {
        post(user("Bella"), firstCircle(), "Kitten naps all day");
        long me = logIn("Ann");
        // Joining through a raw request, before the main screen loads, puts the circle on the
        // viewer's moments page.
        as(me, "moments/joinMoments", "{\"momentsId\":" + firstCircle() + "}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager_shared)).setCurrentItem(2);
        // Page 2 of the main pager holds the moments page. Both the circle's name and its post
        // must be listed there.
        RecyclerView home = main.findViewById(R.id.recycler_view);
        await(() -> row(home, "Cats") != null && row(home, "Kitten naps all day") != null);
    }

    @Test
    public void theCircleListOpensACircle() throws Exception {
        // Nothing is seeded here, so the list shows only the circles already in the server state.
        logIn("Ann");
        MomentsListActivity list = Robolectric.buildActivity(MomentsListActivity.class).setup().get();
        RecyclerView circles = list.findViewById(R.id.moments_recycler_view);
        await(() -> row(circles, "Dogs") != null);

        // The tap goes to the row's root_layout, the view the list listens on.
        tap(row(circles, "Dogs").findViewById(R.id.root_layout));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MomentsDetailActivity.class.getName(), next.getComponent().getClassName());
        // Dogs is expected to be the circle under the table's last key. longValue unboxes the key
        // so two longs are compared.
        assertEquals(server().state.table("circle").lastKey().longValue(), next.getLongExtra("momentsId", 0));
    }

    @Test
    public void aCircleShowsItsPostsAndIsJoinedFromItsHeader() throws Exception {
        long circleId = firstCircle();
        post(user("Bella"), circleId, "Which litter is best");
        long me = logIn("Ann");
        MomentsDetailActivity screen = openCircle(circleId);
        RecyclerView posts = screen.findViewById(R.id.post_list_view);
        await(() -> row(posts, "Which litter is best") != null);

        // The circle's header is the row that shows its name in the post list, and its join button
        // is what gets tapped.
        tap(row(posts, "Cats").findViewById(R.id.join_btn));
        await(() -> record("circle", circleId).getAsJsonArray("memberUids").contains(new JsonPrimitive(me)));
    }

    @Test
    public void aCirclesInfoKeepsItsStateWhenAnotherCircleIsJoinedOrQuit() throws Exception {
        long me = logIn("Ann");
        // Dogs is the circle under the last key, and Cats comes from firstCircle.
        long dogs = server().state.table("circle").lastKey();
        MomentsDetailActivity cats = openCircle(firstCircle());
        RecyclerView catsPosts = cats.findViewById(R.id.post_list_view);
        await(() -> row(catsPosts, "Cats") != null);
        tap(row(catsPosts, "Cats").findViewById(R.id.top_layout));
        // The info screen is built from the Intent that tapping the Cats header started, so it
        // belongs to Cats.
        MomentsInfoActivity info = Robolectric.buildActivity(MomentsInfoActivity.class, shadowOf(cats).getNextStartedActivity()).setup().get();
        // The button is kept from this one screen, and each later getText reads its current label.
        TextView button = info.findViewById(R.id.join_btn);
        RecyclerView dogsPosts = openCircle(dogs).findViewById(R.id.post_list_view);
        await(() -> row(dogsPosts, "Dogs") != null);

        tap(row(dogsPosts, "Dogs").findViewById(R.id.join_btn));
        await(() -> record("circle", dogs).getAsJsonArray("memberUids").contains(new JsonPrimitive(me)));
        // Joining Dogs must not change Cats' info screen: the button still shows the pet_text_300
        // label.
        assertEquals(info.getString(R.string.pet_text_300), button.getText().toString());

        // The viewer now joins Cats from its info screen, then quits Dogs by tapping its join
        // button again.
        tap(info.findViewById(R.id.join_layout));
        await(() -> record("circle", firstCircle()).getAsJsonArray("memberUids").contains(new JsonPrimitive(me)));
        tap(row(dogsPosts, "Dogs").findViewById(R.id.join_btn));
        await(() -> !record("circle", dogs).getAsJsonArray("memberUids").contains(new JsonPrimitive(me)));
        // After Dogs is quit, the button shows cancel_attention, which follows Cats' joined state,
        // not Dogs'.
        assertEquals(info.getString(R.string.cancel_attention), button.getText().toString());
    }

    @Test
    public void aCircleWithoutIdClosesTheScreen() throws Exception {
        logIn("Ann");
        MomentsDetailActivity screen = openCircle(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchFindsPostsAndAnEmptyKeywordSearchesNothing() throws Exception {
        post(user("Bella"), firstCircle(), "Grooming a long haired cat");
        logIn("Ann");
        MomentSearchActivity search = Robolectric.buildActivity(MomentSearchActivity.class).setup().get();
        // The keyword field is taken as the first child of search_layout.
        EditText keyword = (EditText) ((ViewGroup) search.findViewById(R.id.search_layout)).getChildAt(0);
        RecyclerView results = search.findViewById(R.id.recycler_view);

        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Checked without waiting: the adapter must already be set by setup, and a blank keyword
        // must start no search that could fill it.
        assertEquals(0, results.getAdapter().getItemCount());

        keyword.setText("long haired");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> row(results, "Grooming a long haired cat") != null);
    }

    @Test
    public void aSearchWithoutMatchesClearsTheEarlierResults() throws Exception {
        post(user("Bella"), firstCircle(), "Grooming a long haired cat");
        logIn("Ann");
        MomentSearchActivity search = Robolectric.buildActivity(MomentSearchActivity.class).setup().get();
        EditText keyword = (EditText) ((ViewGroup) search.findViewById(R.id.search_layout)).getChildAt(0);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        keyword.setText("long haired");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> row(results, "Grooming a long haired cat") != null);

        keyword.setText("parrot");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The no-match message is looked up anywhere in the window. Only after it shows is the
        // earlier row checked as gone.
        await(() -> shows(search.getWindow().getDecorView(), search.getString(R.string.cannot_find_post)));
        assertEquals(null, row(results, "Grooming a long haired cat"));
    }

    @Test
    public void choosingACircleOpensThePostPublisher() throws Exception {
        logIn("Ann");
        // The type extra of 1 selects the list's mode for posting a circle post.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishPostMomentsListActivity.class).putExtra("type", 1);
        PublishPostMomentsListActivity list = Robolectric.buildActivity(PublishPostMomentsListActivity.class, intent).setup().get();
        RecyclerView circles = list.findViewById(R.id.moments_recycler_view);
        await(() -> row(circles, "Cats") != null);

        tap(row(circles, "Cats").findViewById(R.id.root_layout));
        Intent next = shadowOf(list).getNextStartedActivity();
        // Choosing a circle here starts the post publisher instead of the circle's detail screen.
        assertEquals(MomentPostPublishActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns ShowTabSession.server(), the helper this file uses in place of a static import.
     */
    private static standin.server.StandInServer server() {
        return ShowTabSession.server();
    }
}
