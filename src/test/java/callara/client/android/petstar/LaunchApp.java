package callara.client.android.petstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.message.MessagingApplication;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app outside a test run: the server stand-in, then the app under Robolectric from its
 * manifest's Application and launcher activity (or the activity named as the first argument, e.g.
 * ui.setting.SettingActivity), and prints what the screen shows.
 *
 * mvn -q test-compile exec:exec [-Dactivity=ui.setting.SettingActivity]
 */
public class LaunchApp {
    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The host binds the app's own services as a phone does (the manifest's message services);
        // else every bindService hands its connection a null binder.
        System.setProperty("robolectric.bindRealServices", "true");
        StandInServer server = StandInServer.start(0, 0);
        System.setProperty("petstar.server", server.url());
        System.out.println("server stand-in at " + server.url());
        // A system property: the sandbox loads this class again, without main's statics.
        System.setProperty("petstar.activity", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric's main thread is not a daemon: exit explicitly.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            // The app's ":message" process binds the receiver service (one process here).
            ((MessagingApplication) BaseApplication.appLike).startReceiverService();
            Intent intent;
            String sActivity = System.getProperty("petstar.activity", "");
            if (sActivity.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            } else {
                String name = sActivity.startsWith(".") || sActivity.startsWith("ui.") ? app.getPackageName() + "." + sActivity.replaceFirst("^\\.", "") : sActivity;
                intent = new Intent().setClassName(app, name);
            }
            System.out.println("application: " + app.getClass().getName() + ", activity: " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = show(cls, intent);
            // The screen the first one opened (the launcher's next screen), once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("\nit opened: " + next.getComponent().getClassName());
                show(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        }

        private static Activity show(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Let the app's background work answer and its timers run: 5 s of the screen's time.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            dump(activity.getWindow().getDecorView(), "");
            return activity;
        }

        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            if (v.getId() != View.NO_ID) {
                try {
                    id = " #" + v.getResources().getResourceEntryName(v.getId());
                } catch (Exception e) {
                    id = " #" + v.getId();
                }
            }
            String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
