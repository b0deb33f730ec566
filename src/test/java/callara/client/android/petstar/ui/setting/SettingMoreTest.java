package callara.client.android.petstar.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;

/**
 * More settings (jobs 18, 21): the version check answered by the server stand-in, and a new
 * language sent to it before the app starts over on its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMoreTest {

    @Test
    public void versionCheckSaysTheAppIsUpToDate() throws Exception {
        signUp(newMobile(), "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        String latest = setting.getString(R.string.pet_text_273);
        // The answer arrives after the screen opens; a tap before it only records a statistic.
        await(() -> {
            setting.findViewById(R.id.check_app_version_layout).performClick();
            return latest.equals(lastToast());
        });
    }

    @Test
    public void languageChoiceIsSentAndTheMainScreenOpens() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        SettingLanguageActivity languages = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) languages.findViewById(R.id.list);
        await(() -> {
            frame();
            return row(list, "简体中文") != null && row(list, "English") != null;
        });
        // The app starts in English here: Simplified Chinese is the other language.
        row(list, "简体中文").performClick();
        started(languages, MainActivity.class);
        Map<Long, JsonObject> settings = server().state.table("settings");
        await(() -> settings.containsKey(account.uid()) && settings.get(account.uid()).has("language"));
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.text);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
