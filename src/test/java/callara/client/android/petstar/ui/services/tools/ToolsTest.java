/*
 * Drives the pet tool screens under Robolectric and checks each one against the shared server
 * state and the labels it shows. Each test starts its tool from a plain host activity. It then
 * steps through the screens in the order the app starts them, fills in the pickers, the weight
 * dial and the keypads with the helpers below, and checks the results. The tally tests read the
 * "tally" and "tallyCategory" tables of that state to find category ids and the rows saved for the
 * logged-in user. They also seed rows straight into those tables.
 */
package callara.client.android.petstar.ui.services.tools;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyAddActivity;
import callara.client.android.petstar.ui.services.tools.tally.TallyMainActivity;
import callara.client.android.uilibrary.calculator.CalculatorKeyBoardView;
import callara.client.android.uilibrary.calculator.CalculatorView;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import standin.server.State;

import static callara.client.android.petstar.ui.raise.Screens.dialog;
import static callara.client.android.petstar.ui.raise.Screens.layOut;
import static callara.client.android.petstar.ui.raise.Screens.shows;
import static callara.client.android.petstar.ui.raise.Screens.tap;
import static callara.client.android.petstar.ui.raise.Screens.tapRight;
import static callara.client.android.petstar.ui.raise.Screens.viewWithText;
import static callara.client.android.petstar.ui.services.ServicesSession.await;
import static callara.client.android.petstar.ui.services.ServicesSession.lastToast;
import static callara.client.android.petstar.ui.services.ServicesSession.logIn;
import static callara.client.android.petstar.ui.services.ServicesSession.next;
import static callara.client.android.petstar.ui.services.ServicesSession.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet tools: age in human years, the weight check, the drug dose and drug
 * list, the disease and breed wikis, the knowledge tools and the tally book, against the
 * stand-in's calculations and seeded lists; then the checks of the input they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Session state shared with the server side; the tally tests read and write its tables
     * directly.
     */
    private State mState;
    /**
     * The logged-in user's JSON, whose "uid" is matched against tally rows to find this user's
     * entries.
     */
    private JsonObject mMe;
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        // The state is fetched before logging in, so that it is the state the login and later
        // requests act on.
        mState = state();
        mMe = logIn("Ann");
        // A bare activity that only serves as the launcher for each tool's launch method.
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Searches from the decor view cover the whole window, including any dialog content added to
     * it.
     */
    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /** Picks the row of the picker popup shown last and taps its done button. */
    private static void choose(int row) {
        // Idling the main looper for 200 ms lets the picker popup open before it is looked up as
        // the latest popup window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((CharacterPickerView) content.findViewById(R.id.picker)).setSelectOptions(row);
        tap(content.findViewById(R.id.done));
    }

    /** Turns the weight dial until it reads kg (a 0.5 kg step is 56.25 px of sideways drag). */
    private static void dial(Activity screen, float kg) {
        RecyclerView scroll = screen.findViewById(R.id.calibrationSeekBar).findViewById(R.id.scroll);
        // The distance is rounded up and then 2 px more are added; for 40 kg that is ceil(2250) +
        // 2, a scrollBy of -2252 px, and for 10 kg ceil(562.5) + 2, a scrollBy of -565 px.
        scroll.scrollBy(-(int) Math.ceil(kg * 56.25f) - 2, 0);
    }

    @Test
    public void aDogsAgeIsConvertedToHumanYears() {
        AgeConvertActivity.launch(mHost);
        // The age picker is filled first, then the weight picker; row 1 is picked for weight and
        // row 12 for age.
        AgeConvertActivity screen = next(mHost, AgeConvertActivity.class);
        tap(screen.findViewById(R.id.dog_weight_layout));
        choose(1);
        tap(screen.findViewById(R.id.dog_age_layout));
        choose(12);
        tap(screen.findViewById(R.id.done));
        AgeConvertResultActivity result = next(screen, AgeConvertResultActivity.class);
        // A medium dog of 2 years: 12 x 15 + 12 x 9 human months.
        assertEquals(288, ((AgeConvertBean) result.getIntent().getSerializableExtra("result")).humanAge);
        assertTrue(((TextView) result.findViewById(R.id.months)).getText().toString().contains(result.getString(R.string.pet_text_812, 24)));
    }

    @Test
    public void aConversionNeedsTheDogsWeightAndAge() {
        AgeConvertActivity.launch(mHost);
        AgeConvertActivity screen = next(mHost, AgeConvertActivity.class);
        // With nothing picked, the first check fails with pet_text_976. Once a weight is picked,
        // the age is still missing and the message becomes pet_text_63. No result screen is
        // started.
        tap(screen.findViewById(R.id.done));
        assertEquals(screen.getString(R.string.pet_text_976), lastToast());
        tap(screen.findViewById(R.id.dog_weight_layout));
        choose(0);
        tap(screen.findViewById(R.id.done));
        assertEquals(screen.getString(R.string.pet_text_63), lastToast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aDogsWeightIsCheckedAgainstItsBreed() {
        JsonObject husky = null;
        // Keeps the last breed row named "Husky"; if none is seeded, husky stays null.
        for (JsonObject breed : mState.table("petBreed").values()) {
            husky = breed.get("name").getAsString().equals("Husky") ? breed : husky;
        }
        WeightManagerActivity.launch(mHost);
        WeightManagerActivity screen = next(mHost, WeightManagerActivity.class);
        tap(screen.findViewById(R.id.breed_layout));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(PetBreedChoiceThreeActivity.class.getName(), pick.getComponent().getClassName());
        // Gson turns the breed's JSON row into the bean that the breed picker would return, and it
        // is delivered as the answer to the intent the screen just sent.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", new Gson().fromJson(husky, PetBreedBean.class)));
        tap(screen.findViewById(R.id.sex_layout));
        ChoiceGenderActivity gender = next(screen, ChoiceGenderActivity.class);
        tap(gender.findViewById(R.id.boy_layout));
        // The gender screen's own result code and intent are fed back to the weight screen, as if
        // it had finished.
        shadowOf(screen).receiveResult(gender.getIntent(), shadowOf(gender).getResultCode(), shadowOf(gender).getResultIntent());
        tap(screen.findViewById(R.id.age_layout));
        choose(9);
        // Turning the dial to 40 kg, as the next line confirms, puts the husky far above its adult
        // range.
        dial(screen, 40);
        assertEquals("40.0kg", ((TextView) screen.findViewById(R.id.weight)).getText().toString());
        tap(screen.findViewById(R.id.done));
        WeightManagerResultActivity result = next(screen, WeightManagerResultActivity.class);
        // An adult husky weighs 16 to 27 kg.
        assertEquals(3, ((WeightTestBean) result.getIntent().getSerializableExtra("result")).testResult);
        assertEquals(result.getString(R.string.pet_text_578), ((TextView) result.findViewById(R.id.result_info)).getText().toString());
    }

    @Test
    public void aWeightCheckNeedsBreedGenderAgeAndWeight() {
        WeightManagerActivity.launch(mHost);
        WeightManagerActivity screen = next(mHost, WeightManagerActivity.class);
        tap(screen.findViewById(R.id.done));
        // Tapping done with no field filled gives the pet_text_1394 toast.
        assertEquals(screen.getString(R.string.pet_text_1394), lastToast());
    }

    /** Touches the key of the dose keypad that has the code. */
    private static void key(KeyboardView keyboard, int code) {
        // Keys are matched on their first code only; when no key has the code, the loop ends and
        // an AssertionError carrying the code is thrown.
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // The touch lands at the key's centre, offset by the keyboard's padding, so it
                // hits that key.
                float x = keyboard.getPaddingLeft() + key.x + key.width / 2f;
                float y = keyboard.getPaddingTop() + key.y + key.height / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                // A down and an up 50 ms apart make a tap. Idling the main looper then runs the
                // work the keyboard posted for it.
                keyboard.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keyboard.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void aDoseIsCalculatedFromTheDosePerKgAndTheWeight() {
        DrugsDosageActivity.launch(mHost);
        DrugsDosageActivity screen = next(mHost, DrugsDosageActivity.class);
        tap(screen.findViewById(R.id.dosage_edit));
        KeyboardView keyboard = screen.findViewById(R.id.keyboard_view);
        // Entering 1.5 per kg and then 10 kg on the dial gives 1.5 x 10 = 15.0. The dialog shows
        // that with a trailing space.
        key(keyboard, '1');
        key(keyboard, '.');
        key(keyboard, '5');
        key(keyboard, 10003);
        dial(screen, 10);
        tap(screen.findViewById(R.id.done));
        // The dose dialog appears asynchronously, so the test waits for it before reading its
        // custom view.
        await(() -> dialog() != null);
        assertEquals("15.0 ", ((TextView) dialog().getCustomView().findViewById(R.id.dosage)).getText().toString());
        assertEquals(screen.getString(R.string.pet_text_286), ((TextView) dialog().getCustomView().findViewById(R.id.unit)).getText().toString());
    }

    @Test
    public void aDoseNeedsTheDoseAndAWeight() {
        DrugsDosageActivity.launch(mHost);
        DrugsDosageActivity screen = next(mHost, DrugsDosageActivity.class);
        tap(screen.findViewById(R.id.done));
        // With no dose, the check gives pet_text_1302. After a dose of 2 is entered but no weight
        // is dialled, the check gives pet_text_1324.
        assertEquals(screen.getString(R.string.pet_text_1302), lastToast());
        tap(screen.findViewById(R.id.dosage_edit));
        key(screen.findViewById(R.id.keyboard_view), '2');
        key(screen.findViewById(R.id.keyboard_view), 10003);
        tap(screen.findViewById(R.id.done));
        assertEquals(screen.getString(R.string.pet_text_1324), lastToast());
    }

    @Test
    public void theDrugListShowsTheDrugs() {
        DrugsListActivity.launch(mHost, 0);
        DrugsListActivity screen = next(mHost, DrugsListActivity.class);
        await(() -> shows(root(screen), "Praziquantel"));
    }

    @Test
    public void diseasesAreLookedUpBySpeciesAndFiltered() {
        DiseaseWikiChoiceRaceActivity.launch(mHost);
        DiseaseWikiChoiceRaceActivity races = next(mHost, DiseaseWikiChoiceRaceActivity.class);
        // The species row label is "Dog" followed by the pet_text_1443 string, so the test builds
        // the same text before tapping it.
        String dog = "Dog" + races.getString(R.string.pet_text_1443);
        await(() -> shows(root(races), dog));
        tap(viewWithText(root(races), dog));
        DiseaseWikiActivity diseases = next(races, DiseaseWikiActivity.class);
        await(() -> shows(root(diseases), "Canine parvovirus") && shows(root(diseases), "Kennel cough"));
        ((EditText) diseases.findViewById(R.id.search_view)).setText("Kennel");
        // Typing into the search box filters the list. The test waits for the parvovirus row to
        // drop out, then checks that "Kennel cough" is still shown.
        await(() -> !shows(root(diseases), "Canine parvovirus"));
        assertTrue(shows(root(diseases), "Kennel cough"));
    }

    @Test
    public void theBreedWikiOpensTheBreedsOfASpecies() {
        BreedWikiChoiceRaceActivity.launch(mHost);
        BreedWikiChoiceRaceActivity races = next(mHost, BreedWikiChoiceRaceActivity.class);
        await(() -> shows(root(races), "Cat"));
        tap(viewWithText(root(races), "Cat"));
        // Picking a species hands off to the same breed picker that the weight check uses.
        assertEquals(PetBreedChoiceThreeActivity.class.getName(), shadowOf(races).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnowledgeToolOpensItsTool() {
        ToolsTypeActivity.launch(mHost);
        ToolsTypeActivity screen = next(mHost, ToolsTypeActivity.class);
        await(() -> shows(root(screen), "Tally book"));
        tap(viewWithText(root(screen), "Tally book"));
        next(screen, TallyMainActivity.class);
    }

    /**
     * Looks up a category's id by name in the "tallyCategory" table; an unknown name throws an
     * AssertionError carrying that name.
     */
    private long category(String name) {
        for (JsonObject category : mState.table("tallyCategory").values()) {
            if (category.get("name").getAsString().equals(name)) {
                return category.get("id").getAsLong();
            }
        }
        throw new AssertionError(name);
    }

    /** Taps the keys of the tally calculator (7 8 9 back / 4 5 6 + / 1 2 3 - / C 0 . save). */
    private static void keys(Activity screen, int... indexes) {
        // Indexes count row by row across the 4 x 4 layout above, so 0 is 7, 3 is back, 7 is +, 8
        // is 1, 11 is -, 12 is C, 13 is 0, 14 is . and 15 is save.
        CalculatorKeyBoardView keyboard = ((CalculatorView) screen.findViewById(R.id.calculator)).getKeyBoardView();
        for (int index : indexes) {
            // A down followed by an up on the same index makes one key press.
            keyboard.onKeyTouch(index, MotionEvent.ACTION_DOWN);
            keyboard.onKeyTouch(index, MotionEvent.ACTION_UP);
        }
    }

    private TallyAddActivity openAdd() {
        TallyMainActivity.launch(mHost);
        TallyMainActivity main = next(mHost, TallyMainActivity.class);
        // The title bar's right button opens the add screen.
        tapRight(main);
        TallyAddActivity add = next(main, TallyAddActivity.class);
        // The add screen is returned only once the "Food" category is shown, so the category list
        // has loaded before a test taps a category.
        await(() -> shows(root(add), "Food"));
        return add;
    }

    @Test
    public void anExpenseIsLoggedWithItsCategory() {
        TallyAddActivity add = openAdd();
        tap(viewWithText(add.findViewById(R.id.tally_type_list), "Medical"));
        // Keys 8, 9 and 15 enter 1, 2 and save. The amount 12 is stored as 1200, a hundred units
        // per unit entered.
        keys(add, 8, 9, 15);
        // Waits for any row of this user, then takes the entry with the highest key as the one
        // just saved.
        await(() -> mState.table("tally").values().stream().anyMatch(t -> t.get("uid").equals(mMe.get("uid"))));
        JsonObject tally = mState.table("tally").lastEntry().getValue();
        assertEquals(1200, tally.get("money").getAsLong());
        assertEquals(category("Medical"), tally.get("categoryId").getAsLong());
        // After a save the add screen closes itself.
        await(add::isFinishing);
    }

    @Test
    public void anExpenseOfCentsIsLoggedToTheCent() {
        TallyAddActivity add = openAdd();
        tap(viewWithText(add.findViewById(R.id.tally_type_list), "Medical"));
        // The keys 0, ., 2, 9 and save enter 0.29, which is stored as exactly 29.
        keys(add, 13, 14, 9, 2, 15);
        await(() -> mState.table("tally").values().stream().anyMatch(t -> t.get("uid").equals(mMe.get("uid"))));
        assertEquals(29, mState.table("tally").lastEntry().getValue().get("money").getAsLong());
    }

    @Test
    public void aSumOfTenMillionIsShownWhole() {
        TallyAddActivity add = openAdd();
        // Seven presses of 9 make 9999999, then + 1 and save give 10000000. The window shows it as
        // "10000000.00", not in exponent form.
        keys(add, 2, 2, 2, 2, 2, 2, 2, 7, 8, 15);
        assertEquals("10000000.00", ((TextView) add.findViewById(R.id.calculator_window)).getText().toString());
    }

    @Test
    public void anExpenseNeedsAnAmountAboveZeroAndACategory() {
        TallyAddActivity add = openAdd();
        // Saving with no amount gives pet_text_1213.
        keys(add, 15);
        assertEquals(add.getString(R.string.pet_text_1213), lastToast());
        // The minus key then 5 and save gives pet_text_763.
        keys(add, 11, 5, 15);
        assertEquals(add.getString(R.string.pet_text_763), lastToast());
        // C clears the amount, then 5 is entered. No category has been picked, so saving gives
        // pet_text_370.
        keys(add, 12, 5, 15);
        assertEquals(add.getString(R.string.pet_text_370), lastToast());
    }

    private void seedTally(String category, long money) {
        JsonObject tally = new JsonObject();
        // One id from nextId serves as both the row's tallybookId and its key in the table.
        long id = mState.nextId();
        tally.addProperty("tallybookId", id);
        tally.add("uid", mMe.get("uid"));
        tally.addProperty("createTime", System.currentTimeMillis());
        // The category id comes from the seeded "tallyCategory" table, so the row points at a real
        // category.
        tally.addProperty("categoryId", category(category));
        tally.addProperty("money", money);
        tally.addProperty("content", "");
        tally.addProperty("url", "");
        mState.table("tally").put(id, tally);
    }

    @Test
    public void anExpenseIsDeletedWithALongPress() {
        // 2550 is shown as "Toys  ¥25.50", with two spaces, at a hundred units per yuan.
        seedTally("Toys", 2550);
        TallyMainActivity.launch(mHost);
        TallyMainActivity main = next(mHost, TallyMainActivity.class);
        await(() -> shows(root(main), "Toys  ¥25.50"));
        viewWithText(main.findViewById(R.id.tally_list), "Toys  ¥25.50").performLongClick();
        await(() -> dialog() != null);
        RecyclerView items = dialog().getRecyclerView();
        // The dialog's list is laid out by hand so that its first child exists to be tapped.
        layOut(items);
        tap(items.getChildAt(0));
        // Done once no row of this user is left in the table.
        await(() -> mState.table("tally").values().stream().noneMatch(t -> t.get("uid").equals(mMe.get("uid"))));
    }

    @Test
    public void theSummaryShowsTheSpendingByCategory() {
        // Two rows in different categories, 3000 and 1000, must both show up by name in the
        // summary.
        seedTally("Food", 3000);
        seedTally("Grooming", 1000);
        TallyMainActivity.launch(mHost);
        TallyMainActivity main = next(mHost, TallyMainActivity.class);
        tap(main.findViewById(R.id.Tally_btn_map));
        await(() -> shows(root(main), "Grooming") && shows(root(main), "Food"));
    }
}
