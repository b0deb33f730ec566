/*
 * Tests the expert's invited-questions list, ProssfessionalInvitedActivity, against the test
 * server. Help records are written straight into the server's help table, each with an age. The
 * test then clicks rows to check that the detail screen opens, that a give-up removes the
 * question, and that a nearly expired question only shows a toast. A second test drives one
 * ProssfessionalInvitedItem directly, overriding cancleOrder to record calls. It rebinds the row
 * to a task without a question and checks that a cancel click does nothing.
 */
package callara.client.android.petstar.ui.taskmanager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.services.help.ExpertHelpDetailActivity;
import callara.client.android.petstar.ui.taskmanager.adapterItem.ProssfessionalInvitedItem;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invited help tasks (job 40): the questions put to the expert are listed from the server
 * stand-in; one opens its detail, one given up leaves the list and the expert on the server, and
 * one with under 30 s left to answer only says so; a row shown again for a task without its
 * question cancels no task shown there before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InvitedTasksTest {

    /** A question of the asker put to the expert, asked that long ago. */
    private static long invite(State.Account asker, State.Account expert, String title, long ago) {
        // Writes a type 2 help record that names the expert, with both its creation and last-reply
        // times set ago milliseconds in the past. It returns the new id.
        JsonObject help = new JsonObject();
        long id = server().state.nextId();
        long time = System.currentTimeMillis() - ago;
        help.addProperty("id", id);
        help.addProperty("uid", asker.uid());
        help.addProperty("type", 2);
        help.addProperty("title", title);
        help.addProperty("content", "What should I do?");
        help.add("imageUrls", new JsonArray());
        help.addProperty("expertUid", expert.uid());
        help.addProperty("createTime", time);
        help.addProperty("newReplyTime", time);
        server().state.table("help").put(id, help);
        return id;
    }

    @Test
    public void invitedQuestionsOpenOrAreGivenUpUntilTheirTimeIsOver() throws Exception {
        State.Account asker = signUp(newMobile(), "secret2");
        State.Account expert = signUp(newMobile(), "secret1");
        long fresh = invite(asker, expert, "Dog coughs at night", 0);
        // 30 × 60 × 1000 − 10000 = 1,790,000 ms, so the question is 29 min 50 s old, which the
        // test expects to leave under 30 s to answer.
        invite(asker, expert, "Cat sneezes", 30 * 60 * 1000L - 10000L);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProssfessionalInvitedActivity.launch(host);
        ProssfessionalInvitedActivity screen = Robolectric.buildActivity(ProssfessionalInvitedActivity.class,
                started(host, ProssfessionalInvitedActivity.class)).setup().get();
        View list = screen.findViewById(R.id.recycler_view);
        // Both questions must be listed before any clicks.
        await(() -> viewWithText(list, "Dog coughs at night") != null && viewWithText(list, "Cat sneezes") != null);

        pause();
        viewWithText(list, "Cat sneezes").performClick();
        assertEquals(screen.getString(R.string.order_timeout_less_30), lastToast());
        // The nearly expired question only shows the toast and starts no activity.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        pause();
        viewWithText(list, "Dog coughs at night").performClick();
        // The fresh question opens its detail screen with its id passed as helpId.
        assertEquals(fresh, started(screen, ExpertHelpDetailActivity.class).getLongExtra("helpId", 0));

        pause();
        viewWithText(list, "Dog coughs at night").findViewById(R.id.cancle_order).performClick();
        // Giving up removes the row and sets the server record's expertUid to 0, so the question
        // is no longer assigned to this expert.
        await(() -> viewWithText(list, "Dog coughs at night") == null);
        assertEquals(0, server().state.table("help").get(fresh).get("expertUid").getAsLong());
    }

    @Test
    public void aRowReboundToATaskWithoutItsQuestionCancelsNoOtherTask() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<TaskBean> cancelled = new ArrayList<>();
        // cancleOrder is overridden to record the task instead of calling the server, so any click
        // that reaches it shows up in the list.
        ProssfessionalInvitedItem item = new ProssfessionalInvitedItem() {
            @Override
            public void cancleOrder(TaskBean model, int position) {
                cancelled.add(model);
            }
        };
        View row = LayoutInflater.from(host).inflate(item.getLayoutResId(), null);
        item.onBindViews(row);
        TaskBean asked = new TaskBean();
        asked.help = new ExpertHelpBean();
        // The row is first bound to a task that has a question, then rebound to a new TaskBean
        // with no help set.
        item.onUpdateViews(asked, 0);
        item.onUpdateViews(new TaskBean(), 1);
        row.findViewById(R.id.cancle_order).performClick();
        // The click on the rebound row reaches no task, neither the new one nor the one bound
        // first.
        assertEquals(0, cancelled.size());
    }
}
