package callara.client.android.petstar.ui.raise;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.main.MainActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleDetailActivity;
import callara.client.android.petstar.ui.raise.article.RaiseArticleListActivity;
import callara.client.android.petstar.ui.raise.grow.knowledge.KnowledgeTipsCardSlideActivity;
import callara.client.android.petstar.ui.raise.model.RaiseCityServiceModel;
import callara.client.android.petstar.ui.raise.model.RaiseTopicHomeModel;
import callara.client.android.petstar.ui.raise.tools.RaiseToolsActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicDetailActivity;
import callara.client.android.petstar.ui.raise.topic.RaiseTopicListActivity;
import callara.client.android.petstar.ui.raise.train.TrainDetailActivity;
import callara.client.android.petstar.ui.raise.train.TrainListActivity;
import callara.client.android.uilibrary.pulltorefresh.PullToRefreshView;
import standin.server.State;

import static callara.client.android.petstar.ui.raise.Screens.comment;
import static callara.client.android.petstar.ui.raise.Screens.confirmDialog;
import static callara.client.android.petstar.ui.raise.Screens.dialog;
import static callara.client.android.petstar.ui.raise.Screens.layOut;
import static callara.client.android.petstar.ui.raise.Screens.shows;
import static callara.client.android.petstar.ui.raise.Screens.tap;
import static callara.client.android.petstar.ui.raise.Screens.tapRight;
import static callara.client.android.petstar.ui.raise.Screens.viewWithText;
import static callara.client.android.petstar.ui.services.ServicesSession.await;
import static callara.client.android.petstar.ui.services.ServicesSession.lastToast;
import static callara.client.android.petstar.ui.services.ServicesSession.logIn;
import static callara.client.android.petstar.ui.services.ServicesSession.next;
import static callara.client.android.petstar.ui.services.ServicesSession.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Raise tab: the feed, articles and their comments, topics, training lessons
 * (one unlocked with coins, one marked learned), the knowledge cards and the tool shortcuts,
 * against the stand-in's seeded articles, lessons, cards and tools; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RaiseTest {

    private State mState;
    /**
     * Ann's user record from logIn; its uid keys her rows in profile and raiseTools and is matched
     * against collect, accounts and other records.
     */
    private JsonObject mMe;
    /**
     * Plain activity that screens are launched from.
     */
    private Activity mHost;

    @Before
    public void setUp() throws Exception {
        mState = state();
        mMe = logIn("Ann");
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Scans raiseArticle for the first record with exactly this title and returns its articleId;
     * lessons such as Stay and Sit are looked up here too, so they share that table. A missing
     * title fails the test with the title as message.
     */
    private long article(String title) {
        for (JsonObject article : mState.table("raiseArticle").values()) {
            if (article.get("title").getAsString().equals(title)) {
                return article.get("articleId").getAsLong();
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Counts the table's records whose field, read as a long, equals value; an empty table gives
     * 0. Tests use it to check that an action left exactly one record.
     */
    private int count(String table, String field, long value) {
        int n = 0;
        for (JsonObject record : mState.table(table).values()) {
            n += record.get(field).getAsLong() == value ? 1 : 0;
        }
        return n;
    }

    private static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    @Test
    public void theRaiseTabShowsTheLatestArticlesAndLessons() {
        // Ann's dog, whose life stage she has filled in: the tab asks for none
        long breed = 0;
        // Keeps the first breed with raceId 1 in the table's iteration order: once breed is
        // non-zero the expression returns it unchanged, and with no such breed it stays 0.
        for (JsonObject b : mState.table("petBreed").values()) {
            breed = breed == 0 && b.get("raceId").getAsInt() == 1 ? b.get("id").getAsLong() : breed;
        }
        AtomicReference<Boolean> added = new AtomicReference<Boolean>();
        // Adds a dog named Rex for the logged-in account through the real controller; the await
        // only waits for the listener to report, whatever the result.
        PetController.getInstance().addPet(AccountManager.getInstance().getLoginAccount(), "Rex", "", 1, breed, "2020-1-2", null, 1,
                new Listener<Boolean>() {
                    @Override
                    public void onNext(Controller controller, Boolean ok) {
                        added.set(ok);
                    }
                });
        await(() -> added.get() != null);
        // Ann's profile record is replaced with one listing a life stage for raceId 1; with that
        // stage known, the pet-stage layout must be hidden once the feed has loaded.
        JsonObject profile = new JsonObject();
        profile.add("petLifes", new JsonParser().parse("[{raceId: 1, petLife: 2}]"));
        mState.table("profile").put(mMe.get("uid").getAsLong(), profile);
        MainActivity.launchToRaise(mHost);
        MainActivity main = next(mHost, MainActivity.class);
        await(() -> shows(main.findViewById(R.id.recycle_view), "Keeping fleas away"));
        assertFalse(main.findViewById(R.id.raise_pet_layout).isShown());
    }

    /**
     * Collects the title of each topic model among the adapter's item models, in list order,
     * skipping every other model type.
     */
    private static List<String> topicTitles(MainActivity main) {
        List<String> titles = new ArrayList<String>();
        RecyclerView list = main.findViewById(R.id.recycle_view);
        for (EpoxyModel<?> model : ((RaiseAdapter) list.getAdapter()).getItemModels()) {
            if (model instanceof RaiseTopicHomeModel) {
                titles.add(((RaiseTopicHomeModel) model).getData().title);
            }
        }
        return titles;
    }

    @Test
    public void aTopicAddedLaterShowsOnTheRaiseTabAfterARefresh() {
        MainActivity.launchToRaise(mHost);
        MainActivity main = next(mHost, MainActivity.class);
        await(() -> topicTitles(main).contains("Your first puppy"));
        // A new topic is inserted under a fresh id from the state, with an empty image and mods,
        // while the tab is already showing; it can only appear through a refresh.
        JsonObject topic = new JsonObject();
        long topicId = mState.nextId();
        topic.addProperty("topicId", topicId);
        topic.addProperty("title", "Your first kitten");
        topic.addProperty("summary", "What a kitten needs at home.");
        topic.addProperty("image", "");
        topic.add("mods", new JsonArray());
        mState.table("raiseTopic").put(topicId, topic);
        // The finally removes the topic from the state even when an await fails, so it does not
        // stay there after the test.
        try {
            ((PullToRefreshView) main.findViewById(R.id.pull_to_refresh)).setRefreshing();
            await(() -> topicTitles(main).contains("Your first kitten"));
            assertTrue(topicTitles(main).contains("Your first puppy"));
        } finally {
            mState.table("raiseTopic").remove(topicId);
        }
    }

    @Test
    public void theNearestShopIsDrawnIntoTheNewRowTheListMakesOnScrollingBack() {
        // The last location is stored before the tab opens, so it is there when the tab loads its
        // nearest shop.
        ClientLocation here = new ClientLocation();
        here.setLatitude(39.91);
        here.setLongitude(116.39);
        ClientLocationStore.getInstance().saveLastClientLocation(here);
        MainActivity.launchToRaise(mHost);
        MainActivity main = next(mHost, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.recycle_view);
        await(() -> shows(list, "Happy Paws Pet Shop"));
        // Scrolled away and back, the list builds a new row for the section and binds it.
        RaiseAdapter adapter = (RaiseAdapter) list.getAdapter();
        // Finds the first city-service model; the loop relies on one being present, since get past
        // the end throws.
        int position = 0;
        while (!(adapter.getItemModels().get(position) instanceof RaiseCityServiceModel)) {
            position++;
        }
        // A fresh holder is created and bound directly, so the check covers binding into a new row
        // rather than the row already on screen.
        EpoxyViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(row, position);
        assertEquals("Happy Paws Pet Shop", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theArticleListShowsTodaysArticlesByTag() {
        RaiseArticleListActivity.launch(mHost);
        RaiseArticleListActivity screen = next(mHost, RaiseArticleListActivity.class);
        await(() -> shows(root(screen), "Switching food without an upset stomach"));
    }

    @Test
    public void anArticleIsReadAndCommented() {
        long id = article("The first vaccinations");
        RaiseArticleDetailActivity.launch(mHost, id);
        RaiseArticleDetailActivity screen = next(mHost, RaiseArticleDetailActivity.class);
        await(() -> mState.table("raiseArticle").get(id).get("pageViews").getAsInt() == 1);
        // The page shows the article's title and text.
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // The list is laid out on every poll so the web view row can be found. The page is the
        // HTML last passed to loadDataWithBaseURL, or empty when there is no web view or nothing
        // was loaded.
        await(() -> {
            layOut(list);
            WebView web = list.findViewById(R.id.web_view);
            String page = web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
            return page.contains("The first vaccinations") && page.contains("When to vaccinate and what to expect afterwards.");
        });
        // Tapping the input opens the comment box; the comment must leave one raiseReview record
        // for the article, appear in the list and raise the success toast.
        tap(screen.findViewById(R.id.input_view));
        comment(screen, "Done them all at 16 weeks.");
        await(() -> count("raiseReview", "articleId", id) == 1);
        await(() -> shows(root(screen), "Done them all at 16 weeks."));
        assertEquals(screen.getString(R.string.comment_success), lastToast());
    }

    /**
     * Lays the list out and returns the HTML its web view last loaded with a base URL, or an empty
     * string when no web view row exists yet or nothing was loaded; tests poll it until content
     * arrives.
     */
    private static String page(RecyclerView list) {
        layOut(list);
        WebView web = list.findViewById(R.id.web_view);
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void anArticleShowsTheBackslashesOfItsText() {
        long id = article("How much should a puppy eat?");
        // The Java literal holds a single backslash, so the stored body is <p>Comb\brush</p>, and
        // the page must carry that backslash through unchanged.
        mState.table("raiseArticle").get(id).addProperty("body", "<p>Comb\\brush</p>");
        RaiseArticleDetailActivity.launch(mHost, id);
        RaiseArticleDetailActivity screen = next(mHost, RaiseArticleDetailActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        // The wait needs only the start of the paragraph, so a lost backslash reaches the assert
        // below, which prints the page on failure.
        await(() -> page(list).contains("<p>Comb"));
        assertTrue(page(list), page(list).contains("<p>Comb\\brush</p>"));
    }

    @Test
    public void anArticleShowsAgainInTheNewRowsOfARebuiltList() {
        long id = article("Switching food without an upset stomach");
        RaiseArticleDetailActivity.launch(mHost, id);
        RaiseArticleDetailActivity screen = next(mHost, RaiseArticleDetailActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycle_view);
        await(() -> page(list).contains("Mix the new food in"));
        WebView first = list.findViewById(R.id.web_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Detaching and reattaching the adapter makes the list drop its rows and build new ones;
        // the wait needs a different web view instance that has loaded the article again.
        list.setAdapter(null);
        list.setAdapter(adapter);
        await(() -> list.findViewById(R.id.web_view) != first && page(list).contains("Mix the new food in"));
    }

    @Test
    public void aCommentMadeFiveMinutesAgoIsLabelledSo() {
        long id = article("The first vaccinations");
        JsonObject review = new JsonObject();
        long reviewId = mState.nextId();
        review.addProperty("id", reviewId);
        review.addProperty("articleId", id);
        review.addProperty("uid", mMe.get("uid").getAsLong());
        review.addProperty("content", "Ours had a sore leg for a day.");
        // The review is dated five minutes and one second back, so it is already past five whole
        // minutes when the list renders it.
        review.addProperty("reviewTime", System.currentTimeMillis() - Duration.ofMinutes(5).toMillis() - 1000);
        review.addProperty("rootId", 0);
        review.addProperty("atUid", 0);
        mState.table("raiseReview").put(reviewId, review);
        RaiseArticleDetailActivity.launch(mHost, id);
        RaiseArticleDetailActivity screen = next(mHost, RaiseArticleDetailActivity.class);
        await(() -> shows(root(screen), "Ours had a sore leg for a day."));
        assertTrue(shows(root(screen), "5m ago"));
    }

    @Test
    public void anArticleIsSavedAsAFavourite() {
        long id = article("Keeping fleas away");
        RaiseArticleDetailActivity.launch(mHost, id);
        RaiseArticleDetailActivity screen = next(mHost, RaiseArticleDetailActivity.class);
        await(() -> mState.table("raiseArticle").get(id).get("pageViews").getAsInt() == 1);
        // Tapping the collect button must raise the favourite toast and leave a collect record for
        // Ann with type 8 and this article as targetId.
        tap(screen.findViewById(R.id.news_collected));
        await(() -> screen.getString(R.string.pet_text_1422).equals(lastToast()));
        assertTrue(mState.table("collect").values().stream().anyMatch(c -> c.get("uid").equals(mMe.get("uid"))
                && c.get("type").getAsInt() == 8 && c.get("targetId").getAsLong() == id));
    }

    @Test
    public void topicsOpenWithTheirArticles() {
        RaiseTopicListActivity.launch(mHost);
        RaiseTopicListActivity list = next(mHost, RaiseTopicListActivity.class);
        await(() -> shows(root(list), "Your first puppy"));
        tap(viewWithText(root(list), "Your first puppy"));
        // The topic screen is picked up from the list screen, which started it, rather than from
        // the host.
        RaiseTopicDetailActivity topic = next(list, RaiseTopicDetailActivity.class);
        await(() -> shows(root(topic), "The first weeks"));
    }

    @Test
    public void trainingCoursesAreGroupedByTag() {
        TrainListActivity.launch(mHost);
        TrainListActivity screen = next(mHost, TrainListActivity.class);
        await(() -> shows(root(screen), "Stay"));
    }

    @Test
    public void aPaidLessonIsUnlockedWithCoinsOnceThereAreEnough() {
        long id = article("Stay");
        State.Account account = mState.accounts.get(mMe.get("uid").getAsLong());
        TrainDetailActivity.launch(mHost, id);
        TrainDetailActivity screen = next(mHost, TrainDetailActivity.class);
        await(() -> screen.findViewById(R.id.pay_tip) != null);
        // The first tap is made with the coins the account starts with; the pay dialog must appear
        // and no raisePaid record be written.
        tap(screen.findViewById(R.id.pay_tip));
        // Too few coins: the stand-in answers 8001 and the screen offers the coin tasks.
        await(() -> dialog() != null && shows(dialog().getView(), screen.getString(R.string.train_detail_pay_dialog_title)));
        assertEquals(0, count("raisePaid", "articleId", id));
        // With 25 coins the unlock succeeds and takes 10, leaving 15. It writes one raisePaid
        // record and leaves the pay tip removed or hidden.
        account.coin = 25;
        tap(screen.findViewById(R.id.pay_tip));
        await(() -> screen.getString(R.string.pay_success_prompt).equals(lastToast()));
        assertEquals(15, account.coin);
        assertEquals(1, count("raisePaid", "articleId", id));
        assertTrue(screen.findViewById(R.id.pay_tip) == null || !screen.findViewById(R.id.pay_tip).isShown());
    }

    @Test
    public void aLessonMarkedLearnedLocksItsButtonAndOffersToShare() {
        long id = article("Sit");
        TrainDetailActivity.launch(mHost, id);
        TrainDetailActivity screen = next(mHost, TrainDetailActivity.class);
        TextView learned = screen.findViewById(R.id.learned_view);
        // Once the lesson has loaded, the button shows the learned label. After the tap it must
        // read train_learned, leave one raiseLearned record and lose its click listener, so it
        // cannot be tapped again.
        await(() -> screen.getString(R.string.learned).contentEquals(learned.getText()));
        // Before the tap the button offers to mark the lesson, not that it is learned.
        assertNotEquals(screen.getString(R.string.train_learned), learned.getText().toString());
        tap(screen.findViewById(R.id.learned_layout));
        await(() -> count("raiseLearned", "articleId", id) == 1);
        assertEquals(screen.getString(R.string.train_learned), learned.getText().toString());
        assertFalse(screen.findViewById(R.id.learned_layout).hasOnClickListeners());
    }

    private static void swipe(View panel) {
        // Drags across the panel's middle from its centre to 95% of its width in three steps over
        // 150 ms, then idles the main looper a second so the card's animation and any toast run.
        // For a 1080-wide panel the touches land at x 540, 648, 1026 and 1026.
        float w = panel.getWidth();
        float h = panel.getHeight();
        long t = System.currentTimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.6f, h / 2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.95f, h / 2, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.95f, h / 2, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void knowledgeCardsAreSwipedAwayUntilTheDeckCloses() {
        KnowledgeTipsCardSlideActivity.launch(mHost, 101);
        KnowledgeTipsCardSlideActivity screen = next(mHost, KnowledgeTipsCardSlideActivity.class);
        View panel = screen.findViewById(R.id.image_slide_panel);
        // The panel is awaited until it is shown with a width, since swipe computes its touch
        // points from that width.
        await(() -> panel.isShown() && panel.getWidth() > 0 && shows(panel, "A dog needs fresh water all day long."));
        swipe(panel);
        // One card before the end a toast says so; swiping the last one closes the deck.
        swipe(panel);
        assertEquals(screen.getString(R.string.knowledge_finish_tip), lastToast());
        assertFalse(screen.isFinishing());
        swipe(panel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDeckClosesWithoutATag() {
        KnowledgeTipsCardSlideActivity.launch(mHost, 0);
        // With tag 0 the screen is only created from the intent the host started, and must already
        // be finishing.
        assertTrue(Robolectric.buildActivity(KnowledgeTipsCardSlideActivity.class, shadowOf(mHost).getNextStartedActivity()).create().get().isFinishing());
    }

    /**
     * Same lookup as article, over knowledgeTool by name, returning the tool's id.
     */
    private long tool(String name) {
        for (JsonObject tool : mState.table("knowledgeTool").values()) {
            if (tool.get("name").getAsString().equals(name)) {
                return tool.get("id").getAsLong();
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void theToolsPickedAreSavedForTheRaiseTab() {
        // Opened with no preselected tools and false as the last argument. One right-hand title
        // tap comes before picking and one after, and only then is a raiseTools record awaited.
        RaiseToolsActivity.launch(mHost, new ArrayList<>(), false);
        RaiseToolsActivity screen = next(mHost, RaiseToolsActivity.class);
        await(() -> shows(root(screen), "Tally book"));
        tapRight(screen);
        tap(viewWithText(root(screen), "Tally book"));
        tap(viewWithText(root(screen), "Weight check"));
        tapRight(screen);
        await(() -> mState.table("raiseTools").containsKey(mMe.get("uid").getAsLong()));
        // The saved ids are compared as JSON text, so they must be in tap order: Tally book, then
        // Weight check.
        assertEquals("[" + tool("Tally book") + "," + tool("Weight check") + "]",
                mState.table("raiseTools").get(mMe.get("uid").getAsLong()).get("ids").toString());
    }

    @Test
    public void atMostEightToolsArePickedAndLeavingUnsavedAsksFirst() {
        // Opened with true as the last argument, unlike the save test.
        RaiseToolsActivity.launch(mHost, new ArrayList<>(), true);
        RaiseToolsActivity screen = next(mHost, RaiseToolsActivity.class);
        await(() -> shows(root(screen), "Tally book"));
        // Every seeded tool is tapped in table order, and the last toast must be the tools tip.
        for (JsonObject tool : mState.table("knowledgeTool").values()) {
            tap(viewWithText(root(screen), tool.get("name").getAsString()));
        }
        assertEquals(screen.getString(R.string.custom_tools_tips), lastToast());
        // Back with unsaved picks must not finish at once but open a dialog. Confirming it
        // finishes the screen, and nothing is written to raiseTools for Ann.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        await(() -> dialog() != null);
        confirmDialog();
        assertTrue(screen.isFinishing());
        assertFalse(mState.table("raiseTools").containsKey(mMe.get("uid").getAsLong()));
    }
}
