package callara.client.android.petstar.ui.setting.invite;

import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.petstar.R;
import standin.platform.PlatformSignIn;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.signUpWith;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.shows;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inviting friends (jobs 30, 31, 32): the invite code and coin reward of the server stand-in,
 * following a recommended user, sharing the invite to WeChat; the phone's contacts matched with
 * the stand-in's users, one followed and one invited by SMS; the Weibo friends on the app listed
 * apart from the others and one followed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InviteTest {

    @Test
    public void inviteCodeIsCopiedAUserFollowedAndTheInviteSharedToWeChat() throws Exception {
        State.Account other = signUp(newMobile(), "secret1");
        // Signed up second, so me is the account that completeProfile and the screens act for,
        // while other serves as the recommended user.
        State.Account me = signUp(newMobile(), "secret1");
        completeProfile();
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        View root = invite.getWindow().getDecorView();
        // The reward of the "follow" coin task, from the stand-in.
        String reward = String.format(invite.getString(R.string.pet_text_1257), 10);
        // Waits for three things: the follow reward, the user's own uid shown as the invite code,
        // and the other user's nickname in the recommended list.
        await(() -> shows(root, reward) && shows(root, String.valueOf(me.uid())) && shows(root, nickName(other)));
        invite.findViewById(R.id.copy_invite_code_layout).performClick();
        assertEquals(invite.getString(R.string.pet_text_1067), lastToast());
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied invite code is the uid as plain text.
        assertEquals(String.valueOf(me.uid()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The follow button is found inside the row that shows the other user's nickname.
        viewWithText(root, nickName(other)).findViewById(R.id.isAttention).performClick();
        await(() -> follows(me, other));

        // With WeChat installed, the share can target its package, which the checks below expect.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(invite.getPackageManager()).installPackage(weChat);
        pause();
        invite.findViewById(R.id.invite_friend_weixin_layout).performClick();
        Intent send = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        assertEquals(invite.getString(R.string.pet_text_1395), lastToast());
        await(() -> shared(me));
    }

    @Test
    public void shareNeedsANetwork() throws Exception {
        signUp(newMobile(), "secret1");
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        // Waits until the QQ share entry exists before the network is taken away.
        await(() -> invite.findViewById(R.id.invite_friend_qq_layout) != null);
        ConnectivityManager connectivity = (ConnectivityManager) invite.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the QQ share is refused with a
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        invite.findViewById(R.id.invite_friend_qq_layout).performClick();
        assertEquals(invite.getString(R.string.pet_text_1459), lastToast());
    }

    @Test
    public void contactOnTheAppIsFollowedAndAnotherInvitedBySms() throws Exception {
        String otherMobile = newMobile();
        State.Account other = signUp(otherMobile, "secret1");
        State.Account me = signUp(newMobile(), "secret1");
        completeProfile();
        String stranger = newMobile();
        // The list is static and shared across tests, so it is cleared before this test's entries
        // go in.
        PhoneContacts.sContacts.clear();
        // Two spellings of a number: a space after the first three digits for a contact on the
        // app, and a +86 prefix for the stranger. The SMS check below expects "smsto:" followed by
        // the stranger's bare number, so the prefix must be gone.
        PhoneContacts.sContacts.add(new String[]{"Old friend", otherMobile.substring(0, 3) + " " + otherMobile.substring(3)});
        PhoneContacts.sContacts.add(new String[]{"Neighbour", "+86" + stranger});
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

        InviteContactFriendActivity contacts = Robolectric.buildActivity(InviteContactFriendActivity.class).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.users_recycler_view);
        // A header, the contact on the app, a header, the contact to invite.
        await(() -> list.getAdapter().getCount() == 4);
        // Positions 1 and 3 are the two contact rows; positions 0 and 2 are the headers.
        View onApp = list.getAdapter().getView(1, null, list);
        assertEquals(nickName(other), text(onApp, R.id.name));
        onApp.findViewById(R.id.invite).performClick();
        await(() -> follows(me, other));

        View toInvite = list.getAdapter().getView(3, null, list);
        assertEquals("Neighbour", text(toInvite, R.id.name));
        toInvite.findViewById(R.id.invite).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + stranger, sms.getDataString());
        // The SMS body carries the inviter's uid as the invite code.
        assertTrue(sms.getStringExtra("sms_body").contains(String.valueOf(me.uid())));
    }

    @Test
    public void withoutContactsTheNoDataViewShows() throws Exception {
        signUp(newMobile(), "secret1");
        PhoneContacts.sContacts.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        InviteContactFriendActivity contacts = Robolectric.buildActivity(InviteContactFriendActivity.class).setup().get();
        // With an empty phone book, the screen shows the no-data text pet_text_440.
        await(() -> shows(contacts.getWindow().getDecorView(), contacts.getString(R.string.pet_text_440)));
    }

    @Test
    public void weiboFriendsOnTheAppAreListedAndOneFollowed() throws Exception {
        String friendWeibo = newMobile();
        // The friend's platform id is a fresh number, so weiboFriends can parse it as a long.
        State.Account friend = signUpWith(2, friendWeibo);
        State.Account me = signUp(newMobile(), "secret1");
        completeProfile();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(weibo);
        // The phone's Weibo account (the screen signs in to Weibo itself) and its mutual follows.
        String myWeibo = PlatformSignIn.authorize(app, "com.sina.weibo").openId;
        PlatformSignIn.clear(app, "com.sina.weibo");
        String strangerWeibo = newMobile();
        weiboFriends(myWeibo, friendWeibo, "Friend on Weibo");
        weiboFriends(myWeibo, strangerWeibo, "Stranger on Weibo");

        InviteSinaFriendActivity screen = Robolectric.buildActivity(InviteSinaFriendActivity.class,
                new Intent().putExtra("inviteCode", "1")).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.users_recycler_view);
        // A header, the friend on the app, a header, the friend to invite.
        await(() -> list.getAdapter().getCount() == 4);
        // The Weibo user with no app account sits in the invite part of the list, after the second
        // header.
        assertEquals("Stranger on Weibo", text(list.getAdapter().getView(3, null, list), R.id.name));
        View onApp = list.getAdapter().getView(1, null, list);
        assertEquals(nickName(friend), text(onApp, R.id.name));
        onApp.findViewById(R.id.invite).performClick();
        await(() -> follows(me, friend));
    }

    /** A mutual follow on Weibo between a and b, b's Weibo account named so. */
    private static void weiboFriends(String a, String b, String name) {
        // Both ids must be decimal digits because they are parsed as longs. The user row is keyed
        // by b's id, and one friendship row holding a and b goes under a fresh id from nextId.
        JsonObject user = new JsonObject();
        user.addProperty("id", Long.parseLong(b));
        user.addProperty("name", name);
        user.addProperty("profile_image_url", server().url() + "/files/platform-avatar.png");
        server().state.table("weiboUsers").put(Long.parseLong(b), user);
        JsonObject friendship = new JsonObject();
        friendship.addProperty("a", Long.parseLong(a));
        friendship.addProperty("b", Long.parseLong(b));
        server().state.table("weiboFriendships").put(server().state.nextId(), friendship);
    }

    /** The new user's avatar set as the account screen sets it (a profile without one may follow nobody). */
    private static void completeProfile() {
        // The callback's answer is collected in an AtomicReference: "ok" on success or the error's
        // detail on failure. The wait ends once either is set, and the assertion then shows the
        // server's detail if the update failed.
        AtomicReference<String> result = new AtomicReference<String>();
        UserController.getInstance().updateAvatar(AccountManager.getInstance().getLoginAccount(), server().url() + "/files/avatar", new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean ok) {
                result.set("ok");
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                result.set(e.getDetail());
            }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    private static String nickName(State.Account account) {
        return account.user.get("nickName").getAsString();
    }

    private static String text(View row, int id) {
        // A local helper that takes the row view itself rather than an activity, because adapter
        // rows are not part of any activity's views.
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The direction matters: a row counts only when uid is me and friendUid is other.
     */
    private static boolean follows(State.Account me, State.Account other) {
        for (JsonObject follow : server().state.table("follow").values()) {
            if (follow.get("uid").getAsLong() == me.uid() && follow.get("friendUid").getAsLong() == other.uid()) {
                return true;
            }
        }
        return false;
    }

    private static boolean shared(State.Account me) {
        // Any thirdShares row with this uid counts, whatever platform it names.
        for (JsonObject share : server().state.table("thirdShares").values()) {
            if (share.get("uid").getAsLong() == me.uid()) {
                return true;
            }
        }
        return false;
    }

    /** The phone's address book, as the contacts app's provider answers: names and numbers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Row i of the list becomes contact _ID i + 1, and the number query maps that id back to
         * the same index.
         */
        static final List<String[]> sContacts = new ArrayList<String[]>();

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be created with no setup.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The Contacts URI returns ids and names; any other URI is treated as a phone number
            // lookup for a single contact.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (int i = 0; i < sContacts.size(); i++) {
                    cursor.addRow(new Object[]{i + 1, sContacts.get(i)[0]});
                }
                return cursor;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The selection must read exactly "contact_id=" plus a number; for example
            // "contact_id=2" returns the second entry's number, and any other form throws
            // NumberFormatException from parseInt.
            int id = Integer.parseInt(selection.substring("contact_id=".length()));
            cursor.addRow(new Object[]{sContacts.get(id - 1)[1]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries: getType, insert, delete and update return null or
            // 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
