/*
 * Drives the app's web-page screens under a zh-rCN configuration and checks what each one loads,
 * shows and starts. The helpers take the first child of webLayout as the YCWebView and read its
 * last loaded URL through Robolectric's shadow. Page-finished and link-tap events are delivered by
 * calling the page's WebViewClient directly. The task-page tests open the same screen twice,
 * before and after the task's record exists on the server, and compare the button text and what a
 * tap starts. The other tests check query parameters, link routing, toasts, and a payment
 * redirect.
 */
package callara.client.android.petstar.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.coin.CoinTasksActivity;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.person.me.AuthConditionActivity;
import callara.client.android.petstar.ui.pet.me.AddPetActivity;
import callara.client.android.petstar.ui.setting.theme.ThemeListActivity;
import callara.client.android.petstar.ui.sign.SignActivity;
import dravidor.client.android.webview.YCWebView;
import standin.server.State;

import static callara.client.android.petstar.ShellSession.newMobile;
import static callara.client.android.petstar.ShellSession.pause;
import static callara.client.android.petstar.ShellSession.signUp;
import static callara.client.android.petstar.ShellSession.start;
import static callara.client.android.petstar.ShellSession.started;
import static callara.client.android.petstar.ui.person.StandInSession.addPet;
import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.lastToast;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static callara.client.android.petstar.ui.person.StandInSession.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app web pages (jobs 36, 42, 43, 46): a coin task's page and the sign-in task's page lead to
 * where the task is done until it is done; a page gets the common parameters and the shop's
 * signature, a breed's wiki its page from the server stand-in, its app links are routed; a mall
 * order paid from its page comes back unpaid from the payment stand-in; the authentication
 * conditions lead to the form. The web engine's page-finished and link callbacks are called as
 * the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WebPagesTest {

    /**
     * Assumes the web view is the first child of webLayout; any other layout there makes the cast
     * throw.
     */
    private static YCWebView web(Activity screen) {
        return (YCWebView) ((ViewGroup) screen.findViewById(R.id.webLayout)).getChildAt(0);
    }

    /**
     * String.valueOf turns a URL that is not loaded yet into the text "null". contains and
     * startsWith checks on it then fail instead of throwing.
     */
    private static String loaded(Activity screen) {
        return String.valueOf(shadowOf(web(screen)).getLastLoadedUrl());
    }

    private static void pageFinished(Activity screen) {
        // The event is delivered by hand with the last loaded URL, because Robolectric's shadow
        // web view does not call its client's callbacks itself.
        shadowOf(web(screen)).getWebViewClient().onPageFinished(web(screen), loaded(screen));
    }

    /** The page's link tapped: the engine asks the app first. */
    private static boolean tapLink(Activity screen, String url) {
        return shadowOf(web(screen)).getWebViewClient().shouldOverrideUrlLoading(web(screen), url);
    }

    /**
     * setup() runs the screen through create, start and resume before the test reads it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void coinTaskPageLeadsToItsTaskUntilTheTaskIsDone() throws Exception {
        signUp(newMobile(), "secret1");
        CoinTasksActivity tasks = Robolectric.buildActivity(CoinTasksActivity.class).setup().get();
        // The task row's text appears only after the task list loads, so the test waits for it.
        await(() -> viewWithText(tasks.findViewById(R.id.recycler_view), "Add a pet (0/1)") != null);
        pause();
        viewWithText(tasks.findViewById(R.id.recycler_view), "Add a pet (0/1)").performClick();
        Intent intent = started(tasks, CoinTaskWebViewActivity.class);
        CoinTaskWebViewActivity page = open(CoinTaskWebViewActivity.class, intent);
        // The URL is the failure message, so a missing petVer=442 shows the whole URL.
        assertTrue(loaded(page), loaded(page).contains("petVer=442"));
        TextView button = page.findViewById(R.id.task_button);
        await(() -> "Add a pet".equals(button.getText().toString()));
        pause();
        button.performClick();
        started(page, AddPetActivity.class);

        addPet("Momo");
        // The page is reopened with the same intent. Only the pet added in between differs, so the
        // button text reflects the server's new task state.
        CoinTaskWebViewActivity done = open(CoinTaskWebViewActivity.class, intent);
        TextView doneButton = done.findViewById(R.id.task_button);
        await(() -> done.getString(R.string.already_completed).equals(doneButton.getText().toString()));
        pause();
        doneButton.performClick();
        // A null next intent means the tap on a completed task started no screen.
        assertEquals(null, shadowOf(done).getNextStartedActivity());
    }

    @Test
    public void signTaskPageLeadsToSigningInUntilSignedToday() throws Exception {
        State.Account account = signUp(newMobile(), "secret1");
        SignTaskWebViewActivity page = open(SignTaskWebViewActivity.class, new Intent());
        await(() -> shadowOf(web(page)).getLastLoadedUrl() != null);
        // The button is read only after onPageFinished is delivered to the page.
        pageFinished(page);
        TextView button = page.findViewById(R.id.task_button);
        assertEquals(page.getString(R.string.pet_text_1194_num), button.getText().toString());
        pause();
        button.performClick();
        started(page, SignActivity.class);

        JsonObject sign = new JsonObject();
        sign.addProperty("days", 1);
        // lastDay is today's date from the device clock in ISO yyyy-MM-dd form. The row is keyed
        // by the account's uid, so this user counts as signed in today.
        sign.addProperty("lastDay", java.time.LocalDate.now().toString());
        server().state.table("signs").put(account.uid(), sign);
        SignTaskWebViewActivity signed = open(SignTaskWebViewActivity.class, new Intent());
        await(() -> shadowOf(web(signed)).getLastLoadedUrl() != null);
        pageFinished(signed);
        assertEquals(signed.getString(R.string.already_completed), ((TextView) signed.findViewById(R.id.task_button)).getText().toString());
        pause();
        signed.findViewById(R.id.task_button).performClick();
        // No screen may start once the user has signed in today.
        assertEquals(null, shadowOf(signed).getNextStartedActivity());
    }

    @Test
    public void pageGetsTheCommonParamsAndTheShopsSignatureAndRoutesItsLinks() throws Exception {
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launch(host, BaseApplication.HOST_SHOP + "/store/goods.do?id=1", "Goods");
        PublicWebViewActivity page = open(PublicWebViewActivity.class, shadowOf(host).getNextStartedActivity());
        String url = loaded(page);
        // The page's own id=1 must survive next to the added petVer, sessionKey and sign
        // parameters.
        assertTrue(url, url.contains("id=1") && url.contains("petVer=442") && url.contains("sessionKey=") && url.contains("sign="));

        // Both links on the app's own scheme return true. The known path starts ThemeListActivity,
        // and the unknown one is also consumed but only shows the no_support_petlink toast.
        assertTrue(tapLink(page, "youchong://theme/list"));
        started(page, ThemeListActivity.class);
        assertTrue(tapLink(page, "youchong://nosuch/link"));
        assertEquals(page.getString(R.string.no_support_petlink), lastToast());

        // The test checks the pet_text_714 toast, not a started outside browser.
        PublicWebViewActivity.launchExternal(page, "http://127.0.0.1/outside");
        assertEquals(page.getString(R.string.pet_text_714), lastToast());
    }

    @Test
    public void anOutsidePageGetsTheCommonParamsButNotTheSessionKey() throws Exception {
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launch(host, "http://news.example.org/story.html", "News");
        String url = loaded(open(PublicWebViewActivity.class, shadowOf(host).getNextStartedActivity()));
        // A host other than the shop still gets petVer but no sessionKey.
        assertTrue(url, url.contains("petVer=442") && !url.contains("sessionKey="));
    }

    @Test
    public void aShopPageGetsItsQueryValuesAsTheyWere() throws Exception {
        signUp(newMobile(), "secret1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launch(host, BaseApplication.HOST_SHOP + "/store/search.do?q=cat%20%26%20dog", "Search");
        PublicWebViewActivity page = open(PublicWebViewActivity.class, shadowOf(host).getNextStartedActivity());
        // The query is sent encoded as cat%20%26%20dog and must decode back to "cat & dog". If %26
        // were turned into a bare &, q would read "cat " and "dog" would become a separate key.
        assertEquals(loaded(page), "cat & dog", Uri.parse(loaded(page)).getQueryParameter("q"));
    }

    @Test
    public void breedWikiLoadsTheBreedsPageFromTheServer() throws Exception {
        // start() opens the app without signing up, so a breed id is taken from the first key of
        // the petBreed table.
        start();
        long breed = server().state.table("petBreed").firstKey();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launchBreedWiki(host, breed, "Breed");
        PublicWebViewActivity page = open(PublicWebViewActivity.class, shadowOf(host).getNextStartedActivity());
        // The id is matched with & on both sides, so a breed id of 12 is not satisfied by id=123.
        await(() -> loaded(page).contains("/wiki/breed.html?") && loaded(page).contains("&id=" + breed + "&"));
    }

    @Test
    public void mallOrderPaidFromItsPageComesBackUnpaid() throws Exception {
        start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublicWebViewActivity.launch(host, BaseApplication.HOST_SHOP + "/store/order.do", "Order");
        PublicWebViewActivity visitorPage = open(PublicWebViewActivity.class, shadowOf(host).getNextStartedActivity());
        // No account exists yet, so the pay link is consumed and the login start screen opens
        // instead.
        assertTrue(tapLink(visitorPage, "youchong://pay/send?type=pay.weixin.app&outTradeId=T1&redirectUrl=http%3A%2F%2F127.0.0.1%2Fpaid%3Fs%3D"));
        started(visitorPage, StartActivity.class);

        State.Account account = signUp(newMobile(), "secret1");
        JsonObject order = new JsonObject();
        order.addProperty("uid", account.uid());
        // The tokenId is built the same way as the outTradeId in the link below, "T-" plus the
        // uid, which ties the payment to this order.
        order.addProperty("tokenId", "T-" + account.uid());
        order.addProperty("goodsId", "mall-1");
        order.addProperty("paid", false);
        server().state.table("orders").put(server().state.nextId(), order);
        PublicWebViewActivity.launch(host, BaseApplication.HOST_SHOP + "/store/order.do", "Order");
        PublicWebViewActivity page = open(PublicWebViewActivity.class, shadowOf(host).getNextStartedActivity());
        assertTrue(tapLink(page, "youchong://pay/send?type=pay.weixin.app&outTradeId=T-" + account.uid()
                + "&redirectUrl=http%3A%2F%2F127.0.0.1%2Fpaid%3Fs%3D"));
        await(() -> loaded(page).startsWith("http://127.0.0.1/paid?s=1"));
        assertFalse(order.get("paid").getAsBoolean());
    }

    @Test
    public void authConditionsLeadToTheForm() throws Exception {
        signUp(newMobile(), "secret1");
        AuthConditionWebViewActivity page = open(AuthConditionWebViewActivity.class, new Intent());
        // A "http" prefix also accepts an https address.
        assertTrue(loaded(page), loaded(page).startsWith("http"));
        pause();
        page.findViewById(R.id.bottom_view).performClick();
        started(page, AuthConditionActivity.class);
    }
}
