/*
 * Runs the sticker store against the test server's state, with a freshly logged-in account for
 * each test. Each test sets the account's coins directly and drives the store, detail and
 * bought-pack screens. It then checks the account balance and the face and faceBuy tables that the
 * server keeps.
 */
package callara.client.android.petstar.ui.face;

import android.view.View;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.confirmDialog;
import static callara.client.android.petstar.ui.news.NewsSession.lastToast;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.opened;
import static callara.client.android.petstar.ui.news.NewsSession.record;
import static callara.client.android.petstar.ui.news.NewsSession.row;
import static callara.client.android.petstar.ui.news.NewsSession.server;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The sticker store against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FaceTest {

    /**
     * The server-side account of the logged-in user; tests set and read its coin field to check
     * what was charged.
     */
    private State.Account mMe;

    @Before
    public void setUp() {
        mMe = logIn("Sticker fan");
    }

    /** The sticker downloads' service is let go, so no later test gets its connection. */
    @After
    public void tearDown() {
        FileDownloader.getImpl().unBindService();
    }

    private FaceCenterActivity store() {
        FaceCenterActivity store = open(FaceCenterActivity.class, FaceCenterActivity::launch);
        // The store counts as loaded once the "Party dogs" row is present, and each test waits for
        // this before tapping any rows.
        await(() -> row(store.findViewById(R.id.face_list), "Party dogs") != null);
        return store;
    }

    @Test
    public void buyingAPaidPackAfterConfirmingCostsItsCoins() {
        mMe.coin = 100;
        FaceCenterActivity store = store();
        click(row(store.findViewById(R.id.face_list), "Sleepy cats").findViewById(R.id.download_button));
        confirmDialog();
        // Starting from 100 coins, a balance of 70 means "Sleepy cats" was charged 30.
        await(() -> mMe.coin == 70);
        JsonObject face = record("face", "name", "Sleepy cats");
        JsonObject buy = record("faceBuy", "faceId", face.get("id").getAsLong());
        // The purchase record is looked up by the pack's id and must belong to this account.
        assertEquals(mMe.uid(), buy.get("uid").getAsLong());
    }

    @Test
    public void tooFewCoinsLeaveThePackUnbought() {
        mMe.coin = 10;
        FaceCenterActivity store = store();
        click(row(store.findViewById(R.id.face_list), "Party dogs").findViewById(R.id.download_button));
        confirmDialog();
        String shown = lastToast();
        // The toast shown before confirming is kept; the wait ends when a different toast appears,
        // or when the current one is neither empty nor the text "null".
        await(() -> !lastToast().equals(shown) || lastToast().length() > 0 && !"null".equals(lastToast()));
        assertEquals(10, mMe.coin);
        // No faceBuy record exists for the pack, so the refusal left nothing behind on the server.
        assertNull(record("faceBuy", "faceId", record("face", "name", "Party dogs").get("id").getAsLong()));
    }

    @Test
    public void aPackOpensItsDetailAndBoughtPacksAreListed() {
        FaceCenterActivity store = store();
        click(row(store.findViewById(R.id.face_list), "Happy paws"));
        FaceDetailActivity detail = opened(store, FaceDetailActivity.class);
        await(() -> viewWithText(detail.findViewById(R.id.face_detail_list), "Happy paws") != null);

        JsonObject buy = new JsonObject();
        buy.addProperty("uid", mMe.uid());
        buy.addProperty("faceId", record("face", "name", "Happy paws").get("id").getAsLong());
        buy.addProperty("buyTime", System.currentTimeMillis());
        buy.addProperty("seq", 0);
        buy.addProperty("deleted", false);
        // A purchase is written straight into the faceBuy table under a fresh id, with seq 0 and
        // not deleted, so the bought list should show it while "Party dogs", never bought, stays
        // absent.
        server().state.table("faceBuy").put(server().state.nextId(), buy);
        FaceBuyListActivity bought = open(FaceBuyListActivity.class, FaceBuyListActivity::launch);
        View list = bought.findViewById(R.id.face_list);
        await(() -> viewWithText(list, "Happy paws") != null);
        assertNull(viewWithText(list, "Party dogs"));
    }
}
