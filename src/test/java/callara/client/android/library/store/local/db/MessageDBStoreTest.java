/*
 * Stores a sent private message and a received notice through MessageDBStore for account 1001,
 * then reads them back through the store's queries. The message test follows one row from sending
 * to sent: it is found first by its flag, and later by message id and time. The notice test
 * follows the unread count from one down to zero.
 */
package callara.client.android.library.store.local.db;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.db.dao.NoticeModel;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Chat messages and notices go through MessageModelDao and NoticeModelDao into the account's own
 * database (LocalSqliteHelper's tables).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDBStoreTest {

    private MessageDBStore mStore;

    @Before
    public void setUp() {
        BaseApplication.app = RuntimeEnvironment.getApplication();
        // The exact counts asserted below assume the account's tables hold no other rows for these
        // targets.
        mStore = new MessageDBStore(new Account(1001L));
    }

    @Test
    public void sentMessageIsStoredThenMarkedSent() {
        MessageModel message = new MessageModel();
        // The flag is the key the row is found by before it has a server message id.
        message.setFlag(777L);
        message.setIsSend(MessageModel.IS_SEND);
        message.setType(MessageModel.TYPE_TEXT);
        message.setMsg("hello");
        message.setTime(1000L);
        message.setStatus(MessageModel.STATUS_SENDING);
        message.setTargetId(42L);
        message.setTargetType(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE);
        message.setUser(MessageModel.USER_IS_MYSELF);
        // On insert, saveMessage returns a positive row id.
        assertTrue(mStore.saveMessage(message) > 0);

        // as on the server's 82002 answer: found by flag, given its id and status
        MessageModel stored = mStore.getMessageByFlag(777L);
        // The id and the status are set on the row read back, so updateMessage writes to that
        // stored row.
        stored.setMessageId(9001L);
        stored.setStatus(MessageModel.STATUS_SENDED);
        assertTrue(mStore.updateMessage(stored));

        // Offset 0 and a page of 20 for target 42 among private messages; only the one saved row
        // is expected.
        List<MessageModel> chat = mStore.getMessages(MessageModel.TARGET_TYPE_PRIVATE_MESSAGE, 42L, 0, 20);
        assertEquals(1, chat.size());
        assertEquals("hello", chat.get(0).getMsg());
        assertEquals(MessageModel.STATUS_SENDED, chat.get(0).getStatus());
        // Matches the message id set above together with the time given at save.
        assertTrue(mStore.hasMessageWithMessageIdAndTime(9001L, 1000L));
    }

    @Test
    public void receivedNoticeIsStoredAndReadOnce() {
        NoticeModel notice = new NoticeModel();
        notice.setNoticeId(5L);
        notice.setType(4);
        notice.setContent("party starts");
        notice.setTime(2000L);
        assertTrue(mStore.saveNotice(notice) > 0);

        // hasNotice matches on notice id and time together.
        assertTrue(mStore.hasNotice(5L, 2000L));
        assertEquals(1, mStore.getUnReadedNoticeCount());
        assertEquals("party starts", mStore.getTopNotice().getContent());

        // Once everything is marked read, the unread count drops to 0 but the notice is still
        // listed.
        assertTrue(mStore.setNoticeAllReaded());
        assertEquals(0, mStore.getUnReadedNoticeCount());
        assertFalse(mStore.getNotices().isEmpty());
    }
}
