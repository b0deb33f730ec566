package callara.client.android.petstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.ui.users.search.ForwardContactsActivity;
import callara.client.android.petstar.ui.webview.PublicWebViewActivity;
import dravidor.client.android.webview.YCWebView;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing (job 44), as a web page asks for it (sns/shareNew): to WeChat with its client present
 * (handed to it, "shared", recorded on the server stand-in), to QZone without QQ (its own toast),
 * to a friend in the app (the contacts to forward to); offline the panel does not open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ThirdShareTest {

    /**
     * The link's targetId (77) and type (4) are what recorded() later matches as itemId and
     * shareId; url and petLink are percent-encoded so their own slashes and colons stay inside one
     * query value.
     */
    private static final String SHARE = "youchong://sns/shareNew?title=Cats&content=All%20about%20cats&icon="
            + "&url=http%3A%2F%2F127.0.0.1%2Fcats&sinaIcon=&insideShare=1&petLink=youchong%3A%2F%2Fnews%2Flist&type=4&targetId=77";

    private static void ask(PublicWebViewActivity page, String link) {
        // Child 0 of webLayout is taken as the page's YCWebView; calling its client's
        // shouldOverrideUrlLoading mimics the page navigating to the link without loading any
        // HTML.
        YCWebView web = (YCWebView) ((ViewGroup) page.findViewById(R.id.webLayout)).getChildAt(0);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    /** Opens the share panel from the page and taps one of its targets. */
    private static void shareTo(PublicWebViewActivity page, int target) {
        ask(page, SHARE);
        // The panel appears later, not within ask(), so this waits until the target exists in the
        // page window's view tree and is actually shown before clicking it.
        await(() -> {
            View item = page.getWindow().getDecorView().findViewById(target);
            return item != null && item.isShown();
        });
        page.getWindow().getDecorView().findViewById(target).performClick();
    }

    /**
     * Scans every stored share and returns on the first row matching this user, item 77, share id
     * 4 and the given shareType; an empty table gives false.
     */
    private static boolean recorded(State.Account account, int shareType) {
        for (JsonObject share : server().state.table("thirdShares").values()) {
            if (share.get("uid").getAsLong() == account.uid() && share.get("itemId").getAsLong() == 77
                    && share.get("shareId").getAsInt() == 4 && share.get("shareType").getAsInt() == shareType) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pageIsSharedToWeChatToAFriendAndNotToQZoneWithoutQQ() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launch(host, BaseApplication.HOST_SHOP + "/cats.html", "Cats");
        // Building the page from the intent the host started gives it the URL and title that
        // launch() put into that intent.
        PublicWebViewActivity page = Robolectric.buildActivity(PublicWebViewActivity.class, started(host, PublicWebViewActivity.class)).setup().get();

        // Installing a bare PackageInfo named com.tencent.mm is enough for the package manager to
        // report that client present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        shareTo(page, R.id.wechat_layout);
        await(() -> page.getString(R.string.pet_text_867).equals(lastToast()));
        // The WeChat share is expected as an ACTION_SEND intent aimed at that package; the server
        // row is awaited because it is written asynchronously.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        await(() -> recorded(account, 4));

        // No QQ package was installed, so this target only shows its own toast.
        shareTo(page, R.id.qq_zone_layout);
        await(() -> page.getString(R.string.third_share_QQZone_QQClientNotExistException).equals(lastToast()));

        // The in-app target opens ForwardContactsActivity and is recorded with shareType 1.
        shareTo(page, R.id.dravidor_layout);
        started(page, ForwardContactsActivity.class);
        await(() -> recorded(account, 1));
    }

    @Test
    public void offlineThePanelDoesNotOpen() throws Exception {
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launch(host, BaseApplication.HOST_SHOP + "/cats.html", "Cats");
        PublicWebViewActivity page = Robolectric.buildActivity(PublicWebViewActivity.class, started(host, PublicWebViewActivity.class)).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ask(page, SHARE);
        // The toast is checked without waiting, so it must be shown within ask(); the missing
        // wechat_layout shows that no panel was added to the window.
        assertEquals(page.getString(R.string.pet_text_1459), lastToast());
        assertEquals(null, page.getWindow().getDecorView().findViewById(R.id.wechat_layout));
    }
}
