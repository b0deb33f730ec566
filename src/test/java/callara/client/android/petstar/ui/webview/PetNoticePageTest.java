/*
 * Checks the care-reminder web page for one reminder type in two passes over the same logged-in
 * user and pet. In the first pass no reminder record exists, and tapping the bottom view shows a
 * titled dialog whose confirm starts NoticeWormsActivity. The test then writes a turned-off record
 * into the server's petNotice table and opens the page again. This time the tap shows a different
 * dialog, whose confirm starts DisplayNoticeActivity with the record's nextTime. The test ends
 * only when the record reads as open and the page is finishing.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.notice.DisplayNoticeActivity;
import callara.client.android.petstar.ui.pet.notice.NoticeWormsActivity;
import callara.client.android.support.GsonUtils;

import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.confirmDialog;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A care reminder's page (job 45): a deworming reminder never set up leads to its setup; one set
 * up before and turned off is turned on again on the server stand-in, and the page hands over to
 * the reminder's display with the server's next time.
 */
@RunWith(RobolectricTestRunner.class)
public class PetNoticePageTest {

    /**
     * The same value goes into PetNoticeBean.type and the server record's "type", so the page and
     * the record name the same kind of reminder.
     */
    private static final int WORMS = 2;

    /**
     * Turns the pet's JSON into a PetBean through Gson by way of its string form, then builds the
     * page from the intent that launch() made the host start.
     */
    private static PetNoticeWebViewActivity open(JsonObject pet) {
        PetNoticeBean worms = new PetNoticeBean();
        worms.type = WORMS;
        // launch() needs a running Activity to start from, and started() reads the intent back
        // from that host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PetNoticeWebViewActivity.launch(host, GsonUtils.getInstance().parse(PetBean.class, pet.toString()), worms);
        PetNoticeWebViewActivity page = Robolectric.buildActivity(PetNoticeWebViewActivity.class,
                started(host, PetNoticeWebViewActivity.class)).setup().get();
        // Fails at once if the page shut itself in onCreate, for example on a bean it could not
        // use.
        assertFalse(page.isFinishing());
        return page;
    }

    /**
     * Returns false while no dialog has been shown, so await keeps checking. The cast throws if
     * the latest dialog is not a MaterialDialog.
     */
    private static boolean dialogTitled(String title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && title.equals(dialog.getTitleView().getText().toString());
    }

    @Test
    public void reminderNeverSetUpLeadsToItsSetupAndOneTurnedOffIsOpenedAgain() throws Exception {
        logIn("Ann");
        JsonObject pet = addPet("Rex");
        PetNoticeWebViewActivity page = open(pet);
        pause();
        page.findViewById(R.id.bottom_view).performClick();
        // The dialog is checked through await rather than at once, so the test also passes if it
        // appears after the click returns.
        await(() -> dialogTitled(page.getString(R.string.pet_text_360)));
        confirmDialog();
        started(page, NoticeWormsActivity.class);

        // One day in milliseconds, 24 × 3600 × 1000 = 86,400,000. The long literal keeps 30 * day
        // and 60 * day in long arithmetic.
        long day = 24L * 3600 * 1000;
        JsonObject notice = new JsonObject();
        notice.add("petId", pet.get("id"));
        notice.addProperty("type", WORMS);
        notice.addProperty("isOpen", false);
        // lastTime is 30 days back and nextTime 60 days ahead, which makes the 90 in noticeDay the
        // span between them.
        notice.addProperty("lastTime", System.currentTimeMillis() - 30 * day);
        notice.addProperty("nextTime", System.currentTimeMillis() + 60 * day);
        notice.addProperty("noticeDay", 90);
        notice.add("done", new JsonArray());
        // The row is added only after the first pass, which is why the first open found no
        // reminder. The final await reads isOpen from this same object.
        server().state.table("petNotice").put(server().state.nextId(), notice);
        PetNoticeWebViewActivity again = open(pet);
        pause();
        again.findViewById(R.id.bottom_view).performClick();
        await(() -> dialogTitled(again.getString(R.string.pet_text_514)));
        confirmDialog();
        Intent shown = started(again, DisplayNoticeActivity.class);
        // A 0 default means a missing NEXT_TIME extra fails the comparison.
        assertEquals(notice.get("nextTime").getAsLong(), shown.getLongExtra(DisplayNoticeActivity.NEXT_TIME, 0));
        // Both conditions sit in one await: the server must have turned the reminder on, and the
        // page must have closed after handing over.
        await(() -> notice.get("isOpen").getAsBoolean() && again.isFinishing());
    }
}
