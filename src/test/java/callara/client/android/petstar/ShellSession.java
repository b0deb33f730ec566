package callara.client.android.petstar;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.BusinessControllers;
import callara.client.android.library.controller.UserController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.bean.GetVerifyCodeBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.http.bean.LoginBean;
import callara.client.android.library.message.MessageLooperService;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.message.MessageReceiverService;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.petstar.ui.services.ServicesSession;
import standin.server.State;

import static callara.client.android.petstar.ui.person.StandInSession.await;
import static callara.client.android.petstar.ui.person.StandInSession.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the shell and account screens: a user signed up (and so logged in) through the
 * app's own controllers with the code the server stand-in sent, and small screen helpers.
 */
public final class ShellSession {

    private static boolean sDownloads;
    private static long sMobiles = 13800000000L + (System.currentTimeMillis() % 1000000L) * 100;

    private ShellSession() {
    }

    /**
     * FileDownloader's service run in this process, as on a phone, so downloads (themes) finish;
     * call before start() or signUp(), before anything binds the service.
     */
    public static void withDownloads() {
        if (sDownloads) {
            return;
        }
        sDownloads = true;
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> type : FileDownloadService.class.getDeclaredClasses()) {
            if (Service.class.isAssignableFrom(type)) {
                Intent intent = new Intent(app, type);
                Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(intent));
            }
        }
    }

    public static synchronized String newMobile() {
        return String.valueOf(++sMobiles);
    }

    /**
     * The server stand-in with the app's hosts pointed at it, and a visitor session as the app
     * holds before anyone logs in.
     */
    public static void start() throws Exception {
        server();
        // The file download service binds with no binder here: downloads (themes) stay queued,
        // unless a test asked for downloads.
        Application app = RuntimeEnvironment.getApplication();
        for (String service : new String[]{"SharedMainProcessService", "SeparateProcessService"}) {
            if (!sDownloads) {
                shadowOf(app).declareComponentUnbindable(new ComponentName(app,
                        "com.liulishuo.filedownloader.services.FileDownloadService$" + service));
            }
        }
        // As the launcher does: the screen a test opens is not one the system restored.
        BaseApplication.setNeedRestartMainActivityEvent(false);
        // A fresh visitor: the login of an earlier test may still be held in memory.
        AccountManager.getInstance().clearLoginAccount();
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
        // The app's own start-up visitor login, ending after a sign-up, would replace it.
        await(() -> !ServicesSession.appLoginUnderWay());
    }

    /** A new mobile account with this password, signed up as the verification screen does. */
    public static State.Account signUp(String mobile, String password) throws Exception {
        start();
        final AtomicReference<String> result = new AtomicReference<String>();
        BusinessControllers.getInstance().getVerifyCode(Account.newAccount(0L), "86", mobile, 1, 0L, new Listener<GetVerifyCodeBean>() {
            @Override
            public void onNext(Controller controller, GetVerifyCodeBean bean) {
                result.set("ok");
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                result.set(e.getDetail());
            }
        });
        await(() -> result.get() != null);
        return register(1, mobile, password, server().state.smsCodes.get("86:" + mobile));
    }

    /** A new email account with this password, signed up with the code the stand-in mailed. */
    public static State.Account signUpEmail(String email, String password) throws Exception {
        start();
        final AtomicReference<String> result = new AtomicReference<String>();
        BusinessControllers.getInstance().getEmailVerifyCode(Account.newAccount(0L), 1, email, new Listener<Boolean>() {
            @Override
            public void onNext(Controller controller, Boolean sent) {
                result.set("ok");
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                result.set(e.getDetail());
            }
        });
        await(() -> result.get() != null);
        return register(7, email, password, server().state.smsCodes.get("email:" + email));
    }

    /** A new account of a third-party login (type 4 WeChat, 3 QQ, ...), signed up as the login screen does. */
    public static State.Account signUpWith(int type, String openId) throws Exception {
        start();
        return register(type, openId, "", "");
    }

    private static State.Account register(int type, String name, String password, String code) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        UserController.getInstance().register(Account.newAccount(0L), type, "", name, password, null, 0, "", code, "86", "", "", 2, -1, new Listener<LoginBean>() {
            @Override
            public void onNext(Controller controller, LoginBean bean) {
                result.set("ok");
            }

            @Override
            public void onError(Controller controller, ClientException e) {
                result.set(e.getDetail());
            }
        });
        await(() -> result.get() != null);
        assertEquals("ok", result.get());
        State.Account account = server().state.findAccount(type, name);
        ServicesSession.logInUntilItStays(account, password);
        return account;
    }

    /**
     * The chat socket of the logged-in user: the message services bound as the app's two
     * processes bind them (one process here), until the stand-in holds the user's connection.
     */
    public static void connect(State.Account account) {
        Application app = RuntimeEnvironment.getApplication();
        Intent looper = new Intent(app, MessageLooperService.class);
        Intent receiver = new Intent(app, MessageReceiverService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(looper, looper.getComponent(),
                Robolectric.setupService(MessageLooperService.class).onBind(looper));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(receiver, receiver.getComponent(),
                Robolectric.setupService(MessageReceiverService.class).onBind(receiver));
        // A device reports no disconnection for a service the app unbinds itself.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        MessagingApplication application = (MessagingApplication) BaseApplication.appLike;
        application.startReceiverService();
        application.startLooperService();
        await(() -> server().chat().isOnline(account.uid()) && MessageReceiverImpl.getInstance().isLogin());
    }

    /**
     * Runs the step with the app in the background (no screen started), as after the user left
     * it; the screens the earlier tests of this JVM left started count again afterwards.
     */
    public static void inBackground(Runnable step) throws Exception {
        java.lang.reflect.Field started = BaseApplication.class.getDeclaredField("sStartedActivityCount");
        started.setAccessible(true);
        int count = started.getInt(null);
        started.setInt(null, 0);
        try {
            step.run();
        } finally {
            started.setInt(null, started.getInt(null) + count);
        }
    }

    /** Lets the time pass that the app's click guard (OnNotFastClickListener) waits between taps. */
    public static void pause() throws InterruptedException {
        Thread.sleep(700);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    /** Lets the main looper draw a frame (lists lay out their rows on frames). */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the screen starts the expected one and returns its intent; other starts are passed over. */
    public static Intent started(Activity screen, Class<? extends Activity> expected) {
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        await(() -> {
            for (Intent intent = shadowOf(screen).getNextStartedActivity(); intent != null && found.get() == null;
                    intent = shadowOf(screen).getNextStartedActivity()) {
                if (expected.getName().equals(intent.getComponent().getClassName())) {
                    found.set(intent);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }
}
