/*
 * Exercises a member's pages against a chat-capable test server. Each test starts a session with
 * Bo as another member and Ann logged in, and the session is stopped afterwards. Tests build
 * activities with Robolectric, follow started intents into the next screen with openStarted, and
 * poll with await until the server's tables or the views show the expected result. Remark names,
 * reports, follows and shares are checked both on screen and in the rows the server recorded. The
 * photo test also serves a generated PNG from the server's file store. Two helpers find the
 * laid-out RecyclerView rows that contain a given view id.
 */
package callara.client.android.petstar.ui.users;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.ChatSession;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.message.UserMessageSettingActivity;
import callara.client.android.petstar.ui.person.UserPhotoActivity;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.person.other.AuthUserListActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.person.other.SpecialSpaceActivity;
import callara.client.android.petstar.ui.person.other.UserNoteSettingActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.content;
import static callara.client.android.petstar.ui.message.ChatSession.item;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.name;
import static callara.client.android.petstar.ui.message.ChatSession.openStarted;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.shows;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static callara.client.android.petstar.ui.message.ChatSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's pages (jobs 31, 38-41, 43, 44): an invite shared to WeChat, the remark name set from
 * the chat settings, a report of the chat with its last messages, a member's space with their
 * posts and a photo liked and saved to the phone, the certified members and an official
 * account's page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {

    /**
     * Ann is the logged-in member and Bo is the member whose pages and chat she opens; both are
     * the member JSON records returned by the session.
     */
    private JsonObject mAnn;
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        // The session is started first, then Bo is created and Ann logged in. tearDown stops the
        // session after every test, so no test sees another's server state.
        ChatSession.start();
        mBo = member("Bo");
        mAnn = logIn("Ann");
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    /**
     * Resolves a string resource through the application, so it works before any activity exists.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Opens the chat settings for Bo, passing his uid as the "uid" extra. It returns only once
     * both loads described below have finished.
     */
    private UserMessageSettingActivity chatSettings() {
        UserMessageSettingActivity settings = Robolectric.buildActivity(UserMessageSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class).putExtra("uid", uid(mBo))).setup().get();
        // The member's profile (its rows' clicks come with it) and the privacy switch load apart.
        await(() -> settings.findViewById(R.id.chatPrivacyButton).isEnabled() && settings.findViewById(R.id.report).hasOnClickListeners());
        return settings;
    }

    @Test
    public void aRemarkNameSetFromTheChatSettingsIsShownForTheMember() {
        UserMessageSettingActivity settings = chatSettings();
        // Tapping the remark row starts the note editor. openStarted builds that editor from the
        // intent the settings screen started.
        settings.findViewById(R.id.note_layout).performClick();
        UserNoteSettingActivity note = openStarted(settings, UserNoteSettingActivity.class).get();
        ((EditText) note.findViewById(R.id.edit)).setText("Neighbour Bo");
        // Saving is done through the title bar's view that carries this string, and the editor
        // finishes itself afterwards.
        viewWithText(note.findViewById(R.id.titleBar), text(R.string.pet_text_1303)).performClick();
        assertTrue(note.isFinishing());

        // The settings screen shows the new remark without being reopened.
        await(() -> "Neighbour Bo".equals(String.valueOf(((android.widget.TextView) settings.findViewById(R.id.note)).getText())));
        // On the server, the remark is kept in the note table under Ann's uid, and the row's JSON
        // includes the remark text.
        assertTrue(server().state.table("note").values().stream()
                .anyMatch(n -> n.get("uid").getAsLong() == uid(mAnn) && n.toString().contains("Neighbour Bo")));
    }

    @Test
    public void aReportOfTheChatCarriesItsLastMessages() throws Exception {
        // Bo sends a message to Ann over a chat connection. The try-with-resources block closes
        // that connection once the message is sent.
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            bo.send(uid(mAnn), "Buy my puppies, cheap");
        }
        // Waits until the message has reached the logged-in account's local message store, so the
        // report has a message to carry.
        await(() -> AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getLastMessage(1, uid(mBo)) != null);
        UserMessageSettingActivity settings = chatSettings();
        settings.findViewById(R.id.report).performClick();
        ReportActivity report = openStarted(settings, ReportActivity.class).get();
        // One choice on the report screen is tapped before submitting.
        report.findViewById(R.id.textview3).performClick();
        report.findViewById(R.id.submit).performClick();

        // The success toast, followed by the screen finishing, shows that the report went through.
        await(() -> text(R.string.pet_text_1096).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.isFinishing());
        // lastEntry takes the report with the highest key. It must name Bo as its object, and its
        // JSON must contain the text of his message.
        JsonObject filed = server().state.table("report").lastEntry().getValue();
        assertEquals(uid(mBo), filed.get("objectId").getAsLong());
        assertTrue(filed.toString().contains("Buy my puppies, cheap"));
    }

    @Test
    public void aMembersSpaceShowsTheirPostsAndOpensAChat() {
        // A text-only post by Bo is written straight into the share table. Its image, like and
        // like-time collections start empty.
        JsonObject share = new JsonObject();
        long shareId = server().state.nextId();
        share.addProperty("id", shareId);
        share.addProperty("uid", uid(mBo));
        share.addProperty("type", 4);
        share.addProperty("content", "Rex learned to sit");
        share.add("imageUrls", new JsonArray());
        share.add("likeUids", new JsonArray());
        share.add("likeTimes", new JsonObject());
        share.addProperty("createTime", System.currentTimeMillis());
        server().state.table("share").put(shareId, share);

        // A bare activity serves as the host that launches the space, as another screen would.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserSpaceActivity.launch(host, uid(mBo));
        UserSpaceActivity space = openStarted(host, UserSpaceActivity.class).get();
        RecyclerView list = space.findViewById(R.id.recycle_view);
        // The list is polled until it shows both Bo's name and the post's text.
        await(() -> shows(list, name(mBo)) && shows(list, "Rex learned to sit"));

        // The send-message button starts the chat screen. Only the class of the started intent is
        // checked.
        space.findViewById(R.id.send_msg_layout).performClick();
        Intent chat = shadowOf(space).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void aMembersSpaceIsBuiltAgainWhenTheScreenIsRecreated() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserSpaceActivity.launch(host, uid(mBo));
        ActivityController<UserSpaceActivity> opened = openStarted(host, UserSpaceActivity.class);
        // The first build is awaited before recreating, so the recreation starts from a loaded
        // page.
        await(() -> shows(opened.get().findViewById(R.id.recycle_view), name(mBo)));

        // Rotated: the page is built again from the saved user, its header included.
        UserSpaceActivity space = opened.recreate().get();
        // The recreated activity must show Bo's name again without any further input.
        await(() -> shows(space.findViewById(R.id.recycle_view), name(mBo)));
    }

    @Test
    public void certifiedMembersAreListedAndFollowed() {
        // Vet's record gets a certification type and an explanation before the list is built. The
        // explanation text is then expected on screen.
        JsonObject vet = member("Vet");
        vet.addProperty("authUserType", 1);
        vet.addProperty("authExplain", "Veterinarian");
        AuthUserListActivity certified = Robolectric.buildActivity(AuthUserListActivity.class).setup().get();
        RecyclerView list = certified.findViewById(R.id.recycler_view);
        await(() -> shows(list, name(vet)));
        assertTrue(shows(list, "Veterinarian"));

        // The follow button tapped is the one inside Vet's row, found through the row that shows
        // his name.
        viewWithText(list, name(vet)).findViewById(R.id.isAttention).performClick();
        // Following writes a row to the follow table going from Ann to Vet.
        await(() -> server().state.table("follow").values().stream()
                .anyMatch(f -> f.get("uid").getAsLong() == uid(mAnn) && f.get("friendUid").getAsLong() == uid(vet)));
    }

    @Test
    public void anOfficialAccountOpensItsOwnPageAndItsChat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Launching with this uid opens the special page rather than the ordinary member space.
        UserSpaceActivity.launch(host, 10001L);
        SpecialSpaceActivity page = openStarted(host, SpecialSpaceActivity.class).get();
        // content(page) gives the page's view tree; the account's display name shows there once
        // the page has loaded.
        await(() -> shows(content(page), "Pet Helper"));

        page.findViewById(R.id.send_msg_layout).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void anInviteSharedToWeChatIsCounted_butNotWithoutNetwork() throws Exception {
        // Installing a package with this name lets the share button find the target app on the
        // phone.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        AddFriendActivity addFriend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) addFriend.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be restored after the offline attempt.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the share is refused with the toast checked next.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        addFriend.findViewById(R.id.wechat).performClick();
        assertEquals(text(R.string.pet_text_1459), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Real time passes before the second tap on the same button.
        Thread.sleep(700);
        addFriend.findViewById(R.id.wechat).performClick();
        // The share goes out as an ACTION_SEND intent aimed only at that package, and it is also
        // counted on the server.
        Intent send = shadowOf(addFriend).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals(text(R.string.pet_text_1395), ShadowToast.getTextOfLatestToast());
        // The count is a row in the thirdShares table under Ann's uid.
        await(() -> server().state.table("thirdShares").values().stream().anyMatch(s -> s.get("uid").getAsLong() == uid(mAnn)));
    }

    @Test
    public void aPhotoInAMembersSpaceIsLikedAndSaved() throws Exception {
        // A 64 by 48 PNG is generated and stored in the server's file store, so the photo URLs
        // resolve to real image data.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server().state.files.put("puppy", png.toByteArray());
        JsonObject share = new JsonObject();
        long shareId = server().state.nextId();
        share.addProperty("id", shareId);
        share.addProperty("uid", uid(mBo));
        share.addProperty("type", 1);
        share.addProperty("content", "Puppy pics");
        JsonArray images = new JsonArray();
        // Two image entries point at the same served file, which gives the photo grid two cells.
        for (int i = 0; i < 2; i++) {
            JsonObject image = new JsonObject();
            image.addProperty("image", server().url() + "/files/puppy");
            images.add(image);
        }
        share.add("imageUrls", images);
        share.add("likeUids", new JsonArray());
        share.add("likeTimes", new JsonObject());
        share.addProperty("createTime", System.currentTimeMillis());
        server().state.table("share").put(shareId, share);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserSpaceActivity.launch(host, uid(mBo));
        UserSpaceActivity space = openStarted(host, UserSpaceActivity.class).get();
        RecyclerView list = space.findViewById(R.id.recycle_view);
        // The photo tab belongs to a row of the space list, and that row is awaited before it is
        // tapped.
        await(() -> rowWith(list, R.id.user_tab_photo) != null);
        rowWith(list, R.id.user_tab_photo).findViewById(R.id.user_tab_photo).performClick();
        // The first photo, the page the viewer starts at: its text shows and its like is sent.
        // The grid's rows come with the next frames: let the screen's clock run while waiting.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rowsWith(list, R.id.image).size() == 2;
        });
        Thread.sleep(700);
        // Tapping the first image of the grid opens the photo viewer, which is started from the
        // space.
        rowsWith(list, R.id.image).get(0).findViewById(R.id.image).performClick();
        UserPhotoActivity photo = openStarted(space, UserPhotoActivity.class).get();

        Thread.sleep(700);
        await(() -> shows(photo.findViewById(R.id.bottom_view), "Puppy pics"));
        photo.findViewById(R.id.like).performClick();
        // The like is awaited in the share record's likeUids until it contains Ann's uid.
        await(() -> share.getAsJsonArray("likeUids").toString().contains(String.valueOf(uid(mAnn))));

        // Saved to the phone: not while its storage is out, then into the gallery.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        saveShown(photo);
        // With storage removed, saving only shows this toast.
        await(() -> photo.getString(R.string.pet_text_2265).equals(ShadowToast.getTextOfLatestToast()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveShown(photo);
        // The saved message is formatted with an empty argument. The toast then only has to start
        // with that text.
        String saved = String.format(photo.getString(R.string.pet_text_1383), "");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(saved));
    }

    /** "Save to phone" chosen from the photo viewer's menu. */
    private static void saveShown(UserPhotoActivity photo) throws InterruptedException {
        // Waits in real time, opens the title bar's right-hand menu, and picks the save entry once
        // that entry is shown anywhere in the window.
        Thread.sleep(700);
        ((TitleBar) photo.findViewById(R.id.titleBar)).getRightView().performClick();
        await(() -> shows(photo.getWindow().getDecorView(), photo.getString(R.string.save_to_local)));
        viewWithText(photo.getWindow().getDecorView(), photo.getString(R.string.save_to_local)).performClick();
    }

    /** The laid-out row of the list holding a view with the id, or null. */
    private static View rowWith(RecyclerView list, int id) {
        // Returns the first matching row, or null while none is laid out yet.
        List<View> rows = rowsWith(list, id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Scans every adapter position. A position whose view item returns as null is skipped, so the
     * result can be shorter than the item count.
     */
    private static List<View> rowsWith(RecyclerView list, int id) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (row != null && row.findViewById(id) != null) {
                rows.add(row);
            }
        }
        return rows;
    }
}
