package callara.client.android.petstar.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.PetController;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.picker.CharacterPickerView;
import callara.client.android.petstar.ui.services.ServicesSession;
import standin.server.StandInServer;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the person and pet screens: the server stand-in (one per test JVM, the app's
 * hosts pointed at it), a new user logged in through the app's own login, and waiting for the
 * app's background work.
 */
public final class StandInSession {

    private static StandInServer sServer;

    private StandInSession() {
    }

    public static synchronized StandInServer server() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("petstar.server", sServer.url());
            // Ids that differ from run to run, as a long-lived server's do, so nothing the app
            // cached on disk in an earlier run answers for this run's pets and users.
            for (long skip = System.currentTimeMillis() % 100000; skip > 0; skip--) {
                sServer.state.nextId();
            }
        }
        // The app may have built its host table before the setting was made.
        HttpProtocolFactory.getInstance().refreshHostCache();
        return sServer;
    }

    /**
     * A new user of the stand-in (a mobile number without password), logged in by
     * UserController.login as the login screen does; its profile in the stand-in.
     */
    public static JsonObject logIn(String nickName) {
        return logIn(nickName, new JsonObject());
    }

    /** As logIn(nickName), with more fields of the user's UserBean (birthday, cityId, ...). */
    public static JsonObject logIn(String nickName, JsonObject fields) {
        State state = server().state;
        State.Account account = new State.Account();
        account.loginType = 1;
        account.name = String.valueOf(13800000000L + state.nextId());
        account.password = "";
        account.countryCode = "86";
        account.user.addProperty("uid", state.nextId());
        account.user.addProperty("nickName", nickName);
        account.user.addProperty("icon", server().url() + "/files/avatar-" + account.uid());
        state.files.put("avatar-" + account.uid(), png());
        account.user.addProperty("gender", 1);
        account.user.add("pets", new JsonArray());
        for (String field : fields.keySet()) {
            account.user.add(field, fields.get(field));
        }
        state.accounts.put(account.uid(), account);
        ServicesSession.logIn(account);
        // Entered as from the launcher: a screen opened directly is not a restored process.
        BaseApplication.setNeedRestartMainActivityEvent(false);
        return account.user;
    }

    /**
     * A dog of the logged-in user born 2020-1-2, added by PetController.addPet as the add-pet
     * screen does; its record in the stand-in.
     */
    public static JsonObject addPet(String name) {
        long breed = 0;
        for (JsonObject b : sServer.state.table("petBreed").values()) {
            if (breed == 0 && b.get("raceId").getAsInt() == 1) {
                breed = b.get("id").getAsLong();
            }
        }
        final AtomicReference<String> result = new AtomicReference<String>();
        PetController.getInstance().addPet(AccountManager.getInstance().getLoginAccount(), name, "", 1, breed, "2020-1-2", null, 1, new Listener<Boolean>() {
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
        JsonObject pet = null;
        for (JsonObject p : sServer.state.table("pet").values()) {
            if (p.get("name").getAsString().equals(name)) {
                pet = p;
            }
        }
        return pet;
    }

    /** A small picture, as a PNG file's bytes. */
    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static boolean loggedIn(long uid) {
        return AccountManager.getInstance().getLoginAccountNoCache().getUid() == uid;
    }

    /** Runs the main looper until the condition holds (the app's executors run meanwhile), at most 30 s (the app's one HTTP queue may still hold work of earlier tests). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // A frame's worth of main-thread time, so layouts and animations run as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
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

    /** The profile record of the user in the stand-in (UserInfoBean fields beyond the user). */
    public static JsonObject profile(JsonObject user) {
        return sServer.state.table("profile").get(user.get("uid").getAsLong());
    }

    /** Opens the screen the activity started last, by that Intent. */
    public static <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Hands the result the screen finished with to the one that started it for a result. */
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks entry (or date parts) in the picker popup shown last and presses its done button. */
    public static void choose(int... options) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        CharacterPickerView picker = content.findViewById(R.id.picker);
        if (options.length == 1) {
            picker.setSelectOptions(options[0]);
        } else if (options.length == 3) {
            picker.setSelectOptions(options[0], options[1], options[2]);
        }
        content.findViewById(R.id.done).performClick();
    }

    /** Presses the positive button of the dialog shown last. */
    public static void confirmDialog() {
        pressDialog(DialogAction.POSITIVE);
    }

    /** Presses a button of the dialog shown last. */
    public static void pressDialog(DialogAction button) {
        // The app shows its dialogs from a task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(button).performClick();
    }

    /** The item view at the position of a laid-out RecyclerView. */
    public static View item(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out tall enough to hold all its items. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Whether some TextView of the screen shows the text. */
    public static boolean shows(View root, String text) {
        return viewWithText(root, text) != null;
    }

    /** The view (the TextView, or the list item holding it) that shows the text, or null. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            if (list.getAdapter() == null || list.getAdapter().getItemCount() == 0) {
                return null;
            }
            layOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (viewWithText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
            return null;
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

    public static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
