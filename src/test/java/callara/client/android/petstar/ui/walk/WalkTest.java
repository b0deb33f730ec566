/*
 * Tests pet walks against the test server, building each scenario from server rows and from state
 * stored on the phone. walker() logs in a fresh user with one dog and clears any walk kept in
 * memory. walk() writes a finished walk record, and kept() stores an unfinished walk on the phone.
 * Location comes either from the saved last position or from readings pushed through the shadowed
 * LocationManager. Each pushed reading is stamped a minute later than the one before, and the
 * walk's last-add time is moved back along with it. Strings are compared as English text.
 */
package callara.client.android.petstar.ui.walk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.PetBean;
import callara.client.android.library.bean.WalkBean;
import callara.client.android.library.bean.WalkpetImageUrlBean;
import callara.client.android.library.events.WalkPetDeleteEvent;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import callara.client.android.petstar.ui.media.picker.TakePictureActivity;
import callara.client.android.petstar.ui.news.NewsSession;
import callara.client.android.petstar.ui.person.StandInSession;
import callara.client.android.support.EventBusUtil;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.confirmDialog;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pet walks against the server stand-in. The map engine of the map SDK does not
 * run on the JVM: what a screen does once its map has loaded is asked for as the map would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WalkTest {

    /**
     * Set once at class load. Each reading adds 60000 ms, so reading times only ever grow across
     * every test in the run.
     */
    private static long sFixTime = System.currentTimeMillis();

    /** A user with a dog, logged in; no walk in the app's memory, as in a new app process. */
    private static State.Account walker(String name) {
        // The manager's walk is dropped first, so a walk from an earlier test cannot carry into
        // this one.
        WalkPetManager.getInstance().release();
        State.Account account = newUser(name);
        JsonObject pet = new JsonObject();
        long id = server().state.nextId();
        pet.addProperty("id", id);
        pet.addProperty("uid", account.uid());
        pet.addProperty("name", name + "'s dog");
        pet.addProperty("icon", "");
        server().state.table("pet").put(id, pet);
        // The pet is also added to the account's user JSON, which is where walk() and the
        // assertions read the dog's id.
        account.user.getAsJsonArray("pets").add(pet);
        return logIn(account);
    }

    /**
     * Writes a finished ten-minute walk by the user, started ten minutes ago, with the given
     * length in metres. It sits at 39.908722, 116.397470 (coordinates stored as degrees times a
     * million), right by the phone position saved in the listing tests. Its track has two points
     * 0.001 degrees apart.
     */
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
        // Track points are lat,lng pairs joined by "|".
        walk.addProperty("locations", "39908722,116397470|39909722,116397470");
        JsonArray pets = new JsonArray();
        // Every pet of the user goes on the walk by id.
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
        // The pet list is awaited until its adapter holds the single dog, then laid out so that
        // its row exists to be clicked.
        await(() -> pets.getAdapter() != null && pets.getAdapter().getItemCount() == 1);
        layOut(pets);
        click(pets.getChildAt(0));
        assertEquals("Please choose a pet", lastToast());
        click(start.findViewById(R.id.start));
        opened(start, WalkingPetActivity.class);
        // Starting the walk makes the server record an open walk keyed by the walker's uid. Its
        // first pet id must be the dog's.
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
        // The same 20-minute walk is rejected at 5 m and accepted at 850 m, so only distance
        // decides validity in this case.
        assertFalse(WalkPetManager.getInstance().isValidWalk(walk));
        walk.walkDistance = 850;
        assertTrue(WalkPetManager.getInstance().isValidWalk(walk));
        // The two points are about 0.0073 degrees of latitude apart, roughly 810 m.
        walk.addLocation(39.908722, 116.397470);
        walk.addLocation(39.916, 116.397470);
        AtomicReference<WalkBean> saved = new AtomicReference<>();
        // Only onSuccess records the result. A failure leaves saved null, and the await below then
        // runs out.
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
        // The saved bean's walkId is the key into the server's walk table.
        JsonObject record = server().state.table("walk").get(saved.get().walkId);
        assertEquals(me.uid(), record.get("uid").getAsLong());
        assertEquals(850, record.get("walkDistance").getAsInt());
        // A "|" in the stored track shows that more than one point was sent.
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
        // The nearby list must show the other walker's walk, which lies at the saved position.
        await(() -> viewWithText(near.findViewById(R.id.near_list), "Nearby walker") != null);

        WalkRecordListActivity records = open(WalkRecordListActivity.class, WalkRecordListActivity::launch);
        RecyclerView list = records.findViewById(R.id.recycler_view);
        // The distance label is accepted with or without a space before the unit.
        await(() -> viewWithText(list, "300m") != null || viewWithText(list, "300 m") != null);

        WalkTrackActivity track = open(WalkTrackActivity.class, from -> WalkTrackActivity.launchToDetail(from, mine, null));
        // what the track map asks for once the map SDK reports it loaded
        track.getWalkInfo(false);
        TextView walker = track.findViewById(R.id.user_name);
        // The walker's name appears once the walk info has loaded.
        await(() -> "Record keeper".equals(walker.getText().toString()));
    }

    @Test
    public void aDeletedWalkLeavesTheNearbyList() {
        State.Account other = walker("Deleted walker");
        long gone = walk(other, 900);
        walker("Looker");
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(39.9087, 116.3975));
        WalkNearListActivity near = open(WalkNearListActivity.class, WalkNearListActivity::launch);
        await(() -> viewWithText(near.findViewById(R.id.near_list), "Deleted walker") != null);
        // what deleting the walk posts
        EventBusUtil.getInstance().getCommonEventBus().post(new WalkPetDeleteEvent(gone));
        // This is checked at once, without await, so the row must already be gone when post
        // returns.
        assertNull(viewWithText(near.findViewById(R.id.near_list), "Deleted walker"));
    }

    /** The phone's GPS on and the app allowed to use it. */
    private static LocationManager gps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Later readings are pushed through the shadow of the returned manager.
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return manager;
    }

    /**
     * A GPS fix, seconds after the last one: the walk's last fix is moved that far back (the
     * phone's location updates come no oftener than the walk asks, 30 s).
     */
    private static void fix(LocationManager manager, long seconds, double lat, double lng) {
        // If the walk already has a reading, its last-add time is moved back by the given seconds,
        // so the next reading looks that far apart. Before the first reading nothing is moved.
        WalkBean walk = WalkPetManager.getInstance().getWalkingCacheBean(AccountManager.getInstance().getLoginAccount());
        if (walk != null && walk.lastAddTime > 0) {
            walk.lastAddTime -= seconds * 1000;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Each reading is stamped one minute after the previous one, in wall time and in elapsed
        // nanoseconds (milliseconds times a million).
        sFixTime += 60000;
        location.setTime(sFixTime);
        location.setElapsedRealtimeNanos(sFixTime * 1000000);
        shadowOf(manager).simulateLocation(location);
    }

    private static WalkingPetActivity walking() {
        // The login account's pets are copied into a new list for the launch call.
        List<PetBean> pets = new ArrayList<>(AccountManager.getInstance().getLoginAccount().getPets());
        return open(WalkingPetActivity.class, from -> WalkingPetActivity.launch(from, pets));
    }

    @Test
    public void aWalkAddsTheMetresOfEachFixAndDropsAFixTooFastForWalking() {
        State.Account me = walker("Stroller");
        LocationManager manager = gps();
        WalkingPetActivity walking = walking();
        // The walk must be open on the server before any reading is sent.
        await(() -> server().state.table("walkOpen").get(me.uid()) != null);
        TextView distance = walking.findViewById(R.id.distance);
        // The first reading only sets the start point, so the distance reads 0m.
        fix(manager, 1, 39.9087, 116.3975);
        await(() -> "0m".equals(distance.getText().toString()));
        // 100 m in 20 s
        fix(manager, 20, 39.9096, 116.3975);
        // 0.0009 degrees of latitude is about 100 m, which is 5 m/s over 20 s, so the distance is
        // added.
        await(() -> "100m".equals(distance.getText().toString()));
        // 1 km in 20 s: not walking
        fix(manager, 20, 39.9186, 116.3975);
        // One await round passes before the unchanged distance is checked.
        await(() -> true);
        assertEquals("100m", distance.getText().toString());
        // kept on the phone for a walk resumed later
        assertEquals(2, WalkPetManager.getInstance().getWalkingCacheBean(AccountManager.getInstance().getLoginAccount()).getTrackLocationList().size());
    }

    @Test
    public void withTheGpsOffTheWalkOffersItsSettings() {
        walker("No signal");
        LocationManager manager = gps();
        // Both providers are off, so the walk has no source of position.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A settings activity is registered so the location-settings intent resolves.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "LocationSettings";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), settings);
        WalkingPetActivity walking = walking();
        // One second of looper time passes before the dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirmDialog();
        await(() -> shadowOf(walking).peekNextStartedActivity() != null);
        // Confirming the dialog starts the location-settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(walking).getNextStartedActivity().getAction());
    }

    @Test
    public void aPhotoOfTheWalkIsUploadedAndShownAndATenthIsRefused() throws Exception {
        walker("Photographer");
        LocationManager manager = gps();
        WalkingPetActivity walking = walking();
        TextView distance = walking.findViewById(R.id.distance);
        // A first reading is sent and shown before the photo is taken.
        fix(manager, 1, 39.9087, 116.3975);
        await(() -> "0m".equals(distance.getText().toString()));
        click(walking.findViewById(R.id.camera));
        // The camera button starts the picture screen for a result.
        ShadowActivity.IntentForResult camera = shadowOf(walking).getNextStartedActivityForResult();
        assertEquals(TakePictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(walking.getCacheDir(), "walk-photo.png");
        // A real PNG is written to the cache, so the returned file URI points at image data.
        Files.write(photo.toPath(), StandInSession.png());
        // The picture screen's result is delivered with the file's URI as its data.
        shadowOf(walking).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        WalkBean walk = WalkPetManager.getInstance().getWalkingCacheBean(AccountManager.getInstance().getLoginAccount());
        // uploaded: the photo's address is the upload's
        await(() -> walk.getImageUrls().size() == 1 && walk.getImageUrls().get(0).image.startsWith("http"));
        View amusement = walking.findViewById(R.id.entertain_mode);
        // Once a photo exists, the entertain-mode button is shown. Tapping it opens a pager over
        // the walk's photos, which holds one page at this point.
        assertEquals(View.VISIBLE, amusement.getVisibility());
        click(amusement);
        await(() -> {
            ViewPager pager = walking.findViewById(R.id.viewPager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 1;
        });

        // Eight blank entries bring the walk to nine photos, so the next camera tap would add a
        // tenth.
        for (int i = 0; i < 8; i++) {
            walk.getImageUrls().add(new WalkpetImageUrlBean());
        }
        // Intents started so far are drained, so the check below sees only what the next tap
        // starts.
        while (shadowOf(walking).getNextStartedActivity() != null) {
            // the screens opened so far
        }
        click(walking.findViewById(R.id.camera));
        // The tap is refused with the too-many-pictures toast.
        assertEquals(walking.getString(R.string.walking_pet_picture_more_tip), lastToast());
        // None of the intents started after the refused tap may open the picture screen.
        for (Intent intent = shadowOf(walking).getNextStartedActivity(); intent != null; intent = shadowOf(walking).getNextStartedActivity()) {
            assertFalse(TakePictureActivity.class.getName().equals(intent.getComponent().getClassName()));
        }
    }

    /** A walk of the logged-in user kept on the phone, metres long, its last fix seconds ago. */
    private static WalkBean kept(int metres, long secondsAgo) {
        Account account = AccountManager.getInstance().getLoginAccount();
        // The in-memory walk is dropped and the given one is stored on the phone, as after a
        // process restart.
        WalkPetManager.getInstance().release();
        WalkBean walk = new WalkBean();
        walk.pets = account.getPets();
        walk.startTime = System.currentTimeMillis() - 600000;
        walk.addLocation(39.9087, 116.3975);
        // The last-add time is secondsAgo before now; for example, 10 gives ten seconds ago.
        walk.lastAddTime = System.currentTimeMillis() - secondsAgo * 1000;
        walk.walkDistance = metres;
        WalkPetManager.getInstance().saveLastWalkPetBean(account, walk);
        // The phone's last position is 0.0001 degrees, about 11 m, from the walk's only point.
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(39.9088, 116.3975));
        return walk;
    }

    private static Activity walkLink() {
        Activity host = Robolectric.buildActivity(WalkRecordListActivity.class).setup().get();
        // The walk link is run from a host screen, as when the app follows it.
        new DraviDorCommandHandlers(host).executeCommand("youchong://walk/index", true);
        return host;
    }

    @Test
    public void anUnfinishedWalkIsResumedOrFinishedAndATooShortOneDropped() {
        walker("Interrupted");
        // still walking: resumed
        kept(300, 10);
        Activity host = walkLink();
        Intent resumed = NewsSession.started(host, WalkingPetActivity.class);
        // The resumed screen receives the kept walk, with its 300 m, as an extra.
        assertEquals(300, ((WalkBean) resumed.getSerializableExtra(WalkingPetActivity.WALKPET_CACHE)).walkDistance);

        // the phone moved on meanwhile (1 km in 10 s): offered to finish, which opens the track to save
        kept(300, 10);
        // The phone is now 0.01 degrees of latitude, about 1.1 km, from the walk's point, 10 s
        // after its last reading.
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(39.9187, 116.3975));
        Activity asked = walkLink();
        // Confirms the offer to finish the walk.
        confirmDialog();
        await(() -> shadowOf(asked).peekNextStartedActivity() != null);
        // Every started intent is collected, since the track screen need not be the first one.
        List<String> opened = new ArrayList<>();
        for (Intent intent = shadowOf(asked).getNextStartedActivity(); intent != null; intent = shadowOf(asked).getNextStartedActivity()) {
            opened.add(intent.getComponent().getClassName());
        }
        assertTrue(opened.contains(WalkTrackActivity.class.getName()));

        // a walk of 5 m is no walk: dropped without asking
        kept(5, 10);
        ClientLocationStore.getInstance().saveLastClientLatLng(new ClientLatLng(39.9187, 116.3975));
        Activity last = walkLink();
        // With only 5 m, the link goes straight to the nearby list and the kept walk is gone from
        // the manager.
        NewsSession.started(last, WalkNearListActivity.class);
        assertNull(WalkPetManager.getInstance().getWalkingCacheBean(AccountManager.getInstance().getLoginAccount()));
    }

    @Test
    public void theMapOfNearbyWalksWithoutTheLocationAllowedSaysSo() {
        walker("Map reader");
        // a phone that knows no position yet
        ClientLocationStore.getInstance().clearLastClientLocation();
        Application app = RuntimeEnvironment.getApplication();
        // With the permissions denied and no stored position, the map cannot locate the phone. The
        // dialog's content text must then be the no-location message.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WalkNearMapActivity map = open(WalkNearMapActivity.class, WalkNearMapActivity::launch);
        // the walks of the area are asked for as the map engine reports its camera, which does not run here
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(map.getString(R.string.not_access_location), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
