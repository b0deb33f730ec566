/*
 * Builds a PtrFrameLayout by hand in a Robolectric activity, with a 100 px header and a TextView
 * as content. It registers a PtrHandler that always allows a refresh and a PtrUIHandler, then
 * starts a refresh in code. The handlers record in fields how often onRefreshBegin ran and which
 * frame each callback received. After the main looper has run 100 ms of queued work, the test
 * expects one refresh and that both handlers got this same frame.
 */
package callara.client.android.uilibrary.ptr;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * A started refresh reaches this package's refresh handler once and its UI handlers, each with this
 * package's frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PtrFrameLayoutTest {

    /**
     * These are fields because the anonymous handlers assign them, and an anonymous class cannot
     * assign the test method's local variables.
     */
    private int refreshes;
    private PtrFrameLayout refreshedFrame;
    private PtrFrameLayout uiRefreshFrame;

    @Test
    public void refreshCallsTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PtrFrameLayout frame = new PtrFrameLayout(activity);
        View header = new View(activity);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        frame.setHeaderView(header);
        frame.addView(new TextView(activity), new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // As after inflation: the second child becomes the content.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(frame, "onFinishInflate");
        // checkCanDoRefresh returns true, so the handler's own check never holds the refresh back
        // in this test.
        frame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout f, View content, View h) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout f) {
                refreshes++;
                refreshedFrame = f;
            }
        });
        frame.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout f) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout f) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout f) {
                uiRefreshFrame = f;
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout f) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout f, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            }
        });
        activity.setContentView(frame);
        // The frame gets a fixed 400 by 800 size and a layout before autoRefresh, so the header's
        // 100 px height is measured when the refresh starts.
        frame.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 400, 800);

        frame.autoRefresh(true, 0);
        // Advances the main looper's clock by 100 ms and runs what was posted within that time, so
        // work the frame schedules after autoRefresh runs before the asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // Expecting exactly 1 also checks that onRefreshBegin did not run a second time during
        // those 100 ms.
        assertEquals(1, refreshes);
        assertSame(frame, refreshedFrame);
        assertSame(frame, uiRefreshFrame);
    }
}
