package callara.client.android.petstar.ui.setting;

import android.content.Intent;
import android.widget.CompoundButton;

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

import java.util.Map;

import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.setting.bind.BindMobileActivity;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.signUpWith;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ShellSession.type;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings (jobs 15, 22, 26): logging out, a notice switch saved on the server stand-in, and
 * binding a phone number to an account made with a third-party login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SettingTest {

    @Before
    public void setUp() throws Exception {
        // The call is made only for its effect; the returned server is not kept.
        server();
    }

    @Test
    public void logoutAfterConfirmingClosesTheScreensAndOpensTheWelcomeScreen() throws Exception {
        signUp(newMobile(), "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout first asks for confirmation, so the next step clicks the dialog's positive button
        // to confirm it.
        setting.findViewById(R.id.logout_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // StartActivity must be among the screens that SettingActivity started after the
        // confirmation.
        started(setting, StartActivity.class);
        // After logout, the login account that AccountManager holds is a visitor (isVistor, as
        // spelt).
        assertTrue(AccountManager.getInstance().getLoginAccount().isVistor());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void systemNoticeSwitchIsSavedOnTheServer() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        MessageNoticeSettingActivity notices = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        CompoundButton system = (CompoundButton) notices.findViewById(R.id.system_cb);
        // The test flips whatever state the switch starts in, so it holds whether a new account
        // starts with the system notice on or off.
        boolean on = !system.isChecked();
        system.setChecked(on);
        Map<Long, JsonObject> settings = server().state.table("settings");
        await(() -> settings.containsKey(account.uid()) && settings.get(account.uid()).has("noticeSetting"));
        // The bit of weight 2 in noticeSetting must match the new switch state. For example, with
        // the switch turned on and a stored value of 34, 34 & 2 is 2, which is not 0, so the check
        // reads true.
        assertEquals(on, (settings.get(account.uid()).get("noticeSetting").getAsInt() & 2) != 0);
    }

    @Test
    public void noticeSwitchesComeBackWhenAllNoticesAreTurnedOnAgain() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        MessageNoticeSettingActivity notices = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        // The precondition that the system switch starts checked; otherwise the final check could
        // pass without anything being given back.
        assertTrue(((CompoundButton) notices.findViewById(R.id.system_cb)).isChecked());
        ((CompoundButton) notices.findViewById(R.id.all_cb)).setChecked(false);
        Map<Long, JsonObject> settings = server().state.table("settings");
        await(() -> settings.containsKey(account.uid()) && settings.get(account.uid()).has("noticeSetting")
                && (settings.get(account.uid()).get("noticeSetting").getAsInt() & 32) == 0);
        notices.finish();

        // A fresh instance has to rebuild its switches from stored state, so the check below does
        // not rely on fields of the finished screen.
        MessageNoticeSettingActivity again = Robolectric.buildActivity(MessageNoticeSettingActivity.class).setup().get();
        ((CompoundButton) again.findViewById(R.id.all_cb)).setChecked(true);
        // Turning all notices on in the new screen gives the system switch back as checked.
        assertTrue(((CompoundButton) again.findViewById(R.id.system_cb)).isChecked());
    }

    @Test
    public void phoneIsBoundToAWeChatAccountWithTheSmsCode() throws Exception {
        State.Account account = signUpWith(4, "wx-" + newMobile());
        String mobile = newMobile();
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, new Intent().putExtra("type", 1)).setup().get();
        await(() -> "+86".equals(text(bind, R.id.code_tv)));
        type(bind, R.id.username_edit, mobile);
        bind.findViewById(R.id.verify_button).performClick();
        Map<String, String> codes = server().state.smsCodes;
        await(() -> codes.get("86:" + mobile) != null);
        type(bind, R.id.verify_edit, codes.get("86:" + mobile));
        type(bind, R.id.password_edit, "secret1");
        bind.findViewById(R.id.bind_button).performClick();
        // The screen finishes only after the bind succeeds, so waiting for isFinishing is waiting
        // for the server's answer.
        await(bind::isFinishing);
        // The binding's key is not known here, so every binding row is scanned; bound becomes true
        // only if one row ties this uid to the new number.
        boolean bound = false;
        for (JsonObject binding : server().state.table("bindings").values()) {
            bound |= binding.get("uid").getAsLong() == account.uid() && binding.get("userName").getAsString().equals(mobile);
        }
        assertEquals(true, bound);
    }

    @Test
    public void bindingRefusesAShortCode() throws Exception {
        signUpWith(4, "wx-" + newMobile());
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, new Intent().putExtra("type", 1)).setup().get();
        await(() -> "+86".equals(text(bind, R.id.code_tv)));
        type(bind, R.id.username_edit, newMobile());
        // A two-digit code is refused on the screen itself: the message shows in toast_tip and the
        // screen stays open.
        type(bind, R.id.verify_edit, "12");
        type(bind, R.id.password_edit, "secret1");
        bind.findViewById(R.id.bind_button).performClick();
        assertEquals(bind.getString(R.string.pet_text_735), text(bind, R.id.toast_tip));
        assertFalse(bind.isFinishing());
    }
}
