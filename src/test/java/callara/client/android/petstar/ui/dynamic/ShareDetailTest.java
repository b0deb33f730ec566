/*
 * Opens the share detail screen by share id under Robolectric and checks its list, comment input,
 * long-press comment menu, title bar menu and share panel against rows created in and read back
 * from the ShowTabSession server. Shares and comments are created with share() and as() before the
 * screen opens, and logIn sets who is viewing, which decides what the menus offer: the author can
 * delete a comment or the share, while others can only copy a comment, report the share or send
 * its author a gift. Checks that depend on loading poll through await, and loaded() also waits for
 * the input bar.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.gift.GiftSendActivity;
import callara.client.android.petstar.ui.person.other.ReportActivity;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.as;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tapText;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.lastToast;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.record;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.row;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.share;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A share in detail (jobs 17, 21, 24, 25, 27, 28): opened by its intent, its comments,
 * commenting, deleting a comment (others only copy it) and the share; a share that is gone;
 * another's share shared to WeChat, reported, or its author sent a gift.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDetailTest {

    private static ShareDetailActivity open(long shareId) {
        // The screen reads its share from the long "shareId" extra; setup() starts it, which
        // begins loading at once.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtra("shareId", shareId);
        return Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
    }


    /** The screen has its content, and (once the detail has loaded) its input bar and menu. */
    private static boolean loaded(ShareDetailActivity screen, String text) {
        // Both conditions are needed: the text proves the list has drawn, and the visible input
        // bar means the detail finished loading, so taps on the input or menu are not lost.
        return shows(screen.findViewById(R.id.recycler_view), text) && screen.findViewById(R.id.input_bar).getVisibility() == View.VISIBLE;
    }

    private static long comments(long shareId, String content) {
        // Counts the share's comments whose content matches exactly; 0 means deleted or never
        // sent.
        return server().state.table("shareReview").values().stream()
                .filter(r -> r.get("shareId").getAsLong() == shareId && r.get("content").getAsString().equals(content)).count();
    }

    @Test
    public void showsTheShareAndItsComments() throws Exception {
        long author = user("Bella");
        long shareId = share(author, "Max learned to sit", null);
        // The comment is posted as another user through the same endpoint the app uses, so the
        // viewer sees someone else's comment.
        as(user("Carl"), "share/reviewShare", "{\"shareId\":" + shareId + ",\"reviewType\":1,\"content\":\"Good boy\"}");
        logIn("Ann");

        ShareDetailActivity screen = open(shareId);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> shows(list, "Max learned to sit"));
        await(() -> row(list, "Good boy") != null);
    }

    @Test
    public void aCommentIsSentAndABlankOneIsNot() throws Exception {
        long shareId = share(user("Bella"), "Max learned to sit", null);
        logIn("Ann");
        ShareDetailActivity screen = open(shareId);
        await(() -> loaded(screen, "Max learned to sit"));
        EditText input = screen.findViewById(R.id.message_edit);

        // Three spaces are sent first and must be dropped as blank before the real comment is
        // sent.
        input.setText("   ");
        tap(screen.findViewById(R.id.done_input_text));
        input.setText("So clever!");
        tap(screen.findViewById(R.id.done_input_text));

        await(() -> comments(shareId, "So clever!") == 1);
        // The share ends with only one comment, which shows the blank one never reached the
        // server.
        assertEquals(1, server().state.table("shareReview").values().stream().filter(r -> r.get("shareId").getAsLong() == shareId).count());
    }

    @Test
    public void theAuthorDeletesACommentByLongPress() throws Exception {
        // logIn returns the viewer's id, so Ann is the share's author here.
        long shareId = share(logIn("Ann"), "Max learned to sit", null);
        as(user("Carl"), "share/reviewShare", "{\"shareId\":" + shareId + ",\"reviewType\":1,\"content\":\"Spam here\"}");
        ShareDetailActivity screen = open(shareId);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> shows(list, "Max learned to sit"));
        await(() -> row(list, "Spam here") != null);

        // A long press on the comment text opens the comment menu as a MaterialDialog.
        row(list, "Spam here").findViewById(R.id.comment_content).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The author's menu has a second item, and selecting index 1 must remove the comment on
        // the server.
        menu.onItemSelected(menu, new View(screen), 1, menu.getItems().get(1), false);

        await(() -> comments(shareId, "Spam here") == 0);
    }

    @Test
    public void anotherUsersCommentCanOnlyBeCopied() throws Exception {
        long shareId = share(user("Bella"), "Max learned to sit", null);
        as(user("Carl"), "share/reviewShare", "{\"shareId\":" + shareId + ",\"reviewType\":1,\"content\":\"Good boy\"}");
        logIn("Ann");
        ShareDetailActivity screen = open(shareId);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        await(() -> loaded(screen, "Max learned to sit") && row(list, "Good boy") != null);

        row(list, "Good boy").findViewById(R.id.comment_content).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // For a viewer who is neither the comment's nor the share's author, the menu holds a
        // single item.
        assertEquals(1, menu.getItems().size());
        menu.onItemSelected(menu, new View(screen), 0, menu.getItems().get(0), false);

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The only item copies the comment text to the clipboard.
        assertEquals("Good boy", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying leaves the comment in place.
        assertEquals(1, comments(shareId, "Good boy"));
    }

    @Test
    public void theAuthorDeletesTheShareFromTheMenu() throws Exception {
        long shareId = share(logIn("Ann"), "Max learned to sit", null);
        ShareDetailActivity screen = open(shareId);
        await(() -> loaded(screen, "Max learned to sit"));

        // The title bar's right view opens the menu; the delete item is tapped by its text, then
        // confirmed.
        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
        tapText(screen, screen.getString(R.string.pet_text_48));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // The share row must be gone from the server and the screen closing.
        await(() -> record("share", shareId) == null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aShareThatIsGoneClosesTheScreen() throws Exception {
        logIn("Ann");
        // No share was created with this id, so loading finds nothing.
        ShareDetailActivity screen = open(424242L);
        await(screen::isFinishing);
        // A missing share closes the screen and shows this toast.
        assertEquals(screen.getString(R.string.pet_text_662), lastToast());
    }

    private static boolean panelShown(ShareDetailActivity screen) {
        // The panel is looked up from the window's decor view, and isShown() is true only when it
        // and all its ancestors are visible.
        View weChat = screen.getWindow().getDecorView().findViewById(R.id.wechat_layout);
        return weChat != null && weChat.isShown();
    }

    private static void menu(ShareDetailActivity screen, int item) {
        tap(((TitleBar) screen.findViewById(R.id.titleBar)).getRightView());
        tapText(screen, screen.getString(item));
    }

    @Test
    public void aShareIsSharedToWeChatAndTheBackKeyClosesThePanelFirst() throws Exception {
        long shareId = share(user("Bella"), "Max learned to sit", null);
        long me = logIn("Ann");
        // Installing a package with this name makes WeChat appear installed, so the
        // share-to-WeChat path is offered.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ShareDetailActivity screen = open(shareId);
        await(() -> loaded(screen, "Max learned to sit"));

        menu(screen, R.string.pet_text_981);
        await(() -> panelShown(screen));
        tap(screen.getWindow().getDecorView().findViewById(R.id.wechat_layout));
        // A toast confirms the share before the send intent is checked.
        await(() -> screen.getString(R.string.pet_text_867).equals(lastToast()));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send intent is an ACTION_SEND aimed at that one package.
        assertEquals("com.tencent.mm", sent.getPackage());
        // The server must record the share with the viewer's uid, this share as itemId, and the
        // shareId and shareType values this path sends.
        await(() -> server().state.table("thirdShares").values().stream().anyMatch(t -> t.get("uid").getAsLong() == me
                && t.get("itemId").getAsLong() == shareId && t.get("shareId").getAsInt() == 1 && t.get("shareType").getAsInt() == 4));

        menu(screen, R.string.pet_text_981);
        await(() -> panelShown(screen));
        // The back key with the panel open hides the panel and leaves the screen open.
        screen.onBackPressed();
        await(() -> !panelShown(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anotherUsersShareIsReportedAndItsAuthorSentAGift() throws Exception {
        long author = user("Bella");
        long shareId = share(author, "Max learned to sit", null);
        logIn("Ann");
        ShareDetailActivity screen = open(shareId);
        await(() -> loaded(screen, "Max learned to sit"));

        menu(screen, R.string.pet_text_742);
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the share id as "reportId" and 1 as "type"; a default of 0
        // fails the check if either extra is missing.
        assertEquals(shareId, report.getLongExtra("reportId", 0));
        assertEquals(1, report.getIntExtra("type", 0));

        menu(screen, R.string.pet_text_2101);
        Intent gift = shadowOf(screen).getNextStartedActivity();
        assertEquals(GiftSendActivity.class.getName(), gift.getComponent().getClassName());
        // The gift screen receives the share's author, not the viewer, as "uid".
        assertEquals(author, gift.getLongExtra("uid", 0));
    }
}
