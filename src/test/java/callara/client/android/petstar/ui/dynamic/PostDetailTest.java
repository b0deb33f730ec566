/*
 * Robolectric tests of a circle post's detail screen and its comment thread. Posts and comments
 * are seeded by new users, either through helpers or through raw review requests as a given user.
 * The viewer then logs in and a screen is opened by post id. loaded waits for both the post text
 * and the visible input bar, because the menu and the input act only once the detail has arrived.
 * Checks read server tables, such as reviews, replies, collects and posts, by counting matching
 * records. Screen text and toasts are read through string resources.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.MomentsPostReviewDetailActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.as;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.firstCircle;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.item;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.lastToast;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.post;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.record;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.row;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tapText;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A circle post in detail (jobs 18, 22, 23, 25, 26): its comments, the author-only filter,
 * commenting, replying, saving as a favourite, deleting it; a post that is gone; its likes kept
 * to itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest {

    /**
     * The post id goes in the momentsPostId extra that the screen reads.
     */
    private static MomentsPostDetailActivity open(long postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsPostDetailActivity.class).putExtra("momentsPostId", postId);
        return Robolectric.buildActivity(MomentsPostDetailActivity.class, intent).setup().get();
    }


    /** The screen has its content, and (once the detail has loaded) its input bar and menu. */
    private static boolean loaded(MomentsPostDetailActivity screen, String text) {
        // The input bar being visible is the sign that the detail, not only the list, has loaded.
        return shows(screen.findViewById(R.id.reviews_list_view), text) && screen.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE;
    }

    /**
     * The content is joined into the JSON text as is, so callers pass plain text without quotes.
     * The new review's id is read from the response.
     */
    private static long comment(long uid, long postId, String content) {
        return as(uid, "moments/reviewMomentsPost", "{\"momentsPostId\":" + postId + ",\"content\":\"" + content + "\"}").get("id").getAsLong();
    }

    /**
     * Counts the records whose given id field matches and whose content is exactly equal; a count
     * of 1 shows the text was saved once.
     */
    private static long count(String table, String field, long id, String content) {
        return server().state.table(table).values().stream()
                .filter(r -> r.get(field).getAsLong() == id && r.get("content").getAsString().equals(content)).count();
    }

    @Test
    public void showsThePostWithItsCommentsAndFiltersTheAuthors() throws Exception {
        long author = user("Bella");
        long postId = post(author, firstCircle(), "Which food for a kitten");
        comment(user("Carl"), postId, "Try wet food first");
        comment(author, postId, "Thanks, will do");
        logIn("Ann");

        MomentsPostDetailActivity screen = open(postId);
        RecyclerView list = screen.findViewById(R.id.reviews_list_view);
        await(() -> shows(list, "Which food for a kitten"));
        await(() -> row(list, "Try wet food first") != null && row(list, "Thanks, will do") != null);
        await(() -> loaded(screen, "Which food for a kitten"));

        // The title bar's right view opens the menu, and tapping the option by its text switches
        // the list to the author's comments only.
        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
        tapText(screen, screen.getString(R.string.moment_post_only_see_owner));
        // The author's comment stays while the other user's comment goes, which shows the filter
        // is applied rather than the list simply being cleared.
        await(() -> row(list, "Thanks, will do") != null && row(list, "Try wet food first") == null);
    }

    @Test
    public void aCommentIsAddedAndABlankOneIsNot() throws Exception {
        long postId = post(user("Bella"), firstCircle(), "Which food for a kitten");
        logIn("Ann");
        MomentsPostDetailActivity screen = open(postId);
        await(() -> loaded(screen, "Which food for a kitten"));
        EditText input = screen.findViewById(R.id.message_edit);

        // A blank comment is sent first, then a real one.
        input.setText("  ");
        tap(screen.findViewById(R.id.done_input_text));
        input.setText("Dry food is fine too");
        tap(screen.findViewById(R.id.done_input_text));

        await(() -> count("postReview", "postId", postId, "Dry food is fine too") == 1);
        // Exactly one review exists for the post, so the blank text was never saved.
        assertEquals(1, server().state.table("postReview").values().stream().filter(r -> r.get("postId").getAsLong() == postId).count());
        await(() -> row(screen.findViewById(R.id.reviews_list_view), "Dry food is fine too") != null);
    }

    @Test
    public void aReplyToACommentIsSentFromItsThread() throws Exception {
        long author = user("Bella");
        long postId = post(author, firstCircle(), "Which food for a kitten");
        long reviewId = comment(author, postId, "Any ideas?");
        logIn("Ann");

        // The thread screen needs both the post id and the review id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentsPostReviewDetailActivity.class)
                .putExtra("postId", postId).putExtra("postReviewId", reviewId);
        MomentsPostReviewDetailActivity thread = Robolectric.buildActivity(MomentsPostReviewDetailActivity.class, intent).setup().get();
        await(() -> shows(thread.getWindow().getDecorView(), "Any ideas?"));
        ((EditText) thread.findViewById(R.id.message_edit)).setText("Chicken works");
        tap(thread.findViewById(R.id.done_input_text));

        // The reply is stored under the review's id in the reply table.
        await(() -> count("postReply", "reviewId", reviewId, "Chicken works") == 1);
    }

    @Test
    public void likingAnotherPostLeavesThisPostsLikes() throws Exception {
        long postId = post(user("Bella"), firstCircle(), "Which food for a kitten");
        long otherId = post(user("Carl"), firstCircle(), "Best cat toys");
        logIn("Ann");
        MomentsPostDetailActivity screen = open(postId);
        await(() -> loaded(screen, "Which food for a kitten"));
        // Opening a second post's screen while the first stays open lets the test check that a
        // like on one does not reach the other.
        RecyclerView other = open(otherId).findViewById(R.id.reviews_list_view);
        await(() -> shows(other, "Best cat toys"));

        tap(item(other, R.id.like_count));
        // The like count of 1 proves the like on the second post went through before the first
        // screen is checked.
        await(() -> "1".equals(((TextView) item(other, R.id.like_count)).getText().toString()));
        TextView likes = (TextView) item(screen.findViewById(R.id.reviews_list_view), R.id.like_count);
        // The first post's like view still shows the add_like text it shows before any like.
        assertEquals(screen.getString(R.string.add_like), likes.getText().toString());
    }

    @Test
    public void anotherUsersPostIsSavedAsAFavourite() throws Exception {
        long postId = post(user("Bella"), firstCircle(), "Which food for a kitten");
        long me = logIn("Ann");
        MomentsPostDetailActivity screen = open(postId);
        await(() -> loaded(screen, "Which food for a kitten"));

        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
        tapText(screen, screen.getString(R.string.pet_text_1350));

        // Passes on a collect record with the viewer's uid, type 7 and the post as target.
        await(() -> server().state.table("collect").values().stream().anyMatch(c -> c.get("uid").getAsLong() == me
                && c.get("type").getAsInt() == 7 && c.get("targetId").getAsLong() == postId));
    }

    @Test
    public void theAuthorDeletesThePost() throws Exception {
        // The logged-in viewer is the post's author, which lets the menu offer deletion.
        long postId = post(logIn("Ann"), firstCircle(), "Which food for a kitten");
        MomentsPostDetailActivity screen = open(postId);
        await(() -> loaded(screen, "Which food for a kitten"));

        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
        tapText(screen, screen.getString(R.string.pet_text_48));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // record returns null once the post is gone from the table, and only then is the screen
        // checked as finishing.
        await(() -> record("post", postId) == null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPostThatIsGoneClosesTheScreen() throws Exception {
        logIn("Ann");
        // The test takes this id to have no post on the server.
        MomentsPostDetailActivity screen = open(434343L);
        await(screen::isFinishing);
        // The screen finishes and shows the pet_text_662 toast.
        assertEquals(screen.getString(R.string.pet_text_662), lastToast());
    }
}
