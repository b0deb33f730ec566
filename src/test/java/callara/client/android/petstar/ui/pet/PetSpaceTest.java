/*
 * Robolectric tests for the pet space screen. setUp logs a user in and adds the pet Rex; open
 * starts the space with the pet, user ids and a user bean, then waits until the header shows the
 * name. The event tests drive the add panel's popup window and check the "petRecord" table through
 * records(). The share tests register a package with installWeChat, tap the share item through
 * shareToWeChat and inspect the intent it starts and the "thirdShares" row. Thread.sleep(700)
 * keeps successive taps outside the 666 ms double-tap window.
 */
package callara.client.android.petstar.ui.pet;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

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
import static callara.client.android.petstar.ui.person.StandInSession.choose;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pet space (jobs 72-76): its header and records from the server stand-in, an event record
 * added and deleted (not dated before the pet's birthday), a post that names the pet shown among its records and photos, its card
 * shared to WeChat.
 */
@RunWith(RobolectricTestRunner.class)
public class PetSpaceTest {

    private JsonObject mUser;
    private JsonObject mPet;

    @Before
    public void setUp() throws Exception {
        mUser = logIn("Ann");
        // The pet row whose id and birthday the tests compare against later.
        mPet = addPet("Rex");
    }

    private PetSpaceActivity open() {
        // open passes the user both as an id and as the bean from the login account; the ownerless
        // test below passes only the ids.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                .putExtra("petId", mPet.get("id").getAsLong()).putExtra("userId", mUser.get("uid").getAsLong())
                .putExtra("user", AccountManager.getInstance().getLoginAccount().makeUserBean());
        PetSpaceActivity space = Robolectric.buildActivity(PetSpaceActivity.class, intent).setup().get();
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex"));
        return space;
    }

    private static void installWeChat() {
        // Registering this package name with the shadow package manager makes the app see the
        // share target as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Shares the space's pet card to WeChat from the title bar; returns what was sent. */
    private static Intent shareToWeChat(PetSpaceActivity space) {
        ((TitleBar) space.findViewById(R.id.titleBar)).getRightView().performClick();
        // The share panel is added to the window's decor view asynchronously, so the item is
        // looked up there and clicked only once shown.
        await(() -> {
            View item = space.getWindow().getDecorView().findViewById(R.id.wechat_layout);
            return item != null && item.isShown();
        });
        space.getWindow().getDecorView().findViewById(R.id.wechat_layout).performClick();
        // The pet_text_867 toast marks the share as done; only then is the started intent read.
        await(() -> space.getString(R.string.pet_text_867).equals(lastToast()));
        return shadowOf(space).getNextStartedActivity();
    }

    /**
     * Builds a new array from the current "petRecord" rows on each call, so every await sees the
     * latest state.
     */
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
        viewWithText(space.findViewById(R.id.recycle_view), space.getString(R.string.person_record_add)).performClick();
        space.findViewById(R.id.event).performClick();
        // The event editor opens as a popup window, not in the activity's own views.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The event types in the popup load asynchronously.
        await(() -> viewWithText(window.findViewById(R.id.list), "Bath") != null);
        viewWithText(window.findViewById(R.id.list), "Bath").performClick();
        window.findViewById(R.id.ok).performClick();
        await(() -> records().size() == 1);
        assertEquals("Bath", records().get(0).getAsJsonObject().get("content").getAsString());
        await(() -> shows(space.findViewById(R.id.recycle_view), "Bath"));

        viewWithText(space.findViewById(R.id.recycle_view), "Bath").performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The menu item is chosen by calling the dialog's onItemSelected with position 0 and the
        // pet_text_48 text, as a tap on that item would.
        menu.onItemSelected(menu, new View(space), 0, space.getString(R.string.pet_text_48), false);
        await(() -> records().size() == 0);
    }

    @Test
    public void anEventCannotBeDatedBeforeThePetsBirthday() throws Exception {
        PetSpaceActivity space = open();
        viewWithText(space.findViewById(R.id.recycle_view), space.getString(R.string.person_record_add)).performClick();
        space.findViewById(R.id.event).performClick();
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Taps closer than 666 ms to the last are ignored as double taps.
        Thread.sleep(700);
        // date_text opens the date picker that choose answers.
        window.findViewById(R.id.date_text).performClick();
        // The pet was born on 2020-1-2, the first year the date picker offers.
        choose(0, 0, 0);
        // choose(0, 0, 0) is the first day of that first year, one day before the birthday, so it
        // is refused with this toast and the date stays unset.
        assertEquals(space.getString(R.string.not_before_birthday_tip), lastToast());
        Thread.sleep(700);
        choose(0, 0, 1);
        // choose(0, 0, 1) is the birthday itself, accepted and shown as month-day "1-2".
        assertEquals("1-2", ((TextView) window.findViewById(R.id.date_text)).getText().toString());
        await(() -> viewWithText(window.findViewById(R.id.list), "Bath") != null);
        viewWithText(window.findViewById(R.id.list), "Bath").performClick();
        window.findViewById(R.id.ok).performClick();
        await(() -> records().size() == 1);
        // The record's createTime equals the pet's birthday exactly, so the picked day is stored
        // as the birthday's own value.
        assertEquals(mPet.get("birthday").getAsLong(), records().get(0).getAsJsonObject().get("createTime").getAsLong());
    }

    @Test
    public void aPostNamingThePetIsAmongItsRecords() {
        // A share row naming the pet through its "pet" field, with one image served under
        // server().url().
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
        // Stored before the space opens, so the first load already includes it.
        server().state.table("share").put(share.get("id").getAsLong(), share);

        PetSpaceActivity space = open();
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex at the beach"));
    }

    @Test
    public void thePetCardIsSharedToWeChat() {
        installWeChat();
        PetSpaceActivity space = open();
        Intent sent = shareToWeChat(space);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        // The sent text must carry the pet's id so the card leads back to this pet.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("petId=" + mPet.get("id").getAsLong()));
        // The share is recorded on the server against the pet (type 4, shared to WeChat).
        await(() -> {
            // Looks for a row with this pet's id as itemId and 4 as both shareId and shareType;
            // any match ends the wait.
            for (JsonObject share : server().state.table("thirdShares").values()) {
                if (share.get("itemId").getAsLong() == mPet.get("id").getAsLong() && share.get("shareId").getAsInt() == 4
                        && share.get("shareType").getAsInt() == 4) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void thePetCardIsSharedFromASpaceOpenedWithoutItsOwner() {
        installWeChat();
        // A pet card in a chat opens the space with the ids alone, no user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetSpaceActivity.class)
                .putExtra("petId", mPet.get("id").getAsLong()).putExtra("userId", mUser.get("uid").getAsLong());
        // Without the "user" extra, the uid in the shared text must come from the userId extra.
        PetSpaceActivity space = Robolectric.buildActivity(PetSpaceActivity.class, intent).setup().get();
        await(() -> shows(space.findViewById(R.id.recycle_view), "Rex"));
        Intent sent = shareToWeChat(space);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("uid=" + mUser.get("uid").getAsLong()));
    }

    @Test
    public void theAddPanelOpensThePublishFlowWithThePet() {
        PetSpaceActivity space = open();
        viewWithText(space.findViewById(R.id.recycle_view), space.getString(R.string.person_record_add)).performClick();
        // The dynamic button starts the publish screen, matched by the end of its class name. The
        // pet's id arrives as defaultPetId in the "params" bundle.
        space.findViewById(R.id.dynamic).performClick();
        Intent publish = shadowOf(space).getNextStartedActivity();
        assertTrue(publish.getComponent().getClassName().endsWith("SharePublishActivity"));
        assertEquals(mPet.get("id").getAsLong(), publish.getBundleExtra("params").getLong("defaultPetId"));
    }
}
