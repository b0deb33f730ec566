/*
 * Checks the simple rows of the settings screen, each from a freshly signed-up account and a new
 * settings screen. Each test taps rows and checks the toast shown, the intent started, or the
 * value saved on the logged-in account. Follow-on screens are built from the intent the previous
 * screen started.
 */
package callara.client.android.petstar.ui.setting;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.library.WebUrlConfig;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plain rows of the settings (jobs 19, 20, 23, 24): clearing the cache, rating the app and
 * the tips page, the video autoplay choices, and the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {

    /**
     * A new settings screen is made for each test, after the sign-up, so it sees the new account.
     */
    private SettingActivity mSetting;

    @Before
    public void setUp() throws Exception {
        signUp(newMobile(), "secret1");
        mSetting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void cacheSizeIsShownAndTheCacheCleared() {
        // The size label starts with "(" only once the cache size has been worked out. Clearing is
        // tried after that, and then the test waits for the pet_text_101 toast.
        await(() -> text(mSetting, R.id.clear_size).startsWith("("));
        mSetting.findViewById(R.id.clear_cache_layout).performClick();
        await(() -> mSetting.getString(R.string.pet_text_101).equals(lastToast()));
    }

    @Test
    public void gradeOpensTheStorePageOrSaysThereIsNoStore() throws Exception {
        mSetting.findViewById(R.id.grade_layout).performClick();
        Intent market = shadowOf(mSetting).getNextStartedActivity();
        assertEquals("market://details?id=" + mSetting.getPackageName(), market.getDataString());

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent. The second tap on the rate row must then fall back to the
        // pet_text_1152 toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pause();
        mSetting.findViewById(R.id.grade_layout).performClick();
        assertEquals(mSetting.getString(R.string.pet_text_1152), lastToast());

        mSetting.findViewById(R.id.tips_layout).performClick();
        // The tips row opens the in-app web screen, passing the tips URL in its "url" extra.
        assertEquals(WebUrlConfig.getTipsUrl(), started(mSetting, PublicWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void videoAutoplayChoiceIsKeptOnLeaving() {
        mSetting.findViewById(R.id.video_play_layout).performClick();
        VideoPlaySettingActivity video = Robolectric.buildActivity(VideoPlaySettingActivity.class,
                started(mSetting, VideoPlaySettingActivity.class)).setup().get();
        // Picking no autoplay saves 0 as the account's share play setting. That happens once the
        // screen is left, and a new instance shows the matching box checked.
        video.findViewById(R.id.not_auto_play_layout).performClick();
        // The back key leaves the screen.
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, AccountManager.getInstance().getLoginAccount().getVideoSharePlaySetting());
        VideoPlaySettingActivity again = Robolectric.buildActivity(VideoPlaySettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.not_auto_play)).isChecked());
    }

    @Test
    public void aboutOpensTheAgreementAndSaysThereIsNoMailApp() {
        mSetting.findViewById(R.id.about_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(mSetting, AboutActivity.class)).setup().get();
        about.findViewById(R.id.email).performClick();
        // In this environment, tapping the mail address ends in the pet_text_1196 toast instead of
        // a started activity.
        assertEquals(about.getString(R.string.pet_text_1196), lastToast());
        about.findViewById(R.id.agreement).performClick();
        // The agreement opens the same web screen, with the user protocol URL.
        assertEquals(WebUrlConfig.getUserProtocolUrl(), started(about, PublicWebViewActivity.class).getStringExtra("url"));
    }
}
