package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.BarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.person.UserSpaceActivity;
import callara.client.android.petstar.ui.users.AddFriendActivity;
import callara.client.android.uilibrary.titlebar.TitleBar;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ShellSession.text;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The QR card (job 38): my card is drawn, saved to the gallery and shared to WeChat (its client
 * present; the share recorded on the server stand-in); another user's card shows them as the
 * server has them, and a card without a user closes. Scanning a QR code (job 32): the card another
 * user's screen draws, seen by the camera, opens that user's space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class QRcodeTest {

    /**
     * Builds the card screen and runs it through setup, using the intent that started yields for
     * the host and QRcodeActivity; every caller launches on that host first, so the intent carries
     * that launch's extras.
     */
    private static QRcodeActivity open(Activity host) {
        return Robolectric.buildActivity(QRcodeActivity.class, started(host, QRcodeActivity.class)).setup().get();
    }

    /**
     * Opens the title bar's right-hand menu and picks the entry with the given text; the first
     * await covers the sheet appearing after the click, since the entry cannot be clicked before
     * it is in the decor view.
     */
    private static void menu(QRcodeActivity card, String entry) throws InterruptedException {
        pause();
        ((TitleBar) card.findViewById(R.id.titleBar)).getRightView().performClick();
        await(() -> viewWithText(card.getWindow().getDecorView(), entry) != null);
        viewWithText(card.getWindow().getDecorView(), entry).performClick();
        // The sheet is gone once its closing animation has run.
        await(() -> viewWithText(card.getWindow().getDecorView(), entry) == null);
    }

    @Test
    public void myCardIsSavedAndSharedToWeChat() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRcodeActivity.launch(host);
        QRcodeActivity card = open(host);
        // The signed-up account is the one the card shows, so the uid label reads its uid.
        assertEquals(String.valueOf(account.uid()), text(card, R.id.uid));
        // The code image is drawn after the screen opens, so the drawable is waited for before any
        // menu action relies on it.
        await(() -> ((ImageView) card.findViewById(R.id.qrcode)).getDrawable() != null);

        // A phone with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saving runs only after external storage has been set to mounted just above.
        menu(card, card.getString(R.string.pet_text_362));
        // The success toast comes from a format string; dropping its %s placeholder leaves the
        // fixed text the toast is expected to start with.
        await(() -> lastToast().startsWith(card.getString(R.string.pet_text_739).replace("%s", "")));

        // A package under this name is registered so the share sheet finds the chat client
        // installed and offers its item.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        menu(card, card.getString(R.string.pet_text_1335));
        // The share item is polled until it is laid out and visible, because the sheet opens after
        // the menu click returns.
        await(() -> {
            View item = card.getWindow().getDecorView().findViewById(R.id.wechat_layout);
            return item != null && item.isShown();
        });
        card.getWindow().getDecorView().findViewById(R.id.wechat_layout).performClick();
        await(() -> card.getString(R.string.pet_text_867).equals(lastToast()));
        // The share leaves an ACTION_SEND intent aimed at the installed package as the next
        // started activity.
        Intent sent = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        // The server records the share asynchronously; the poll looks for a thirdShares record
        // whose uid and itemId are both this account's uid and whose shareType is 4.
        await(() -> {
            for (JsonObject share : server().state.table("thirdShares").values()) {
                if (share.get("uid").getAsLong() == account.uid() && share.get("itemId").getAsLong() == account.uid()
                        && share.get("shareType").getAsInt() == 4) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void anotherUsersCardShowsThemAndACardWithoutAUserCloses() throws Exception {
        // Two accounts are signed up and the card is opened for the first, whose uid and nickname
        // must come back from the server as stored.
        State.Account other = signUp(newMobile(), "secret2");
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRcodeActivity.launch(host, other.uid(), null);
        QRcodeActivity card = open(host);
        await(() -> String.valueOf(other.uid()).equals(text(card, R.id.uid)));
        assertEquals(other.user.get("nickName").getAsString(), text(card, R.id.nickname));

        // A uid of 0 gives a card without a user: the screen finishes during setup instead of
        // showing one.
        QRcodeActivity.launch(host, 0, null);
        assertTrue(open(host).isFinishing());
    }

    @Test
    public void aScannedUserCardOpensThatUsersSpace() throws Exception {
        State.Account other = signUp(newMobile(), "secret2");
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRcodeActivity.launch(host, other.uid(), null);
        QRcodeActivity card = open(host);
        await(() -> ((ImageView) card.findViewById(R.id.qrcode)).getDrawable() != null);
        // The bitmap of the other user's card is kept as the code the camera will see.
        Bitmap code = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode)).getDrawable()).getBitmap();

        // A phone with a back camera the user lets the app use.
        Camera.CameraInfo back = new Camera.CameraInfo();
        // A back-facing camera with orientation 90 is registered at index 0 and camera permission
        // is granted, so the capture screen can open it.
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        AddFriendActivity addFriend = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        pause();
        ((TitleBar) addFriend.findViewById(R.id.titleBar)).getRightView().performClick();
        // The add-friend screen's right-hand title button starts the capture screen, which is
        // built from that started intent.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started(addFriend, CaptureActivity.class)).setup().get();

        // Once the scanner has opened the camera and laid its preview surface out to the camera's
        // frame, the surface reports its size, as a device's does.
        BarcodeView scanner = capture.findViewById(R.id.zxing_barcode_surface);
        // The surface is used only once the scanner has a framing rect and no pending layout,
        // because the size reported below is read from that layout.
        await(() -> scanner.getPreviewFramingRect() != null && !scanner.isLayoutRequested());
        SurfaceView surface = (SurfaceView) scanner.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Each callback the scanner registered on the holder is told the surface exists. The
        // holder then reports a change to the view's laid-out size, so the scanner can start its
        // preview on it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
        // The Camera object is reached by reflection through the scanner's camera instance and its
        // manager, since ShadowCamera needs that object to deliver preview frames.
        Object manager = ReflectionHelpers.callInstanceMethod(scanner.getCameraInstance(), "getCameraManager");
        Camera camera = ReflectionHelpers.callInstanceMethod(manager, "getCamera");
        ShadowCamera shadowCamera = shadowOf(camera);
        await(shadowCamera::isPreviewing);

        // The camera's preview frames show the card until the scanner has read it.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the preview size held in the camera parameters, the size the
        // scanner receives frames at.
        byte[] frame = frame(code, size.width, size.height);
        // The frame is fed again on every poll until the capture screen finishes, so the test does
        // not depend on which delivery the scanner decodes.
        await(() -> {
            shadowCamera.invokePreviewCallback(frame);
            return capture.isFinishing();
        });
        // The scanner opens the scanned user's space, passing their uid as the "uid" extra.
        Intent space = started(capture, UserSpaceActivity.class);
        assertEquals(other.uid(), space.getLongExtra("uid", 0));
    }

    /** An NV21 preview frame showing the card's code in its middle half on white. */
    private static byte[] frame(Bitmap code, int width, int height) {
        // Lays out a Y plane of width*height bytes followed by width*height/2 bytes of interleaved
        // chroma, all chroma at 128 so the image is grey. The card is scaled into a centred square
        // half the shorter side. For example, with 640x480 the side is 240, left 200 and top 120,
        // and frame pixel (200,120) samples bitmap pixel (0,0).
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int side = Math.min(width, height) / 2;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = 255;
                if (x >= left && x < left + side && y >= top && y < top + side) {
                    int pixel = code.getPixel((x - left) * code.getWidth() / side, (y - top) * code.getHeight() / side);
                    int alpha = Color.alpha(pixel);
                    // Luma uses the 299/587/114 weights, then blends by alpha onto white: a
                    // transparent pixel gives 255 and an opaque black one gives 0.
                    int own = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    luma = (own * alpha + 255 * (255 - alpha)) / 255;
                }
                frame[y * width + x] = (byte) luma;
            }
        }
        return frame;
    }
}
