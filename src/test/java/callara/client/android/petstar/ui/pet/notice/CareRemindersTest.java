/*
 * Robolectric tests of the vaccination and deworming reminder screens. Each screen is opened
 * directly with intent extras: the pet parsed from its server record, a PetNoticeBean carrying
 * only a type, and a boolean flag. A test presses save on the incomplete form and compares the
 * toast, then fills one field at a time, sleeping between taps. Finally it waits until the
 * server's petNotice table holds a record for the pet and type, and checks that record's fields.
 * Dates are chosen with years counted from 1900 and zero-based month and day.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.petstar.R;
import callara.client.android.support.GsonUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.choose;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Vaccination and deworming reminders (jobs 80, 81): turned on from the last date, brand and
 * stage the user gives; each refused without its last date or with a date before the pet's
 * birthday, the vaccination also without its brand or stage; the scheme shown is the type's.
 */
@RunWith(RobolectricTestRunner.class)
public class CareRemindersTest {

    /**
     * Type codes set on PetNoticeBean.type and matched against the "type" of server records.
     * IMMUNE and BATH are both passed to the vaccination screen, and WORMS_OUTSIDE to the
     * deworming screen.
     */
    private static final int IMMUNE = 1;
    private static final int BATH = 4;
    private static final int WORMS_OUTSIDE = 3;

    /**
     * The server record of the pet added in setUp. Its "id" is matched against each reminder's
     * petId.
     */
    private JsonObject mPet;

    @Before
    public void setUp() {
        logIn("Ann");
        mPet = addPet("Rex");
    }

    /**
     * The bean has no id or dates, so the screen starts with an empty form.
     */
    private static PetNoticeBean notice(int type) {
        PetNoticeBean notice = new PetNoticeBean();
        notice.type = type;
        return notice;
    }

    /** The pet as its detail gives it, which the reminder screens hand on to these screens. */
    private PetBean detailPet() {
        // Parses the server's JSON record into a PetBean, so the extras carry the fields the
        // server holds, including the birthday that the date checks compare against.
        return GsonUtils.getInstance().parse(PetBean.class, mPet.toString());
    }

    /**
     * Scans every petNotice record and returns the first whose petId and type both match, or null
     * if none does. petId is compared as a JsonElement, in the same form in which the pet's id is
     * stored.
     */
    private JsonObject reminder(int type) {
        for (JsonObject notice : server().state.table("petNotice").values()) {
            if (notice.get("petId").equals(mPet.get("id")) && notice.get("type").getAsInt() == type) {
                return notice;
            }
        }
        return null;
    }

    /** Picks the day a month ago in the date picker the screen opened. */
    private static long chooseAMonthAgo() {
        // Calendar.add clamps the day when the earlier month is shorter, so a 31st becomes that
        // month's last day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        // The picker takes the year minus 1900 and the zero-based month and day. For example, day
        // 15 of month index 4 is chosen as (year-1900, 4, 14).
        choose(day.get(Calendar.YEAR) - 1900, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) - 1);
        // Returns local midnight of the chosen day, the value the saved lastTime must equal.
        return new java.util.GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
    }

    /** Picks 2019-1-1 in the date picker the screen opened, before the dog's birthday (2020-1-2). */
    private static void chooseBeforeTheBirthday() {
        // The year index is 119, and month and day index 0 give January 1.
        choose(2019 - 1900, 0, 0);
    }

    /**
     * The title bar's right view is the save action on both reminder screens.
     */
    private static void save(Activity screen) {
        ((TitleBar) screen.findViewById(R.id.titleBar)).getRightView().performClick();
    }

    @Test
    public void aVaccinationReminderIsTurnedOnFromTheLastVaccination() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeImmunityActivity.class)
                .putExtra("PetBean", detailPet())
                .putExtra("immuneNotice", notice(IMMUNE)).putExtra("bathNotice", notice(BATH)).putExtra("isImmuned", true);
        NoticeImmunityActivity immunity = Robolectric.buildActivity(NoticeImmunityActivity.class, intent).setup().get();
        // Saving with nothing filled fails first on the missing last vaccination date, with
        // pet_text_1313.
        save(immunity);
        assertEquals(immunity.getString(R.string.pet_text_1313), lastToast());

        immunity.findViewById(R.id.time_layout).performClick();
        chooseBeforeTheBirthday();
        // A date before the birthday is refused as soon as it is picked, with pet_text_831.
        assertEquals(immunity.getString(R.string.pet_text_831), lastToast());
        Thread.sleep(700);
        immunity.findViewById(R.id.time_layout).performClick();
        long last = chooseAMonthAgo();
        save(immunity);
        // With the date set, saving stops at the missing brand, with pet_text_306.
        assertEquals(immunity.getString(R.string.pet_text_306), lastToast());

        immunity.findViewById(R.id.brand_layout).performClick();
        // Brand option index 0 is stored as immuneBrand 1, as asserted below.
        choose(0);
        Thread.sleep(700);
        save(immunity);
        // With the brand set, saving stops at the missing stage, with pet_text_103.
        assertEquals(immunity.getString(R.string.pet_text_103), lastToast());

        // Tapping the two-stage row sets the stage, which the record must then hold as a positive
        // value.
        immunity.findViewById(R.id.two_stage_layout).performClick();
        Thread.sleep(700);
        save(immunity);
        // The save is a request, so the record is only checked once it exists.
        await(() -> reminder(IMMUNE) != null);
        assertEquals(last, reminder(IMMUNE).get("lastTime").getAsLong());
        assertEquals(1, reminder(IMMUNE).get("immuneBrand").getAsInt());
        assertTrue(reminder(IMMUNE).get("immuneStage").getAsInt() > 0);
        // The next vaccination is computed from the last one and must fall after it.
        assertTrue(reminder(IMMUNE).get("nextTime").getAsLong() > last);
    }

    @Test
    public void aDewormingReminderIsTurnedOnFromTheLastDeworming() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeWormsActivity.class)
                .putExtra("PetBean", detailPet())
                .putExtra("PetNoticeBean", notice(WORMS_OUTSIDE)).putExtra("mIsWorms", true);
        NoticeWormsActivity worms = Robolectric.buildActivity(NoticeWormsActivity.class, intent).setup().get();
        save(worms);
        // Saving with no date fails with pet_text_463.
        assertEquals(worms.getString(R.string.pet_text_463), lastToast());

        worms.findViewById(R.id.time_layout).performClick();
        chooseBeforeTheBirthday();
        assertEquals(worms.getString(R.string.pet_text_831), lastToast());
        Thread.sleep(700);
        worms.findViewById(R.id.time_layout).performClick();
        long last = chooseAMonthAgo();
        // The date tap was recent, so the save waits out the double-tap window.
        Thread.sleep(700);
        save(worms);
        await(() -> reminder(WORMS_OUTSIDE) != null);
        assertEquals(last, reminder(WORMS_OUTSIDE).get("lastTime").getAsLong());
        // The next deworming is computed from the last one and must fall after it.
        assertTrue(reminder(WORMS_OUTSIDE).get("nextTime").getAsLong() > last);
    }

    @Test
    public void aDogsOutsideDewormingShowsItsOwnScheme() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeWormsActivity.class)
                .putExtra("PetBean", detailPet()).putExtra("PetNoticeBean", notice(WORMS_OUTSIDE)).putExtra("mIsWorms", true);
        NoticeWormsActivity worms = Robolectric.buildActivity(NoticeWormsActivity.class, intent).setup().get();
        // The solution text comes from the notice type, here pet_text_2291 for outside deworming.
        assertEquals(worms.getString(R.string.pet_text_2291), ((TextView) worms.findViewById(R.id.solution)).getText().toString());
    }
}
