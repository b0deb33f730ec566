/*
 * Robolectric tests for the profile's edit screens. setUp logs a user in and opens the profile
 * screen; openRow clicks one of its rows, checks which screen it started and builds that screen
 * with the same intent. save presses the title bar's right view. Results are read back from the
 * user row or profile(mUser) with await, since the writes to the server state land after the
 * screen acts. Tests opening several screens in a row pause 700 ms between row taps so no tap is
 * dropped as a double tap.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.profile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My profile (jobs 46, 47, 49, 50, 53-55): each edit screen opened from its row of the profile
 * screen, the user's input saved to the server stand-in; then the checks the edits rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private JsonObject mUser;
    /**
     * The profile screen from setUp; every openRow tap goes to it.
     */
    private Activity mProfile;

    @Before
    public void setUp() throws Exception {
        mUser = logIn("Ann");
        mProfile = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
    }

    /** Clicks the profile row and opens the screen it starts, as the app does. */
    private <T extends Activity> ActivityController<T> openRow(int rowId, Class<T> screen) {
        mProfile.findViewById(rowId).performClick();
        // getNextStartedActivity takes the intent the row click started. Building the edit screen
        // from that same intent passes along any extras it carries.
        Intent intent = shadowOf(mProfile).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Fails here if the edit screen closes itself during setup, for example for want of an
        // extra.
        assertFalse(controller.get().isFinishing());
        return controller;
    }

    private static void save(Activity screen) {
        ((TitleBar) screen.findViewById(R.id.titleBar)).getRightView().performClick();
    }

    @Test
    public void nicknameIsSavedAndTheScreenCloses() {
        EditNickNameActivity screen = openRow(R.id.name_layout, EditNickNameActivity.class).get();
        ((EditText) screen.findViewById(R.id.edit)).setText("Bella");
        save(screen);
        // The screen is finishing as soon as save returns, while nickName changes only later,
        // hence the await.
        assertTrue(screen.isFinishing());
        await(() -> mUser.get("nickName").getAsString().equals("Bella"));
    }

    @Test
    public void theLevelPageGetsTheWholeNickname() {
        // This name holds a space, '&' and '#', which must be encoded to survive in a URL query. A
        // fresh profile screen is built because mProfile was opened for Ann.
        logIn("Tom & Jerry #1");
        Activity profile = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        profile.findViewById(R.id.level_layout).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // getQueryParameter decodes the value, so getting the whole name back shows it was encoded
        // rather than cut at '&' or '#'.
        assertEquals("Tom & Jerry #1", Uri.parse(intent.getStringExtra("url")).getQueryParameter("nickName"));
    }

    @Test
    public void emptyNicknameIsRefused() {
        EditNickNameActivity screen = openRow(R.id.name_layout, EditNickNameActivity.class).get();
        ((EditText) screen.findViewById(R.id.edit)).setText("  ");
        save(screen);
        assertEquals(screen.getString(R.string.pet_text_797), lastToast());
        assertFalse(screen.isFinishing());
        assertEquals("Ann", mUser.get("nickName").getAsString());
    }

    @Test
    public void genderIsSavedOnChoice() {
        EditGenderActivity screen = openRow(R.id.gender_layout, EditGenderActivity.class).get();
        // A tap alone saves the gender and closes the screen, with no save button; the girl row is
        // stored as 2.
        screen.findViewById(R.id.girl_layout).performClick();
        assertTrue(screen.isFinishing());
        await(() -> mUser.get("gender").getAsInt() == 2);
    }

    @Test
    public void relationshipStatusIsSavedWhenTheScreenCloses() {
        ActivityController<EditAffectiveActivity> screen = openRow(R.id.affective_layout, EditAffectiveActivity.class);
        ListView list = screen.get().findViewById(R.id.recycler_view);
        // Position 2 is stored as affective 3, and position 4 below as horoscope 5: the stored
        // value is the position plus one.
        list.getAdapter().getView(2, null, list).performClick();
        // Pausing the screen stands in for leaving it, which is when this choice is saved.
        screen.pause();
        await(() -> profile(mUser) != null && profile(mUser).has("affective") && profile(mUser).get("affective").getAsInt() == 3);
    }

    @Test
    public void starSignIsSavedWhenTheScreenCloses() {
        ActivityController<EditHoroscopeActivity> screen = openRow(R.id.horoscope_layout, EditHoroscopeActivity.class);
        ListView list = screen.get().findViewById(R.id.recycler_view);
        list.getAdapter().getView(4, null, list).performClick();
        screen.pause();
        await(() -> profile(mUser) != null && profile(mUser).has("horoscope") && profile(mUser).get("horoscope").getAsInt() == 5);
    }

    @Test
    public void signatureInterestsAndHauntsAreSaved() throws Exception {
        EditSignActivity sign = openRow(R.id.sign_layout, EditSignActivity.class).get();
        ((EditText) sign.findViewById(R.id.edit)).setText("Loves long walks");
        save(sign);
        // signText lands on the user row, while interest and haunts below land on the profile.
        await(() -> mUser.has("signText") && mUser.get("signText").getAsString().equals("Loves long walks"));

        Thread.sleep(700);
        EditInterestActivity interest = openRow(R.id.my_interest_layout, EditInterestActivity.class).get();
        ((EditText) interest.findViewById(R.id.edit)).setText("Hiking, photos");
        save(interest);
        await(() -> profile(mUser) != null && profile(mUser).has("interest") && profile(mUser).get("interest").getAsString().equals("Hiking, photos"));

        Thread.sleep(700);
        EditHauntsActivity haunts = openRow(R.id.haunt_layout, EditHauntsActivity.class).get();
        ((EditText) haunts.findViewById(R.id.edit)).setText("City park");
        save(haunts);
        // profile(mUser) needs no null check here because the interest save already created it.
        await(() -> profile(mUser).has("haunts") && profile(mUser).get("haunts").getAsString().equals("City park"));
    }

    @Test
    public void hauntsLongerThan60UnitsAreCutToTheLimit() {
        EditHauntsActivity haunts = openRow(R.id.haunt_layout, EditHauntsActivity.class).get();
        EditText edit = haunts.findViewById(R.id.edit);
        // 40 characters of two units each: 80 units, cut to the first 30.
        String cats = new String(new char[40]).replace('\0', '\u732b');
        edit.setText(cats);
        assertEquals(cats.substring(10), edit.getText().toString());
        save(haunts);
        // The saved haunts equal the cut text, so only what the field holds reaches the server.
        await(() -> profile(mUser) != null && profile(mUser).has("haunts") && profile(mUser).get("haunts").getAsString().equals(cats.substring(10)));
    }
}
