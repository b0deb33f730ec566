/*
 * Tests exchanging a coin theme in ThemeListActivity against the test server. Each test sets the
 * account's coins, opens the store, confirms the Spring exchange, and then checks the balance
 * text, the toast and the server account. The activity is kept in a field so assertions can read
 * its views after the exchange. tearDown pauses all downloads that the exchange started, so none
 * are still pending when the next test begins.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;

/**
 * The theme store (job 33): a coin theme is exchanged after confirming and the balance shown is
 * the server stand-in's; without enough coins the exchange is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ThemeTest {

    /**
     * The server account, whose coin field each test sets before exchanging and checks afterwards.
     */
    private State.Account mAccount;
    private ThemeListActivity mThemes;

    @Before
    public void setUp() throws Exception {
        // The server is set up before signUp registers the account on it.
        server();
        mAccount = signUp(newMobile(), "secret1");
    }

    /**
     * Returns the attached row whose tv_theme_name equals name, or null if that row is not bound
     * yet.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView themeName = (TextView) list.getChildAt(i).findViewById(R.id.tv_theme_name);
            if (themeName != null && name.contentEquals(themeName.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        // The theme's download waits for a download service that never connects here: it must
        // not be left queued for the next test.
        FileDownloader.getImpl().pauseAll();
    }

    /** Opens the store and asks for the theme that costs 50 coins. */
    private void exchangeTheCoinTheme() {
        // The activity is stored so the tests can read its balance and strings.
        mThemes = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) mThemes.findViewById(R.id.recycler_view);
        // The frame runs inside the poll because row() does not advance the UI itself.
        await(() -> {
            frame();
            return row(list, "Spring") != null;
        });
        // The click opens the confirm dialog, and the frame lets it show before its positive
        // button is pressed.
        row(list, "Spring").findViewById(R.id.tv_theme_size).performClick();
        frame();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void coinThemeIsExchangedAndTheNewBalanceShown() {
        mAccount.coin = 80;
        exchangeTheCoinTheme();
        // 80 − 50 = 30. The balance text must match the server's new value, not a count kept by
        // the client.
        await(() -> "30".equals(text(mThemes, R.id.tv_balance_coin)));
        assertEquals(30, mAccount.coin);
    }

    @Test
    public void exchangeWithoutEnoughCoinsIsRefused() {
        // 10 coins are fewer than the 50 the theme costs.
        mAccount.coin = 10;
        exchangeTheCoinTheme();
        // The refusal shows a toast and charges nothing, so the server still holds 10 coins.
        await(() -> mThemes.getString(R.string.pet_text_2419).equals(lastToast()));
        assertEquals(10, mAccount.coin);
    }
}
