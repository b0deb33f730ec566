/*
 * Drives the expert's order screen end to end against the test server. A question addressed to the
 * newly signed-up account is written straight into the server's help table. The activity is then
 * built and polled until both its category list and today's task row have loaded. Pressing the
 * order button with no category chosen only raises a tip toast. After the first category is
 * tapped, the same button makes the server mark the expert as working, and the status label
 * switches to the open text.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.news.NewsSession.newUser;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;

/**
 * The expert's task manager (job 39): today's tasks list the questions put to the expert today;
 * taking orders needs a category; with one chosen the server stand-in records the expert at work
 * and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    @Test
    public void ordersStartOnlyWithACategory() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        // a question put to the expert today
        JsonObject help = new JsonObject();
        // The id is taken from the server state's own counter and is reused as the table key when
        // the row is stored below.
        help.addProperty("id", server().state.nextId());
        help.addProperty("uid", newUser("Ann").uid());
        help.addProperty("title", "My dog limps");
        // Setting expertUid to the signed-up account is what ties this question to that expert's
        // list.
        help.addProperty("expertUid", account.uid());
        help.addProperty("costCoin", 5);
        // A creation time of now keeps the question within today.
        help.addProperty("createTime", System.currentTimeMillis());
        server().state.table("help").put(help.get("id").getAsLong(), help);
        TaskManagerActivity manager = Robolectric.buildActivity(TaskManagerActivity.class).setup().get();
        ViewGroup categories = (ViewGroup) manager.findViewById(R.id.simple_list_view);
        View todaysTasks = manager.findViewById(R.id.task_list);
        // Each poll advances a frame first, so queued UI work can run between checks. The task row
        // joins the title and the cost: "My dog limps" and 5 give "My dog limps+5".
        await(() -> {
            frame();
            return categories.getChildCount() > 0 && viewWithText(todaysTasks, "My dog limps+5") != null;
        });
        // The first press comes before any category is chosen, so only the tip toast is expected.
        manager.findViewById(R.id.order_button).performClick();
        assertEquals(manager.getString(R.string.task_cegetory_type_tip), lastToast());

        categories.getChildAt(0).performClick();
        pause();
        manager.findViewById(R.id.order_button).performClick();
        Map<Long, JsonObject> work = server().state.table("professionalWork");
        // The professionalWork table is keyed by the expert's uid. The wait ends only once that
        // row exists and has isWork equal to 1.
        await(() -> work.containsKey(account.uid()) && work.get(account.uid()).has("isWork")
                && work.get(account.uid()).get("isWork").getAsInt() == 1);
        await(() -> manager.getString(R.string.order_status_open).equals(text(manager, R.id.order_status)));
    }
}
