package callara.client.android.petstar.ui.pet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet space (jobs 72-76): its header and records from the server stand-in, an event record
 * added and deleted, a post that names the pet shown among its records and photos, sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class PetSpaceTest {

    private JsonObject mUser;
    private JsonObject mPet;

    @Before
    public void setUp() throws Exception {
        mUser = logIn("Ann");
        mPet = addPet("Rex");
    }

    private PetSpaceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                .putExtra("petId", mPet.get("id").getAsLong()).putExtra("userId", mUser.get("uid").getAsLong())
                .putExtra("user", AccountManager.getInstance().getLoginAccount().makeUserBean());
        PetSpaceActivity space = Robolectric.buildActivity(PetSpaceActivity.class, intent).setup().get();
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex"));
        return space;
    }

    private JsonArray records() {
        JsonArray records = new JsonArray();
        for (JsonObject record : server().state.table("petRecord").values()) {
            records.add(record);
        }
        return records;
    }

    @Test
    public void anEventIsRecordedShownAndDeleted() {
        PetSpaceActivity space = open();
        viewWithText(space.findViewById(R.id.recycle_view), space.getString(R.string.l_record_add)).performClick();
        space.findViewById(R.id.event).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> viewWithText(window.findViewById(R.id.list), "Bath") != null);
        viewWithText(window.findViewById(R.id.list), "Bath").performClick();
        window.findViewById(R.id.ok).performClick();
        await(() -> records().size() == 1);
        assertEquals("Bath", records().get(0).getAsJsonObject().get("content").getAsString());
        await(() -> shows(space.findViewById(R.id.recycle_view), "Bath"));

        viewWithText(space.findViewById(R.id.recycle_view), "Bath").performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.onItemSelected(menu, new View(space), 0, space.getString(R.string.pet_text_48), false);
        await(() -> records().size() == 0);
    }

    @Test
    public void aPostNamingThePetIsAmongItsRecords() {
        JsonObject share = new JsonObject();
        share.addProperty("id", server().state.nextId());
        share.add("uid", mUser.get("uid"));
        share.addProperty("type", 1);
        share.addProperty("content", "Rex at the beach");
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("image", server().url() + "/files/beach");
        images.add(image);
        share.add("imageUrls", images);
        share.add("pet", mPet);
        share.addProperty("createTime", System.currentTimeMillis());
        server().state.table("share").put(share.get("id").getAsLong(), share);

        PetSpaceActivity space = open();
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex at the beach"));
    }

    @Test
    public void thePetCardIsOfferedForSharing() {
        PetSpaceActivity space = open();
        ((TitleBar) space.findViewById(R.id.titleBar)).getRightView().performClick();
        await(() -> {
            for (Fragment fragment : space.getSupportFragmentManager().getFragments()) {
                if (fragment.getClass().getSimpleName().equals("ActionShareView")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theAddPanelOpensThePublishFlowWithThePet() {
        PetSpaceActivity space = open();
        viewWithText(space.findViewById(R.id.recycle_view), space.getString(R.string.l_record_add)).performClick();
        space.findViewById(R.id.dynamic).performClick();
        Intent publish = shadowOf(space).getNextStartedActivity();
        assertTrue(publish.getComponent().getClassName().endsWith("SharePublishActivity"));
        assertEquals(mPet.get("id").getAsLong(), publish.getBundleExtra("params").getLong("defaultPetId"));
    }
}
