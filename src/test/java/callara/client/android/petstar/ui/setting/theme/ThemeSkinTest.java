/*
 * Tests the theme store and the my-themes screen against the test server. Each test signs up with
 * 80 coins, opens ThemeListActivity or MyThemesActivity under Robolectric, and finds theme rows by
 * their shown name. It polls each row's cost text until the screen settles. It then checks the
 * skin SkinManager applies, the toast shown, the coins left and the files on disk. Two tests
 * change the server's shared theme tables and must put them back in a finally block, because the
 * next test reads the same tables.
 */
package callara.client.android.petstar.ui.setting.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.skin.SkinManager;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.withDownloads;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Skins (jobs 33, 34): an exchanged theme is downloaded from the server stand-in and applied;
 * in my themes the default theme is restored; a theme for an older skin version, a theme file
 * that is not a skin package and a theme the stand-in does not serve are refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ThemeSkinTest {

    /**
     * The signed-up server account, kept so tests can set and check its coin balance directly.
     */
    private State.Account mAccount;

    @Before
    public void setUp() throws Exception {
        // withDownloads() is called before signing up so that theme files can be fetched in these
        // tests.
        withDownloads();
        mAccount = signUp(newMobile(), "secret1");
        // 80 coins cover the Spring theme, which costs 50, and leave 30 after the exchange.
        mAccount.coin = 80;
    }

    /**
     * Returns the first attached child whose tv_theme_name text equals name, or null. Only
     * laid-out children are scanned, so a row that is not yet bound counts as missing.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView themeName = (TextView) list.getChildAt(i).findViewById(R.id.tv_theme_name);
            // Rows without a tv_theme_name view are skipped instead of failing the cast.
            if (themeName != null && name.contentEquals(themeName.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Runs a frame first so pending UI work is applied, then reads the row's tv_cost text. That
     * text shows a price or a state such as "using" or "downloaded". A null result means the row
     * is not shown yet, which the await calls use as a readiness check.
     */
    private static String cost(RecyclerView list, String name) {
        frame();
        View row = row(list, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_cost)).getText().toString();
    }

    /** The store with the coin theme exchanged after confirming. */
    private ThemeListActivity exchangeTheCoinTheme() {
        // The list loads from the server asynchronously, so the Spring row is awaited before it is
        // clicked.
        ThemeListActivity themes = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
        RecyclerView list = (RecyclerView) themes.findViewById(R.id.recycler_view);
        await(() -> cost(list, "Spring") != null);
        // Clicking the size label of a row that is not owned asks to exchange it. The frame lets
        // the confirmation dialog appear before its positive button is pressed.
        row(list, "Spring").findViewById(R.id.tv_theme_size).performClick();
        frame();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return themes;
    }

    @Test
    public void exchangedThemeIsAppliedAndTheDefaultRestoredInMyThemes() {
        ThemeListActivity themes = exchangeTheCoinTheme();
        RecyclerView list = (RecyclerView) themes.findViewById(R.id.recycler_view);
        String using = themes.getString(R.string.using);
        // After the exchange and download, Spring's cost text turns into the "using" string.
        await(() -> using.equals(cost(list, "Spring")));
        // The applied plugin path must be the local file that the theme store derives from
        // Spring's download URL.
        String skin = AccountManager.getInstance().getLoginAccount().getThemeStoreManager().getLocalThemePath(themeUrl("Spring"));
        assertEquals(skin, SkinManager.getInstance().getCurPluginPath());

        MyThemesActivity mine = Robolectric.buildActivity(MyThemesActivity.class).setup().get();
        RecyclerView owned = (RecyclerView) mine.findViewById(R.id.recycler_view);
        // Both rows are awaited, because the screen lists the owned Spring theme beside the
        // built-in Default.
        await(() -> using.equals(cost(owned, "Spring")) && cost(owned, "Default") != null);
        row(owned, "Default").findViewById(R.id.sel_theme).performClick();
        await(() -> using.equals(cost(owned, "Default")));
        // Choosing Default clears the plugin path to the empty string.
        assertEquals("", SkinManager.getInstance().getCurPluginPath());
        mine.onBackPressed();
        // Leaving after a change reports RESULT_CHANGE to the caller.
        assertEquals(MyThemesActivity.RESULT_CHANGE, shadowOf(mine).getResultCode());
    }

    @Test
    public void themeForAnOlderSkinVersionIsRefused() {
        JsonObject spring = server().state.table("themes").get(themeId("Spring"));
        // Lowering the theme's lessVersion to 300 makes the client judge it deprecated, so the
        // click shows a toast instead of a dialog.
        spring.addProperty("lessVersion", 300);
        try {
            ThemeListActivity themes = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
            RecyclerView list = (RecyclerView) themes.findViewById(R.id.recycler_view);
            await(() -> cost(list, "Spring") != null);
            row(list, "Spring").findViewById(R.id.tv_theme_size).performClick();
            assertEquals(themes.getString(R.string.curr_theme_is_deprecated), lastToast());
            // Still 80 coins, so nothing was charged for the refused theme.
            assertEquals(80, mAccount.coin);
        } finally {
            // Puts 310 back so the shared themes table does not carry the lowered value into the
            // next test.
            spring.addProperty("lessVersion", 310);
        }
    }

    @Test
    public void themeFileThatIsNoSkinIsRefused() throws Exception {
        // Owned and on the phone, but the file was damaged.
        JsonObject owned = new JsonObject();
        owned.addProperty("uid", mAccount.uid());
        owned.addProperty("themeId", themeId("Spring"));
        // A row in ownedThemes makes the server report Spring as owned without an exchange.
        server().state.table("ownedThemes").put(server().state.nextId(), owned);
        File file = new File(AccountManager.getInstance().getLoginAccount().getThemeStoreManager().getLocalThemePath(themeUrl("Spring")));
        // The theme directory may not exist yet, so it is created before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a skin".getBytes("UTF-8"));
        }
        MyThemesActivity mine = Robolectric.buildActivity(MyThemesActivity.class).setup().get();
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view);
        String downloaded = mine.getString(R.string.downloaded);
        // An owned theme whose file exists is shown as "downloaded".
        await(() -> downloaded.equals(cost(list, "Spring")));
        row(list, "Spring").findViewById(R.id.sel_theme).performClick();
        await(() -> mine.getString(R.string.skin_change_failure).equals(lastToast()));
        // The failed skin load deletes the unusable file.
        assertFalse(file.exists());
    }

    @Test
    public void themeTheServerDoesNotServeFailsToDownload() {
        // Removes the file named by the URL's last path segment. For example,
        // ".../themes/spring.skin" yields "spring.skin", so the server no longer serves it.
        server().state.files.remove(themeUrl("Spring").substring(themeUrl("Spring").lastIndexOf('/') + 1));
        ThemeListActivity themes = exchangeTheCoinTheme();
        await(() -> themes.getString(R.string.file_download_error).equals(lastToast()));
        // 80 − 50 = 30, so the coins are spent even though the download then fails.
        assertEquals(30, mAccount.coin);
    }

    /**
     * Finds the id of the first theme with that themeName, failing the test with the name if none
     * matches.
     */
    private static long themeId(String name) {
        for (JsonObject theme : server().state.table("themes").values()) {
            if (name.equals(theme.get("themeName").getAsString())) {
                return theme.get("themeId").getAsLong();
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Reads the theme's downloadUrl, which is the key both the theme store and the server's file
     * map use.
     */
    private static String themeUrl(String name) {
        return server().state.table("themes").get(themeId(name)).get("downloadUrl").getAsString();
    }
}
