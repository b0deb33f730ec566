/*
 * Robolectric tests that drive the pet screens against the server returned by server(), after
 * logIn and addPet have set up the session and the server's JSON records. Each test builds an
 * activity and taps its views. It picks up any activity the tap started with openStarted, hands
 * results back up the chain with returnResult, and then uses await until the screen or a server
 * record reaches the expected state. The JsonObject records returned by logIn and addPet change as
 * the screens' requests land, so a record fetched at the start shows the edits made later in the
 * test. Several tests sleep 700 ms between taps so that the next tap is not dropped as a double
 * tap.
 */
package callara.client.android.petstar.ui.pet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.PetBreedBean;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.me.MyPetListActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.pet.me.EditPetInfoActivity;
import callara.client.android.petstar.ui.pet.me.EditPetNameActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetInfoActivity;
import callara.client.android.petstar.ui.pet.other.OtherPetListActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import standin.server.StandInServer;

import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.choose;
import static callara.client.android.petstar.ui.person.StandInSession.pressDialog;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.openStarted;
import static callara.client.android.petstar.ui.person.StandInSession.returnResult;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pets (jobs 65-71, 77): my pet list (and one to three pets chosen from it), adding a pet with its
 * breed picked from the server's species and popular breeds or found among all breeds, editing it
 * (its food found by the search box; a birthday after the arrival moves the arrival), renaming and
 * deleting it, another user's pets and a pet's info; then the add-pet checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PetsTest {

    /**
     * The logged-in user's server record. Tests read its "pets" array and "uid" to see what the
     * server stored for this user.
     */
    private JsonObject mUser;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every screen starts with a login account, and addPet adds pets
        // to this user's "pets" array.
        mUser = logIn("Ann");
    }

    /**
     * Writes a blank 64x64 PNG to the app cache and returns its path, giving AddPetActivity a real
     * photo file to upload. The file name is fixed, so each call overwrites the file from the
     * previous call.
     */
    private static String photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pet.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void myPetsAreListedAndOpenTheirSpace() {
        // The pet is added before the list is built, so the list's first load already includes it.
        addPet("Rex");
        Activity list = Robolectric.buildActivity(MyPetListActivity.class).setup().get();
        RecyclerView pets = list.findViewById(R.id.pets_recycler_view);
        // The list fills only after its request returns, so the test waits for the name to appear
        // instead of asserting straight away.
        await(() -> shows(pets, "Rex"));
        item(pets, 0).performClick();
        // openStarted takes the intent that the item click started on the list and builds that
        // activity, here the pet's space.
        PetSpaceActivity space = openStarted(list, PetSpaceActivity.class).get();
        await(() -> shows(space.getWindow().getDecorView(), "Rex"));
    }

    @Test
    public void oneToThreePetsAreChosen() throws Exception {
        // Four pets, one more than the three the multi-choice list accepts.
        for (String name : new String[] {"Rex", "Max", "Bo", "Zoe"}) {
            addPet(name);
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the list in multi-choice mode from a plain host activity. The list is then read
        // back as the started activity, so its result intent can be checked at the end.
        MyPetListActivity.launchToChoiceMore(host, 1);
        MyPetListActivity list = openStarted(host, MyPetListActivity.class).get();
        RecyclerView pets = list.findViewById(R.id.pets_recycler_view);
        // Tapping starts only once a name is shown, meaning the list has loaded.
        await(() -> shows(pets, "Zoe"));
        TitleBar bar = list.findViewById(R.id.titleBar);
        // Confirming with nothing chosen gives the choose_pet_less toast.
        bar.getRightView().performClick();
        assertEquals(list.getString(R.string.choose_pet_less), lastToast());

        // The only pet chosen stays chosen; a fourth is refused.
        item(pets, 0).performClick();
        // Clears the recorded toasts, so the next assertion can only pass on a toast raised by the
        // second tap on item 0.
        ShadowToast.reset();
        item(pets, 0).performClick();
        assertEquals(list.getString(R.string.choose_pet_less), lastToast());
        // Items 1 and 2 bring the count to three. Item 3 would be the fourth, so it must give
        // choose_pet_max.
        item(pets, 1).performClick();
        item(pets, 2).performClick();
        item(pets, 3).performClick();
        assertEquals(list.getString(R.string.choose_pet_max), lastToast());

        // Taps closer than 666 ms to the last are ignored as double taps.
        Thread.sleep(700);
        bar.getRightView().performClick();
        // With three chosen, the confirm tap finishes the list instead of showing a toast.
        assertTrue(list.isFinishing());
        // The chosen pets come back as a serializable List under RESULT_NAME_FROM_CHOOSE_MORE. A
        // size of 3 shows that the refused fourth pet was not added.
        List<?> chosen = (List<?>) shadowOf(list).getResultIntent().getSerializableExtra(MyPetListActivity.RESULT_NAME_FROM_CHOOSE_MORE);
        assertEquals(3, chosen.size());
    }

    @Test
    public void aPetIsAddedWithTheBreedPickedFromTheServersLists() throws Exception {
        // Passed to setup() as saved instance state. It presets the photo path and sterilization
        // value (2, which the saved pet must carry) without going through the camera or a dialog.
        Bundle restored = new Bundle();
        restored.putString("mPhotoFilePath", photo());
        restored.putInt("mSterilization", 2);
        // The name is set directly on the field below. The breed and birthday are filled through
        // their pickers.
        AddPetActivity add = Robolectric.buildActivity(AddPetActivity.class).setup(restored).get();
        ((EditText) add.findViewById(R.id.petname_edit)).setText("Milo");

        // Breed: species list, then the popular breeds of dogs.
        add.findViewById(R.id.breed_layout).performClick();
        PetBreedChoiceOneActivity races = openStarted(add, PetBreedChoiceOneActivity.class).get();
        ListView raceList = races.findViewById(R.id.breed_recycler_view);
        // The species list comes from the server and holds three entries. Tapping waits until the
        // adapter has all of them.
        await(() -> raceList.getAdapter().getCount() == 3);
        // performItemClick needs a row view, so the adapter builds one for position 0, the first
        // species.
        raceList.performItemClick(raceList.getAdapter().getView(0, null, raceList), 0, 0);
        PetBreedChoiceTwoActivity breeds = openStarted(races, PetBreedChoiceTwoActivity.class).get();
        android.widget.GridView breedGrid = breeds.findViewById(R.id.breed_recycler_view);
        // The popular-breed grid also loads from the server, so the test waits for at least one
        // cell.
        await(() -> breedGrid.getAdapter().getCount() > 0);
        breedGrid.performItemClick(breedGrid.getAdapter().getView(0, null, breedGrid), 0, 0);
        // Results go back in reverse order of opening: first the breed grid to the species list,
        // then the species list to the add screen.
        returnResult(breeds, races);
        returnResult(races, add);
        // The first popular breed is expected to be Golden Retriever, and its name must now show
        // on the add screen.
        assertEquals("Golden Retriever", ((TextView) add.findViewById(R.id.choice_breed)).getText().toString());

        add.findViewById(R.id.birthday_layout).performClick();
        // Picks 2020-1-2: year index 120 counts from 1900, and the month (0) and day (1) indexes
        // are zero-based. The recreate test confirms this through its displayed text.
        choose(120, 0, 1);
        add.findViewById(R.id.done_button).performClick();
        // Done sends the pet to the server, and the screen finishes only after the request
        // succeeds. Only then is the user's "pets" array checked.
        await(add::isFinishing);
        JsonObject pet = mUser.getAsJsonArray("pets").get(0).getAsJsonObject();
        assertEquals("Milo", pet.get("name").getAsString());
        assertEquals("Golden Retriever", pet.getAsJsonObject("breed").get("name").getAsString());
        assertEquals(2, pet.get("sterilization").getAsInt());
        // The icon value ends in the uploaded file's name. replaceAll drops everything up to the
        // last slash (for example "a/b/x.png" becomes "x.png"), and that name must be a key in the
        // server's stored files.
        assertTrue(server().state.files.containsKey(pet.get("icon").getAsString().replaceAll(".*/", "")));
    }

    @Test
    public void aBreedIsFoundByTheFilterOfAllBreeds() {
        // No saved state is passed: only the breed is picked here, and the form is never
        // submitted.
        AddPetActivity add = Robolectric.buildActivity(AddPetActivity.class).setup().get();
        add.findViewById(R.id.breed_layout).performClick();
        PetBreedChoiceOneActivity races = openStarted(add, PetBreedChoiceOneActivity.class).get();
        ListView raceList = races.findViewById(R.id.breed_recycler_view);
        await(() -> raceList.getAdapter().getCount() == 3);
        // Position 0 is the same first species as in the test above, which leads to its popular
        // breeds.
        raceList.performItemClick(raceList.getAdapter().getView(0, null, raceList), 0, 0);
        // Past the popular dogs, to all of them, filtered by the box.
        PetBreedChoiceTwoActivity hot = openStarted(races, PetBreedChoiceTwoActivity.class).get();
        // The other_breed row leads from the popular breeds to the full list.
        hot.findViewById(R.id.other_breed).performClick();
        PetBreedChoiceThreeActivity all = openStarted(hot, PetBreedChoiceThreeActivity.class).get();
        RecyclerView breeds = all.findViewById(R.id.pinned_section_list_view);
        // Poodle is waited for before typing, so the list is known to be loaded and the later
        // absence of Poodle can only come from the filter.
        await(() -> shows(breeds, "Poodle"));
        ((EditText) all.findViewById(R.id.search_view)).setText("Shi");
        // Both conditions are needed: Shiba Inu present and Poodle gone proves the text "Shi" has
        // filtered the list.
        await(() -> shows(breeds, "Shiba Inu") && !shows(breeds, "Poodle"));
        viewWithText(breeds, "Shiba Inu").performClick();
        // Three levels of pickers were opened, so the result is handed back three times, innermost
        // first.
        returnResult(all, hot);
        returnResult(hot, races);
        returnResult(races, add);
        assertEquals("Shiba Inu", ((TextView) add.findViewById(R.id.choice_breed)).getText().toString());
    }

    @Test
    public void theBirthdayAndArrivalPickedAreKeptWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept, not just the activity, so that recreate() can rebuild the screen
        // with its saved state later.
        ActivityController<AddPetActivity> screen = Robolectric.buildActivity(AddPetActivity.class).setup();
        screen.get().findViewById(R.id.birthday_layout).performClick();
        choose(120, 0, 1);
        // Waits out the double-tap window before tapping the arrival row.
        Thread.sleep(700);
        screen.get().findViewById(R.id.homeday_layout).performClick();
        // Picks 2021-3-5 by the same rule: 1900+121, month index 2 is March, and day index 4 is
        // day 5.
        choose(121, 2, 4);
        // recreate() destroys the activity and builds a new one from the saved state. Both dates
        // must survive, so they are written to and read from that state.
        AddPetActivity again = screen.recreate().get();
        assertEquals("2020-1-2", ((TextView) again.findViewById(R.id.choice_birthday)).getText().toString());
        assertEquals("2021-3-5", ((TextView) again.findViewById(R.id.choice_homeday)).getText().toString());
    }

    @Test
    public void addingAPetChecksPhotoNameBreedBirthdayAndNeuterStatusInThatOrder() throws Exception {
        AddPetActivity add = Robolectric.buildActivity(AddPetActivity.class).setup().get();
        // With the form empty, the first check to fail is the photo check, which gives
        // pet_text_409.
        add.findViewById(R.id.done_button).performClick();
        assertEquals(add.getString(R.string.pet_text_409), lastToast());

        Bundle restored = new Bundle();
        restored.putString("mPhotoFilePath", photo());
        // Each step builds a new screen from the same bundle, because the saved state is only read
        // at creation. Each step adds one more field, so the next check in order is the one that
        // fails.
        add = Robolectric.buildActivity(AddPetActivity.class).setup(restored).get();
        add.findViewById(R.id.done_button).performClick();
        // Only a photo is given, so the name check fails next with pet_text_1428.
        assertEquals(add.getString(R.string.pet_text_1428), lastToast());

        add = Robolectric.buildActivity(AddPetActivity.class).setup(restored).get();
        ((EditText) add.findViewById(R.id.petname_edit)).setText("Milo");
        add.findViewById(R.id.done_button).performClick();
        // Photo and name are given, so the missing breed gives pet_text_641.
        assertEquals(add.getString(R.string.pet_text_641), lastToast());

        // A bare breed whose isSterilization is 1 is enough to pass the breed check. The missing
        // birthday then gives pet_text_1333.
        PetBreedBean breed = new PetBreedBean();
        breed.isSterilization = 1;
        restored.putSerializable("mPetBreedBean", breed);
        add = Robolectric.buildActivity(AddPetActivity.class).setup(restored).get();
        ((EditText) add.findViewById(R.id.petname_edit)).setText("Milo");
        add.findViewById(R.id.done_button).performClick();
        assertEquals(add.getString(R.string.pet_text_1333), lastToast());

        // A breed that can be neutered asks whether it is.
        add.findViewById(R.id.birthday_layout).performClick();
        // 2020-1-2, by the picker rule explained above.
        choose(120, 0, 1);
        Thread.sleep(700);
        add.findViewById(R.id.done_button).performClick();
        // The bundle has no mSterilization, so with all other fields filled the neuter status
        // check is the one that fails.
        assertEquals(add.getString(R.string.write_sterilization_status), lastToast());
        assertFalse(add.isFinishing());
        // Every failed check stops before any request is made, so the server holds no pet for the
        // user.
        assertEquals(0, mUser.getAsJsonArray("pets").size());
    }

    @Test
    public void aPetIsEditedRenamedAndDeleted() throws Exception {
        JsonObject pet = addPet("Rex");
        // The edit screen finds its pet by the long extra "petid" and loads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPetInfoActivity.class).putExtra("petid", pet.get("id").getAsLong());
        EditPetInfoActivity edit = Robolectric.buildActivity(EditPetInfoActivity.class, intent).setup().get();
        // The name field fills once the pet has loaded. Tapping before that would act on an empty
        // screen.
        await(() -> "Rex".contentEquals(((TextView) edit.findViewById(R.id.name)).getText()));

        edit.findViewById(R.id.food_layout).performClick();
        PetFoodListActivity foods = openStarted(edit, PetFoodListActivity.class).get();
        RecyclerView foodList = foods.findViewById(R.id.pinned_section_list_view);
        // The adapter is set only after the food list loads, so both the null check and the count
        // are waited on.
        await(() -> foodList.getAdapter() != null && foodList.getAdapter().getItemCount() > 0);
        // Found by the search box among the dog foods.
        ((EditText) foods.findViewById(R.id.search_view)).setText("Puppy");
        // "Puppy" must keep Puppy Starter and drop Adult Dog Formula, which proves the filter ran.
        await(() -> shows(foodList, "Puppy Starter") && !shows(foodList, "Adult Dog Formula"));
        viewWithText(foodList, "Puppy Starter").performClick();
        PetFoodDetailActivity food = openStarted(foods, PetFoodDetailActivity.class).get();
        // The detail screen has loaded once its brand text is filled.
        await(() -> ((TextView) food.findViewById(R.id.brand)).length() > 0);
        ((TitleBar) food.findViewById(R.id.titleBar)).getRightView().performClick();
        returnResult(food, foods);
        returnResult(foods, edit);
        // The food counts as saved only when the server record has a foodId and the edit screen
        // shows the name.
        await(() -> pet.has("foodId") && "Puppy Starter".contentEquals(((TextView) edit.findViewById(R.id.food)).getText()));

        edit.findViewById(R.id.gender_layout).performClick();
        // The gender picker's option at index 1 is stored on the server as gender 2.
        choose(1);
        await(() -> pet.get("gender").getAsInt() == 2);

        edit.findViewById(R.id.name_layout).performClick();
        EditPetNameActivity rename = openStarted(edit, EditPetNameActivity.class).get();
        ((EditText) rename.findViewById(R.id.edit)).setText("Max");
        ((TitleBar) rename.findViewById(R.id.titleBar)).getRightView().performClick();
        // Confirming the new name sends it straight to the server, where the record's name
        // changes.
        await(() -> pet.get("name").getAsString().equals("Max"));

        // Waits out the double-tap window after the rename before tapping delete.
        Thread.sleep(700);
        edit.findViewById(R.id.delete_pet).performClick();
        // The dialog's delete is its second button.
        pressDialog(DialogAction.NEGATIVE);
        await(edit::isFinishing);
        // Deleting removes the pet from the server's pet table and from the user's "pets" array.
        assertNull(server().state.table("pet").get(pet.get("id").getAsLong()));
        assertEquals(0, mUser.getAsJsonArray("pets").size());
    }

    @Test
    public void aWeightTheServerTurnsDownIsNotKept() throws Exception {
        JsonObject pet = addPet("Rex");
        long petId = pet.get("id").getAsLong();
        Account account = AccountManager.getInstance().getLoginAccount();
        // Waits until the login account's own copy of the pet is present with weight 0, so the
        // later check compares against a known starting value.
        await(() -> weightOf(account, petId) == 0);
        // Keeps the normal handler so it can be put back in the finally block.
        StandInServer.Handler update = server().handler("pet/updatePetWeight");
        // The replacement handler fails every weight update with a 500 error.
        server().register("pet/updatePetWeight", call -> {
            throw new StandInServer.ServerError(500, "busy");
        });
        final AtomicBoolean failed = new AtomicBoolean();
        try {
            // Calls the controller directly with weight 12 and only listens for onError. await
            // then waits for that callback before anything is checked.
            PetController.getInstance().updatePetWeight(account, petId, 0, 12, new Listener<Boolean>() {
                @Override
                public void onError(Controller controller, ClientException e) {
                    failed.set(true);
                }
            });
            await(failed::get);
        } finally {
            // Runs even when await fails, so the failing handler does not outlive this test.
            server().register("pet/updatePetWeight", update);
        }
        // A fresh read of the login account still shows 0, so the local copy was not updated ahead
        // of the server.
        assertEquals(0, weightOf(AccountManager.getInstance().getLoginAccount(), petId));
        // The server's own record is also still 0.
        assertEquals(0, pet.get("weight").getAsInt());
    }

    /**
     * Returns the account's cached weight for petId, or -1 when the account has no such pet. A
     * loop waiting for 0 therefore keeps waiting until the pet appears.
     */
    private static int weightOf(Account account, long petId) {
        for (PetBean one : account.getPets()) {
            if (one.id == petId) {
                return one.weight;
            }
        }
        return -1;
    }

    @Test
    public void aBirthdayAfterTheArrivalMovesTheArrival() {
        JsonObject pet = addPet("Rex");
        // Same setup as the edit test above: the screen finds its pet through "petid" and loads
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPetInfoActivity.class).putExtra("petid", pet.get("id").getAsLong());
        EditPetInfoActivity edit = Robolectric.buildActivity(EditPetInfoActivity.class, intent).setup().get();
        await(() -> "Rex".contentEquals(((TextView) edit.findViewById(R.id.name)).getText()));

        // Arrived 2021-3-5 (the picker's years start at 1900).
        edit.findViewById(R.id.arrive_layout).performClick();
        choose(121, 2, 4);
        // GregorianCalendar months are zero-based, so (2021, 2, 5) is March 5 at local midnight.
        // The exact comparison requires the stored arrival to be that midnight.
        long arrival = new GregorianCalendar(2021, 2, 5).getTimeInMillis();
        await(() -> pet.has("goHomeTime") && pet.get("goHomeTime").getAsLong() == arrival);

        // Born 2022-1-1, after it: the arrival moves to the birthday.
        edit.findViewById(R.id.birthday_layout).performClick();
        // The birthday row shows a dialog first, and its negative button is pressed before the
        // date is chosen.
        pressDialog(DialogAction.NEGATIVE);
        // Picks 2022-1-1: year index 122, month index 0, day index 0.
        choose(122, 0, 0);
        // pet_text_1222 is shown as soon as the later birthday is picked.
        assertEquals(edit.getString(R.string.pet_text_1222), lastToast());
        long birthday = new GregorianCalendar(2022, 0, 1).getTimeInMillis();
        // The birthday and the arrival must both end up at local midnight of 2022-1-1.
        await(() -> pet.get("birthday").getAsLong() == birthday && pet.get("goHomeTime").getAsLong() == birthday);
    }

    @Test
    public void emptyPetNameIsRefused() {
        JsonObject pet = addPet("Rex");
        MyPetListActivity list = Robolectric.buildActivity(MyPetListActivity.class).setup().get();
        // Unlike the edit screen, the rename screen takes the whole PetBean under "pet", here the
        // account's first pet.
        Intent intent = new Intent(list, EditPetNameActivity.class)
                .putExtra("pet", callara.client.android.library.account.AccountManager.getInstance().getLoginAccount().getPets().get(0));
        EditPetNameActivity rename = Robolectric.buildActivity(EditPetNameActivity.class, intent).setup().get();
        ((EditText) rename.findViewById(R.id.edit)).setText(" ");
        ((TitleBar) rename.findViewById(R.id.titleBar)).getRightView().performClick();
        // The refusal toast pet_text_797 is shown.
        assertEquals(rename.getString(R.string.pet_text_797), lastToast());
        // No rename request reached the server.
        assertEquals("Rex", pet.get("name").getAsString());
    }

    @Test
    public void anotherUsersPetIsListedAndItsInfoShown() throws Exception {
        JsonObject rex = addPet("Rex");
        // The owner's uid is read before the second login switches the account.
        long owner = mUser.get("uid").getAsLong();
        logIn("Ben");
        // The list of another user's pets is opened by "uid", with "nickName" passed along.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPetListActivity.class).putExtra("uid", owner).putExtra("nickName", "Ann");
        Activity pets = Robolectric.buildActivity(OtherPetListActivity.class, intent).setup().get();
        await(() -> shows(pets.getWindow().getDecorView(), "Rex"));
        item(pets.findViewById(R.id.pets_recycler_view), 0).performClick();
        PetSpaceActivity space = openStarted(pets, PetSpaceActivity.class).get();
        // The space shows the pet's name in its recycler once it has loaded.
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex"));
        space.findViewById(R.id.info_view).performClick();
        Activity info = openStarted(space, OtherPetInfoActivity.class).get();
        // The info screen must show the same breed name as the server record.
        assertEquals(rex.getAsJsonObject("breed").get("name").getAsString(), ((TextView) info.findViewById(R.id.breed)).getText().toString());
    }
}
