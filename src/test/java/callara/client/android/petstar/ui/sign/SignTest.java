/*
 * Tests the daily sign-in screen SignActivity against the test server. One test taps today's cell
 * and waits for the account's coins and the server's sign record to change. The other cuts the
 * server's coin tasks to two and checks that the second of them is shown. It restores every
 * removed task in a finally block, because the table is shared between tests.
 */
package callara.client.android.petstar.ui.sign;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;

/**
 * Daily sign-in (job 35): today's cell signs in on the server stand-in and its coins are added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SignTest {

    @Before
    public void setUp() throws Exception {
        // The server is set up before any test signs up on it.
        server();
    }

    @Test
    public void todaysCellSignsInAndAddsItsCoins() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        RecyclerView cells = (RecyclerView) sign.findViewById(R.id.sign_recycler_view);
        await(() -> {
            frame();
            // Cells come from the server asynchronously, so frames run until at least one is
            // bound.
            return cells.getChildCount() > 0;
        });
        // The first cell's icon is treated as today's cell.
        cells.getChildAt(0).findViewById(R.id.icon).performClick();
        // A new account starts with no coins, so 5 is exactly the reward for this sign-in.
        await(() -> account.coin == 5);
        // The signs table is keyed by uid, and one sign-in counts as one day.
        assertEquals(1, server().state.table("signs").get(account.uid()).get("days").getAsInt());
    }

    @Test
    public void twoRecommendedTasksAreShown() throws Exception {
        signUp(newMobile(), "secret1");
        // The live server table, sorted by id, which the test trims in place.
        ConcurrentSkipListMap<Long, JsonObject> tasks = server().state.table("coinTasks");
        // A copy of every entry, so the finally block can restore the removed tasks.
        Map<Long, JsonObject> all = new TreeMap<>(tasks);
        try {
            while (tasks.size() > 2) {
                // Removing the highest ids keeps the two lowest tasks.
                tasks.pollLastEntry();
            }
            // The name of the second remaining task, searched for with one leading space.
            String second = " " + tasks.lastEntry().getValue().get("taskName").getAsString();
            SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
            await(() -> {
                frame();
                return viewWithText(sign.findViewById(R.id.pull_zoom_view), second) != null;
            });
        } finally {
            // Puts back every removed task so the table is whole again for later tests.
            tasks.putAll(all);
        }
    }
}
