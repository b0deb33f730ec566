/*
 * Opens the coin screens after the login in setUp and checks them against data put straight into
 * server().state. There is a wallet with coins and diamonds, a spending history, a task list, and
 * a diamond top-up that leads to payment or to a chat. Each test fills a table, or a field of the
 * account, before it calls open(...) with the activity's launch method. It then waits for the
 * expected text in the screen's views. @Config runs every test with the zh-rCN resource
 * qualifiers.
 */
package callara.client.android.petstar.ui.coin;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import callara.client.android.petstar.ui.pay.PayActivity;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.server;
import static callara.client.android.petstar.ui.news.NewsSession.started;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static org.junit.Assert.assertEquals;

/**
 * The coin wallet, its history, the coin tasks and the diamond top-up against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CoinTest {

    /**
     * The account logged in by setUp; its uid is the key for the settings rows and for the owner
     * of the history records.
     */
    private State.Account mAccount;

    @Before
    public void setUp() {
        mAccount = logIn("Coins");
    }

    @Test
    public void walletShowsTheUsersCoinsAndDiamonds() {
        // Coins are set on the account record, while diamonds come from the "settings" table row
        // keyed by the same uid. The wallet has to show both values.
        mAccount.coin = 120;
        JsonObject settings = new JsonObject();
        settings.addProperty("diamond", 7);
        server().state.table("settings").put(mAccount.uid(), settings);
        CoinAccountActivity wallet = open(CoinAccountActivity.class, CoinAccountActivity::launch);
        TextView coins = wallet.findViewById(R.id.tv_gold);
        await(() -> "120".equals(coins.getText().toString()));
        // The diamond text is read only once the coin text shows "120", so both values are
        // expected to be on screen by then.
        assertEquals("7", ((TextView) wallet.findViewById(R.id.tv_diamond)).getText().toString());
    }

    @Test
    public void historyListsWhatTheCoinsWereSpentOn() {
        JsonObject record = new JsonObject();
        record.addProperty("uid", mAccount.uid());
        record.addProperty("taskName", "Sticker pack Sleepy cats");
        record.addProperty("currencyType", 1);
        // A negative coinCount, -30, is the spending this record shows; the test only waits for
        // its taskName to appear.
        record.addProperty("coinCount", -30);
        record.addProperty("date", System.currentTimeMillis());
        server().state.table("coinHistory").put(server().state.nextId(), record);
        CoinRecordsActivity records = open(CoinRecordsActivity.class, CoinRecordsActivity::launch);
        View list = records.findViewById(R.id.recycler_view);
        await(() -> viewWithText(list, "Sticker pack Sleepy cats") != null);
    }

    @Test
    public void historySpanningTwoYearsLoadsEveryRecord() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 21; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("uid", mAccount.uid());
            record.addProperty("taskName", "Daily task " + i);
            record.addProperty("currencyType", 1);
            record.addProperty("coinCount", 5);
            // The ten oldest are from more than a year ago, so the first page holds a year header.
            record.addProperty("date", (i < 10 ? now - 400L * 24 * 60 * 60 * 1000 : now) - (21 - i) * 60000L);
            server().state.table("coinHistory").put(server().state.nextId(), record);
        }
        CoinRecordsActivity records = open(CoinRecordsActivity.class, CoinRecordsActivity::launch);
        View list = records.findViewById(R.id.recycler_view);
        await(() -> viewWithText(list, "Daily task 0") != null);
    }

    @Test
    public void tasksListTheCoinTasksWithTheirProgress() {
        // The pet is added before the screen opens, so its task progress reads 1/1 while the photo
        // task stays at 0/1.
        addPet("Rex");
        CoinTasksActivity tasks = open(CoinTasksActivity.class, CoinTasksActivity::launch);
        View list = tasks.findViewById(R.id.recycler_view);
        await(() -> viewWithText(list, "Add a pet (1/1)") != null && viewWithText(list, "Post a photo (0/1)") != null);
    }

    @Test
    public void aDiamondPackageOpensThePaymentAndHelpOpensTheCoinServiceChat() {
        DiamondChargeActivity charge = open(DiamondChargeActivity.class, DiamondChargeActivity::launch);
        View list = charge.findViewById(R.id.diamond_charge_list);
        await(() -> viewWithText(list, "60 diamonds") != null);
        View row = viewWithText(list, "60 diamonds");
        // Climbs from the matching text view until its parent is the RecyclerView, so that row is
        // the list's whole item view and that is what gets clicked.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        click(row);
        // Takes the first package in the "diamondGoods" table's iteration order and expects its
        // goodsId in the PayActivity intent. This assumes that package is the "60 diamonds" row
        // that was clicked.
        JsonObject pack = null;
        for (JsonObject goods : server().state.table("diamondGoods").values()) {
            if (pack == null) {
                pack = goods;
            }
        }
        assertEquals(pack.get("goodsId").getAsString(), started(charge, PayActivity.class).getStringExtra("goodsId"));
        click(charge.findViewById(R.id.rightTextView));
        // The title bar's right text opens a UserMessageActivity whose "uid" extra must be 10001;
        // getLongExtra returns 0 when the extra is missing, which would fail the check.
        assertEquals(10001L, started(charge, UserMessageActivity.class).getLongExtra("uid", 0));
    }
}
