/*
 * Drives the sticker flow end to end against the server that ChatSession runs. setUp starts a
 * fresh session, creates Bo, logs Ann in and follows between them, and tearDown stops the session
 * after the test. The test finds the pack by name in the server's face table and downloads it from
 * FaceDetailActivity. It then opens a chat with Bo, picks the pack's tab in the face panel and
 * taps its first sticker, and Bo's ChatPeer checks what arrives. The helpers walk the view tree
 * themselves because the same ids appear on more than one page of the panel.
 */
package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.face.FaceDetailActivity;
import callara.client.android.petstar.ui.face.map.MapFaceGridView;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.bean;
import static callara.client.android.petstar.ui.message.ChatSession.content;
import static callara.client.android.petstar.ui.message.ChatSession.item;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.openStarted;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers in the chat (job 8): a free pack downloaded from its detail screen shows as a tab of
 * the chat's face panel, and a sticker tapped there goes to the other user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStickerTest {

    /**
     * Bo's member record, created in setUp and used both for the chat intent and as the receiving
     * peer's uid.
     */
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        // Ann is logged in here, so the test runs as Ann, and the follow between Bo and Ann exists
        // before any chat opens.
        ChatSession.follow(mBo, logIn("Ann"));
    }

    @After
    public void tearDown() {
        // Stopping the session after the test keeps server state and the login out of later tests.
        ChatSession.stop();
    }

    /** The download service's callbacks come a few milliseconds apart: the main looper's clock goes on by 20 ms. */
    private static boolean clockPasses() {
        // Runs the main looper's tasks that fall due within the next 20 ms, so every poll of an
        // await that calls this also moves delayed callbacks forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return true;
    }

    /** The first view under root with the id that is shown, or null. */
    private static View shown(View root, int id) {
        // Depth-first and pre-order: the root is checked before its children, and isShown fails
        // when the view or any ancestor is hidden, so a same-id view on an invisible page is
        // skipped.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached for a non-group view without a match and for a group where no child matched.
        return null;
    }

    /** The sticker grid of the pack's page, or null. */
    private static RecyclerView packGrid(View root) {
        // Stops at the first MapFaceGridView found depth-first and searches only inside it, so the
        // emoji page's grid, which has the same id, is not returned.
        if (root instanceof MapFaceGridView) {
            // Can still be null while that page has no grid, which the caller's await treats as
            // not ready yet.
            return root.findViewById(R.id.Emoji_GridView);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = packGrid(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStickerFromADownloadedPackIsSentFromTheFacePanel() throws Exception {
        // get() throws if no face entry is named "Happy paws", so a missing pack fails the test
        // right here.
        long pack = server().state.table("face").values().stream()
                .filter(f -> f.get("name").getAsString().equals("Happy paws")).findFirst().get().get("id").getAsLong();
        // A bare started Activity, used only as the context that launches the detail screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceDetailActivity.launch(host, pack);
        FaceDetailActivity detail = openStarted(host, FaceDetailActivity.class).get();
        RecyclerView faces = detail.findViewById(R.id.face_detail_list);
        // The list fills asynchronously, so the test waits until row 0 and its download button
        // exist before clicking.
        await(() -> item(faces, 0) != null && item(faces, 0).findViewById(R.id.download_button) != null);
        item(faces, 0).findViewById(R.id.download_button).performClick();
        // The download counts as finished once the account's face store lists a source.
        // clockPasses comes first in the condition so that each poll also advances the looper by
        // 20 ms and lets the download service's callbacks run.
        await(() -> clockPasses() && !AccountManager.getInstance().getLoginAccount().getFaceMapStoreManager().getFaceSourceList().isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class).putExtra("user", bean(mBo)).putExtra("uid", uid(mBo));
        UserMessageActivity chat = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        // Bo's peer is open before the sticker is tapped, so it can receive it, and
        // try-with-resources closes it when the test ends.
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            chat.findViewById(R.id.face_btn).performClick();
            // Two tabs are expected: the emoji page and the downloaded pack. Index 1 below is
            // therefore the pack's tab.
            await(() -> shown(content(chat), R.id.face_scroll_list) != null
                    && ((RecyclerView) shown(content(chat), R.id.face_scroll_list)).getAdapter().getItemCount() == 2);
            Thread.sleep(700);
            item((RecyclerView) shown(content(chat), R.id.face_scroll_list), 1).performClick();
            // The pack's page (the emoji page beside it has a grid of the same id).
            await(() -> packGrid(content(chat)) != null);
            Thread.sleep(700);
            // Taps the first sticker in the pack's grid, which sends it to Bo.
            item(packGrid(content(chat)), 0).performClick();

            // The test waits for the server inbox first, so bo.receive is only called once the
            // message has reached the server.
            await(() -> !server().state.inbox(uid(mBo)).isEmpty());
            JsonObject sticker = bo.receive();
            // 9 is the message type the test expects for a sticker sent from a downloaded pack.
            assertEquals(9, sticker.get("type").getAsInt());
        }
    }
}
