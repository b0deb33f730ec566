package callara.client.android.petstar.ui.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import callara.client.android.petstar.ui.setting.bind.OAuthAccountBindActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.signUpWith;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ShellSession.type;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checks of the settings (jobs 21, 22, 24, 25, 26): the master notice switch turns the others
 * off and gives them back, the login's own account cannot be unbound, a password with spaces is
 * refused when binding a phone, the current language is not chosen again, and the company's
 * phone needs telephony.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingRulesTest {

    @Test
    public void masterNoticeSwitchTurnsTheOthersOffAndGivesThemBack() throws Exception {
        // The returned account's uid is the key that notices uses to find this user's row in the
        // settings table.
        State.Account account = signUp(newMobile(), "secret1");
        MessageNoticeSettingActivity notices = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        CompoundButton master = (CompoundButton) notices.findViewById(R.id.all_cb);
        CompoundButton system = (CompoundButton) notices.findViewById(R.id.system_cb);
        CompoundButton like = (CompoundButton) notices.findViewById(R.id.newlike_cb);
        // A new account starts with all three switches on, and every later expectation in this
        // test starts from that state.
        assertTrue(master.isChecked() && system.isChecked() && like.isChecked());
        Map<Long, JsonObject> settings = server().state.table("settings");
        like.setChecked(false);
        // Turning off only like must leave master bit 5 set and like bit 2 clear, so the value
        // masked with 0x24 must be exactly 0x20. Until the row exists notices gives -1, and -1 &
        // 0x24 is 0x24, so the wait keeps going.
        await(() -> (notices(settings, account) & 0x24) == 0x20);

        // Each switch the master turns sends its own upload, and they race to the server: only
        // what every upload of one step carries is checked there (master bit 5, like bit 2).
        master.setChecked(false);
        // The master switch unchecks and disables the dependent switches at once on the screen,
        // before any server reply.
        assertFalse(system.isChecked() || system.isEnabled());
        // Only the master bit is awaited here. A missing row still fails, since -1 & 0x20 is 0x20,
        // not 0.
        await(() -> (notices(settings, account) & 0x20) == 0);

        master.setChecked(true);
        // Turning the master back on gives the dependent switches back, checked and enabled again.
        assertTrue(system.isChecked() && system.isEnabled());
        // Like stays off because the user turned it off before the master went off, so giving
        // switches back is not the same as turning all of them on.
        assertFalse(like.isChecked());
        await(() -> (notices(settings, account) & 0x24) == 0x20);
    }

    /**
     * Returns the stored noticeSetting integer, or -1 when the account has no row or the row lacks
     * the field. Every bit of -1 is set, so a caller's mask check must be one that -1 cannot pass;
     * both checks in this class compare against a value that -1 cannot produce.
     */
    private static int notices(Map<Long, JsonObject> settings, State.Account account) {
        JsonObject mine = settings.get(account.uid());
        return mine != null && mine.has("noticeSetting") ? mine.get("noticeSetting").getAsInt() : -1;
    }

    @Test
    public void loginsOwnWeChatCannotBeUnbound() throws Exception {
        // The account is made with signUpWith rather than a phone and password, so its login
        // account is the one whose switch the test then tries to turn off.
        State.Account account = signUpWith(4, "wx-" + newMobile());
        OAuthAccountBindActivity bind = Robolectric.buildActivity(OAuthAccountBindActivity.class).setup().get();
        SwitchButton weChat = (SwitchButton) bind.findViewById(R.id.bind_weixin);
        // Toggling waits until the screen has filled the switch: it is checked and carries a tag.
        // Turning it off earlier would test a switch the screen has not loaded yet.
        await(() -> weChat.isChecked() && weChat.getTag() != null);
        weChat.setChecked(false);
        assertEquals(bind.getString(R.string.register_account_cannot_unbind), lastToast());
        assertTrue(weChat.isChecked());
        assertTrue(server().state.accounts.containsKey(account.uid()));
    }

    @Test
    public void bindingAPhoneRefusesAPasswordWithSpaces() throws Exception {
        signUpWith(4, "wx-" + newMobile());
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, new Intent().putExtra("type", 1)).setup().get();
        await(() -> "+86".equals(text(bind, R.id.code_tv)));
        type(bind, R.id.username_edit, newMobile());
        type(bind, R.id.verify_edit, "1234");
        // The code has four digits, unlike the two that the short-code test uses, so the space in
        // the password is what the test expects the screen to refuse.
        type(bind, R.id.password_edit, "sec 123");
        bind.findViewById(R.id.bind_button).performClick();
        assertEquals(bind.getString(R.string.pet_text_367), text(bind, R.id.toast_tip));
        // The refusal keeps the screen open and sends nothing that would finish it.
        assertFalse(bind.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void currentLanguageIsNotChosenAgain() throws Exception {
        signUp(newMobile(), "secret1");
        SettingLanguageActivity languages = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();
        RecyclerView list = (RecyclerView) languages.findViewById(R.id.list);
        await(() -> {
            // Each check advances with frame() before scanning, because row only sees children
            // already attached to the list.
            frame();
            return row(list, "English") != null;
        });
        row(list, "English").performClick();
        // Choosing the language already in use starts no activity and does not close the screen.
        assertNull(shadowOf(languages).getNextStartedActivity());
        assertFalse(languages.isFinishing());
    }

    @Test
    public void companysPhoneNeedsTelephony() throws Exception {
        signUp(newMobile(), "secret1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With telephony off, a click on the phone entry only shows a toast.
        shadowOf(about.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        about.findViewById(R.id.phone).performClick();
        assertEquals(about.getString(R.string.pet_text_1551), lastToast());

        shadowOf(about.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A phone's dialer.
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dialer");
        // The filter takes ACTION_DIAL with the default category and the tel scheme, so a dial
        // intent for a number resolves to this registered activity.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(dialer, dial);
        pause();
        about.findViewById(R.id.phone).performClick();
        // Once a dialer can handle it, the same click starts a dial intent instead of showing the
        // toast.
        assertEquals(Intent.ACTION_DIAL, shadowOf(about).getNextStartedActivity().getAction());
    }

    /**
     * Walks only the children currently attached to the list and returns the first whose R.id.text
     * view equals name; rows not laid out are never found, and null means no match.
     */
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
