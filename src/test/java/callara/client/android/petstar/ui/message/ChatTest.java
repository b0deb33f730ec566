/*
 * Tests private chat in UserMessageActivity against the ChatSession server, with ChatPeer
 * connections acting as the other user's phone. Each test starts from a fresh session that has Bo
 * as a member and logs its own user in. It opens a chat either through the chat helper or with an
 * intent that carries only a uid, and types with say. It then checks three places: bubbles in the
 * activity's RecyclerView, the status of the MessageModel in the account's message store, and what
 * the server inbox or the peer received. status turns a missing message into 99, so awaits can
 * compare it with real codes without null checks.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.uilibrary.pulltozoomview.PullToZoomRecyclerViewEx;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.chooseInDialog;
import static callara.client.android.petstar.ui.message.ChatSession.confirmDialog;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.name;
import static callara.client.android.petstar.ui.message.ChatSession.openStarted;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.shows;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static callara.client.android.petstar.ui.message.ChatSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Private chat (jobs 1, 2, 10-13): a text typed in the chat goes over the socket to the other
 * user's phone and their answer shows as a bubble; history, the long-press menu, resending; then
 * the checks the chat makes (blank text, no partner, accounts that take no chat, refused messages).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Bo is created in setUp but not logged in; each test decides who logs in and when.
     */
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    /**
     * Passes both the user bean and the uid. setup() takes the activity through create, start and
     * resume before it is returned.
     */
    private static UserMessageActivity chat(JsonObject user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)
                .putExtra("user", bean(user)).putExtra("uid", uid(user));
        return Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
    }

    private static RecyclerView bubbles(UserMessageActivity chat) {
        // The bubbles sit inside a PullToZoomRecyclerViewEx, and getPullRootView returns the
        // RecyclerView that holds them.
        return ((PullToZoomRecyclerViewEx) chat.findViewById(R.id.swipe_target)).getPullRootView();
    }

    private static void say(UserMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_edit)).setText(text);
        // The add button sends the typed text; with blank text it opens the add panel instead, as
        // blankTextIsNotSentButOpensTheAddPanel checks.
        chat.findViewById(R.id.add_btn).performClick();
    }

    /** The message with the text in the logged-in user's chat store. */
    private static MessageModel stored(JsonObject with, String text) {
        // Reads only the first 100 messages of the chat with that uid, so a message beyond them is
        // reported as absent.
        for (MessageModel message : AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getMessages(1, uid(with), 0, 100)) {
            // Calling equals on the searched text copes with stored messages whose text is null;
            // with duplicate texts the first one listed wins.
            if (text.equals(message.getMsg())) {
                return message;
            }
        }
        return null;
    }

    /** The status of that message (1 sent, -1 failed, ...), or 99 while there is none. */
    private static int status(JsonObject with, String text) {
        MessageModel message = stored(with, text);
        // Example: before "Hello Bo" is saved this returns 99, so await(status == 1) keeps polling
        // instead of failing on a null message.
        return message == null ? 99 : message.getStatus();
    }

    @Test
    public void textTypedInTheChatReachesTheOtherUserAndTheAnswerShowsAsABubble() throws Exception {
        JsonObject ann = logIn("Ann");
        // Bo's peer is connected before Ann sends, so the message is delivered to it live.
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            UserMessageActivity chat = chat(mBo);
            say(chat, "Hello Bo");

            await(() -> shows(bubbles(chat), "Hello Bo"));
            JsonObject received = bo.receive();
            assertEquals("Hello Bo", received.get("content").getAsString());
            // The sender in the received payload must be Ann's uid, not Bo's.
            assertEquals(uid(ann), received.getAsJsonObject("user").get("uid").getAsLong());
            // Status 1 is reached only after the server answers, and waiting for it keeps Bo's
            // reply from racing the send.
            await(() -> status(mBo, "Hello Bo") == 1);

            // Bo answers over the same socket; the answer must appear in Ann's chat, which is
            // still open.
            bo.send(uid(ann), "Hi Ann");
            await(() -> shows(bubbles(chat), "Hi Ann"));
        }
    }

    @Test
    public void messagesSentWhileIWasAwayAreTheHistoryOfTheChat() throws Exception {
        // Ann is created but not logged in, so Bo's message waits on the server until she logs in.
        JsonObject ann = member("Ann");
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            bo.send(uid(ann), "Are you there?");
        }
        // Logging in brings the waiting message into the local store; the test waits for the store
        // before opening the chat.
        ChatSession.logIn(ann);
        await(() -> stored(mBo, "Are you there?") != null);

        // Only the uid is passed, so the chat has to load Bo's name itself; the title check below
        // covers that.
        Intent byUid = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", uid(mBo));
        UserMessageActivity chat = Robolectric.buildActivity(UserMessageActivity.class, byUid).setup().get();
        await(() -> shows(bubbles(chat), "Are you there?"));
        assertTrue(shows(chat.findViewById(R.id.titleBar), name(mBo)));
    }

    @Test
    public void longPressOnATextBubbleCopiesDeletesOrForwardsIt() throws Exception {
        JsonObject cy = member("Cy");
        // Ann chats with Cy first, so Cy is among the contacts in the forward screen's list used
        // below.
        ChatSession.follow(logIn("Ann"), cy);
        UserMessageActivity chatWithCy = Robolectric.buildActivity(UserMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", uid(cy))).setup().get();
        // The test waits for the input bar before typing, because this chat was opened without a
        // user bean.
        await(() -> chatWithCy.findViewById(R.id.message_bar).isShown());
        say(chatWithCy, "Hello Cy");
        await(() -> status(cy, "Hello Cy") == 1);
        UserMessageActivity chat = chat(mBo);
        say(chat, "Walk at six?");
        await(() -> status(mBo, "Walk at six?") == 1);

        // A long press on the bubble's content view opens its menu, and the option is chosen by
        // its string resource. Copy is checked through the system clipboard.
        viewWithText(bubbles(chat), "Walk at six?").findViewById(R.id.content).performLongClick();
        chooseInDialog(RuntimeEnvironment.getApplication().getString(R.string.pet_text_475));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Walk at six?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        try (ChatPeer cyPhone = new ChatPeer(server(), uid(cy))) {
            viewWithText(bubbles(chat), "Walk at six?").findViewById(R.id.content).performLongClick();
            chooseInDialog(RuntimeEnvironment.getApplication().getString(R.string.pet_text_314));
            // The forward option starts ForwardContactsActivity from the chat.
            ForwardContactsActivity contacts = openStarted(chat, ForwardContactsActivity.class).get();
            await(() -> viewWithText(contacts.findViewById(R.id.search_listview), name(cy)) != null);
            android.widget.ListView recent = contacts.findViewById(R.id.search_listview);
            // Clicks Cy's row by passing the row view, its list position and an id of 0.
            recent.performItemClick(viewWithText(recent, name(cy)), recent.getPositionForView(viewWithText(recent, name(cy))), 0);
            confirmDialog();
            // Robolectric does not hand the result back by itself. The code and intent recorded on
            // contacts are delivered to the chat with receiveResult, and that is what triggers the
            // forward.
            assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
            shadowOf(chat).receiveResult(contacts.getIntent(), shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
            // The forwarded copy is stored in the chat with Cy and must reach Cy's peer with the
            // same text.
            await(() -> status(cy, "Walk at six?") == 1);
            assertEquals("Walk at six?", cyPhone.receive().get("content").getAsString());
        }

        viewWithText(bubbles(chat), "Walk at six?").findViewById(R.id.content).performLongClick();
        // The delete option removes both the bubble and the stored message.
        chooseInDialog(RuntimeEnvironment.getApplication().getString(R.string.pet_text_48));
        await(() -> !shows(bubbles(chat), "Walk at six?"));
        assertEquals(null, stored(mBo, "Walk at six?"));
    }

    @Test
    public void aFailedMessageIsSentAgainFromItsRetryIcon() throws Exception {
        logIn("Ann");
        // With Bo closed through ChatSession, the send ends with status -1 and the bubble shows
        // its retry icon.
        ChatSession.close(mBo);
        UserMessageActivity chat = chat(mBo);
        say(chat, "Still there?");
        await(() -> status(mBo, "Still there?") == -1);
        // The bubble view found here is still used after restore, when the retry icon is clicked.
        View retry = viewWithText(bubbles(chat), "Still there?");
        assertEquals(View.VISIBLE, retry.findViewById(R.id.retry).getVisibility());

        ChatSession.restore(mBo);
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            // Retry asks for confirmation, and once it is confirmed the same text reaches Bo's
            // peer.
            retry.findViewById(R.id.retry).performClick();
            confirmDialog();
            assertEquals("Still there?", bo.receive().get("content").getAsString());
        }
    }

    @Test
    public void aLocationLeftWaitingIsSentAgainWithItsPlace() throws Exception {
        logIn("Ann");
        // Builds a location message as if it had been sent a minute ago and were still waiting for
        // its response. It is saved straight to the store, not sent through the UI.
        MessageModel location = new MessageModel();
        location.setFlag(1);
        location.setIsSend(MessageModel.IS_SEND);
        location.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
        location.setTargetId(uid(mBo));
        location.setUser("ME");
        location.setStatus(MessageModel.STATUS_SENDED_WAIT_RESPONSE);
        location.setTime(BaseApplication.getServerTime() - 60000);
        location.setType(MessageModel.TYPE_LOCATION);
        // The peer later reads the address from the content object of this JSON.
        location.setMsg("{\"lat\":30500000,\"lng\":104100000,\"address\":\"Park gate\"}");
        AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().saveMessage(location);
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            // The next message answered makes the app send the one still waiting again.
            say(chat(mBo), "Here?");
            assertEquals("Here?", bo.receive().get("content").getAsString());
            assertEquals("Park gate", bo.receive().getAsJsonObject("content").get("address").getAsString());
        }
    }

    @Test
    public void blankTextIsNotSentButOpensTheAddPanel() {
        logIn("Ann");
        UserMessageActivity chat = chat(mBo);
        // A text of only spaces: nothing may reach Bo's inbox, and the add panel with its picture
        // option shows instead.
        say(chat, "   ");
        await(() -> chat.findViewById(R.id.picture).isShown());
        assertTrue(server().state.inbox(uid(mBo)).isEmpty());
    }

    @Test
    public void aChatWithNoPartnerCloses_andOfficialAccountsThatTakeNoChatHaveNoInputBar() {
        logIn("Ann");
        // An intent with neither uid nor user, after which the activity must be finishing.
        UserMessageActivity nobody = Robolectric.buildActivity(UserMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)).setup().get();
        assertTrue(nobody.isFinishing());

        UserMessageActivity team = Robolectric.buildActivity(UserMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("uid", 10002L)).setup().get();
        await(() -> team.findViewById(R.id.message_bar) != null && shows(team.findViewById(R.id.titleBar), "Petstar Team"));
        assertEquals(View.GONE, team.findViewById(R.id.message_bar).getVisibility());
    }

    @Test
    public void greetingsToAStrangerRunOut_andMessagesToSomeoneWhoBlockedMeAreMarked() throws Exception {
        logIn("Ann");
        UserMessageActivity chat = chat(mBo);
        // No follow is set up in this test. The test expects "Hello 3" to end with status 1 and
        // "Hello 4" with 6, together with the message_say_hello_excess toast.
        for (int i = 1; i <= 4; i++) {
            final String text = "Hello " + i;
            Thread.sleep(700);
            say(chat, text);
            // Each send is awaited until it settles as either accepted (1) or refused (6) before
            // the next one goes out.
            await(() -> status(mBo, text) == 1 || status(mBo, text) == 6);
        }
        assertEquals(1, stored(mBo, "Hello 3").getStatus());
        assertEquals(6, stored(mBo, "Hello 4").getStatus());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_say_hello_excess), ShadowToast.getTextOfLatestToast());

        // After Bo blocks Ann's uid, the next message must end with status 5, its bubble must show
        // the black flag, and the server inbox must not hold it.
        ChatSession.block(mBo, AccountManager.getInstance().getLoginAccount().getUid());
        Thread.sleep(700);
        say(chat, "Why?");
        await(() -> status(mBo, "Why?") == 5);
        View bubble = viewWithText(bubbles(chat), "Why?");
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.black_flag).getVisibility());
        // Reads each inbox entry's content as a string to look for the blocked text.
        assertFalse(server().state.inbox(uid(mBo)).stream().anyMatch(m -> m.content.getAsString().equals("Why?")));
    }
}
