/*
 * Exercises the party screens (polls, debates, topics and past weekly issues) under Robolectric
 * against the `standin.server` test server, using the shared helpers from `NewsSession`. Before
 * each test, a user is logged in and kept in `mMe`. Each test finds a party record by its title,
 * opens the matching activity with that record's id and waits for its list to fill. It then taps a
 * control and checks the server's tables (`partyVote`, `partyReview`) or the last toast. Votes are
 * matched back to options by content through `option`, so the expected item id does not depend on
 * the order of the items.
 */
package callara.client.android.petstar.ui.party;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.petstar.R;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.lastToast;
import static callara.client.android.petstar.ui.news.NewsSession.layOut;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.newUser;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.opened;
import static callara.client.android.petstar.ui.news.NewsSession.pageLoaded;
import static callara.client.android.petstar.ui.news.NewsSession.record;
import static callara.client.android.petstar.ui.news.NewsSession.row;
import static callara.client.android.petstar.ui.news.NewsSession.server;
import static callara.client.android.petstar.ui.news.NewsSession.viewContaining;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Parties and the weekly issues against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PartyTest {

    /**
     * Account logged in before each test; its uid is the key that every `partyVote` and
     * `partyReview` lookup below uses.
     */
    private State.Account mMe;

    @Before
    public void setUp() {
        mMe = logIn("Partier");
    }

    /**
     * The server's party record whose `title` field equals the text, as found by `record`.
     */
    private static JsonObject party(String title) {
        return record("party", "title", title);
    }

    /**
     * Scans the party's `items` for the one whose `content` equals the text and returns its id. It
     * returns 0 when none matches, so an assertion against a missing option compares with 0.
     */
    private static long option(JsonObject party, String content) {
        for (JsonElement item : party.getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("content").getAsString().equals(content)) {
                return item.getAsJsonObject().get("id").getAsLong();
            }
        }
        return 0;
    }

    @Test
    public void votingInAPollCountsTheVote() {
        JsonObject poll = party("Which snack does your cat like best?");
        PartyDetailVoteAcivity screen = open(PartyDetailVoteAcivity.class, from -> PartyDetailVoteAcivity.launch(from, poll.get("id").getAsLong()));
        View list = screen.findViewById(R.id.recyclerView);
        await(() -> viewWithText(list, "Fish") != null);
        View fish = viewWithText(list, "Fish");
        // Climbs from the matched text view to its enclosing `VoteItemView`, because the tappable
        // `icon_layout` belongs to the item and not to the text.
        while (!(fish instanceof callara.client.android.petstar.ui.party.view.VoteItemView)) {
            fish = (View) fish.getParent();
        }
        click(fish.findViewById(R.id.icon_layout));
        // The vote is sent in the background, so this waits for the `partyVote` row before reading
        // its `itemId`.
        await(() -> record("partyVote", "uid", mMe.uid()) != null);
        assertEquals(option(poll, "Fish"), record("partyVote", "uid", mMe.uid()).get("itemId").getAsLong());
        // The toast may come after the record is written, so this polls for it instead of
        // asserting once.
        await(() -> "Voted".equals(lastToast()));
    }

    @Test
    public void anEndedPollTakesNoVote() {
        JsonObject poll = party("Last year's favourite toy");
        PartyDetailVoteAcivity screen = open(PartyDetailVoteAcivity.class, from -> PartyDetailVoteAcivity.launch(from, poll.get("id").getAsLong()));
        View list = screen.findViewById(R.id.recyclerView);
        await(() -> viewWithText(list, "Ball") != null);
        View ball = viewWithText(list, "Ball");
        while (!(ball instanceof callara.client.android.petstar.ui.party.view.VoteItemView)) {
            ball = (View) ball.getParent();
        }
        click(ball.findViewById(R.id.icon_layout));
        // Checked right after the tap, with no wait.
        assertEquals("This party has ended", lastToast());
        // No vote row exists for this user, so an ended poll wrote nothing to the server.
        assertNull(record("partyVote", "uid", mMe.uid()));
    }

    @Test
    public void takingASideInADebateCountsForThatSide() {
        JsonObject debate = party("Should dogs sleep in the bed?");
        takingTheSideShownFirstCountsForYes(debate);
    }

    /** Opens the debate, takes the side shown first ("Yes") and checks the vote went to it. */
    private void takingTheSideShownFirstCountsForYes(JsonObject debate) {
        PartyDetailDebateAcivity screen = open(PartyDetailDebateAcivity.class, from -> PartyDetailDebateAcivity.launch(from, debate.get("id").getAsLong()));
        View list = screen.findViewById(R.id.recyclerView);
        // Waits for both the question text and a `support_layout` row, since the click below needs
        // the latter to exist.
        await(() -> viewContaining(list, "Should dogs sleep in the bed?") != null && list.findViewById(R.id.support_layout) != null);
        await(() -> viewWithText(list, "Yes") != null && viewWithText(list, "No") != null);
        // `findViewById` returns the first `support_layout` in the tree, which is the side shown
        // first.
        click(list.findViewById(R.id.support_layout));
        await(() -> record("partyVote", "uid", mMe.uid()) != null);
        // The expected id is looked up by content, so this fails if tapping the first side counted
        // for the other item.
        assertEquals(option(debate, "Yes"), record("partyVote", "uid", mMe.uid()).get("itemId").getAsLong());
    }

    @Test
    public void aDebateListingItsSecondSideFirstCountsTheSideTaken() {
        JsonObject debate = party("Should dogs sleep in the bed?");
        // the server lists "No" (itemType 2) before "Yes" (itemType 1); "Yes" is still shown first
        JsonArray items = debate.getAsJsonArray("items");
        // Rebuilds the items in reverse (index 1, then index 0); `option` still finds "Yes" by
        // content, so the expected id is unchanged.
        JsonArray reversed = new JsonArray();
        reversed.add(items.get(1));
        reversed.add(items.get(0));
        debate.add("items", reversed);
        takingTheSideShownFirstCountsForYes(debate);
    }

    @Test
    public void aTopicTakesACommentAndItsCommentsAreLiked() {
        JsonObject topic = party("What did your pet do today?");
        long id = topic.get("id").getAsLong();
        State.Account other = newUser("Other partier");
        JsonObject review = new JsonObject();
        // A fresh id from the server state, used both as the review's `id` and as its key in the
        // table.
        long reviewId = server().state.nextId();
        review.addProperty("id", reviewId);
        // Ties the review to the topic being opened.
        review.addProperty("activityId", id);
        review.addProperty("activityType", 3);
        review.addProperty("type", 1);
        review.add("user", other.user);
        review.addProperty("content", "Slept all day");
        review.addProperty("reviewTime", System.currentTimeMillis());
        review.addProperty("cell", 1);
        // Starts empty, so the like shows up as this user's uid appearing in the array.
        review.add("likeUids", new JsonArray());
        // The same `review` object goes into the table, so the wait below sees the server's change
        // to it in place.
        server().state.table("partyReview").put(reviewId, review);

        PartyTextDetailAcivity screen = open(PartyTextDetailAcivity.class, from -> PartyTextDetailAcivity.launch(from, id));
        View list = screen.findViewById(R.id.choice_shares_list_view);
        await(() -> row(list, "Slept all day") != null);
        // Likes the other user's comment through the `like` control inside its row.
        click(row(list, "Slept all day").findViewById(R.id.like));
        await(() -> review.getAsJsonArray("likeUids").contains(new JsonPrimitive(mMe.uid())));

        ((EditText) screen.findViewById(R.id.message_edit)).setText("Chased the cat");
        click(screen.findViewById(R.id.done_input_text));
        await(() -> record("partyReview", "content", "Chased the cat") != null);
        // The new review must carry this test's user, not the other one.
        assertEquals(mMe.uid(), record("partyReview", "content", "Chased the cat").getAsJsonObject("user").get("uid").getAsLong());
    }

    @Test
    public void aPastWeeklyIssueOpensWithItsPage() {
        PartyPastWeeklyActivity past = open(PartyPastWeeklyActivity.class, PartyPastWeeklyActivity::launch);
        View list = past.findViewById(R.id.recycler_view);
        await(() -> row(list, "Pet weekly, issue 1") != null);
        click(row(list, "Pet weekly, issue 1"));
        // The detail screen that tapping the issue row started from `past`.
        PartyWeeklyDetailActivity weekly = opened(past, PartyWeeklyDetailActivity.class);
        View page = weekly.findViewById(R.id.list_view);
        await(() -> {
            // A `RecyclerView` creates row views only when laid out, so it is laid out on every
            // poll until the `web_view` row exists.
            layOut((android.support.v7.widget.RecyclerView) page);
            return page.findViewById(R.id.web_view) != null;
        });
        // The page loaded into the web view must contain the issue's heading.
        assertTrue(pageLoaded(page.findViewById(R.id.web_view)).contains("This week in pets, issue 1"));
    }
}
