/*
 * Walks from settings through the general settings to the chat video autoplay screen, turns
 * autoplay on, and leaves with the title bar's back button. It then checks the value saved on the
 * logged-in account and a fresh copy of the screen. Each next screen is built from the intent that
 * the previous screen started, so it gets the same extras a real launch would.
 */
package callara.client.android.petstar.ui.setting;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat video autoplay (job 23, its second screen): reached from settings through the general
 * settings, the choice is kept when the title bar's back leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoSettingTest {

    @Test
    public void chatVideoChoiceIsKeptOnLeaving() throws Exception {
        // Signing up first gives a logged-in account for the choice to be saved on.
        signUp(newMobile(), "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.comm_setting_layout).performClick();
        SettingCommActivity common = Robolectric.buildActivity(SettingCommActivity.class,
                started(setting, SettingCommActivity.class)).setup().get();
        common.findViewById(R.id.layout_video_play).performClick();
        VideoPlayMessageSettingActivity video = Robolectric.buildActivity(VideoPlayMessageSettingActivity.class,
                started(common, VideoPlayMessageSettingActivity.class)).setup().get();
        video.findViewById(R.id.auto_play_layout).performClick();
        pause();
        video.findViewById(R.id.left_view_layout).performClick();
        assertTrue(video.isFinishing());
        // Choosing autoplay leaves the account's message play setting at 1.
        assertEquals(1, AccountManager.getInstance().getLoginAccount().getVideoMessagePlaySetting());
        // A new instance, built without an intent, must read the saved choice back and check the
        // autoplay box.
        VideoPlayMessageSettingActivity again = Robolectric.buildActivity(VideoPlayMessageSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.auto_play)).isChecked());
    }
}
