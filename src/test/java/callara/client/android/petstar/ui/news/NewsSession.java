package callara.client.android.petstar.ui.news;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.petstar.ui.person.StandInSession;
import callara.client.android.petstar.ui.services.ServicesSession;
import standin.server.StandInServer;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the news, party, walk, sticker, gift, coin and mall screens: the server
 * stand-in (the one of StandInSession, the app's hosts pointed at it), users logged in through
 * the app's own login, screens opened by their own launch methods, and waiting for the app's
 * background work.
 */
public final class NewsSession {

    private NewsSession() {
    }

    /** The stand-in the person and pet tests' session started (one a test JVM). */
    public static StandInServer server() {
        return StandInSession.server();
    }

    /** A new user of the stand-in, not logged in. */
    public static State.Account newUser(String nickName) {
        State state = server().state;
        State.Account account = new State.Account();
        account.loginType = 1;
        account.name = String.valueOf(13900000000L + state.nextId());
        account.password = "";
        account.countryCode = "86";
        account.user.addProperty("uid", state.nextId());
        account.user.addProperty("nickName", nickName);
        account.user.addProperty("icon", "http://icon.example/" + nickName);
        account.user.addProperty("gender", 1);
        account.user.add("pets", new JsonArray());
        state.accounts.put(account.uid(), account);
        return account;
    }

    /**
     * The app as it is before a login: hosts on the stand-in, a visitor session.
     */
    public static void start() {
        // Other test classes may have pointed the app at their own stand-in meanwhile.
        System.setProperty("petstar.server", server().url());
        idle();
        // The sticker downloads' FileDownloader service, run in this process as it is on a phone.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : FileDownloadService.class.getDeclaredClasses()) {
            if (Service.class.isAssignableFrom(type)) {
                Intent intent = new Intent(app, type);
                Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
            }
        }
        HttpProtocolFactory.getInstance().refreshHostCache();
        final AtomicReference<String> result = new AtomicReference<String>();
        new Thread(() -> {
            try {
                UserController.getInstance().vistorLoginSync(AccountManager.getInstance().getLoginAccount());
                result.set("ok");
            } catch (ClientException e) {
                result.set(e.getDetail());
            }
        }).start();
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
    }

    /** A new user logged in by UserController.login as the login screen does. */
    public static State.Account logIn(String nickName) {
        return logIn(newUser(nickName));
    }

    /** The user (made by newUser, perhaps with pets added) logged in as the login screen does. */
    public static State.Account logIn(State.Account account) {
        start();
        ServicesSession.logInUntilItStays(account, "");
        return account;
    }

    /** The first record of a stand-in table whose field has the value. */
    public static JsonObject record(String table, String field, Object value) {
        for (JsonObject record : server().state.table(table).values()) {
            if (String.valueOf(value).equals(record.get(field).getAsString())) {
                return record;
            }
        }
        return null;
    }

    /**
     * Opens the screen the way its callers do: launch runs the screen's own launch method from a
     * plain activity, and the Intent it started is opened.
     */
    public static <T extends Activity> T open(Class<T> screen, Consumer<Activity> launch) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(from);
        return opened(from, screen);
    }

    /** As open, from a screen of the app (for launch methods that take one). */
    public static <F extends Activity, T extends Activity> T openFrom(Class<F> fromScreen, Class<T> screen, Consumer<F> launch) {
        F from = Robolectric.buildActivity(fromScreen).setup().get();
        launch.accept(from);
        return opened(from, screen);
    }

    /** The list row (a child of its RecyclerView) that shows the text, or null. */
    public static View row(View list, String text) {
        View view = viewWithText(list, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the screen that from started last, by that Intent. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The Intent of the screen that from started last, checked for its class. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper until the condition holds (the app's executors run meanwhile), at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Clicks the view once the app's fast-click guards (they drop clicks within 666 ms of the
     * last one) let it through.
     */
    public static void click(View view) {
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
        view.performClick();
    }

    /**
     * Waits until the web view of the screen has been given its page, then reports the page
     * loaded as the phone's web engine does; the page's HTML.
     */
    public static String pageLoaded(WebView web) {
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Runs the main looper. Under Robolectric FileDownloader's service (the sticker downloads)
     * gets no binder when it was bound before start() gave it one, e.g. by an earlier test, and
     * its connection callback then throws; that callback is skipped.
     */
    private static void idle() {
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            if (!e.getStackTrace()[0].getClassName().startsWith("com.liulishuo.filedownloader")) {
                throw e;
            }
            idle();
        }
    }

    public static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Presses the positive button of the dialog shown last, once it shows. */
    public static void confirmDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Lays the list out on a 1080 x 4000 screen, so its rows exist. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The view showing the text under root (rows of laid-out lists included), or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            layOut((RecyclerView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The TextView under root (rows of laid-out lists included) whose text holds part, or null. */
    public static View viewContaining(View root, String part) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(part)) {
            return root;
        }
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null) {
            layOut((RecyclerView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewContaining(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean shows(View root, String text) {
        return viewWithText(root, text) != null;
    }
}
