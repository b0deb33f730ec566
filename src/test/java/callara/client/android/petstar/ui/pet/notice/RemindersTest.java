/*
 * Robolectric tests of the reminder list, the due-reminder screen and the common reminder editor.
 * Data comes either from petNotice records written straight into server().state or from records
 * saved through the editor. bathDueToday returns the server's own record object, so a test can
 * hold it and wait until the screens' requests change its nextTime or isOpen. Expected dates are
 * computed from the current time and DAY, so they hold on any run day.
 */
package callara.client.android.petstar.ui.pet.notice;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetNoticeBean;
import callara.client.android.library.controller.NoticeController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetSpaceActivity;
import callara.client.android.support.GsonUtils;
import callara.client.android.uilibrary.titlebar.TitleBar;
import callara.client.android.utils.ScreenUtils;
import callara.client.android.utils.TimeUtils;

import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.choose;
import static callara.client.android.petstar.ui.person.StandInSession.confirmDialog;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Care reminders (jobs 78, 79, 82): the reminder screen of a pet (from its space), a bath reminder
 * turned on with its next date, and a due reminder done (not before its last time), skipped and
 * turned off; then the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * 86,400,000 ms. Multiples such as 3 * DAY and 7 * DAY are computed in long.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private static final int BATH = 4;

    private JsonObject mUser;
    private JsonObject mPet;

    @Before
    public void setUp() throws Exception {
        mUser = logIn("Ann");
        mPet = addPet("Rex");
    }

    /** A bath reminder every 7 days, last done 3 days ago, next due today, kept by the stand-in. */
    private JsonObject bathDueToday() {
        JsonObject notice = new JsonObject();
        // nextId gives a fresh id, so the record does not take the id of an existing one.
        long id = server().state.nextId();
        long today = System.currentTimeMillis();
        notice.addProperty("id", id);
        notice.add("petId", mPet.get("id"));
        notice.addProperty("type", BATH);
        notice.addProperty("isOpen", true);
        // Last done 3 days ago with a 7-day interval. The "done" list records that completion.
        notice.addProperty("lastTime", today - 3 * DAY);
        notice.addProperty("nextTime", today);
        notice.addProperty("noticeDay", 7);
        JsonArray done = new JsonArray();
        done.add(today - 3 * DAY);
        notice.add("done", done);
        // Put straight into the table that the screens' requests read. The same object is
        // returned, so a test sees every later change the server makes to it.
        server().state.table("petNotice").put(id, notice);
        return notice;
    }

    /**
     * Opens the due screen for the pet's bath reminder. The next-notice day text is filled only
     * after loading, so the wait marks a screen that is ready to tap.
     */
    private DisplayNoticeActivity openDue() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayNoticeActivity.class)
                .putExtra(DisplayNoticeActivity.PET_ID, mPet.get("id").getAsLong()).putExtra(DisplayNoticeActivity.NOTICE_TYPE, BATH);
        DisplayNoticeActivity due = Robolectric.buildActivity(DisplayNoticeActivity.class, intent).setup().get();
        await(() -> ((TextView) due.findViewById(R.id.tv_next_notice_time_day)).length() > 0);
        return due;
    }

    @Test
    public void theReminderScreenShowsTheCareTypesAndTheRemindersThatAreOn() {
        bathDueToday();
        // Opened from the notices entry of the pet's space.
        Intent spaceIntent = new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                .putExtra("petId", mPet.get("id").getAsLong()).putExtra("userId", mUser.get("uid").getAsLong())
                .putExtra("user", AccountManager.getInstance().getLoginAccount().makeUserBean());
        PetSpaceActivity space = Robolectric.buildActivity(PetSpaceActivity.class, spaceIntent).setup().get();
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex"));
        space.findViewById(R.id.notice).performClick();
        PetNoticeListActivity list = openStarted(space, PetNoticeListActivity.class).get();
        TitleBar bar = list.findViewById(R.id.titleBar);
        // The title reads dog_remind_items once the pet, a dog, has loaded.
        await(() -> list.getString(R.string.dog_remind_items).equals(bar.getTitleView().getText().toString()));
        // The month picked in the title (the current one, the middle of seven).
        bar.getRightView().performClick();
        choose(3);
        String[] titles = list.getResources().getStringArray(R.array.remind_list_dog);
        // A bean with only the type set, used just for its display name.
        PetNoticeBean bath = new PetNoticeBean();
        bath.type = BATH;
        // The bath reminder is on; vaccination is offered.
        await(() -> shows(list.findViewById(R.id.list_view), bath.getName()) && shows(list.findViewById(R.id.list_view), titles[1]));
    }

    @Test
    public void aDayTappedLowInItsCellShowsItsReminders() {
        // A bath reminder due on one day of this month (not today, and a week later still in it).
        Calendar day = Calendar.getInstance();
        // Days 1 to 20 move to tomorrow and later days move back 8. For example, day 20 becomes 21
        // and day 28 becomes 20, so the day is never today and a week later is still in this
        // month.
        day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) <= 20 ? 1 : -8);
        // Noon keeps small time shifts from moving the reminder to another day.
        day.set(Calendar.HOUR_OF_DAY, 12);
        JsonObject notice = bathDueToday();
        notice.addProperty("nextTime", day.getTimeInMillis());
        // A 60-day interval and an empty "done" list leave only this one occurrence in the month.
        notice.addProperty("noticeDay", 60);
        notice.add("done", new JsonArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetNoticeListActivity.class)
                .putExtra(PetNoticeListActivity.PET_ID, mPet.get("id").getAsLong());
        PetNoticeListActivity list = Robolectric.buildActivity(PetNoticeListActivity.class, intent).setup().get();
        TitleBar bar = list.findViewById(R.id.titleBar);
        await(() -> list.getString(R.string.dog_remind_items).equals(bar.getTitleView().getText().toString()));
        bar.getRightView().performClick();
        choose(3);
        View root = list.findViewById(R.id.list_view);
        // Tapping waits for both the care types and the calendar to be drawn.
        await(() -> viewWithText(root, list.getResources().getStringArray(R.array.remind_list_dog)[1]) != null
                && root.findViewById(R.id.calendar) != null);
        View calendar = root.findViewById(R.id.calendar);
        // The day's cell as the calendar draws it: below the week labels (40 dp) and a gap (8 dp),
        // rows of 40 dp, day 1 in the column of its weekday; tapped 4 dp above the cell's bottom.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The cell index is the day's offset from day 1 plus the column of day 1 (Sunday is column
        // 0). For example, with day 1 on a Wednesday (DAY_OF_WEEK 4), day 10 gives 9 + 3 = 12,
        // which is row 1, column 5.
        int index = day.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - 1;
        // The centre of the column. The width is divided by 7 in int arithmetic, so any remainder
        // pixels are dropped.
        float x = (index % 7 + 0.5f) * (calendar.getWidth() / 7);
        // Top labels and gap (40 + 8 dp), then the bottom of the row, then up 4 dp. For row 1 this
        // is 48 + 80 - 4 = 124 dp.
        float y = ScreenUtils.dp2px(list, 40) + ScreenUtils.dp2px(list, 8) + (index / 7 + 1) * ScreenUtils.dp2px(list, 40)
                - ScreenUtils.dp2px(list, 4);
        // A down and an up event at the same point, 10 ms apart, make a single tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The tapped day's reminders are shown under its date in yyyy.MM.dd form.
        await(() -> shows(root, TimeUtils.timeFormat("yyyy.MM.dd", day.getTimeInMillis())));
    }

    @Test
    public void aBathReminderIsTurnedOnWithItsNextDate() {
        PetNoticeBean bath = new PetNoticeBean();
        bath.type = BATH;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeCommonActivity.class)
                .putExtra("PetBean", GsonUtils.getInstance().parse(PetBean.class, mPet.toString())).putExtra("PetNoticeBean", bath);
        NoticeCommonActivity common = Robolectric.buildActivity(NoticeCommonActivity.class, intent).setup().get();
        common.findViewById(R.id.time_layout).performClick();
        Calendar in3Days = Calendar.getInstance();
        in3Days.add(Calendar.DAY_OF_MONTH, 3);
        // Picks the day three days ahead, using the 1900-based year and zero-based month and day.
        choose(in3Days.get(Calendar.YEAR) - 1900, in3Days.get(Calendar.MONTH), in3Days.get(Calendar.DAY_OF_MONTH) - 1);
        ((TitleBar) common.findViewById(R.id.titleBar)).getRightView().performClick();
        await(() -> bathOfThePet() != null);
        JsonObject notice = bathOfThePet();
        assertEquals(BATH, notice.get("type").getAsInt());
        assertTrue(notice.get("isOpen").getAsBoolean());
        // Only the day of the month is compared, so the time of day saved does not matter.
        assertEquals(in3Days.get(Calendar.DAY_OF_MONTH), dayOf(notice.get("nextTime").getAsLong()));
    }

    @Test
    public void aReminderWithoutItsNextDateIsNotTurnedOn() {
        PetNoticeBean bath = new PetNoticeBean();
        bath.type = BATH;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeCommonActivity.class)
                .putExtra("PetBean", GsonUtils.getInstance().parse(PetBean.class, mPet.toString())).putExtra("PetNoticeBean", bath);
        NoticeCommonActivity common = Robolectric.buildActivity(NoticeCommonActivity.class, intent).setup().get();
        ((TitleBar) common.findViewById(R.id.titleBar)).getRightView().performClick();
        // The toast names the reminder type through the formatted pet_text_1015.
        assertEquals(String.format(common.getString(R.string.pet_text_1015), bath.getName()), lastToast());
        // Nothing reaches the server when the next date is missing.
        assertEquals(null, bathOfThePet());
    }

    @Test
    public void aDueReminderIsDoneThenSkippedThenTurnedOff() throws Exception {
        JsonObject notice = bathDueToday();
        DisplayNoticeActivity due = openDue();

        due.findViewById(R.id.tv_complete).performClick();
        // Not done before it was last done (3 days ago).
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DAY_OF_MONTH, -4);
        // Four days ago is before the last completion three days ago, so the date is refused with
        // finish_notice_choice_time_min_tip.
        choose(before.get(Calendar.YEAR) - 1900, before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(due.getString(R.string.finish_notice_choice_time_min_tip), lastToast());
        // Taps closer than 666 ms to the last are ignored as double taps.
        Thread.sleep(700);
        Calendar today = Calendar.getInstance();
        choose(today.get(Calendar.YEAR) - 1900, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) - 1);
        // Done today with a 7-day interval moves the next date about 7 days ahead. More than 6
        // days ahead shows that the completion was saved.
        await(() -> notice.get("nextTime").getAsLong() > System.currentTimeMillis() + 6 * DAY);
        assertEquals(due.getString(R.string.finish_notice_toase), lastToast());

        long next = notice.get("nextTime").getAsLong();
        due.findViewById(R.id.tv_ignore_notice).performClick();
        confirmDialog();
        // Skipping, after the confirmation dialog, moves the next date forward by exactly one
        // 7-day interval.
        await(() -> notice.get("nextTime").getAsLong() == next + 7 * DAY);

        // The turning-off step runs on a newly opened due screen.
        due = openDue();
        due.findViewById(R.id.tv_close_notice).performClick();
        confirmDialog();
        // Turning off clears isOpen on the server record.
        await(() -> !notice.get("isOpen").getAsBoolean());
    }

    @Test
    public void aReminderCannotBeDelayedOnItsDay() {
        JsonObject notice = bathDueToday();
        long next = notice.get("nextTime").getAsLong();
        DisplayNoticeActivity due = openDue();
        // The reminder is due today, so delaying it is refused with delay_notice_tip.
        due.findViewById(R.id.tv_delay_notice).performClick();
        assertEquals(due.getString(R.string.delay_notice_tip), lastToast());
        // The refused delay leaves nextTime unchanged and the screen open.
        assertEquals(next, notice.get("nextTime").getAsLong());
        assertFalse(due.isFinishing());
    }

    @Test
    public void aReminderPastItsDayTellsHowManyDaysAgo() {
        JsonObject notice = bathDueToday();
        // Moves the due day two days into the past.
        notice.addProperty("nextTime", notice.get("nextTime").getAsLong() - 2 * DAY);
        DisplayNoticeActivity due = openDue();
        // The expected text takes the day count and the type's name from NoticeController. The
        // screen must show exactly that.
        String desc = String.format(due.getString(R.string.distance_past_notice_time), 2, NoticeController.getInstance().getName(BATH));
        await(() -> desc.equals(((TextView) due.findViewById(R.id.tv_distance_desc)).getText().toString()));
    }

    /**
     * Same scan as reminder(type) in the vaccination tests, fixed to BATH. Returns null when the
     * pet has no bath reminder.
     */
    private JsonObject bathOfThePet() {
        for (JsonObject notice : server().state.table("petNotice").values()) {
            if (notice.get("petId").equals(mPet.get("id")) && notice.get("type").getAsInt() == BATH) {
                return notice;
            }
        }
        return null;
    }

    /**
     * Uses the device's default time zone, the same one Calendar.getInstance used to build the
     * expected day.
     */
    private static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
