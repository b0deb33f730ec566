/*
 * Checks that a preset cover tapped in the cover grid is saved as the logged-in user's cover in
 * the server's profile table. The test first binds FileDownloadService's nested services
 * in-process so the app's downloads can run. It opens ChoiceUserInfoBackgroundActivity and waits
 * for the list to fill. It taps the first preset, then waits for the user's profile to gain a
 * "cover" field.
 */
package callara.client.android.petstar.ui.person;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.petstar.R;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.logIn;
import static callara.client.android.petstar.ui.person.StandInSession.profile;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My space's cover (job 64): a preset cover of the server's list chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

    @Test
    public void aPresetCoverBecomesMyCover() {
        JsonObject user = logIn("Ann");
        // The covers' FileDownloader service, run in this process as it is on a phone.
        Application app = RuntimeEnvironment.getApplication();
        // Each nested Service class of FileDownloadService is built and created, and its onBind
        // binder is registered for that component, so a bindService call for it gets this binder
        // back.
        for (Class<?> type : FileDownloadService.class.getDeclaredClasses()) {
            if (Service.class.isAssignableFrom(type)) {
                Intent service = new Intent(app, type);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                        Robolectric.buildService(type.asSubclass(Service.class), service).create().get().onBind(service));
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiceUserInfoBackgroundActivity.class).putExtra("cover", "");
        ChoiceUserInfoBackgroundActivity covers = Robolectric.buildActivity(ChoiceUserInfoBackgroundActivity.class, intent).setup().get();
        RecyclerView list = covers.findViewById(R.id.background_grid_recycler_view);
        // The head row, the bundled default cover, then the server's presets.
        await(() -> list.getAdapter().getItemCount() >= 5);
        // Position 2 is the first preset, after the head row (0) and the default cover (1).
        item(list, 2).performClick();
        // The test compares against the table's first entry, so it relies on the grid listing
        // presets in the table's key order.
        JsonObject preset = server().state.table("background").firstEntry().getValue();
        // The profile record may not exist until the server has stored the choice, hence the null
        // check before has().
        await(() -> profile(user) != null && profile(user).has("cover"));
        assertEquals(preset.get("bigImage").getAsString(), profile(user).get("cover").getAsString());
    }
}
