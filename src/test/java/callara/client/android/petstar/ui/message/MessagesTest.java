/*
 * Tests MessageChatsActivity, the message list. Each test first makes server-side events through
 * ChatPeer sends or calls as Bo or Cy, then opens the list as Ann. It waits for rows by their text
 * and opens each row's screen through openStarted. Only chats with people Ann follows get a row
 * under their own name; other chats are grouped under the row labelled pet_text_1453. Checks read
 * the UI, the account's chat and message stores, and the server's tables.
 */
package callara.client.android.petstar.ui.message;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.chat.MessageChatsActivity;
import callara.client.android.petstar.ui.message.chat.UnAttentionChatsActivity;
import callara.client.android.petstar.ui.users.LikeUserListActivity;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.chooseInDialog;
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

/**
 * The message list (jobs 15-18, 24-26): chats with the people I follow, strangers' chats in one
 * row, pinning, deleting, reading all; the comments, likes and notices rows the server's pushes
 * make, and their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private JsonObject mAnn;
    private JsonObject mBo;
    private JsonObject mCy;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        mCy = member("Cy");
        mAnn = logIn("Ann");
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    /**
     * Resolves a string resource, so rows are found by the same text the app shows.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static long unread() {
        // The number of unread messages across all chats in the local message store.
        return AccountManager.getInstance().getLoginAccount().getDBStoreManager().getMessageDBStore().getAllUnReadedCount();
    }

    @Test
    public void chatsAreListedWithStrangersInOneRow_andCanBePinnedDeletedOrAllRead() throws Exception {
        // Both peers send before the list opens and are closed right after. Only Cy is followed,
        // so Bo's chat has to fall under the strangers' row.
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo)); ChatPeer cy = new ChatPeer(server(), uid(mCy))) {
            ChatSession.follow(mAnn, mCy);
            cy.send(uid(mAnn), "Hi from Cy");
            bo.send(uid(mAnn), "Hi from Bo");
        }
        MessageChatsActivity chats = Robolectric.buildActivity(MessageChatsActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.listview_messages);
        await(() -> shows(list, name(mCy)) && shows(list, text(R.string.pet_text_1453)));
        // Bo must not have a row under his own name.
        assertFalse(shows(list, name(mBo)));

        viewWithText(list, text(R.string.pet_text_1453)).performClick();
        // Tapping the strangers' row opens UnAttentionChatsActivity, which must list Bo.
        UnAttentionChatsActivity strangers = openStarted(chats, UnAttentionChatsActivity.class).get();
        await(() -> shows(strangers.findViewById(R.id.listview_messages), name(mBo)));

        viewWithText(list, name(mCy)).performLongClick();
        chooseInDialog(text(R.string.pet_text_1264));
        // The option pet_text_1264 pins the chat, which the test reads as a positive isTop on Cy's
        // stored chat.
        await(() -> AccountManager.getInstance().getLoginAccount().getDBStoreManager().getChatDBStore().getChatByChaterId(1, uid(mCy)).getIsTop() > 0);

        // One unread message from each sender makes 2. The title bar's pet_text_78 button must
        // bring the count to 0.
        await(() -> unread() == 2);
        viewWithText(chats.findViewById(R.id.titleBar_messages), text(R.string.pet_text_78)).performClick();
        await(() -> unread() == 0);

        viewWithText(list, name(mCy)).performLongClick();
        // The delete option must take Cy's row off the list.
        chooseInDialog(text(R.string.pet_text_48));
        await(() -> !shows(list, name(mCy)));
    }

    @Test
    public void deletingTheOnlyChatTakesItsRowAway() throws Exception {
        try (ChatPeer cy = new ChatPeer(server(), uid(mCy))) {
            ChatSession.follow(mAnn, mCy);
            cy.send(uid(mAnn), "Hi from Cy");
        }
        MessageChatsActivity chats = Robolectric.buildActivity(MessageChatsActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.listview_messages);
        await(() -> shows(list, name(mCy)));

        viewWithText(list, name(mCy)).performLongClick();
        chooseInDialog(text(R.string.pet_text_48));
        // Cy's row must go even when it is the only chat in the list.
        await(() -> !shows(list, name(mCy)));
    }

    @Test
    public void commentsAndLikesOnMyPostOpenFromTheirRows() throws Exception {
        // A post of Ann's, written straight into the server's share table under a fresh id from
        // nextId, with empty image, like and like-time entries.
        JsonObject share = new JsonObject();
        long shareId = server().state.nextId();
        share.addProperty("id", shareId);
        share.addProperty("uid", uid(mAnn));
        share.addProperty("type", 4);
        share.addProperty("content", "My dog at the beach");
        share.add("imageUrls", new JsonArray());
        share.add("likeUids", new JsonArray());
        share.add("likeTimes", new JsonObject());
        share.addProperty("createTime", System.currentTimeMillis());
        server().state.table("share").put(shareId, share);
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            JsonObject review = new JsonObject();
            review.addProperty("shareId", shareId);
            review.addProperty("reviewType", 1);
            review.addProperty("content", "So cute!");
            // Bo comments on the post and likes it through the server's API calls. The rows below
            // must appear from these alone.
            bo.call("share/reviewShare", review);
            JsonObject like = new JsonObject();
            like.addProperty("dynamicType", 1);
            like.addProperty("targetId", shareId);
            bo.call("dynamic/likeDynamic", like);
        }
        MessageChatsActivity chats = Robolectric.buildActivity(MessageChatsActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.listview_messages);
        // Each row must name Bo together with the comment or like text.
        await(() -> shows(list, name(mBo) + " commented on your post") && shows(list, name(mBo) + " liked your post"));

        viewWithText(list, text(R.string.pet_text_67)).performClick();
        // The row labelled pet_text_67 opens CommentMessagesActivity, which must list Bo's
        // comment.
        CommentMessagesActivity comments = openStarted(chats, CommentMessagesActivity.class).get();
        await(() -> shows(comments.findViewById(R.id.reviews_list_view), "So cute!"));

        viewWithText(list, text(R.string.pet_text_966)).performClick();
        // The row labelled pet_text_966 opens LikeUserListActivity, which must list Bo.
        LikeUserListActivity likes = openStarted(chats, LikeUserListActivity.class).get();
        await(() -> shows(likes.findViewById(R.id.users_recycler_view), name(mBo)));
    }

    @Test
    public void aNewFollowerComesAsANotice() throws Exception {
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            JsonObject follow = new JsonObject();
            follow.addProperty("uid", uid(mAnn));
            // Bo follows Ann through user/addFriend, which puts a notice for Ann in the server's
            // userNotice table.
            bo.call("user/addFriend", follow);
        }
        MessageChatsActivity chats = Robolectric.buildActivity(MessageChatsActivity.class).setup().get();
        RecyclerView list = chats.findViewById(R.id.listview_messages);
        await(() -> shows(list, text(R.string.pet_text_540)));
        viewWithText(list, text(R.string.pet_text_540)).performClick();
        // The row labelled pet_text_540 opens NoticeMessagesActivity, which must list Bo.
        NoticeMessagesActivity notices = openStarted(chats, NoticeMessagesActivity.class).get();
        await(() -> shows(notices.findViewById(R.id.notices_list_view), name(mBo)));
        // Once the screen has loaded, the test expects no notice addressed to Ann to remain in
        // userNotice.
        await(() -> server().state.table("userNotice").values().stream().noneMatch(n -> n.get("to").getAsLong() == uid(mAnn)));
    }
}
