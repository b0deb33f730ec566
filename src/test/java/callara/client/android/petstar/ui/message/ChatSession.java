package callara.client.android.petstar.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.bean.UserBean;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.message.MessageLooperService;
import callara.client.android.library.message.MessageReceiverImpl;
import callara.client.android.library.message.MessageReceiverService;
import callara.client.android.library.message.MessagingApplication;
import callara.client.android.support.EventBusUtil;
import callara.client.android.support.GsonUtils;
import callara.client.android.petstar.ui.services.ServicesSession;
import standin.server.StandInServer;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the chat and users screens: the server stand-in with the app's hosts pointed
 * at it, members of the stand-in, one of them logged in through the app's own login with its chat
 * socket up, and waiting for the app's background work.
 */
public final class ChatSession {

    private static StandInServer sServer;
    private static String sOtherServer;
    private static State.Account sClosed;

    private ChatSession() {
    }

    /** Points the app at a fresh server stand-in (call from @Before; stop from @After). */
    public static StandInServer start() throws IOException {
        // As after the launcher screen: a screen opened first is not taken for a restored process
        // (which the app sends back to its main screen).
        BaseApplication.setNeedRestartMainActivityEvent(false);
        freeMainThreadPosters();
        // The downloader's service, bound as the device binds it (the AAR declares it).
        Intent downloader = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(downloader,
                downloader.getComponent(), Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(downloader));
        if (sServer == null) {
            sServer = StandInServer.start(0, 0);
        }
        sOtherServer = System.getProperty("petstar.server");
        System.setProperty("petstar.server", sServer.url());
        HttpProtocolFactory.getInstance().refreshHostCache();
        HttpProtocolFactory.getInstance().clearHttpProtocolCache();
        return sServer;
    }

    /**
     * The app's two event buses live for the whole test run, but Robolectric empties the main
     * looper between tests: a bus whose main-thread delivery was pending when a test ended would
     * wait for it forever and deliver nothing more on the main thread.
     */
    private static void freeMainThreadPosters() {
        for (EventBus bus : new EventBus[]{EventBusUtil.getInstance().getCommonEventBus(), EventBusUtil.getInstance().getMessageEventBus()}) {
            try {
                Field posterField = EventBus.class.getDeclaredField("mainThreadPoster");
                posterField.setAccessible(true);
                Object poster = posterField.get(bus);
                Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                active.setBoolean(poster, false);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Forgets the logged-in account, which would outlive the test in the app's account manager,
     * and hands the app's host setting back to whoever had it.
     */
    public static void stop() {
        BaseApplication.setAuthSuccess(false);
        AccountManager.getInstance().clearLoginAccount();
        if (sOtherServer == null) {
            System.clearProperty("petstar.server");
        } else {
            System.setProperty("petstar.server", sOtherServer);
        }
    }

    public static StandInServer server() {
        return sServer;
    }

    /** A new member of the stand-in (mobile login, no password); its UserBean JSON (see name). */
    public static JsonObject member(String nickName) {
        State state = sServer.state;
        State.Account account = new State.Account();
        account.loginType = 1;
        account.name = String.valueOf(13900000000L + state.nextId());
        account.password = "";
        account.countryCode = "86";
        account.user.addProperty("uid", state.nextId());
        // The stand-in outlives the test: a number keeps this member apart from earlier ones.
        account.user.addProperty("nickName", nickName + " " + account.uid() % 10000);
        account.user.addProperty("icon", sServer.url() + "/files/avatar-" + account.uid());
        account.user.addProperty("gender", 1);
        account.user.add("pets", new JsonArray());
        state.accounts.put(account.uid(), account);
        return account.user;
    }

    /**
     * A new member logged in by UserController.login as the login screen does, with the message
     * services bound as the two processes bind them and the chat socket logged in.
     */
    public static JsonObject logIn(String nickName) {
        return logIn(member(nickName));
    }

    /** As logIn(nickName), for a member made before. */
    public static JsonObject logIn(JsonObject user) {
        ServicesSession.logIn(sServer.state.accounts.get(uid(user)));
        bindMessageServices();
        await(() -> sServer.chat().isOnline(uid(user)) && MessageReceiverImpl.getInstance().isLogin());
        return user;
    }

    /**
     * The main process binds the looper service and the ":message" process the receiver
     * service; in the one process of the test both are bound here.
     */
    private static void bindMessageServices() {
        Intent looper = new Intent(RuntimeEnvironment.getApplication(), MessageLooperService.class);
        Intent receiver = new Intent(RuntimeEnvironment.getApplication(), MessageReceiverService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(looper,
                looper.getComponent(), Robolectric.setupService(MessageLooperService.class).onBind(looper));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(receiver,
                receiver.getComponent(), Robolectric.setupService(MessageReceiverService.class).onBind(receiver));
        // A device reports no disconnection for a connection the app unbinds itself (Robolectric
        // would, and the app binds again on each one).
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        MessagingApplication application = (MessagingApplication) BaseApplication.appLike;
        application.startReceiverService();
        application.startLooperService();
    }

    /** Takes the member out of the stand-in, as if the account were closed; restore puts it back. */
    public static void close(JsonObject user) {
        sClosed = sServer.state.accounts.remove(uid(user));
    }

    public static void restore(JsonObject user) {
        sServer.state.accounts.put(uid(user), sClosed);
    }

    /** Makes who follow whom, as the stand-in's addFriend does. */
    public static void follow(JsonObject who, JsonObject whom) {
        JsonObject follow = new JsonObject();
        long id = sServer.state.nextId();
        follow.addProperty("id", id);
        follow.addProperty("uid", uid(who));
        follow.addProperty("friendUid", uid(whom));
        follow.addProperty("createTime", System.currentTimeMillis());
        sServer.state.table("follow").put(id, follow);
    }

    /** Puts whom on the blacklist of the member, as the stand-in's setBlack does. */
    public static void block(JsonObject user, long whom) {
        JsonObject record = new JsonObject();
        long id = sServer.state.nextId();
        record.addProperty("id", id);
        record.addProperty("uid", uid(user));
        record.addProperty("blackUid", whom);
        record.addProperty("createTime", System.currentTimeMillis());
        sServer.state.table("black").put(id, record);
    }

    /** The member as the app's UserBean. */
    public static UserBean bean(JsonObject user) {
        return GsonUtils.getInstance().parseIfNull(UserBean.class, user.toString());
    }

    public static String name(JsonObject user) {
        return user.get("nickName").getAsString();
    }

    public static long uid(JsonObject user) {
        return user.get("uid").getAsLong();
    }

    /** Runs the main looper until the condition holds (the app's executors run meanwhile), at most 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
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

    /** Opens the screen the activity started last, by that Intent. */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirmDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Picks an item of the list dialog shown last. */
    public static void chooseInDialog(String item) {
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View row = viewWithText(dialog.getRecyclerView(), item);
        if (row == null) {
            fail("no " + item + " in the dialog");
        }
        row.performClick();
    }

    /** The item view at the position of a RecyclerView, laid out on a phone-sized screen. */
    public static View item(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static void layOut(View view) {
        // The screen's frames do not run while the looper idles: a layout the list asked for
        // (e.g. after its adapter changed) is done here, as the next frame would do it.
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Whether some TextView under the view shows the text. */
    public static boolean shows(View root, String text) {
        return viewWithText(root, text) != null;
    }

    /** The TextView showing the text, or the list row holding it; null when none does. */
    public static View viewWithText(View root, String text) {
        if (root instanceof RecyclerView || root instanceof AbsListView) {
            layOut(root);
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = viewWithText(group.getChildAt(i), text);
                if (found != null) {
                    return root instanceof RecyclerView || root instanceof AbsListView ? group.getChildAt(i) : found;
                }
            }
        }
        return null;
    }

    /** The screen's content. */
    public static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
