/*
 * Runs the place search screen, launched for a result from a host activity after signing up,
 * against the test server. search() fills the screen's search field and fires the search editor
 * action. The test then waits for either the listed rows or the no-result text, and checks the
 * place a tap returns.
 */
package callara.client.android.petstar.ui.location;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.library.bean.POIBean;
import callara.client.android.petstar.R;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching a place (job 51): the places of the server stand-in that match the keyword are listed
 * and the one tapped is returned; a keyword nothing matches says there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {

    /**
     * The field is found as the first child of the search layout, so this depends on that layout's
     * order. Calling onEditorAction with IME_ACTION_SEARCH starts the search as the keyboard's
     * search key would.
     */
    private static void search(SearchLocationActivity screen, String keyword) {
        EditText field = (EditText) ((ViewGroup) screen.findViewById(R.id.search_layout)).getChildAt(0);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void matchingPlacesAreListedAndTheTappedOneReturned() throws Exception {
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchLocationActivity.launchForResult(host, 5);
        SearchLocationActivity screen = Robolectric.buildActivity(SearchLocationActivity.class, started(host, SearchLocationActivity.class)).setup().get();
        View list = screen.findViewById(R.id.search_result_listview);

        search(screen, "nothing like it");
        // For a keyword that matches nothing, the wait looks over the whole window for the
        // no-result text, not only inside the result list.
        await(() -> viewWithText(screen.getWindow().getDecorView(), screen.getString(R.string.pet_text_40)) != null);

        search(screen, "guangzhou");
        // "guangzhou" must list both of these places while "Central Pet Shop" stays absent, so a
        // match filters the places rather than listing all of them.
        await(() -> viewWithText(list, "Happy Paws Pet Hospital") != null && viewWithText(list, "Riverside Dog Park") != null);
        assertEquals(null, viewWithText(list, "Central Pet Shop"));
        pause();
        // The tapped row's place comes back as a POIBean in the "data" extra, and its address is
        // checked against that row's place.
        viewWithText(list, "Riverside Dog Park").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("River Street, Guangzhou", ((POIBean) shadowOf(screen).getResultIntent().getSerializableExtra("data")).address);
    }
}
