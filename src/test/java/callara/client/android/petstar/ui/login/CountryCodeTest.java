/*
 * Opens the login screen, taps its country row and builds ChoiceCountryCodeActivity from the
 * Intent the login screen started. The test then finds the "+61" row, taps it, and hands the
 * picker's result back to the login screen with receiveResult. The login screen must then show
 * "+61".
 */
package callara.client.android.petstar.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;

import static callara.client.android.petstar.ShellSession.frame;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking a country calling code (job 12) from the login screen: the bundled list, the row
 * tapped, and the login screen showing the chosen code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CountryCodeTest {

    @Test
    public void chosenCountryCodeIsShownOnTheLoginScreen() throws Exception {
        start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> "+86".equals(text(login, R.id.code_tv)));
        login.findViewById(R.id.counrty_layout).performClick();
        Intent request = started(login, ChoiceCountryCodeActivity.class);

        ChoiceCountryCodeActivity choice = Robolectric.buildActivity(ChoiceCountryCodeActivity.class, request).setup().get();
        RecyclerView list = (RecyclerView) choice.findViewById(R.id.pinned_section_list_view);
        // frame() runs on each try, so rows the RecyclerView lays out only after a frame become
        // children that row() can find.
        await(() -> {
            frame();
            return row(list, "+61") != null;
        });
        row(list, "+61").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());

        // The same request Intent is passed back with the picker's result, as the system would
        // deliver it to onActivityResult.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        assertEquals("+61", text(login, R.id.code_tv));
    }

    /**
     * Scans only the children the RecyclerView currently has attached, so a row not laid out is
     * not found. Children without an area_code view are skipped, and the result is null when no
     * child's text equals code.
     */
    private static View row(RecyclerView list, String code) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView areaCode = (TextView) list.getChildAt(i).findViewById(R.id.area_code);
            if (areaCode != null && code.contentEquals(areaCode.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
