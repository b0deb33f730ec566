/*
 * Exercises gift sending, the charm exchange and the gift lists against the test server's tables.
 * Each test starts with a friend account and a logged-in giver, and coins are set on the
 * server-side accounts. Gift history is either made through the send window or written straight
 * into the giftSend table by a helper. Checks read the account balance, the giftSend entries and
 * the text shown in each screen's list.
 */
package callara.client.android.petstar.ui.gift;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinAccountActivity;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.confirmDialog;
import static callara.client.android.petstar.ui.news.NewsSession.lastToast;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.newUser;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.openFrom;
import static callara.client.android.petstar.ui.news.NewsSession.row;
import static callara.client.android.petstar.ui.news.NewsSession.server;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gifts (jobs Gi1 to Gi5): sending one costs coins on the server stand-in and gives the receiver
 * charm; charm is exchanged for coins; the leaderboards, fans and received gifts list them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class GiftTest {

    private State.Account mMe;
    private State.Account mFriend;

    @Before
    public void setUp() {
        mFriend = newUser("Friend");
        // The friend is created first and the giver logged in last, so the screens run as the
        // giver.
        mMe = logIn("Giver");
    }

    /** Opens the send screen for the friend and the send window of the gift. */
    private View sendWindow(String gift) {
        // The send screen is opened from the coin account screen for the friend's uid.
        GiftSendActivity send = openFrom(CoinAccountActivity.class, GiftSendActivity.class, from -> GiftSendActivity.launch(from, mFriend.uid()));
        View list = send.findViewById(R.id.gift_info_list);
        android.widget.TextView coins = send.findViewById(R.id.gold_value);
        // The tap waits until the gift row is listed and the shown balance matches the server's
        // coins, so the window opens on a loaded screen.
        await(() -> row(list, gift) != null && String.valueOf(mMe.coin).equals(coins.getText().toString()));
        click(row(list, gift));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The send window is the application's latest popup, and its content view holds the
        // quantity field and the send button.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void sendingAGiftCostsCoinsAndGivesTheReceiverCharm() {
        mMe.coin = 100;
        View window = sendWindow("Bone");
        ((EditText) window.findViewById(R.id.gift_num)).setText("3");
        click(window.findViewById(R.id.send_gift));
        // Three bones taken from 100 coins leave 70, so one bone costs 10 coins and, by the record
        // below, gives 10 charm.
        await(() -> mMe.coin == 70);
        JsonObject sent = server().state.table("giftSend").lastEntry().getValue();
        assertEquals(mFriend.uid(), sent.get("to").getAsLong());
        assertEquals(30, sent.get("charm").getAsInt());
        await(() -> "Gift sent".equals(lastToast()));
    }

    @Test
    public void noQuantityIsRefusedAndTooFewCoinsOffersTheCoinTasks() {
        mMe.coin = 5;
        View window = sendWindow("Bone");
        ((EditText) window.findViewById(R.id.gift_num)).setText("0");
        click(window.findViewById(R.id.send_gift));
        // This is checked without waiting, so a quantity of 0 must be refused with the toast
        // straight away.
        assertEquals("Enter how many to send", lastToast());
        ((EditText) window.findViewById(R.id.gift_num)).setText("1");
        click(window.findViewById(R.id.send_gift));
        // With 5 coins, one 10-coin bone cannot be paid for, which must bring up a showing dialog
        // instead of a send.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Not enough coins") != null);
        assertEquals(5, mMe.coin);
        // Either no gift has been sent at all, or the latest one came from someone else.
        assertTrue(server().state.table("giftSend").isEmpty() || server().state.table("giftSend").lastEntry().getValue().get("from").getAsLong() != mMe.uid());
    }

    /**
     * Records a one-item gift from one account to another with the given charm, using the first
     * gift id in the gift table, without going through the app.
     */
    private void received(State.Account from, State.Account to, int charm) {
        JsonObject send = new JsonObject();
        send.addProperty("from", from.uid());
        send.addProperty("to", to.uid());
        send.addProperty("giftId", server().state.table("gift").firstKey());
        send.addProperty("count", 1);
        send.addProperty("charm", charm);
        send.addProperty("sendTime", System.currentTimeMillis());
        server().state.table("giftSend").put(server().state.nextId(), send);
    }

    @Test
    public void charmReceivedIsExchangedForCoins() {
        received(mFriend, mMe, 100);
        mMe.coin = 0;
        MyGiftActivity gifts = open(MyGiftActivity.class, MyGiftActivity::launch);
        await(() -> viewWithText(gifts.findViewById(R.id.bottom_layout), "Charm to exchange: 100") != null);
        click(gifts.findViewById(R.id.charm_to_gold));
        confirmDialog();
        // Exchanging 100 charm from a zero balance ends at 10 coins, a rate of 10 charm per coin.
        await(() -> mMe.coin == 10);
        await(() -> "Exchanged for coins".equals(lastToast()));
    }

    @Test
    public void ranksFansAndReceivedGiftsListTheGiver() {
        received(mMe, mFriend, 40);
        // A 40-charm gift from the giver must show the giver in the friend's fans ranking and
        // received list, and the friend on the leaderboards.
        GiftFansActivity fans = open(GiftFansActivity.class, from -> GiftFansActivity.launch(from, mFriend.uid()));
        await(() -> viewWithText(fans.findViewById(R.id.gift_fans_rank_list), "Giver") != null);
        GiftReceiveActivity received = open(GiftReceiveActivity.class, from -> GiftReceiveActivity.launch(from, mFriend.uid()));
        await(() -> viewWithText(received.findViewById(R.id.recycle_view), "Giver") != null);
        GiftRankActivity ranks = open(GiftRankActivity.class, GiftRankActivity::launch);
        await(() -> viewWithText(ranks.findViewById(R.id.gift_switcher), "Friend") != null);
    }
}
