package callara.client.android.petstar.ui.setting.bind;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.email.BindEmailActivity;
import callara.client.android.uilibrary.switchbutton.SwitchButton;
import standin.platform.PlatformSignIn;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ShellSession.type;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.choose;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.returnResult;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bound accounts (jobs 25, 27, 28, 29): binding and unbinding a QQ account, changing the bound
 * phone after the old phone's code, the appeal when the old phone is lost, and binding an email.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BindingsTest {

    @Test
    public void qqAccountIsBoundAndUnbound() throws Exception {
        String mobile = newMobile();
        State.Account account = signUp(mobile, "secret1");
        // The QQ package is installed on the device before the screen opens, ahead of the switch
        // turning on.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        OAuthAccountBindActivity bind = Robolectric.buildActivity(OAuthAccountBindActivity.class).setup().get();
        // The number shown in mobile_num marks the screen as loaded with this account's data.
        await(() -> mobile.equals(text(bind, R.id.mobile_num)));
        SwitchButton qqSwitch = (SwitchButton) bind.findViewById(R.id.bind_qq);
        qqSwitch.setChecked(true);
        PlatformSignIn.Account platform = PlatformSignIn.authorized(bind, "com.tencent.mobileqq");
        // Both the QQ nickname and an enabled switch are awaited before the binding row is read.
        await(() -> platform.nickName.equals(text(bind, R.id.bind_qq_account_txt)) && qqSwitch.isEnabled());
        // The switch's tag holds the key of the new row in the bindings table, so it is cast to
        // Long for the lookup.
        JsonObject binding = server().state.table("bindings").get((Long) qqSwitch.getTag());
        assertEquals(account.uid(), binding.get("uid").getAsLong());
        assertEquals(platform.openId, binding.get("userName").getAsString());

        qqSwitch.setChecked(false);
        await(() -> bind.getString(R.string.unbind_success).equals(lastToast()));
        // After unbinding, no row remains under the binding's own accountId value.
        assertFalse(server().state.table("bindings").containsKey(binding.get("accountId").getAsLong()));
    }

    @Test
    public void boundPhoneIsChangedAfterTheOldPhonesCode() throws Exception {
        String mobile = newMobile();
        State.Account account = signUp(mobile, "secret1");
        OAuthAccountBindActivity bind = Robolectric.buildActivity(OAuthAccountBindActivity.class).setup().get();
        await(() -> mobile.equals(text(bind, R.id.mobile_num)));
        // mobile_update leads first to the old phone's code screen, built here from the intent
        // that bind started.
        bind.findViewById(R.id.mobile_update).performClick();
        OldMobileSmsVerificationCodeActivity old = Robolectric.buildActivity(OldMobileSmsVerificationCodeActivity.class,
                started(bind, OldMobileSmsVerificationCodeActivity.class)).setup().get();
        old.findViewById(R.id.verify_button).performClick();
        Map<String, String> codes = server().state.smsCodes;
        // The code is recorded under the old number, because the old phone must confirm the
        // change.
        await(() -> codes.get("86:" + mobile) != null);
        // A two-digit code is refused on the screen in toast_tip, without moving on.
        type(old, R.id.verify_edit, "12");
        old.findViewById(R.id.next_button).performClick();
        assertEquals(old.getString(R.string.pet_text_735), text(old, R.id.toast_tip));
        type(old, R.id.verify_edit, codes.get("86:" + mobile));
        pause();
        old.findViewById(R.id.next_button).performClick();

        // Only after the old phone's code is accepted does the old-code screen start
        // BindMobileActivity, which the test builds from that intent.
        BindMobileActivity change = Robolectric.buildActivity(BindMobileActivity.class, started(old, BindMobileActivity.class)).setup().get();
        String newMobile = newMobile();
        await(() -> "+86".equals(text(change, R.id.code_tv)));
        type(change, R.id.username_edit, newMobile);
        change.findViewById(R.id.verify_button).performClick();
        await(() -> codes.get("86:" + newMobile) != null);
        type(change, R.id.verify_edit, codes.get("86:" + newMobile));
        type(change, R.id.password_edit, "secret2");
        change.findViewById(R.id.bind_button).performClick();
        await(change::isFinishing);
        assertEquals(change.getString(R.string.bind_success), lastToast());
        assertEquals(newMobile, account.name);
    }

    @Test
    public void appealForALostPhoneNeedsTheIdPhotoAndIsSubmitted() throws Exception {
        String mobile = newMobile();
        State.Account account = signUp(mobile, "secret1");
        // The accountId extra gives the uid of the account whose lost phone is being appealed.
        AccountAppealNewMobileActivity newPhone = Robolectric.buildActivity(AccountAppealNewMobileActivity.class,
                new Intent().putExtra("accountId", account.uid())).setup().get();
        String newMobile = newMobile();
        await(() -> "+86".equals(text(newPhone, R.id.code_tv)));
        type(newPhone, R.id.phone_edit, newMobile);
        newPhone.findViewById(R.id.verify_button).performClick();
        Map<String, String> codes = server().state.smsCodes;
        await(() -> codes.get("86:" + newMobile) != null);
        type(newPhone, R.id.verify_edit, codes.get("86:" + newMobile));
        // After the new phone's code, this click starts AccountAppealActivity, built from that
        // intent just below.
        newPhone.findViewById(R.id.bind_button).performClick();

        AccountAppealActivity appeal = Robolectric.buildActivity(AccountAppealActivity.class,
                started(newPhone, AccountAppealActivity.class)).setup().get();
        // The country field ending in +86 marks the appeal screen as loaded.
        await(() -> text(appeal, R.id.appeal_country).endsWith("+86"));
        type(appeal, R.id.appeal_old_mobile, mobile);
        type(appeal, R.id.appeal_login_pwd, "secret1");
        type(appeal, R.id.appeal_name, "Li Lei");
        type(appeal, R.id.appeal_register_place, "Beijing");
        type(appeal, R.id.appeal_regular, "Shanghai");
        appeal.findViewById(R.id.appeal_register_time_layout).performClick();
        // Answers the picker that the click above opened, using choose's three arguments.
        choose(110, 2, 0);
        pause();
        appeal.findViewById(R.id.bind_button).performClick();
        // Every text field is filled but the ID photo is still missing, so the submit is refused
        // with infomation_not_all_fill_in (as spelt).
        assertEquals(appeal.getString(R.string.infomation_not_all_fill_in), lastToast());

        pickPhoto(appeal, R.id.identity_imageview);
        pause();
        appeal.findViewById(R.id.bind_button).performClick();
        started(appeal, AccountAppealResultActivity.class);
        JsonObject sent = server().state.table("phoneAppeals").get(account.uid());
        assertEquals(newMobile, sent.get("newMobile").getAsString());
        assertEquals("Li Lei", sent.get("realName").getAsString());
    }

    @Test
    public void emailIsBoundWithTheMailedCode() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        OAuthAccountBindActivity bind = Robolectric.buildActivity(OAuthAccountBindActivity.class).setup().get();
        bind.findViewById(R.id.email_update).performClick();
        BindEmailActivity email = Robolectric.buildActivity(BindEmailActivity.class, started(bind, BindEmailActivity.class)).setup().get();
        // The address format is checked on the screen before any code is sent.
        type(email, R.id.username_edit, "not-an-address");
        email.findViewById(R.id.verify_button).performClick();
        assertEquals(email.getString(R.string.check_email_format), text(email, R.id.toast_tip));

        String address = "u" + newMobile() + "@example.com";
        type(email, R.id.username_edit, address);
        pause();
        email.findViewById(R.id.verify_button).performClick();
        // Email codes share the smsCodes map, under "email:" plus the address.
        await(() -> server().state.smsCodes.get("email:" + address) != null);
        type(email, R.id.verify_edit, server().state.smsCodes.get("email:" + address));
        type(email, R.id.password_edit, "secret1");
        email.findViewById(R.id.bind_button).performClick();
        await(email::isFinishing);
        // The email screen hands RESULT_OK back; returnResult delivers it to bind, which then
        // refreshes the email_num field checked below.
        assertEquals(Activity.RESULT_OK, shadowOf(email).getResultCode());
        returnResult(email, bind);
        // Shown with the four characters before the '@' hidden.
        await(() -> text(bind, R.id.email_num).endsWith("****@example.com"));
        // Scans every binding row for one that ties this uid to the address, as the phone binding
        // test does.
        boolean bound = false;
        for (JsonObject binding : server().state.table("bindings").values()) {
            bound |= binding.get("uid").getAsLong() == account.uid() && binding.get("userName").getAsString().equals(address);
        }
        assertTrue(bound);
    }

    /** Picks a photo for the slot from the gallery, as the picker screen hands it back. */
    private static void pickPhoto(Activity screen, int slot) throws Exception {
        // The pause comes before the click on the photo slot.
        pause();
        screen.findViewById(slot).performClick();
        // Waits for the chooser option with text pet_text_614, then clicks it to open the picker
        // for a result.
        await(() -> viewWithText(screen.getWindow().getDecorView(), screen.getString(R.string.pet_text_614)) != null);
        viewWithText(screen.getWindow().getDecorView(), screen.getString(R.string.pet_text_614)).performClick();
        // The picker's request is taken, so that its own intent can carry the answer back.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // nanoTime keeps file names distinct inside the cache directory.
        File photo = new File(screen.getCacheDir(), "id-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 64 by 64 PNG is enough for an image file; PNG is lossless, so the quality
            // value of 100 has no effect.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(photo.getAbsolutePath());
        // The result extra select_result carries a list holding the one file path, delivered
        // through the screen's result handling.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // The picked file is turned upright behind a progress dialog, then handed to the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog is taken after the main looper runs, and the wait lasts until it hides, so
        // the photo has reached the screen before pickPhoto returns.
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
    }
}
