package callara.client.android.petstar.ui.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import callara.client.android.petstar.R;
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
 * server has them, and a card without a user closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class QRcodeTest {

    private static QRcodeActivity open(Activity host) {
        return Robolectric.buildActivity(QRcodeActivity.class, started(host, QRcodeActivity.class)).setup().get();
    }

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
        assertEquals(String.valueOf(account.uid()), text(card, R.id.uid));
        await(() -> ((ImageView) card.findViewById(R.id.qrcode)).getDrawable() != null);

        // A phone with its storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        menu(card, card.getString(R.string.pet_text_362));
        await(() -> lastToast().startsWith(card.getString(R.string.pet_text_739).replace("%s", "")));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        menu(card, card.getString(R.string.pet_text_1335));
        await(() -> {
            View item = card.getWindow().getDecorView().findViewById(R.id.wechat_layout);
            return item != null && item.isShown();
        });
        card.getWindow().getDecorView().findViewById(R.id.wechat_layout).performClick();
        await(() -> card.getString(R.string.pet_text_867).equals(lastToast()));
        Intent sent = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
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
        State.Account other = signUp(newMobile(), "secret2");
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QRcodeActivity.launch(host, other.uid(), null);
        QRcodeActivity card = open(host);
        await(() -> String.valueOf(other.uid()).equals(text(card, R.id.uid)));
        assertEquals(other.user.get("nickName").getAsString(), text(card, R.id.nickname));

        QRcodeActivity.launch(host, 0, null);
        assertTrue(open(host).isFinishing());
    }
}
