/*
 * Tests the school lesson screens against the test server. An article lesson is opened through its
 * app link, starred and unstarred, with the server's favourites table checked at each step. A
 * video lesson is opened without an account, and the test checks that its refused favourite is
 * reverted. The helpers find a news item by show type, count an account's favourites of one
 * lesson, and build the activity from the intent the host started.
 */
package callara.client.android.petstar.ui.study;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;
import callara.client.android.petstar.commandhandler.DraviDorCommandHandlers;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.item;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * School lessons (jobs 47, 48): a lesson opened by its app link shows its article from the server
 * stand-in, is kept as a favourite there and shown so when opened again, then removed; a video
 * lesson shows its title and summary, and a favourite the server refuses (a visitor's) is rolled
 * back with its toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class StudyTest {

    /**
     * Returns the first news item with that showType, or fails the test if there is none. Show
     * type 1 is used for the article lesson and 4 for the video lesson.
     */
    private static JsonObject lesson(int showType) {
        for (JsonObject news : server().state.table("news").values()) {
            if (news.get("showType").getAsInt() == showType) {
                return news;
            }
        }
        throw new AssertionError("no news item of show type " + showType);
    }

    /**
     * Counts this account's favourite rows of type 6 that point at the lesson, so the test can
     * check that one row is added and later removed.
     */
    private static int collects(State.Account account, long lessonId) {
        int count = 0;
        for (JsonObject collect : server().state.table("collect").values()) {
            if (collect.get("uid").getAsLong() == account.uid() && collect.get("type").getAsInt() == 6
                    && collect.get("targetId").getAsLong() == lessonId) {
                count++;
            }
        }
        return count;
    }

    private static StudyDetailActivity openLesson(Activity host, long id) {
        // The page is built from the intent the host actually started, so it carries the extras
        // that the link handler set.
        Intent intent = started(host, StudyDetailActivity.class);
        return Robolectric.buildActivity(StudyDetailActivity.class, intent).setup().get();
    }

    @Test
    public void lessonIsShownAndKeptAsAFavouriteUntilRemoved() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        JsonObject lesson = lesson(1);
        long id = lesson.get("newsId").getAsLong();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DraviDorCommandHandlers links = new DraviDorCommandHandlers(host);
        // The app link, handled as a command by the host, is what starts the detail screen.
        links.executeCommand("youchong://school/newsInfo?newsId=" + id + "&showType=1", true);
        StudyDetailActivity page = openLesson(host, id);
        RecyclerView list = page.findViewById(R.id.list_view);
        // The article HTML reaches the first row's WebView asynchronously, so the test polls until
        // the lesson's title appears in it.
        await(() -> {
            WebView web = item(list, 0).findViewById(R.id.web_view);
            String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
            return html != null && html.contains(lesson.get("title").getAsString());
        });
        // The icon text for a lesson that is not yet a favourite.
        assertEquals(page.getString(R.string.pet_text_1350), text(page, R.id.collect_icon));
        pause();
        page.findViewById(R.id.collect_view).performClick();
        await(() -> page.getString(R.string.pet_text_1422).equals(lastToast()));
        // Exactly one favourite row was created on the server.
        assertEquals(1, collects(account, id));

        links.executeCommand("youchong://school/newsInfo?newsId=" + id + "&showType=1", true);
        StudyDetailActivity again = openLesson(host, id);
        // Reopened, the page loads the favourite state from the server and shows the starred icon
        // text.
        await(() -> again.getString(R.string.pet_text_262).equals(text(again, R.id.collect_icon)));
        pause();
        again.findViewById(R.id.collect_view).performClick();
        await(() -> again.getString(R.string.pet_text_86).equals(lastToast()));
        // Removing the favourite deletes the server row and restores the unstarred icon.
        assertEquals(0, collects(account, id));
        assertEquals(again.getString(R.string.pet_text_1350), text(again, R.id.collect_icon));
    }

    @Test
    public void videoLessonShowsItsTitleAndARefusedFavouriteIsRolledBack() throws Exception {
        // start() is called without signing up, so the favourite is asked for by a visitor.
        start();
        JsonObject lesson = lesson(4);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StudyVideoDetailActivity.launch(host, lesson.get("newsId").getAsLong());
        StudyVideoDetailActivity page = Robolectric.buildActivity(StudyVideoDetailActivity.class,
                started(host, StudyVideoDetailActivity.class)).setup().get();
        // The title comes from the server asynchronously, while the summary is checked only after
        // the title has arrived.
        await(() -> lesson.get("title").getAsString().equals(text(page, R.id.tv_video_title)));
        assertEquals(lesson.get("summary").getAsString(), text(page, R.id.tv_video_intro));
        pause();
        page.findViewById(R.id.collect_view).performClick();
        // The icon is starred at once, before the server answers.
        assertEquals(page.getString(R.string.pet_text_262), text(page, R.id.collect_icon));
        await(() -> page.getString(R.string.pet_text_1317).equals(lastToast()));
        // After the server's refusal toast, the icon goes back to unstarred.
        assertEquals(page.getString(R.string.pet_text_1350), text(page, R.id.collect_icon));
    }
}
