/*
 * Checks that a listener registered through KeyBoardUtils does not keep its activity reachable
 * after destruction. The helper creates, registers and destroys the activity inside its own
 * method, so no strong local reference outlives it. The test then requests garbage collection up
 * to 20 times, 50 ms apart, until the weak reference clears.
 */
package callara.client.android.utils;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertNull;

/** Keyboard listeners: a screen that listened and is gone is not kept. */
@RunWith(RobolectricTestRunner.class)
public class KeyBoardUtilsTest {

    /** A screen that listens for the keyboard and is destroyed without clearing its listener. */
    private static WeakReference<Activity> listenedAndDestroyed() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        final Activity screen = controller.get();
        KeyBoardUtils.listenKeyBoard(KeyBoardUtils.getActivityRoot(screen), new KeyBoardUtils.OnKeyBoardListener() {
            @Override
            public void onKeyBoardShow(int height) {
                // The listener touches the screen, so the anonymous class captures the activity,
                // and any place that keeps the listener also holds the activity.
                screen.setTitle("keyboard");
            }

            @Override
            public void onKeyBoardHide() {
            }
        });
        controller.pause().stop().destroy();
        return new WeakReference<>(screen);
    }

    @Test
    public void aScreenThatListenedIsNotKeptOnceDestroyed() throws Exception {
        WeakReference<Activity> screen = listenedAndDestroyed();
        for (int i = 0; i < 20 && screen.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(screen.get());
    }
}
