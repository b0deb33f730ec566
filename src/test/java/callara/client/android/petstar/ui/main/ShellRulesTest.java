/*
 * Covers the refusing branches of the sign screen, the version guide and the crash screen, each
 * asserting that nothing is started, charged or changed. The sign test seeds the server's signs
 * table with today's record under the account's uid. It then waits for the sign list to get cells,
 * clicks the first cell's icon and idles two seconds before checking the toast, the coins and the
 * day count. The guide and crash tests mirror ShellJoinsTest, but with a visitor and with no
 * restart class, and expect the activity to finish without starting another.
 */
package callara.client.android.petstar.ui.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.exception.DefaultErrorActivity;
import callara.client.android.petstar.ui.guide.GuideVersionActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the shell's jobs (jobs 35, 62, 68): a day already signed is not signed again; the
 * version guide just closes for a visitor; a crash screen without a screen to restart closes the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ShellRulesTest {

    @Test
    public void dayAlreadySignedIsNotSignedAgain() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        JsonObject signed = new JsonObject();
        signed.addProperty("days", 1);
        // lastDay uses LocalDate.toString, the ISO year-month-day form of the device's current
        // day.
        signed.addProperty("lastDay", LocalDate.now().toString());
        // The record is stored under the uid before SignActivity is built, so its first load
        // already sees today as signed.
        server().state.table("signs").put(account.uid(), signed);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        RecyclerView cells = sign.findViewById(R.id.sign_recycler_view);
        await(() -> {
            frame();
            // Cells appear only after the screen's data arrives, so frame() runs on each poll
            // until the list has a child.
            return cells.getChildCount() > 0;
        });
        pause();
        cells.getChildAt(0).findViewById(R.id.icon).performClick();
        // Two seconds of looper time give any request from the click a chance to come back as a
        // toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // No sign-in was asked for: the stand-in would have refused it with a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // coin stays 0 and days stays 1, so neither a reward nor a count was applied a second
        // time.
        assertEquals(0, account.coin);
        assertEquals(1, server().state.table("signs").get(account.uid()).get("days").getAsInt());
    }

    @Test
    public void versionGuideJustClosesForAVisitor() throws Exception {
        start();
        GuideVersionActivity guide = Robolectric.buildActivity(GuideVersionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        guide.findViewById(R.id.enter_button).performClick();
        assertTrue(guide.isFinishing());
        // For a visitor the enter button only finishes the guide, while ShellJoinsTest's user goes
        // on to MainActivity.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void crashScreenWithoutARestartScreenClosesTheApp() throws Exception {
        start();
        // Without crash_restart_activity_class the restart button has no screen to start and must
        // close the error screen instead.
        Intent crash = new Intent().putExtra("crash_stack_trace", "java.lang.IllegalStateException: test");
        DefaultErrorActivity error = Robolectric.buildActivity(DefaultErrorActivity.class, crash).setup().get();
        error.findViewById(R.id.customactivityoncrash_error_activity_restart_button).performClick();
        assertTrue(error.isFinishing());
        assertNull(shadowOf(error).getNextStartedActivity());
    }
}
