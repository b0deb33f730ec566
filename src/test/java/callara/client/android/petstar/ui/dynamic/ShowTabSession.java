package callara.client.android.petstar.ui.dynamic;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.http.HttpProtocolFactory;
import callara.client.android.library.store.remote.manager.HttpStoreManager;
import callara.client.android.petstar.ui.services.ServicesSession;
import standin.server.StandInServer;
import standin.server.StandInSeed;
import standin.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the Show tab's tests: the server stand-in (one per test JVM, the app's hosts pointed at
 * it), users of it, one of them logged in through the app's own login, content other users put
 * there through the stand-in's handlers, and waiting for the app's background work.
 */
final class ShowTabSession {

    private static StandInServer sServer;

    private ShowTabSession() {
    }

    static synchronized StandInServer server() {
        if (sServer == null) {
            try {
                sServer = StandInServer.start(0, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("petstar.server", sServer.url());
            // Ids that differ from run to run, as a long-lived server's do, so nothing the app
            // cached on disk in an earlier run (a share's detail) answers for this run's.
            for (long skip = System.currentTimeMillis() % 100000; skip > 0; skip--) {
                sServer.state.nextId();
            }
        }
        // The app (new for every test) read its hosts when it started.
        HttpProtocolFactory.getInstance().refreshHostCache();
        HttpProtocolFactory.getInstance().clearHttpProtocolCache();
        return sServer;
    }

    /** A new user of the stand-in (not logged in on the app); its uid. */
    static long user(String nickName) {
        return StandInSeed.user(server().state, nickName);
    }

    /** A new user logged in by UserController.login as the login screen does; its uid. */
    static long logIn(String nickName) {
        long uid = user(nickName);
        // The app's account store and its count of session renewals (after 32 it logs the user
        // out) outlive a test's app in the test JVM, as they would not outlive a new app process.
        AccountManager.getInstance().clearLoginAccount();
        try {
            Field renewals = Class.forName(HttpStoreManager.class.getName() + "$ProxyHandler").getDeclaredField("sLoginCount");
            renewals.setAccessible(true);
            renewals.setShort(null, (short) 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ServicesSession.logIn(server().state.accounts.get(uid));
        // The app was started from its launcher, which clears this (else the first screen
        // resumed brings back the main screen instead).
        BaseApplication.setNeedRestartMainActivityEvent(false);
        return uid;
    }

    /** Calls a store method of the stand-in as that user (content other users put there). */
    static JsonObject as(long uid, String method, String params) {
        return StandInSeed.call(server(), uid, method, new JsonParser().parse(params).getAsJsonObject());
    }

    /** A share of that user: text, with one image when image is given; its id. */
    static long share(long uid, String content, String image) {
        JsonObject params = new JsonObject();
        params.addProperty("content", content);
        params.addProperty("type", image == null ? 4 : 1);
        JsonArray images = new JsonArray();
        if (image != null) {
            JsonObject url = new JsonObject();
            url.addProperty("image", image);
            url.addProperty("size", "100*100");
            images.add(url);
        }
        params.add("imageUrls", images);
        return StandInSeed.call(server(), uid, "dynamic/addImagesShare", params).get("id").getAsLong();
    }

    /** uid follows friendUid, as the stand-in keeps follows (table "follow"). */
    static void follow(long uid, long friendUid) {
        JsonObject follow = new JsonObject();
        long id = server().state.nextId();
        follow.addProperty("id", id);
        follow.addProperty("uid", uid);
        follow.addProperty("friendUid", friendUid);
        server().state.table("follow").put(id, follow);
    }

    /**
     * A topic of the first circle, as the stand-in's operators put one there (open, or over when
     * over), with a poll of those options allowing maxSelect of them; its id.
     */
    static long topic(String title, boolean over, int maxSelect, String... options) {
        State state = server().state;
        long now = System.currentTimeMillis();
        JsonObject topic = new JsonObject();
        long id = state.nextId();
        topic.addProperty("id", id);
        topic.addProperty("title", "#" + title + "#");
        topic.addProperty("content", "About " + title);
        topic.addProperty("icon", "");
        topic.addProperty("circleId", firstCircle());
        topic.addProperty("startTime", now - 3600000L);
        topic.addProperty("endTime", now + 3600000L);
        topic.addProperty("isOver", over ? 1 : 0);
        topic.add("memberUids", new JsonArray());
        JsonObject tool = new JsonObject();
        tool.addProperty("id", state.nextId());
        tool.addProperty("voteName", "Vote on " + title);
        tool.addProperty("maxSelectNum", maxSelect);
        tool.addProperty("isEnable", 1);
        tool.addProperty("isOver", 0);
        tool.addProperty("startTime", now - 3600000L);
        tool.addProperty("endTime", now + 3600000L);
        JsonArray items = new JsonArray();
        for (String option : options) {
            JsonObject item = new JsonObject();
            item.addProperty("id", state.nextId());
            item.addProperty("content", option);
            items.add(item);
        }
        tool.add("items", items);
        tool.add("votes", new JsonObject());
        topic.add("tool", tool);
        state.table("topic").put(id, topic);
        return id;
    }

    /** The id of the first seeded circle ("Cats"). */
    static long firstCircle() {
        return server().state.table("circle").firstKey();
    }

    /** A text post of that user in a circle; its id. */
    static long post(long uid, long circleId, String content) {
        return as(uid, "moments/publishTextPost", "{\"momentId\":" + circleId + ",\"type\":4,\"content\":\"" + content + "\"}").get("id").getAsLong();
    }

    /**
     * Runs the main looper in steps of 100 ms of the app's clock (at most 500 tasks a step, so a
     * view that reposts itself until its scroll ends cannot hold the clock), until the condition
     * holds (the app's executors run meanwhile), at most 30 s (the machine may be busy).
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            step();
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

    /** One step of the app's main looper: the tasks due now (at most 500), then 100 ms later. */
    static void step() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
    }

    /**
     * The list's row at that position, made and bound by its adapter as the list would when it
     * scrolls there (the screen under test is only so tall).
     */
    @SuppressWarnings("unchecked")
    static View bound(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first view of that id in the list's rows; null when there is none. */
    static View item(RecyclerView list, int id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = bound(list, i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The first row of the list that shows the text; null when there is none. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = bound(list, i);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Clicks the view as a user would, then lets 0.7 s pass, on the app's clock and the wall clock
     * (the app drops a second tap on a view within 666 ms of the first, by the wall clock).
     */
    static void tap(View view) {
        view.performClick();
        for (int i = 0; i < 7; i++) {
            step();
        }
        try {
            Thread.sleep(700);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the shown view of the activity's window whose text is that text (menus, sheets). */
    static void tapText(Activity activity, String text) {
        step();
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no view shows " + text + " in " + texts(activity.getWindow().getDecorView()));
        }
        tap(view);
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The record of a stand-in table, or null. */
    static JsonObject record(String table, long id) {
        return server().state.table(table).get(id);
    }

    /** Every text the view tree shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Whether some text the view tree shows contains the part. */
    static boolean shows(View view, String part) {
        for (String text : texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static String lastToast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
