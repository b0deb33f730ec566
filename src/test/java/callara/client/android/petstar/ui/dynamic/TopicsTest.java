/*
 * Tests the topic screens under Robolectric against the shared test server. topic writes a topic
 * record, with its poll, straight into the server's state; as posts content as another user; logIn
 * then signs in "Ann" before any screen is built. Screens are stepped with await until row or
 * item, which bind adapter rows one position at a time, find what a check needs. Results are read
 * back either from the server's records (memberUids, tool.votes), from the Intent a screen
 * started, or from the result it set.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.bean.TopicBean;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.moments.publish.MomentPostPublishActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicDetailActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicListActivity;
import callara.client.android.petstar.ui.dynamic.moments.topic.TopicSearchActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.as;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.firstCircle;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.item;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.record;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.row;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.topic;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics (jobs 7, 8, 9, 34): the topic list and a topic with its posts, following it, its poll,
 * publishing to it, and picking a topic for a post.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    private static TopicDetailActivity open(long topicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topicId", topicId);
        // setup runs create, start and resume, so the detail's loading starts at once.
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /** The poll's checkboxes in its (bound) row. */
    private static List<CheckBox> options(View poll) {
        // Only children already in simple_list_view are looked at, so this relies on binding the
        // row having added one child per option.
        List<CheckBox> boxes = new ArrayList<CheckBox>();
        ViewGroup list = poll.findViewById(R.id.simple_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View box = list.getChildAt(i).findViewById(R.id.check);
            // Children without a check view are skipped, so the list holds just the checkboxes.
            if (box != null) {
                boxes.add((CheckBox) box);
            }
        }
        return boxes;
    }

    @Test
    public void theTopicListOpensATopicWithItsPosts() throws Exception {
        // A poll allowing one choice is still seeded, since topic always builds one.
        long topicId = topic("Sleeping spots", false, 1, "Bed", "Box");
        // The topicId goes in as a JSON string, and type 4 is the same text-only type that share
        // uses when there is no image.
        as(user("Bella"), "moments/publishTextPost", "{\"topicId\":\"" + topicId + "\",\"type\":4,\"content\":\"Mine sleeps in a shoe box\"}");
        logIn("Ann");

        TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class).setup().get();
        RecyclerView topics = list.findViewById(R.id.recycler_view);
        await(() -> row(topics, "Sleeping spots") != null);
        // row rebinds the rows from the start, so the tap hits a freshly bound view of the
        // matching row.
        tap(row(topics, "Sleeping spots"));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());

        // The detail is built from the Intent the list started, so it gets exactly the extras the
        // list put there.
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, next).setup().get();
        RecyclerView posts = detail.findViewById(R.id.post_list_view);
        await(() -> row(posts, "Mine sleeps in a shoe box") != null);
    }

    @Test
    public void theTopicIsFollowedFromItsHeader() throws Exception {
        long topicId = topic("Bath time", false, 1, "Yes", "No");
        long me = logIn("Ann");
        TopicDetailActivity detail = open(topicId);
        RecyclerView posts = detail.findViewById(R.id.post_list_view);
        // Waiting for the follow button also means the header row has loaded.
        await(() -> item(posts, R.id.like_btn) != null);

        tap(item(posts, R.id.like_btn));
        // The record is fetched again on each check, and JsonArray.contains compares numerically
        // equal JsonPrimitives, so the uid has to appear among the members.
        await(() -> record("topic", topicId).getAsJsonArray("memberUids").contains(new JsonPrimitive(me)));
    }

    @Test
    public void theTopicsHeaderShowsItsWholeStyledIntro() throws Exception {
        long topicId = topic("Cheap toys", false, 1, "Yes", "No");
        // The HTML is put into the stored record before the screen opens, so the header receives
        // it with its first load.
        record("topic", topicId).addProperty("content", "Toys under <span style=\"color: rgb(255, 0, 0);\">$5</span>");
        logIn("Ann");
        TopicDetailActivity detail = open(topicId);
        RecyclerView posts = detail.findViewById(R.id.post_list_view);
        // The intro view may exist before its text is set, so the wait also requires some text.
        await(() -> item(posts, R.id.intro) != null && ((TextView) item(posts, R.id.intro)).length() > 0);

        TextView intro = (TextView) item(posts, R.id.intro);
        assertEquals("Toys under $5", intro.getText().toString());
        // The tags are removed from the shown text, and the colour style becomes exactly one
        // ForegroundColorSpan.
        assertEquals(1, ((Spanned) intro.getText()).getSpans(0, intro.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void aVoteIsCountedAndTooManyChoicesAreUndone() throws Exception {
        // Two choices out of three options, so checking the third option has to fail.
        long topicId = topic("Best toy", false, 2, "Ball", "Rope", "Feather");
        long me = logIn("Ann");
        TopicDetailActivity detail = open(topicId);
        RecyclerView posts = detail.findViewById(R.id.post_list_view);
        await(() -> item(posts, R.id.simple_list_view) != null);

        View poll = row(posts, "Vote on Best toy");
        List<CheckBox> boxes = options(poll);
        boxes.get(0).setChecked(true);
        boxes.get(1).setChecked(true);
        boxes.get(2).setChecked(true);
        // With two already checked, the third box is set back to unchecked straight away.
        assertFalse(boxes.get(2).isChecked());
        tap(poll.findViewById(R.id.button));

        // This one votes object is read once, so the wait below sees the vote only if the server
        // adds it to this same object.
        JsonObject votes = record("topic", topicId).getAsJsonObject("tool").getAsJsonObject("votes");
        await(() -> votes.has(String.valueOf(me)));
        // The vote is stored under the uid's decimal string, with both chosen options in it.
        assertEquals(2, votes.getAsJsonArray(String.valueOf(me)).size());
        // Two choices by one user show as 1 votes, so the count is of voters, not of options
        // chosen.
        await(() -> shows(row(posts, "Vote on Best toy"), "1 votes"));
    }

    @Test
    public void publishingOpensThePostPublisherOnlyWhileTheTopicIsOpen() throws Exception {
        long open = topic("Open topic", false, 1, "A", "B");
        // The second topic is seeded with isOver 1.
        long over = topic("Closed topic", true, 1, "A", "B");
        logIn("Ann");

        TopicDetailActivity openDetail = open(open);
        // Waiting for the header means the topic's open or over state has loaded before the tap.
        await(() -> item(openDetail.findViewById(R.id.post_list_view), R.id.like_btn) != null);
        tap(openDetail.findViewById(R.id.publish_layout));
        Intent next = shadowOf(openDetail).getNextStartedActivity();
        assertEquals(MomentPostPublishActivity.class.getName(), next.getComponent().getClassName());

        TopicDetailActivity overDetail = open(over);
        await(() -> item(overDetail.findViewById(R.id.post_list_view), R.id.like_btn) != null);
        tap(overDetail.findViewById(R.id.publish_layout));
        // For the finished topic the tap starts no activity, so no Intent is pending.
        assertNull(shadowOf(overDetail).getNextStartedActivity());
    }

    @Test
    public void aHotTopicIsPickedForAPost() throws Exception {
        long topicId = topic("Walk routes", false, 1, "A", "B");
        logIn("Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class).putExtra("circleId", firstCircle());
        TopicSearchActivity search = Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().get();
        RecyclerView topics = search.findViewById(R.id.recycler_view);
        await(() -> row(topics, "Walk routes") != null);

        tap(row(topics, "Walk routes"));
        assertTrue(search.isFinishing());
        // The chosen topic comes back as a TopicBean in the result's "topic" extra, with the
        // seeded id.
        assertEquals(topicId, ((TopicBean) shadowOf(search).getResultIntent().getSerializableExtra("topic")).id);
    }

    @Test
    public void pickingATopicNeedsACircle() throws Exception {
        logIn("Ann");
        // A circle id of 0 makes the search screen finish while it is being set up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicSearchActivity.class).putExtra("circleId", 0L);
        assertTrue(Robolectric.buildActivity(TopicSearchActivity.class, intent).setup().get().isFinishing());
    }
}
