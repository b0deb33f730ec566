/*
 * Robolectric tests for the expert-help screens: the question list and its tabs, asking and its
 * coin cost, a question with answers, replies and useful marks, accepting and deleting, searching,
 * my questions and the experts' pages. Questions and answers are written straight into the State
 * tables by question and answer. Screens are built with Robolectric from Intents carrying the
 * extras they read. Each test then checks the tables, the last toast, or the screen. The user
 * "Ann" is logged in and "Bob" is another user, so a test can tell my records from another's.
 */
package callara.client.android.petstar.ui.services.help;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import callara.client.android.library.bean.ExpertHelpBean;
import callara.client.android.library.bean.TaskBean;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import standin.server.State;

import static callara.client.android.petstar.ui.services.ServicesSession.await;
import static callara.client.android.petstar.ui.services.ServicesSession.lastToast;
import static callara.client.android.petstar.ui.services.ServicesSession.logIn;
import static callara.client.android.petstar.ui.services.ServicesSession.clickRight;
import static callara.client.android.petstar.ui.services.ServicesSession.comment;
import static callara.client.android.petstar.ui.services.ServicesSession.otherUser;
import static callara.client.android.petstar.ui.services.ServicesSession.pause;
import static callara.client.android.petstar.ui.services.ServicesSession.shows;
import static callara.client.android.petstar.ui.services.ServicesSession.state;
import static callara.client.android.petstar.ui.services.ServicesSession.next;
import static callara.client.android.petstar.ui.services.ServicesSession.row;
import static callara.client.android.petstar.ui.services.ServicesSession.text;
import static callara.client.android.petstar.ui.services.ServicesSession.uid;
import static callara.client.android.petstar.ui.services.ServicesSession.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Expert help: the question list, asking (with its coins), a question with its
 * answers and replies, useful marks and the accepted answer, deleting, my questions, the experts;
 * then the checks the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertHelpTest {

    /**
     * The State tables, refreshed before every test and read by the checks after each screen
     * action.
     */
    private State mState;
    /**
     * The record logIn returns for "Ann"; uid(mMe) gives the id the checks compare with stored uid
     * fields.
     */
    private JsonObject mMe;
    /**
     * Bob's uid, the author of questions and answers that are not mine.
     */
    private long mOther;

    @Before
    public void setUp() throws Exception {
        mState = state();
        mMe = logIn("Ann");
        mOther = otherUser("Bob");
    }

    /** A question of the user asked in category 2 (free), put straight into the stand-in. */
    private static long question(long uid, String title) throws Exception {
        JsonObject help = new JsonObject();
        // The id from nextId both goes into the record and keys it in the help table.
        long id = state().nextId();
        long now = System.currentTimeMillis();
        help.addProperty("id", id);
        help.addProperty("uid", uid);
        help.addProperty("type", 2);
        help.addProperty("title", title);
        help.addProperty("content", "What should I do?");
        help.add("imageUrls", new JsonArray());
        help.addProperty("petId", 0);
        help.addProperty("expertUid", 0);
        help.addProperty("costCoin", 0);
        // The creation time and the newest-reply time start equal, so a fresh question sorts as
        // the newest by either.
        help.addProperty("createTime", now);
        help.addProperty("newReplyTime", now);
        // 0 leaves the question with no accepted answer; the list test sets a non-zero id to make
        // one count as answered.
        help.addProperty("acceptedReviewId", 0);
        state().table("help").put(id, help);
        // Waiting 2 ms gives the next record a later millisecond timestamp, which the newest-tab
        // test relies on to order its two questions.
        Thread.sleep(2);
        return id;
    }

    /** An answer of the user to the question, put straight into the stand-in. */
    private long answer(long helpId, long uid, String content) throws Exception {
        JsonObject answer = new JsonObject();
        long id = mState.nextId();
        answer.addProperty("id", id);
        answer.addProperty("helpId", helpId);
        answer.addProperty("uid", uid);
        answer.addProperty("content", content);
        // The answer's cell number is counted before it is stored: the first answer of a question
        // gets 1, the second 2.
        answer.addProperty("cell", answers(helpId).size() + 1);
        // The useful marks start empty, so after one tap the useful test can expect exactly one
        // uid.
        answer.add("usefulUids", new JsonArray());
        answer.addProperty("reviewTime", System.currentTimeMillis());
        mState.table("helpReview").put(id, answer);
        Thread.sleep(2);
        return id;
    }

    /** Taps the control of that id in the answer's row of the question screen. */
    private static void tapInAnswer(ExpertHelpDetailActivity screen, String answer, int id) {
        // The answers load after the screen starts, so the row must be bound before its control is
        // looked up.
        await(() -> row(view(screen, R.id.reviews_list_view), answer) != null);
        row(view(screen, R.id.reviews_list_view), answer).findViewById(id).performClick();
    }

    /** Confirms the dialog the screen shows. */
    private static void confirm() {
        // The wait holds until a MaterialDialog is the latest dialog and is showing; only then is
        // its positive button clicked.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The answers to the question in the stand-in, oldest first. */
    private List<JsonObject> answers(long helpId) {
        // The size of this list is used both for cell numbering in answer and in the checks after
        // an answer or deletion.
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject answer : mState.table("helpReview").values()) {
            if (answer.get("helpId").getAsLong() == helpId) {
                list.add(answer);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<ExpertHelpBean> rows(ExpertHelpActivity screen) {
        // Reads the adapter data of the question list; the cast assumes a CommonRcvAdapter of
        // ExpertHelpBean.
        RecyclerView list = screen.findViewById(R.id.post_list_view);
        return ((CommonRcvAdapter<ExpertHelpBean>) list.getAdapter()).getData();
    }

    /**
     * Titles come in adapter order, so index 0 is the top row of the current tab.
     */
    private static List<String> titles(ExpertHelpActivity screen) {
        List<String> titles = new ArrayList<String>();
        for (ExpertHelpBean help : rows(screen)) {
            titles.add(help.title);
        }
        return titles;
    }

    /**
     * Builds the ask screen from an Intent carrying the category type, its coin cost and a
     * category name; askScreen(1, 10) gives a category costing 10 coins, while askScreen(0, 0) is
     * what the category check uses.
     */
    private ExpertHelpPublishActivity askScreen(int type, int costCoin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertHelpPublishActivity.class)
                .putExtra("type", type).putExtra("costCoin", costCoin).putExtra("typeName", "Health");
        return Robolectric.buildActivity(ExpertHelpPublishActivity.class, intent).setup().get();
    }

    /**
     * Fills the title and content without submitting; clickRight submits.
     */
    private static void fill(ExpertHelpPublishActivity screen, String title, String content) {
        ((EditText) screen.findViewById(R.id.title)).setText(title);
        ((EditText) screen.findViewById(R.id.content)).setText(content);
    }

    /**
     * Builds the question screen straight from an Intent with the helpId extra, without a
     * launching host.
     */
    private static ExpertHelpDetailActivity detail(long helpId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertHelpDetailActivity.class).putExtra("helpId", helpId);
        return Robolectric.buildActivity(ExpertHelpDetailActivity.class, intent).setup().get();
    }

    @Test
    public void theBestQuestionsComeFirstAndTheNewestOnTheOtherTab() throws Exception {
        long answered = question(mOther, "Cat sneezes a lot");
        // A fresh id from nextId marks this question as answered without storing an actual answer.
        mState.table("help").get(answered).addProperty("acceptedReviewId", mState.nextId());
        question(mOther, "Dog will not eat");
        ExpertHelpActivity screen = Robolectric.buildActivity(ExpertHelpActivity.class).setup().get();
        await(() -> titles(screen).contains("Cat sneezes a lot"));
        // The default tab lists the answered question but not the unanswered one.
        assertFalse(titles(screen).contains("Dog will not eat"));
        await(() -> screen.findViewById(R.id.help_new) != null);
        // help_new switches the list to the newest tab.
        screen.findViewById(R.id.help_new).performClick();
        // "Dog will not eat" was inserted last, so it must head the newest tab.
        await(() -> !titles(screen).isEmpty() && titles(screen).get(0).equals("Dog will not eat"));
        assertTrue(titles(screen).contains("Cat sneezes a lot"));
    }

    @Test
    public void askingInACostlyCategoryTakesItsCoinsAndOpensTheQuestion() throws Exception {
        State.Account account = state().accounts.get(uid(mMe));
        // 15 coins against a cost of 10: the check after asking expects 15 - 10 = 5 left.
        account.coin = 15;
        ExpertHelpPublishActivity screen = askScreen(1, 10);
        fill(screen, "Cat sneezes a lot", "Since yesterday, ten times an hour.");
        clickRight(screen);
        await(screen::isFinishing);
        // The table is an ordered map keyed by id, so lastEntry holds the record with the highest
        // id, the question just asked.
        JsonObject help = state().table("help").lastEntry().getValue();
        assertEquals("Cat sneezes a lot", help.get("title").getAsString());
        assertEquals(uid(mMe), help.get("uid").getAsLong());
        assertEquals(5, account.coin);
    }

    @Test
    public void askingWithTooFewCoinsIsRefusedAndKeepsTheCoins() throws Exception {
        State.Account account = state().accounts.get(uid(mMe));
        // 3 coins are fewer than the cost of 10, so asking must be refused.
        account.coin = 3;
        int before = state().table("help").size();
        ExpertHelpPublishActivity screen = askScreen(1, 10);
        fill(screen, "Cat sneezes a lot", "Since yesterday.");
        clickRight(screen);
        await(() -> "Not enough coins".equals(lastToast()));
        // The refusal leaves the table size, the coins and the open screen as they were.
        assertEquals(before, state().table("help").size());
        assertEquals(3, account.coin);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void askingNeedsACategoryATitleAndAText() throws Exception {
        ExpertHelpPublishActivity screen = askScreen(0, 0);
        fill(screen, "Cat sneezes", "Since yesterday.");
        clickRight(screen);
        // Type 0 gets the category toast even though the title and text are filled.
        assertEquals(screen.getString(R.string.pet_text_1454), lastToast());

        screen = askScreen(2, 0);
        // A title of a single space must count as missing.
        fill(screen, " ", "Since yesterday.");
        clickRight(screen);
        assertEquals(screen.getString(R.string.pet_text_1073), lastToast());

        pause();
        // The same screen is reused with an empty text, so only the text check can fail.
        fill(screen, "Cat sneezes", "");
        clickRight(screen);
        assertEquals(screen.getString(R.string.pet_text_151), lastToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aQuestionShowsAndTakesAnAnswer() throws Exception {
        long helpId = question(mOther, "Dog will not eat");
        ExpertHelpDetailActivity screen = detail(helpId);
        await(() -> "Dog will not eat".contentEquals(((TextView) screen.findViewById(R.id.title)).getText()));
        // The visible input bar means the screen is ready to take an answer before comment types
        // one.
        await(() -> screen.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE);
        comment(screen, "Try wet food for a day.");
        await(() -> answers(helpId).size() == 1);
        assertEquals("Try wet food for a day.", answers(helpId).get(0).get("content").getAsString());
        // The answer is stored with the logged-in user's uid.
        assertEquals(uid(mMe), answers(helpId).get(0).get("uid").getAsLong());
    }

    @Test
    public void myQuestionsListOnlyMine() throws Exception {
        question(uid(mMe), "My cat sneezes");
        question(mOther, "Not mine");
        MyHelpListActivity screen = Robolectric.buildActivity(MyHelpListActivity.class).setup().get();
        View list = screen.findViewById(R.id.recycler_view);
        await(() -> shows(list, "My cat sneezes"));
        // Once my question is shown, the other user's question must still be absent.
        assertFalse(shows(list, "Not mine"));
    }

    @Test
    public void aSearchFindsQuestionsByTheirWordsAndRemembersTheKeyword() throws Exception {
        question(mOther, "Parrot plucks its feathers");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchExpertHelpActivity.launch(host);
        SearchExpertHelpActivity screen = next(host, SearchExpertHelpActivity.class);
        EditText keyword = (EditText) ((ViewGroup) screen.findViewById(R.id.search_layout)).getChildAt(0);
        keyword.setText("feathers");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shows(screen.findViewById(R.id.search_result_listview), "Parrot plucks its feathers"));
        // Searching also stores the keyword in the helpSearch table.
        assertTrue(mState.table("helpSearch").values().stream().anyMatch(k -> k.get("keyword").getAsString().equals("feathers")));
    }

    @Test
    public void theAskerAcceptsAnAnswer() throws Exception {
        long helpId = question(uid(mMe), "Cat sneezes a lot");
        long answerId = answer(helpId, mOther, "A cold, keep her warm.");
        ExpertHelpDetailActivity screen = detail(helpId);
        // On my own question, tapping an answer's useful_count leads to a confirm dialog that
        // accepts the answer.
        tapInAnswer(screen, "A cold, keep her warm.", R.id.useful_count);
        confirm();
        // Accepting stores the answer's id as the question's acceptedReviewId.
        await(() -> mState.table("help").get(helpId).get("acceptedReviewId").getAsLong() == answerId);
        await(() -> screen.getString(R.string.accept_success).equals(lastToast()));
    }

    @Test
    public void anotherUserMarksAnAnswerUseful() throws Exception {
        long helpId = question(mOther, "Dog will not eat");
        // Neither the question nor the answer is mine, so the same control records a useful mark
        // instead of accepting.
        long answerId = answer(helpId, otherUser("Cleo"), "Try wet food.");
        ExpertHelpDetailActivity screen = detail(helpId);
        tapInAnswer(screen, "Try wet food.", R.id.useful_count);
        await(() -> mState.table("helpReview").get(answerId).getAsJsonArray("usefulUids").size() == 1);
        // The single mark is my uid.
        assertEquals(uid(mMe), mState.table("helpReview").get(answerId).getAsJsonArray("usefulUids").get(0).getAsLong());
    }

    @Test
    public void iDeleteMyAnswer() throws Exception {
        long helpId = question(mOther, "Dog will not eat");
        long answerId = answer(helpId, uid(mMe), "Try wet food.");
        ExpertHelpDetailActivity screen = detail(helpId);
        // The delete control is in my own answer's row and asks for confirmation before deleting.
        tapInAnswer(screen, "Try wet food.", R.id.delete);
        confirm();
        await(() -> mState.table("helpReview").get(answerId) == null);
    }

    @Test
    public void aReplyToAnAnswerIsAdded() throws Exception {
        long helpId = question(mOther, "Dog will not eat");
        long answerId = answer(helpId, mOther, "Try wet food.");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExpertHelpReviewDetailActivity.launch(host, helpId, answerId, false, false);
        ExpertHelpReviewDetailActivity screen = next(host, ExpertHelpReviewDetailActivity.class);
        await(() -> "Try wet food.".equals(text(screen, R.id.content)));
        RecyclerView replies = screen.findViewById(R.id.repty_list_view);
        // The reply count is taken before replying, so the last wait can expect exactly one more
        // row.
        int rows = replies.getAdapter().getItemCount();
        comment(screen, "Thanks, it worked.");
        // The reply must be stored under this answer, with its text and my uid.
        await(() -> mState.table("helpReply").values().stream().anyMatch(r -> r.get("reviewId").getAsLong() == answerId
                && r.get("content").getAsString().equals("Thanks, it worked.") && r.get("uid").getAsLong() == uid(mMe)));
        // and added under the answer (nothing of this screen is left to run into the next test)
        await(() -> replies.getAdapter().getItemCount() == rows + 1);
    }

    @Test
    public void anInvitedExpertGivesUpTheQuestion() throws Exception {
        long helpId = question(mOther, "Rabbit stopped eating");
        // Makes me the invited expert, so giving up can be seen as expertUid going back to 0.
        mState.table("help").get(helpId).addProperty("expertUid", uid(mMe));
        TaskBean task = new TaskBean();
        task.type = 1;
        task.createTime = System.currentTimeMillis();
        // The extras mark the screen as opened from an expert invitation, together with the task
        // and the question.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertHelpDetailActivity.class)
                .putExtra("GetTaskListBean", new GetTaskListBean()).putExtra("TaskBean", task).putExtra("helpId", helpId)
                .putExtra(ExpertHelpDetailActivity.IS_LAUNCH_FROM_ProssfessionalInvited, true);
        ExpertHelpDetailActivity screen = Robolectric.buildActivity(ExpertHelpDetailActivity.class, intent).setup().get();
        view(screen, R.id.cancle_order).performClick();
        // The screen closes right after the tap, while the table change is awaited afterwards.
        assertTrue(screen.isFinishing());
        await(() -> mState.table("help").get(helpId).get("expertUid").getAsLong() == 0);
    }

    @Test
    public void anExpertsPageShowsThemAndAsksThem() throws Exception {
        // firstEntry takes the professional with the lowest key; its specialty and name are what
        // the pages must show.
        JsonObject expert = mState.table("professional").firstEntry().getValue();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfessionalSpaceActivity.launch(host, expert.get("uid").getAsLong());
        ProfessionalSpaceActivity screen = next(host, ProfessionalSpaceActivity.class);
        // The specialty text is compared after trim.
        await(() -> text(screen, R.id.specialty).trim().equals("Dogs and cats, skin and stomach trouble"));
        pause();
        screen.findViewById(R.id.askLayout).performClick();
        ExpertHelpPublishActivity ask = next(screen, ExpertHelpPublishActivity.class);
        // The ask screen, opened from the expert's page, shows that expert's name.
        assertEquals(expert.get("name").getAsString(), text(ask, R.id.professional_name));
    }

    @Test
    public void theExpertDirectoryOpensAnExpertsProfile() throws Exception {
        JsonObject expert = mState.table("professional").firstEntry().getValue();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExpertListActivity.launch(host, 2, "Feeding");
        ExpertListActivity screen = next(host, ExpertListActivity.class);
        await(() -> row(view(screen, R.id.recycler_view), expert.get("name").getAsString()) != null);
        row(view(screen, R.id.recycler_view), expert.get("name").getAsString()).performClick();
        // The expert's space is taken from the directory screen, which started it.
        ExpertSpaceActivity space = next(screen, ExpertSpaceActivity.class);
        await(() -> text(space, R.id.specialty).trim().equals("Dogs and cats, skin and stomach trouble"));
    }

    @Test
    public void iDeleteMyQuestionFromItsMenu() throws Exception {
        long helpId = question(uid(mMe), "Cat sneezes a lot");
        ExpertHelpDetailActivity screen = detail(helpId);
        // The menu opens once the question has loaded.
        await(() -> "Cat sneezes a lot".contentEquals(((TextView) screen.findViewById(R.id.title)).getText()));
        pause();
        clickRight(screen);
        // My question's sheet: delete (101), share (102).
        await(() -> screen.getWindow().getDecorView().findViewById(101) != null);
        screen.getWindow().getDecorView().findViewById(101).performClick();
        // The screen closes on the tap, before the deletion reaches the table.
        assertTrue(screen.isFinishing());
        await(() -> mState.table("help").get(helpId) == null);
    }

    @Test
    public void anotherUsersQuestionIsSavedAsAFavourite() throws Exception {
        long helpId = question(mOther, "Dog will not eat");
        ExpertHelpDetailActivity screen = detail(helpId);
        // The menu opens once the question has loaded.
        await(() -> "Dog will not eat".contentEquals(((TextView) screen.findViewById(R.id.title)).getText()));
        pause();
        clickRight(screen);
        // Another's question: save (101), share (102), report (103).
        await(() -> screen.getWindow().getDecorView().findViewById(101) != null);
        screen.getWindow().getDecorView().findViewById(101).performClick();
        // Saving stores a collect record of type 1 that targets this question and carries my uid.
        await(() -> mState.table("collect").values().stream().anyMatch(c -> c.get("targetId").getAsLong() == helpId
                && c.get("type").getAsInt() == 1 && c.get("uid").getAsLong() == uid(mMe)));
    }
}
