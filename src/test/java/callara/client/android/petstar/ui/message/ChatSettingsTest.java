package callara.client.android.petstar.ui.message;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundActivity;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.confirmDialog;
import static callara.client.android.petstar.ui.message.ChatSession.item;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One chat's settings (jobs 20-22, 35, 36): special attention, blocking and unblocking, the chat
 * privacy switch, clearing the history, and the chat's background (which needs the network).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    private JsonObject mAnn;
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        mAnn = logIn("Ann");
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    /**
     * Opens the settings screen for Bo and runs the looper until the privacy switch is enabled, so
     * the tests press controls only after that point.
     */
    private UserMessageSettingActivity settings() {
        UserMessageSettingActivity settings = Robolectric.buildActivity(UserMessageSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageSettingActivity.class).putExtra("uid", uid(mBo))).setup().get();
        await(() -> settings.findViewById(R.id.chatPrivacyButton).isEnabled());
        return settings;
    }

    /**
     * True when the table holds a record from who to whom. The partner is read from friendUid, or
     * from blackUid when the record has no friendUid. For example, has("black", Ann, Bo) matches a
     * record with uid equal to Ann's uid and blackUid equal to Bo's uid.
     */
    private static boolean has(String table, JsonObject who, JsonObject whom) {
        return server().state.table(table).values().stream().anyMatch(r -> r.get("uid").getAsLong() == uid(who)
                && (r.has("friendUid") ? r.get("friendUid") : r.get("blackUid")).getAsLong() == uid(whom));
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void specialAttentionThenBlockingThenUnblocking() throws Exception {
        UserMessageSettingActivity settings = settings();
        settings.findViewById(R.id.specialButton).performClick();
        confirmDialog();
        await(() -> text(R.string.pet_text_602).equals(ShadowToast.getTextOfLatestToast()));
        // Turning on special attention must also leave a follow record from Ann to Bo.
        assertTrue(has("specialAttention", mAnn, mBo) && has("follow", mAnn, mBo));

        settings.findViewById(R.id.set_black_contact_checkbox).performClick();
        confirmDialog();
        await(() -> text(R.string.pet_text_110).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has("black", mAnn, mBo));
        // Blocking must remove both the special-attention and follow records and uncheck the
        // special-attention switch on the screen.
        assertFalse(has("specialAttention", mAnn, mBo) || has("follow", mAnn, mBo));
        assertFalse(((CompoundButton) settings.findViewById(R.id.specialButton)).isChecked());

        Thread.sleep(700);
        // Unblocking is pressed without confirming any dialog; the test waits for the toast alone.
        settings.findViewById(R.id.set_black_contact_checkbox).performClick();
        await(() -> text(R.string.pet_text_771).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has("black", mAnn, mBo));
    }

    @Test
    public void theChatPrivacySwitchIsKeptForThisPartner() {
        UserMessageSettingActivity settings = settings();
        settings.findViewById(R.id.chatPrivacyButton).performClick();
        await(() -> server().state.table("chatPrivacy").values().stream()
                .anyMatch(r -> r.get("uid").getAsLong() == uid(mAnn) && r.get("friendUid").getAsLong() == uid(mBo) && r.get("privacy").getAsInt() == 1));
    }

    @Test
    public void clearingTheHistoryAsksFirstThenEmptiesTheChat() throws Exception {
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            // The peer is closed right after sending, so the message reaches Ann through her own
            // chat socket.
            bo.send(uid(mAnn), "Remember me?");
        }
        // The history is cleared only once Bo's message is in Ann's local database, with the same
        // first argument 1 that the final assertion uses.
        await(() -> AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getLastMessage(1, uid(mBo)) != null);
        UserMessageSettingActivity settings = settings();
        settings.findViewById(R.id.clear_record).performClick();
        confirmDialog();
        await(() -> text(R.string.pet_text_1462).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getLastMessage(1, uid(mBo)));
    }

    @Test
    public void aPresetBackgroundIsChosenForTheChat_butNotWithoutNetwork() throws Exception {
        ChoiceChatBackgroundActivity choice = Robolectric.buildActivity(ChoiceChatBackgroundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChoiceChatBackgroundActivity.class).putExtra("targetType", 1).putExtra("targetId", uid(mBo))).setup().get();
        RecyclerView grid = choice.findViewById(R.id.background_grid_recycler_view);
        // The grid must hold at least five backgrounds so that position 2 exists.
        await(() -> grid.getAdapter().getItemCount() >= 5);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved and then removed, so the app sees no connection while the
        // first choice is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        item(grid, 2).performClick();
        // The toast is read straight after the click without awaiting, so it must be shown within
        // the click itself.
        assertEquals(text(R.string.pet_text_1459), ShadowToast.getTextOfLatestToast());
        // Without a network, no background is stored for this chat.
        assertEquals(null, ChatPreferencesStore.getChatBackground(AccountManager.getInstance().getLoginAccount(), 1, uid(mBo)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Thread.sleep(700);
        // With the network back and 700 ms of real time gone by, the same cell is pressed again,
        // and the preset at position 2 named "Sky" is stored at once.
        item(grid, 2).performClick();
        BackgroundBean chosen = ChatPreferencesStore.getChatBackground(AccountManager.getInstance().getLoginAccount(), 1, uid(mBo));
        assertEquals("Sky", chosen.name);
    }
}
