package callara.client.android.petstar.ui.walk;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.lastToast;
import static callara.client.android.petstar.ui.news.NewsSession.layOut;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.newUser;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.opened;
import static callara.client.android.petstar.ui.news.NewsSession.server;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pet walks (jobs W1, W4, W6 to W8) against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WalkTest {

    /** A user with a dog, logged in. */
    private static State.Account walker(String name) {
        State.Account account = newUser(name);
        JsonObject pet = new JsonObject();
        long id = server().state.nextId();
        pet.addProperty("id", id);
        pet.addProperty("uid", account.uid());
        pet.addProperty("name", name + "'s dog");
        pet.addProperty("icon", "");
        server().state.table("pet").put(id, pet);
        account.user.getAsJsonArray("pets").add(pet);
        return logIn(account);
    }

    private static long walk(State.Account by, int metres) {
        JsonObject walk = new JsonObject();
        long id = server().state.nextId();
        walk.addProperty("walkId", id);
        walk.addProperty("uid", by.uid());
        walk.addProperty("startTime", System.currentTimeMillis() - 600000);
        walk.addProperty("walkTime", 600000);
        walk.addProperty("walkDistance", metres);
        walk.addProperty("address", "Park");
        walk.addProperty("lat", 39908722);
        walk.addProperty("lng", 116397470);
        walk.addProperty("imageUrl", "");
        walk.add("imageUrls", new JsonArray());
        walk.addProperty("locations", "39908722,116397470|39909722,116397470");
        JsonArray pets = new JsonArray();
        for (int i = 0; i < by.user.getAsJsonArray("pets").size(); i++) {
            pets.add(by.user.getAsJsonArray("pets").get(i).getAsJsonObject().get("id"));
        }
        walk.add("petIds", pets);
        walk.addProperty("createTime", System.currentTimeMillis());
        server().state.table("walk").put(id, walk);
        return id;
    }

    @Test
    public void startingAWalkWithTheChosenDogOpensTheWalkOnTheServer() {
        State.Account me = walker("Rex owner");
        WalkNearListActivity start = open(WalkNearListActivity.class, WalkNearListActivity::launch);
        RecyclerView pets = start.findViewById(R.id.pets_recycler_view);
        await(() -> pets.getAdapter() != null && pets.getAdapter().getItemCount() == 1);
        layOut(pets);
        click(pets.getChildAt(0));
        assertEquals("Please choose a pet", lastToast());
        click(start.findViewById(R.id.start));
        opened(start, WalkingPetActivity.class);
        await(() -> server().state.table("walkOpen").get(me.uid()) != null);
        assertEquals(me.user.getAsJsonArray("pets").get(0).getAsJsonObject().get("id").getAsLong(),
                server().state.table("walkOpen").get(me.uid()).getAsJsonArray("petIds").get(0).getAsLong());
    }

    @Test
    public void withoutAPetTheStartButtonAddsOne() {
        logIn("No pets yet");
        WalkNearListActivity start = open(WalkNearListActivity.class, WalkNearListActivity::launch);
        assertEquals("Add a pet", ((TextView) start.findViewById(R.id.start)).getText().toString());
    }

    @Test
    public void finishingAWalkSavesItAndAShortOneIsNotAWalk() {
        State.Account me = walker("Finisher");
        WalkBean walk = new WalkBean();
        walk.pets = AccountManager.getInstance().getLoginAccount().getPets();
        walk.startTime = System.currentTimeMillis() - 1200000;
        walk.walkTime = 1200000;
        walk.walkDistance = 5;
        assertFalse(WalkPetManager.getInstance().isValidWalk(walk));
        walk.walkDistance = 850;
        assertTrue(WalkPetManager.getInstance().isValidWalk(walk));
        walk.addLocation(39.908722, 116.397470);
        walk.addLocation(39.916, 116.397470);
        AtomicReference<WalkBean> saved = new AtomicReference<>();
        WalkPetManager.getInstance().finishWalk(AccountManager.getInstance().getLoginAccount(), walk, new WalkPetManager.FinishWalkCallback() {
            @Override
            public void onSuccess(WalkBean walkBean) {
                saved.set(walkBean);
            }

            @Override
            public void onFail() {
            }
        });
        await(() -> saved.get() != null);
        JsonObject record = server().state.table("walk").get(saved.get().walkId);
        assertEquals(me.uid(), record.get("uid").getAsLong());
        assertEquals(850, record.get("walkDistance").getAsInt());
        assertTrue(record.get("locations").getAsString().contains("|"));
    }

    @Test
    public void walksAreListedNearbyAndInMyRecordsAndARecordShowsItsWalker() {
        State.Account other = walker("Nearby walker");
        walk(other, 1200);
        State.Account me = walker("Record keeper");
        long mine = walk(me, 300);
        // the phone's last position fix
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(39.9087, 116.3975));
        WalkNearListActivity near = open(WalkNearListActivity.class, WalkNearListActivity::launch);
        await(() -> viewWithText(near.findViewById(R.id.near_list), "Nearby walker") != null);

        WalkRecordListActivity records = open(WalkRecordListActivity.class, WalkRecordListActivity::launch);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        await(() -> viewWithText(list, "300m") != null || viewWithText(list, "300 m") != null);

        WalkTrackActivity track = open(WalkTrackActivity.class, from -> WalkTrackActivity.launchToDetail(from, mine, null));
        // what the track map asks for once the map SDK reports it loaded
        track.getWalkInfo(false);
        TextView walker = track.findViewById(R.id.user_name);
        await(() -> "Record keeper".equals(walker.getText().toString()));
    }
}
