/*
 * Covers finding other members and relating to them, against the chat test server. Each test
 * starts a session with Bo as a member and Ann logged in. It then drives one list screen and
 * checks both what the screen shows and what the server recorded. Follow state is read from the
 * server's follow table through a helper. Nearby members are placed by writing position rows.
 * Blacklist and fan relations are set up through session helpers before the screen is built.
 */
package callara.client.android.petstar.ui.users;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.library.location.ClientLocation;
import callara.client.android.library.location.ClientLocationStore;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.message.ChatSession;
import callara.client.android.petstar.ui.message.UserMessageActivity;
import standin.server.ChatPeer;

import static callara.client.android.petstar.ui.message.ChatSession.await;
import static callara.client.android.petstar.ui.message.ChatSession.chooseInDialog;
import static callara.client.android.petstar.ui.message.ChatSession.logIn;
import static callara.client.android.petstar.ui.message.ChatSession.member;
import static callara.client.android.petstar.ui.message.ChatSession.name;
import static callara.client.android.petstar.ui.message.ChatSession.server;
import static callara.client.android.petstar.ui.message.ChatSession.shows;
import static callara.client.android.petstar.ui.message.ChatSession.uid;
import static callara.client.android.petstar.ui.message.ChatSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users (jobs 19, 28-30, 33, 34, 37, 42): searching members and opening a chat with one,
 * following a recommended member (who is told by a notice) and unfollowing, nearby members, my
 * blacklist and a fans list.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private JsonObject mAnn;
    private JsonObject mBo;

    @Before
    public void setUp() throws Exception {
        ChatSession.start();
        mBo = member("Bo");
        mAnn = logIn("Ann");
    }

    @After
    public void tearDown() {
        ChatSession.stop();
    }

    @Test
    public void aMemberFoundByNameOpensTheChat() {
        // The extra tells the search screen that tapping a result opens a chat.
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class)
                .putExtra("click_action", SearchUserActivity.CLICK_ITEM_ACTION_CHAT)).setup().get();
        // The keyword field is the first child of the search layout.
        EditText keyword = (EditText) ((ViewGroup) search.findViewById(R.id.search_layout)).getChildAt(0);
        // Bo's name is typed in lower case, and the search must still find him.
        keyword.setText(name(mBo).toLowerCase());
        // Sending the IME search action runs the search the same way the keyboard's search key
        // would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.search_result_listview);
        await(() -> shows(results, name(mBo)));
        // Ann, who is the one searching, is not among the results.
        assertFalse(shows(results, name(mAnn)));

        viewWithText(results, name(mBo)).performClick();
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(UserMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries Bo's uid. If the extra were missing, getLongExtra would return
        // the default 0 and fail this check.
        assertEquals(uid(mBo), chat.getLongExtra("uid", 0));
    }

    @Test
    public void followingARecommendedMemberTellsThemByANotice_andASecondTapUnfollows() throws Exception {
        // Bo is connected so that the notice sent on a follow can be read from his side.
        try (ChatPeer bo = new ChatPeer(server(), uid(mBo))) {
            AddFriendActivity addFriend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
            RecyclerView recommended = addFriend.findViewById(R.id.friend_recommend_detail).findViewById(R.id.recycle_view);
            await(() -> shows(recommended, name(mBo)));
            viewWithText(recommended, name(mBo)).findViewById(R.id.isAttention).performClick();

            // The first notice Bo has received carries Ann as its user, and the server must
            // already hold the follow.
            JsonObject notice = bo.notices().getAsJsonArray("notices").get(0).getAsJsonObject();
            assertEquals(uid(mAnn), notice.getAsJsonObject("user").get("uid").getAsLong());
            assertTrue(following(mAnn, mBo));

            // Real time passes before the same button is tapped again to unfollow.
            Thread.sleep(700);
            viewWithText(recommended, name(mBo)).findViewById(R.id.isAttention).performClick();
            await(() -> !following(mAnn, mBo));
        }
    }

    /**
     * Returns true when the follow table has a row from who to whom. A missing uid or friendUid
     * field would make the lambda throw.
     */
    private static boolean following(JsonObject who, JsonObject whom) {
        return server().state.table("follow").values().stream()
                .anyMatch(f -> f.get("uid").getAsLong() == uid(who) && f.get("friendUid").getAsLong() == uid(whom));
    }

    @Test
    public void membersLastSeenNearbyAreListedNearestFirst() {
        JsonObject cy = member("Cy");
        // Positions are stored as degrees times a million. Bo sits at 31.23, 121.47, the same as
        // the phone's saved location below. Cy is 0.07 degrees further north, roughly 8 km away.
        putAt(mBo, 31230000, 121470000);
        putAt(cy, 31300000, 121470000);
        ClientLocation here = new ClientLocation();
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        ClientLocationStore.getInstance().saveLastClientLocation(here);

        AddFriendActivity addFriend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        addFriend.findViewById(R.id.near_btn).performClick();
        RecyclerView near = addFriend.findViewById(R.id.near_friend).findViewById(R.id.recycle_view);
        await(() -> shows(near, name(mBo)) && shows(near, name(cy)));
        // Nearest first means Bo's row comes before Cy's among the list's children.
        assertTrue(near.indexOfChild(viewWithText(near, name(mBo))) < near.indexOfChild(viewWithText(near, name(cy))));
    }

    private static void putAt(JsonObject user, long lat, long lng) {
        JsonObject position = new JsonObject();
        position.addProperty("id", uid(user));
        position.addProperty("lat", lat);
        position.addProperty("lng", lng);
        server().state.table("position").put(uid(user), position);
    }

    @Test
    public void aMemberIsTakenOffMyBlacklistByLongPress() {
        // The block is set up through the session before the list is built.
        ChatSession.block(mAnn, uid(mBo));
        MyBlackUserListActivity blacklist = Robolectric.buildActivity(MyBlackUserListActivity.class).setup().get();
        RecyclerView users = blacklist.findViewById(R.id.recycler_view);
        await(() -> shows(users, name(mBo)));

        // A long press opens a dialog, and its entry with this string takes the member off the
        // list.
        viewWithText(users, name(mBo)).performLongClick();
        chooseInDialog(RuntimeEnvironment.getApplication().getString(R.string.pet_text_659));
        // The row is gone from the list right after the choice, before the server is checked.
        assertFalse(shows(users, name(mBo)));
        // Afterwards, the black table holds no row owned by Ann.
        await(() -> server().state.table("black").values().stream().noneMatch(b -> b.get("uid").getAsLong() == uid(mAnn)));
    }

    @Test
    public void myFansListShowsWhoFollowsMe() {
        // Bo follows Ann, which makes Bo one of Ann's fans.
        ChatSession.follow(mBo, mAnn);
        UsersListActivity fans = Robolectric.buildActivity(UsersListActivity.class, new Intent(RuntimeEnvironment.getApplication(), UsersListActivity.class)
                .putExtra("uid", uid(mAnn)).putExtra("type", UsersListActivity.TYPE_FANS)).setup().get();
        await(() -> shows(fans.findViewById(R.id.user_list), name(mBo)));
    }
}
