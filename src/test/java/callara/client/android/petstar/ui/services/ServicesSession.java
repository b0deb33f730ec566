package callara.client.android.petstar.ui.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.titlebar.TitleBar;
import standin.server.StandInServer;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the services screens: the server stand-in (one per test JVM, the app's hosts
 * pointed at it), users of it logged in through the app's own login, waiting for the app's
 * background work, and the steps the screens share.
 */
public final class ServicesSession {

    private static StandInServer sServer;

    private ServicesSession() {
    }

    public static synchronized State state() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("petstar.server", sServer.url());
        HttpProtocolFactory.getInstance().refreshHostCache();
        return sServer.state;
    }

    /** A user of the stand-in, not logged in here. */
    public static long otherUser(String nickName) {
        State state = state();
        State.Account account = new State.Account();
        account.loginType = 1;
        account.name = String.valueOf(13700000000L + state.nextId());
        account.password = "";
        account.countryCode = "86";
        account.user.addProperty("uid", state.nextId());
        account.user.addProperty("nickName", nickName);
        account.user.addProperty("icon", "http://icon.example/" + nickName);
        account.user.addProperty("gender", 1);
        account.user.add("pets", new JsonArray());
        state.accounts.put(account.uid(), account);
        return account.uid();
    }

    /**
     * A new user logged in by UserController.login as the login screen does; their profile in the
     * stand-in. The app counts as started from its launcher, which keeps the first screen shown
     * from being replaced by the main one.
     */
    public static JsonObject logIn(String nickName) {
        BaseApplication.setNeedRestartMainActivityEvent(false);
        State.Account account = state().accounts.get(otherUser(nickName));
        logIn(account);
        return account.user;
    }

    /**
     * Logs the account in by UserController.login as the login screen does, on the stand-in the
     * app's hosts point at (the login of every test session).
     */
    public static void logIn(State.Account account) {
        final AtomicReference<String> visitor = new AtomicReference<String>();
        new Thread(() -> {
            try {
                UserController.getInstance().vistorLoginSync(AccountManager.getInstance().getLoginAccount());
                visitor.set("ok");
            } catch (ClientException e) {
                visitor.set(e.getDetail());
            }
        }).start();
        await(() -> visitor.get() != null);
        logInUntilItStays(account, "");
    }

    /**
     * Logs the account in with its password as the login screen does until, with no login of the
     * app's own under way (its start-up visitor login, or the renewal of an earlier session that
     * ends in a visitor login), the login that stays is this account's.
     */
    public static void logInUntilItStays(State.Account account, String password) {
        await(() -> !appLoginUnderWay());
        for (int attempt = 0; attempt < 3 && !loggedIn(account.uid()); attempt++) {
            final AtomicReference<String> result = new AtomicReference<String>();
            UserController.getInstance().login(Account.newAccount(0L), account.loginType, null, account.name, password, null, 0, "86", "", new Listener<Boolean>() {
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
            await(() -> !appLoginUnderWay());
        }
        assertTrue(loggedIn(account.uid()));
    }

    private static boolean loggedIn(long uid) {
        return AccountManager.getInstance().getLoginAccountNoCache().getUid() == uid;
    }

    /** Whether a thread of the app is in UserController.vistorLoginSync or reloginSync. */
    public static boolean appLoginUnderWay() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (("vistorLoginSync".equals(frame.getMethodName()) || "reloginSync".equals(frame.getMethodName()))
                        && UserController.class.getName().equals(frame.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long uid(JsonObject user) {
        return user.get("uid").getAsLong();
    }

    /** Runs the main looper until the condition holds (the app's executors run meanwhile), at most 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            runDueTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + lastToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper's due tasks, at most 1000 a call. The paused looper's clock stands still
     * while they run, and a task may post itself again until time has passed: ultra-ptr's
     * ScrollChecker does so until its Scroller ends, and while its position does not change it
     * asks for no frame, which is what moves the clock here. After 1000 tasks the clock moves on
     * by one frame (16 ms), as time would pass on a phone, and await checks its condition and its
     * timeout again.
     */
    private static void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
    }

    public static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    public static void clickRight(Activity screen) {
        ((TitleBar) screen.findViewById(R.id.titleBar)).getRightView().performClick();
    }

    /**
     * Types into the screen's comment bar (input_bar) and sends, a moment after the bar opened (it
     * drops a tap that follows another within 666 ms).
     */
    public static void comment(Activity screen, String text) {
        View bar = screen.findViewById(R.id.input_bar);
        ((EditText) bar.findViewById(R.id.message_edit)).setText(text);
        pause();
        bar.findViewById(R.id.done_input_text).performClick();
    }

    /** Lets 700 ms pass, so the next tap on a control is not taken for a double tap. */
    public static void pause() {
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a text view under the view shows the text (a list shows only the rows laid out). */
    public static boolean shows(View view, String text) {
        layOut(view);
        return find(view, text);
    }

    /** The screen's view of that id once the screen is laid out (rows of a list exist only then), or null. */
    public static <V extends View> V view(Activity screen, int id) {
        layOut(screen.getWindow().getDecorView());
        return screen.findViewById(id);
    }

    /** The text the screen's text view of that id shows, "" while there is none. */
    public static String text(Activity screen, int id) {
        TextView view = view(screen, id);
        return view == null ? "" : view.getText().toString();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row of the list (a child of its RecyclerView) that shows the text, or null. */
    public static View row(View list, String text) {
        layOut(list);
        View view = findView(list, text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View findView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen the activity started last, built from its Intent as the app starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
