/*
 * Checks chat features against the ChatSession server with two members, the logged-in one and mBo,
 * where a ChatPeer socket client receives as mBo. chat opens a fresh conversation with mBo,
 * addPanel empties the text box and presses a button on the add panel, and ffmpeg runs the ffmpeg
 * executable to make test clips. The tests cover a recorded clip where only the mp4 result is
 * sent, a gift paid from a server-side coin balance, a common background set with the network
 * toggled through the ConnectivityManager shadow, and an outside page shared as a card to a recent
 * chat. setUp starts the session and sets up a follow; tearDown stops it.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.BackgroundBean;
import callara.client.android.library.store.local.sharepre.ChatPreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.message.theme.ChoiceChatBackgroundCommActivity;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.confirmDialog;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rest of the chat (jobs 5, 9, 23, 27): a recorded clip and a gift from the add panel, one
 * background for every chat, and a page shared from outside to a friend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

    /**
     * JSON records for the two members, from logIn and member; bean and uid read the chat extras
     * from them.
     */
    private JsonObject mAnn;
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        mAnn = logIn("Ann");
        // A follow between the two accounts is in place before any chat is opened.
        ChatSession.follow(mBo, mAnn);
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    private UserMessageActivity chat() {
        // Builds a new activity on each call, passing mBo's bean as "user" and its id as "uid".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("user", bean(mBo)).putExtra("uid", uid(mBo));
        return Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
    }

    private static RecyclerView bubbles(UserMessageActivity chat) {
        // The message bubbles live in the RecyclerView at the root of the pull-to-zoom wrapper,
        // not in the wrapper itself.
        return ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
    }

    /** Opens the add panel and presses one of its buttons. */
    private static void addPanel(UserMessageActivity chat, int button) {
        ((EditText) chat.findViewById(R.id.message_edit)).setText("");
        chat.findViewById(R.id.add_btn).performClick();
        await(() -> chat.findViewById(button).isShown());
        chat.findViewById(button).performClick();
    }

    /**
     * Prepends "ffmpeg -loglevel error" to the arguments, so nine arguments give a twelve-entry
     * command, then runs it as a process, merges its error stream into its output, waits for it to
     * end and fails the test on a nonzero exit code.
     */
    private static void ffmpeg(String... arguments) throws Exception {
        String[] command = new String[arguments.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-loglevel";
        command[2] = "error";
        System.arraycopy(arguments, 0, command, 3, arguments.length);
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    @Test
    public void aClipRecordedFromTheAddPanelIsSentWithItsThumbnail_butOnlyAnMp4() throws Exception {
        UserMessageActivity chat = chat();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        // A one-second 64x48 mp4 in the cache directory; the next call converts it to an avi,
        // chosen by ffmpeg from the file extension.
        ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10", "-pix_fmt", "yuv420p", clip.getAbsolutePath());
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.avi");
        ffmpeg("-y", "-i", clip.getAbsolutePath(), other.getAbsolutePath());
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            addPanel(chat, R.id.video);
            // The recorder intent started for result is reused to deliver two results, the avi
            // first and the mp4 second.
            ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
            shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("data", other.getAbsolutePath()));
            shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, new Intent().putExtra("data", clip.getAbsolutePath()));

            // The server's inbox for mBo fills asynchronously, so the peer reads only once it is
            // non-empty.
            await(() -> !server().state.inbox(uid(mBo)).isEmpty());
            JsonObject video = bo.receive();
            // Type 4 is the video message; both its attachment and its content carry URLs under
            // the server's /files/ path.
            assertEquals(4, video.get("type").getAsInt());
            assertTrue(video.get("attachment").getAsString().startsWith(server().url() + "/files/"));
            assertTrue(video.get("content").toString().contains(server().url() + "/files/"));
            // Exactly one type-4 message in the local store: the avi result added none, only the
            // mp4 did.
            assertEquals(1, AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getMessages(1, uid(mBo), 0, 10)
                    .stream().filter(m -> m.getType() == 4).count());
        }
    }

    @Test
    public void aGiftSentFromTheAddPanelShowsInTheChat() {
        // The server-side coin balance is set before the chat opens so the gift can be paid.
        server().state.accounts.get(uid(mAnn)).coin = 100;
        UserMessageActivity chat = chat();
        addPanel(chat, R.id.gift);
        GiftSendActivity send = openStarted(chat, GiftSendActivity.class).get();
        RecyclerView gifts = send.findViewById(R.id.gift_info_list);
        await(() -> shows(gifts, "Bone"));
        viewWithText(gifts, "Bone").performClick();
        // Choosing a gift opens a popup window, where the quantity 2 is typed and sent.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) window.findViewById(R.id.gift_num)).setText("2");
        window.findViewById(R.id.send_gift).performClick();

        // The pet_text_2100 toast and a "Bone" bubble in the chat both mark a completed send.
        await(() -> RuntimeEnvironment.getApplication().getString(R.string.pet_text_2100).equals(ShadowToast.getTextOfLatestToast()));
        await(() -> shows(bubbles(chat), "Bone"));
    }

    @Test
    public void oneBackgroundIsAppliedToEveryChat_butAPresetNeedsTheNetwork() throws Exception {
        // Stores the default background for this chat first, so the later asserts can see when the
        // common background is copied over it.
        ChatPreferencesStore.saveChatBackground(AccountManager.getInstance().getLoginAccount(), 1, uid(mBo), BackgroundBean.makeDefault());
        ChoiceChatBackgroundCommActivity choice = Robolectric.buildActivity(ChoiceChatBackgroundCommActivity.class).setup().get();
        RecyclerView grid = choice.findViewById(R.id.background_grid_recycler_view);
        await(() -> grid.getAdapter().getItemCount() >= 5);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is saved, then removed; tapping the third preset now shows the
        // pet_text_1459 toast and stores no common background.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        item(grid, 2).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pet_text_1459), ShadowToast.getTextOfLatestToast());
        assertNull(ChatPreferencesStore.getChatBackgroundComm(AccountManager.getInstance().getLoginAccount()));

        // The saved network is restored so the same tap can succeed.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Thread.sleep(700);
        item(grid, 2).performClick();
        assertEquals("Sky", ChatPreferencesStore.getChatBackgroundComm(AccountManager.getInstance().getLoginAccount()).name);
        // Until the dialog is confirmed, the per-chat background is still the default one saved at
        // the start (id -1); confirming copies the common "Sky" background onto it.
        item(grid, 0).findViewById(R.id.chat_bg_comm_layout).performClick();
        assertEquals(-1L, ChatPreferencesStore.getChatBackground(AccountManager.getInstance().getLoginAccount(), 1, uid(mBo)).id);
        confirmDialog();
        assertEquals("Sky", ChatPreferencesStore.getChatBackground(AccountManager.getInstance().getLoginAccount(), 1, uid(mBo)).name);
    }

    @Test
    public void aPageSharedFromOutsideGoesToARecentChatAsACard() throws Exception {
        // The reverse follow, so each member follows the other.
        ChatSession.follow(mAnn, mBo);
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            // The peer's message creates a local chat with mBo, which makes mBo appear in the
            // recent list after the share opens.
            bo.send(uid(mAnn), "Send me that article");
            await(() -> AccountManager.getInstance().getLoginAccount().getDBStoreManager().getChatDBStore().getChatByChaterId(1, uid(mBo)) != null);
            // The cover image is served from the server's files map as 16 bytes.
            server().state.files.put("cover.jpg", new byte[16]);
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // The shared title, text, cover URL and page link are passed as they stand, with an
            // empty last argument.
            ForwardContactsActivity.launchFromThirdShare(host, "Ten tricks for puppies", "Start with sit", server().url() + "/files/cover.jpg",
                    "https://example.org/tricks", "");
            ForwardContactsActivity contacts = openStarted(host, ForwardContactsActivity.class).get();
            android.widget.ListView recent = contacts.findViewById(R.id.search_listview);
            await(() -> viewWithText(recent, name(mBo)) != null);
            // The list row is clicked with its own view and position, as a tap would do.
            recent.performItemClick(viewWithText(recent, name(mBo)), recent.getPositionForView(viewWithText(recent, name(mBo))), 0);
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            ((EditText) window.findViewById(android.support.design.R.id.message)).setText("Look at this");
            window.findViewById(R.id.confirm).performClick();

            // Confirming starts the chat with the chosen member, and the pet_text_867 toast
            // follows.
            await(() -> shadowOf(contacts).peekNextStartedActivity() != null);
            assertEquals(UserMessageActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
            await(() -> RuntimeEnvironment.getApplication().getString(R.string.pet_text_867).equals(ShadowToast.getTextOfLatestToast()));
            // The card and the note go out on the socket's write pool, in either order.
            String both = bo.receive().toString() + bo.receive().toString();
            assertTrue(both.contains("Ten tricks for puppies") && both.contains("\"Look at this\""));
        }
    }
}
