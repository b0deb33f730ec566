/*
 * Drives the sticker store and the pack management screen in one flow. A user with 100 coins takes
 * two packs, and the test waits until both are unpacked locally. It then drags one pack's sort
 * handle below the other and removes a pack, sending touch events straight to the ListView.
 * Results are checked in the server's face and faceBuy records, whose seq and deleted fields must
 * show the new order and the removal.
 */
package callara.client.android.petstar.ui.face;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.store.local.sharepre.FacePreferencesStore;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import standin.server.State;

import static callara.client.android.petstar.ui.news.NewsSession.await;
import static callara.client.android.petstar.ui.news.NewsSession.click;
import static callara.client.android.petstar.ui.news.NewsSession.confirmDialog;
import static callara.client.android.petstar.ui.news.NewsSession.logIn;
import static callara.client.android.petstar.ui.news.NewsSession.open;
import static callara.client.android.petstar.ui.news.NewsSession.record;
import static callara.client.android.petstar.ui.news.NewsSession.row;
import static callara.client.android.petstar.ui.news.NewsSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My sticker packs: the packs bought and downloaded from the store are listed, reordered
 * by their handles and removed, on the server stand-in too. A class of its own, as the sticker
 * downloader's service keeps state of earlier tests in one JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class FaceManageTest {

    @After
    public void tearDown() {
        FileDownloader.getImpl().unBindService();
    }

    /** The row of the list (a child of the ListView) showing the text. */
    private static View listRow(ListView list, String text) {
        // Returns null when no view under the list shows the text; the awaits below use that to
        // tell when a row has appeared or gone.
        View view = viewWithText(list, text);
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A touch of the finger on the list at the centre of the row's view of that id (or at y). */
    private static void touch(ListView list, int action, View row, int id, float y) {
        View target = row.findViewById(id);
        // Coordinates are made relative to the list by adding each view's left and top on the way
        // up the parent chain; for a 40-wide handle at left 300 inside a row at left 0, x is 20 +
        // 300 = 320.
        float x = target.getWidth() / 2f;
        float top = target.getHeight() / 2f;
        for (View view = target; view != list; view = (View) view.getParent()) {
            x += view.getLeft();
            top += view.getTop();
        }
        // A negative y means the vertical centre of the target is used; a move or an up can
        // instead pass an absolute y inside the list, such as the middle of another row.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y < 0 ? top : y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void myPacksAreReorderedAndOneRemoved() {
        State.Account me = logIn("Sticker keeper");
        // Coins are set on the server's account before the store opens, so both packs can be
        // taken.
        me.coin = 100;
        FaceCenterActivity store = open(FaceCenterActivity.class, FaceCenterActivity::launch);
        await(() -> row(store.findViewById(R.id.face_list), "Sleepy cats") != null);
        click(row(store.findViewById(R.id.face_list), "Happy paws").findViewById(R.id.download_button));
        click(row(store.findViewById(R.id.face_list), "Sleepy cats").findViewById(R.id.download_button));
        confirmDialog();
        Account account = AccountManager.getInstance().getLoginAccount();
        // downloaded and unpacked (the downloader reports on the main thread as time passes)
        await(() -> {
            // Each poll moves the main looper's clock on by 16 ms, so downloader callbacks posted
            // for later get to run; the condition needs both packs in the use list and both
            // unpacked locally.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return FacePreferencesStore.getFaceUserList(account) != null && FacePreferencesStore.getFaceUserList(account).useList.size() == 2
                && account.getFaceMapStoreManager().isLocalSourceExist(FacePreferencesStore.getFaceUserList(account).useList.get(0))
                && account.getFaceMapStoreManager().isLocalSourceExist(FacePreferencesStore.getFaceUserList(account).useList.get(1));
        });

        FaceManageActivity manage = open(FaceManageActivity.class, FaceManageActivity::launch);
        ListView list = manage.findViewById(R.id.face_sort_list);
        await(() -> listRow(list, "Happy paws") != null && listRow(list, "Sleepy cats") != null);
        // Which pack the list shows first is not fixed, so the name is read from the child at
        // index 1 and the other name is worked out from it.
        String first = ((TextView) list.getChildAt(1).findViewById(R.id.face_name)).getText().toString();
        String second = first.equals("Happy paws") ? "Sleepy cats" : "Happy paws";
        // sort: the first pack dragged by its handle below the second, then done
        TitleBar title = manage.findViewById(R.id.titleBar);
        click(title.getRightView());
        await(() -> listRow(list, first).findViewById(R.id.sort_button).getVisibility() == View.VISIBLE);
        View to = listRow(list, second);
        touch(list, MotionEvent.ACTION_DOWN, listRow(list, first), R.id.sort_button, -1);
        // The move and the up land at the vertical middle of the second row, which drops the
        // dragged pack below it.
        touch(list, MotionEvent.ACTION_MOVE, listRow(list, first), R.id.sort_button, to.getTop() + to.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, listRow(list, first), R.id.sort_button, to.getTop() + to.getHeight() / 2f);
        click(title.getRightView());
        long firstId = record("face", "name", first).get("id").getAsLong();
        // After the drag, the first pack's purchase must carry seq 1 and the second pack's seq 0.
        await(() -> record("faceBuy", "faceId", firstId).get("seq").getAsInt() == 1);
        assertEquals(0, record("faceBuy", "faceId", record("face", "name", second).get("id").getAsLong()).get("seq").getAsInt());

        // remove the one now first
        await(() -> listRow(list, second).findViewById(R.id.remove_button).getVisibility() == View.VISIBLE);
        // The remove button is pressed through the list's own touch dispatch, in the same way as
        // the sort handle.
        touch(list, MotionEvent.ACTION_DOWN, listRow(list, second), R.id.remove_button, -1);
        touch(list, MotionEvent.ACTION_UP, listRow(list, second), R.id.remove_button, -1);
        await(() -> listRow(list, second) == null);
        assertTrue(record("faceBuy", "faceId", record("face", "name", second).get("id").getAsLong()).get("deleted").getAsBoolean());
        assertFalse(record("faceBuy", "faceId", firstId).get("deleted").getAsBoolean());
    }
}
