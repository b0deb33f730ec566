/*
 * Robolectric tests for the profile's choice screens, each driven as a user would and checked
 * against the server rows that profile(user) and the user object return. Pickers are answered with
 * choose; screens started by one another are reached with openStarted and unwound with
 * returnResult, innermost first. Profile writes land asynchronously, so checks run inside await,
 * and profile(user) is null-checked until the first save. Thread.sleep(700) before a repeated tap
 * keeps it outside the app's double-tap window.
 */
package callara.client.android.petstar.ui.person.me;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import callara.client.android.library.controller.UserController;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.WantPetBreedActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceOneActivity;
import callara.client.android.petstar.ui.pet.PetBreedChoiceThreeActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.choose;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.profile;
import static callara.client.android.petstar.ui.person.StandInSession.returnResult;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * My profile's choices (jobs 48, 51, 52, 56, 57): the birthday picked, with its star sign, and the
 * age hidden, occupation from the server's list, city from the bundled regions (not located without the
 * location permission), wanted breeds from all breeds of a species (each once), pet-raising experience set
 * for a species.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileChoicesTest {

    /**
     * Builds the row with the adapter's getView and hands it to performItemClick, so the list's
     * item listener runs without the row being laid out. The position is also passed as the row
     * id.
     */
    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theBirthdayIsPickedAndSavedHidden() {
        JsonObject user = logIn("Ann");
        EditAgeActivity age = Robolectric.buildActivity(EditAgeActivity.class).setup().get();
        age.findViewById(R.id.age_layout).performClick();
        // The assertions below expect this pick to become GregorianCalendar(1995, 7, 15), that is
        // 15 August 1995, since Calendar months start at zero.
        choose(95, 7, 14);
        ((SwitchButton) age.findViewById(R.id.age_checkbox)).setChecked(false);
        ((TitleBar) age.findViewById(R.id.titleBar)).getRightView().performClick();
        // Both fields are awaited because the profile row may exist before the save that adds them
        // reaches the server.
        await(() -> profile(user) != null && profile(user).has("openAge") && profile(user).has("horoscope"));
        // 2 is the stored openAge once the age switch has been turned off.
        assertEquals(2, profile(user).get("openAge").getAsInt());
        // The birthday lands on the user row, not on the profile, as milliseconds for midnight in
        // the default time zone.
        assertEquals(new java.util.GregorianCalendar(1995, 7, 15).getTimeInMillis(), user.get("birthday").getAsLong());
        // 15 August: the seventh star sign.
        assertEquals(7, profile(user).get("horoscope").getAsInt());
    }

    @Test
    public void withoutABirthdayTheAgeIsNotSaved() {
        JsonObject user = logIn("Ann");
        EditAgeActivity age = Robolectric.buildActivity(EditAgeActivity.class).setup().get();
        ((TitleBar) age.findViewById(R.id.titleBar)).getRightView().performClick();
        // Saving without a pick shows the pet_text_469 toast, keeps the screen open and writes no
        // birthday.
        assertEquals(age.getString(R.string.pet_text_469), lastToast());
        assertFalse(age.isFinishing());
        assertFalse(user.has("birthday"));
    }

    @Test
    public void anOccupationIsChosenFromTheServersList() {
        JsonObject user = logIn("Ann");
        // The occupation screen is opened only once occupation320.json exists in the app's files
        // dir, which this download call produces.
        UserController.getInstance().initUpdateResource();
        await(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "occupation320.json").exists());
        EditOccupationActivity screen = Robolectric.buildActivity(EditOccupationActivity.class).setup().get();
        ListView groups = screen.findViewById(R.id.recycler_view_1);
        ListView occupations = screen.findViewById(R.id.recycler_view_2);
        // Three groups are expected; group 1 is clicked and fills the second list with three
        // occupations.
        await(() -> groups.getAdapter().getCount() == 3);
        // These rows are clicked on their own views rather than through click() and
        // performItemClick.
        groups.getAdapter().getView(1, null, groups).performClick();
        await(() -> occupations.getAdapter().getCount() == 3);
        occupations.getAdapter().getView(0, null, occupations).performClick();
        // Only the presence of "occupation" is checked, not which value was saved.
        await(() -> profile(user) != null && profile(user).has("occupation"));
    }

    @Test
    public void theCityIsPickedFromTheBundledRegions() throws Exception {
        JsonObject user = logIn("Ann");
        Activity profile = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // Clearing toasts raised while the profile opened means lastToast below can only come from
        // the city screen.
        ShadowToast.reset();
        profile.findViewById(R.id.city_layout).performClick();
        EditAccountCityActivity countries = openStarted(profile, EditAccountCityActivity.class).get();
        ListView countryList = countries.findViewById(R.id.cities_recycler_view);
        // The located-city row, then the bundled countries: China, United States, Japan.
        await(() -> countryList.getAdapter() != null && countryList.getAdapter().getCount() == 4);
        // Without the location permission the current city is not looked up.
        assertEquals(countries.getString(R.string.not_access_location), lastToast());
        // Japan has no provinces: it is picked as its own city.
        click(countryList, 3);
        // Returning the city screen's result to the profile is what saves cityId. The 7 is
        // whatever the region data gives the picked row.
        returnResult(countries, profile);
        await(() -> user.has("cityId") && user.get("cityId").getAsInt() == 7);

        // China opens its provinces, Guangdong its cities (Japan, picked, now heads the list).
        Thread.sleep(700);
        // The 700 ms pause before this second tap on city_layout keeps it from being dropped as a
        // double tap.
        profile.findViewById(R.id.city_layout).performClick();
        EditAccountCityActivity again = openStarted(profile, EditAccountCityActivity.class).get();
        ListView againList = again.findViewById(R.id.cities_recycler_view);
        await(() -> againList.getAdapter() != null && againList.getAdapter().getCount() == 4);
        // Positions 2 here, 2 among the provinces and 1 among the cities follow the order of the
        // bundled region data.
        click(againList, 2);
        ChoiceProvinceActivity provinces = openStarted(again, ChoiceProvinceActivity.class).get();
        click(provinces.findViewById(R.id.cities_recycler_view), 2);
        ChoiceCityActivity cities = openStarted(provinces, ChoiceCityActivity.class).get();
        click(cities.findViewById(R.id.cities_recycler_view), 1);
        // Results go back innermost first, each screen passing its pick to the one that started
        // it, down to the profile.
        returnResult(cities, provinces);
        returnResult(provinces, again);
        returnResult(again, profile);
        // The second pick replaces cityId 7 with 4.
        await(() -> user.get("cityId").getAsInt() == 4);
    }

    @Test
    public void wantedBreedsArePickedFromAllBreedsOfASpecies() throws Exception {
        JsonObject user = logIn("Ann");
        WantPetBreedActivity want = Robolectric.buildActivity(WantPetBreedActivity.class).setup().get();
        // Row 0's background starts the species screen that openStarted picks up next.
        item(want.findViewById(R.id.list), 0).findViewById(R.id.background).performClick();
        PetBreedChoiceOneActivity races = openStarted(want, PetBreedChoiceOneActivity.class).get();
        ListView raceList = races.findViewById(R.id.breed_recycler_view);
        // Three species are expected; position 1 opens the full breed list.
        await(() -> raceList.getAdapter().getCount() == 3);
        click(raceList, 1);
        PetBreedChoiceThreeActivity breeds = openStarted(races, PetBreedChoiceThreeActivity.class).get();
        RecyclerView breedList = breeds.findViewById(R.id.pinned_section_list_view);
        await(() -> shows(breedList, "Ragdoll"));
        // viewWithText is not statically imported in this file, hence the full class name.
        callara.client.android.petstar.ui.person.StandInSession.viewWithText(breedList, "Ragdoll").performClick();
        returnResult(breeds, races);
        returnResult(races, want);
        await(() -> shows(want.findViewById(R.id.list), "Ragdoll"));
        // The same breed picked again is not added twice.
        RecyclerView wanted = want.findViewById(R.id.list);
        // Row count after the first pick, before the same result is delivered again.
        int rows = wanted.getAdapter().getItemCount();
        // Delivering the species screen's result a second time repeats the Ragdoll pick. An
        // unchanged count shows the duplicate was dropped.
        returnResult(races, want);
        assertEquals(rows, wanted.getAdapter().getItemCount());
        ((TitleBar) want.findViewById(R.id.titleBar)).getRightView().performClick();
        // After saving, the server holds exactly one wanted breed, matching the single row on
        // screen.
        await(() -> profile(user) != null && profile(user).getAsJsonArray("wantBreeds").size() == 1);
        assertEquals("Ragdoll", profile(user).getAsJsonArray("wantBreeds").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void petRaisingExperienceIsSetPerSpecies() {
        JsonObject user = logIn("Ann");
        ActivityController<RaiseAgeActivity> screen = Robolectric.buildActivity(RaiseAgeActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.recycler_view);
        // Waiting for both the species name and the not_set label makes sure the row is loaded in
        // its unset state before it is clicked.
        await(() -> shows(list, "Cat") && shows(list, screen.get().getString(R.string.not_set)));
        // Three months of raising cats, the third row of the picker.
        callara.client.android.petstar.ui.person.StandInSession.viewWithText(list, "Cat").performClick();
        choose(2);
        await(() -> shows(list, "3 months") && profile(user) != null && profile(user).getAsJsonArray("petLifes").size() == 1);
        // The shown "3 months" is stored as the number 3 under petLife.
        assertEquals(3, profile(user).getAsJsonArray("petLifes").get(0).getAsJsonObject().get("petLife").getAsInt());
    }
}
