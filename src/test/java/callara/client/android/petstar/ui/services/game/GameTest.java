/*
 * Robolectric tests for the games screens, run after logging in "Ann" and using game records from
 * the State tables. The first test waits for the list to show featured and web games, taps one,
 * and waits for its detail text. The second finds a game's id by name, opens its detail, waits for
 * the enter label, and checks the web-view Intent that the button starts.
 */
package callara.client.android.petstar.ui.services.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import standin.server.State;

import static callara.client.android.petstar.ui.raise.Screens.shows;
import static callara.client.android.petstar.ui.raise.Screens.tap;
import static callara.client.android.petstar.ui.raise.Screens.viewWithText;
import static callara.client.android.petstar.ui.services.ServicesSession.await;
import static callara.client.android.petstar.ui.services.ServicesSession.logIn;
import static callara.client.android.petstar.ui.services.ServicesSession.next;
import static callara.client.android.petstar.ui.services.ServicesSession.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Games: the featured apps and the web games of the stand-in, a game's detail,
 * and a web game opened from it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The State tables, used here to find a game's id by its name.
     */
    private State mState;
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        mState = state();
        logIn("Ann");
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns the window's decor view, so shows searches everything the screen has drawn rather
     * than a single list.
     */
    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    @Test
    public void theGamesListShowsFeaturedAndWebGames() {
        GameActivity.launch(mHost);
        GameActivity screen = next(mHost, GameActivity.class);
        // Both names appearing means both the featured and the web games have loaded before the
        // tap.
        await(() -> shows(root(screen), "Puppy Run") && shows(root(screen), "Fetch!"));
        tap(viewWithText(screen.findViewById(R.id.recycler_view), "Cat Puzzle"));
        // The detail is taken from the list screen, which started it.
        GameDetailActivity detail = next(screen, GameDetailActivity.class);
        await(() -> "Match the kittens.".contentEquals(((TextView) detail.findViewById(R.id.introduce)).getText()));
    }

    @Test
    public void aWebGameOpensInTheGameView() {
        long id = 0;
        for (JsonObject game : mState.table("game").values()) {
            // Keeps the id of the last record named "Pet Salon", or 0 if none matches, in which
            // case the detail would be opened for id 0.
            id = game.get("name").getAsString().equals("Pet Salon") ? game.get("id").getAsLong() : id;
        }
        GameDetailActivity.launch(mHost, id);
        GameDetailActivity detail = next(mHost, GameDetailActivity.class);
        TextView button = detail.findViewById(R.id.download_button);
        // The button only shows the game_come_in label once the game's details have loaded, so the
        // tap goes to the web-game action.
        await(() -> detail.getString(R.string.game_come_in).contentEquals(button.getText()));
        tap(button);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL ends with a path built from the id; for example, id 7 must give
        // "/files/game-7.html".
        assertTrue(web.getStringExtra("url").endsWith("/files/game-" + id + ".html"));
    }
}
