/*
 * Tests liking a share by double-tapping its photo on the share detail screen. photoShare encodes
 * a 64 by 64 PNG, stores it in the server's files under one fixed name and creates a new user's
 * share that points at its URL. photoOf opens the detail and waits until both the text and the
 * first grid image are present. A logged-in viewer's double tap must add the viewer to likeUids.
 * After logout, the app's visitor session must instead start StartActivity and leave likeUids
 * empty.
 */
package callara.client.android.petstar.ui.dynamic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.dynamic.share.ShareDetailActivity;
import callara.client.android.petstar.ui.login.StartActivity;

import static callara.client.android.petstar.ui.dynamic.ShowTabSession.await;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.logIn;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.record;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.server;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.share;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.shows;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.tap;
import static callara.client.android.petstar.ui.dynamic.ShowTabSession.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Liking by a double tap on a share's photo (job 19); a visitor doing so is sent to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    /** A share of a new user with a photo the stand-in keeps; its id. */
    private static long photoShare(String content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compression quality has no effect on PNG, which is lossless; the bytes only need to
        // decode as an image.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The fixed name means every call overwrites the same file, so each share made here points
        // at identical bytes.
        server().state.files.put("photo.png", out.toByteArray());
        return share(user("Bella"), content, server().url() + "/files/photo.png");
    }

    /** The share's detail with its photo shown; the photo. */
    private static View photoOf(long shareId, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailActivity.class).putExtra("shareId", shareId);
        ShareDetailActivity screen = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
        // The wait covers both the text and the first grid child, so the photo view exists before
        // it is returned.
        await(() -> shows(screen.findViewById(R.id.recycler_view), content) && screen.findViewById(R.id.simple_grid_child_1) != null);
        return screen.findViewById(R.id.simple_grid_child_1);
    }

    private static boolean liked(long shareId, long uid) {
        // Gson compares JsonPrimitive numbers by value, so the uid matches however it was stored.
        return record("share", shareId).getAsJsonArray("likeUids").contains(new JsonPrimitive(uid));
    }

    @Test
    public void doubleTappingThePhotoLikesTheShare() throws Exception {
        long shareId = photoShare("Max on the sofa");
        long me = logIn("Ann");
        View photo = photoOf(shareId, "Max on the sofa");

        // One click through performClick and one through tap close together make the double tap.
        photo.performClick();
        tap(photo);
        await(() -> liked(shareId, me));
    }

    @Test
    public void aVisitorIsSentToLogInAndLikesNothing() throws Exception {
        long shareId = photoShare("Max in the garden");
        // Logged out: the app browses on with a visitor session of its own.
        BaseApplication.appLike.logout(null);
        // Waits until the account is a visitor and has a non-empty session key, so the share
        // detail can load without a login.
        await(() -> AccountManager.getInstance().getLoginAccount().isVistor()
                && !TextUtils.isEmpty(AccountManager.getInstance().getLoginAccount().getSessionKey()));
        View photo = photoOf(shareId, "Max in the garden");
        // Drains every Intent started so far, so the read after the tap sees only the one the tap
        // caused.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened before the tap
        }

        photo.performClick();
        tap(photo);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        // The like list must stay empty, because the visitor's tap starts the login screen instead
        // of sending a like.
        assertTrue(record("share", shareId).getAsJsonArray("likeUids").size() == 0);
    }
}
