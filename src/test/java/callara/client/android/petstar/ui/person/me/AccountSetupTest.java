/*
 * Tests the avatar upload, the profile form after sign-up, and the verification screens against
 * the server's state. Each test logs in a new user "Ann" and writes a 64×64 PNG to the cache dir.
 * Its file Uri is handed to a screen's onPickerImage as a picked photo. The tests then press the
 * screens' buttons. They check the user's fields, the uploaded files and the "auth" record keyed
 * by the user's uid.
 */
package callara.client.android.petstar.ui.person.me;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.png;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Avatar, profile after sign-up and verification (jobs 45, 58, 59): the picked photo uploaded
 * to the stand-in and set on the account; the verification conditions, judged once the avatar
 * is downloaded, holding back the form while one is unmet; the verification application form.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSetupTest {

    /**
     * The user object logIn returned; tests wait on its fields changing, so they expect the
     * server's updates to show in this same object.
     */
    private JsonObject mUser;
    /**
     * File Uri of the PNG written in setUp, passed to onPickerImage as the picked image.
     */
    private Uri mPhoto;

    @Before
    public void setUp() throws Exception {
        mUser = logIn("Ann");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        mPhoto = Uri.fromFile(file);
    }

    /**
     * The server keys uploaded files by bare name, so everything up to the last slash is removed:
     * a URL ending in /files/avatar-7 gives "avatar-7".
     */
    private static boolean uploaded(String url) {
        return server().state.files.containsKey(url.replaceAll(".*/", ""));
    }

    @Test
    public void thePickedPhotoBecomesTheAvatar() {
        // Kept to detect the change: the new icon URL must differ from the one logIn set.
        String before = mUser.get("icon").getAsString();
        AccountInfoActivity profile = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        profile.onPickerImage(mPhoto);
        await(() -> !mUser.get("icon").getAsString().equals(before));
        // The new URL must also name a file the server now holds, not just be different.
        assertTrue(uploaded(mUser.get("icon").getAsString()));
    }

    @Test
    public void theProfileIsCompletedAfterSignUp() {
        SubmitAccountInfoActivity submit = Robolectric.buildActivity(SubmitAccountInfoActivity.class).setup().get();
        submit.onPickerImage(mPhoto);
        ((EditText) submit.findViewById(R.id.nickname_edit)).setText("Bella");
        // The girl button maps to gender 2, the boy button (next test) to 1.
        submit.findViewById(R.id.sex_girl).performClick();
        submit.findViewById(R.id.done_button).performClick();
        await(submit::isFinishing);
        assertEquals("Bella", mUser.get("nickName").getAsString());
        assertEquals(2, mUser.get("gender").getAsInt());
        assertTrue(uploaded(mUser.get("icon").getAsString()));
    }

    @Test
    public void theChosenGenderSurvivesTheScreenBeingRecreatedWhileThePhotoIsTaken() {
        ActivityController<SubmitAccountInfoActivity> opened = Robolectric.buildActivity(SubmitAccountInfoActivity.class).setup();
        ((EditText) opened.get().findViewById(R.id.nickname_edit)).setText("Bella");
        opened.get().findViewById(R.id.sex_boy).performClick();
        // recreate() destroys and rebuilds the activity, as a system recreation during the camera
        // step would. Gender and nickname must come back from saved state.
        SubmitAccountInfoActivity submit = opened.recreate().get();
        // No photo was picked here, yet submitting still succeeds.
        submit.findViewById(R.id.done_button).performClick();
        await(submit::isFinishing);
        assertEquals("Bella", mUser.get("nickName").getAsString());
        assertEquals(1, mUser.get("gender").getAsInt());
    }

    @Test
    public void aProfileWithoutANicknameIsNotSubmitted() {
        SubmitAccountInfoActivity submit = Robolectric.buildActivity(SubmitAccountInfoActivity.class).setup().get();
        ((EditText) submit.findViewById(R.id.nickname_edit)).setText("  ");
        submit.findViewById(R.id.done_button).performClick();
        assertEquals(submit.getString(R.string.pet_text_1339), lastToast());
        // The name logIn set is unchanged, so nothing was sent.
        assertEquals("Ann", mUser.get("nickName").getAsString());
    }

    @Test
    public void theVerificationApplicationChecksTheIdNumberAndIsSubmitted() throws Exception {
        EditAuthenticationActivity form = Robolectric.buildActivity(EditAuthenticationActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.name_edit)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.mobile_edit)).setText("13912345678");
        ((EditText) form.findViewById(R.id.identityCard_edit)).setText("1234");
        ((EditText) form.findViewById(R.id.company_edit)).setText("Vet Clinic");
        ((EditText) form.findViewById(R.id.occupation_edit)).setText("Vet");
        ((EditText) form.findViewById(R.id.authentication_edit)).setText("I treat pets");
        // The four-digit ID number, with no proof photo picked, must be rejected with this toast
        // before any request.
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.pet_text_656), lastToast());

        // Real time, not looper time, passes before the second press of submit.
        Thread.sleep(700);
        ((EditText) form.findViewById(R.id.identityCard_edit)).setText("110101199001011234");
        form.onPickerImage(mPhoto);
        form.findViewById(R.id.submit).performClick();
        // The server stores the application under the user's uid; its "images" array must hold at
        // least one entry.
        await(() -> server().state.table("auth").containsKey(mUser.get("uid").getAsLong()));
        assertFalse(server().state.table("auth").get(mUser.get("uid").getAsLong()).getAsJsonArray("images").size() == 0);
    }

    @Test
    public void thePickedProofSurvivesTheFormBeingRecreated() {
        ActivityController<EditAuthenticationActivity> opened = Robolectric.buildActivity(EditAuthenticationActivity.class).setup();
        // The proof is picked before recreation and must survive it, since no photo is picked
        // afterwards.
        opened.get().onPickerImage(mPhoto);
        EditAuthenticationActivity form = opened.recreate().get();
        ((EditText) form.findViewById(R.id.name_edit)).setText("Ann Lee");
        ((EditText) form.findViewById(R.id.mobile_edit)).setText("13912345678");
        ((EditText) form.findViewById(R.id.identityCard_edit)).setText("110101199001011234");
        ((EditText) form.findViewById(R.id.company_edit)).setText("Vet Clinic");
        ((EditText) form.findViewById(R.id.occupation_edit)).setText("Vet");
        ((EditText) form.findViewById(R.id.authentication_edit)).setText("I treat pets");
        form.findViewById(R.id.submit).performClick();
        await(() -> server().state.table("auth").containsKey(mUser.get("uid").getAsLong()));
        assertFalse(server().state.table("auth").get(mUser.get("uid").getAsLong()).getAsJsonArray("images").size() == 0);
    }

    @Test
    public void theConditionsJudgeTheDownloadedAvatarAndHoldBackTheFormWhileOneIsUnmet() {
        // A 480×480 avatar replaces the 64×64 one logIn stored under the same file name, so the
        // conditions screen downloads the larger picture.
        ByteArrayOutputStream big = new ByteArrayOutputStream();
        Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, big);
        server().state.files.put("avatar-" + mUser.get("uid").getAsLong(), big.toByteArray());
        AuthConditionActivity conditions = Robolectric.buildActivity(AuthConditionActivity.class).setup().get();
        View next = conditions.findViewById(R.id.nextbutton);
        // The next button gets its listener only once the conditions are judged. The grid must
        // also show this condition text.
        await(() -> next.hasOnClickListeners() && shows(conditions.findViewById(R.id.gridview), conditions.getString(R.string.pet_text_585)));
        // The user has no pet yet.
        next.performClick();
        assertEquals(conditions.getString(R.string.pet_text_781), lastToast());
    }

    @Test
    public void theConditionsAreShownWhenTheAvatarCannotBeDownloaded() {
        // Without the file the avatar download fails; the screen must still list the conditions,
        // with this text.
        server().state.files.remove("avatar-" + mUser.get("uid").getAsLong());
        AuthConditionActivity conditions = Robolectric.buildActivity(AuthConditionActivity.class).setup().get();
        View next = conditions.findViewById(R.id.nextbutton);
        await(() -> next.hasOnClickListeners() && shows(conditions.findViewById(R.id.gridview), conditions.getString(R.string.pet_text_1304)));
        // A missing avatar is an unmet condition.
        next.performClick();
        assertEquals(conditions.getString(R.string.pet_text_781), lastToast());
    }
}
