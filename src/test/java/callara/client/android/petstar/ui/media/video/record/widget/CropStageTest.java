package callara.client.android.petstar.ui.media.video.record.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Matrix;
import android.graphics.PointF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The square stage of the video crop screen (ScalableVideoView): fill shows a wide video as tall as
 * the stage, overflowing sideways and cut around the focus point the user drags; fit shows it
 * whole with bars above and below. The crop offset the screen sends to the cropper is read from
 * these scales and the focus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropStageTest {

    private ScalableVideoView mStage;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mStage = new ScalableVideoView(activity);
        mStage.layout(0, 0, 900, 900);
        mStage.onVideoSizeChanged(1600, 900);
    }

    private float[] topLeft() {
        float[] point = {0, 0};
        mStage.getTransform(new Matrix()).mapPoints(point);
        return point;
    }

    @Test
    public void fillOverflowsSidewaysAroundTheFocus() {
        mStage.setFocusScaleType(new PointF(0.5f, 0.5f));
        assertEquals(ScaleManager.ScalableType.FOCUS_CROP, mStage.getScaleType());
        assertEquals(16f / 9f, mStage.getSx(), 0.001f);
        assertEquals(1f, mStage.getSy(), 0.001f);
        // half of the 700 px overflow is cut on the left
        assertEquals(-350f, topLeft()[0], 0.5f);

        mStage.setFocusScaleType(new PointF(0f, 0.5f));
        assertEquals(0f, topLeft()[0], 0.5f);
    }

    @Test
    public void fitShowsTheWholeVideoWithBars() {
        mStage.setScaleType(ScaleManager.ScalableType.FIT_CENTER);
        assertEquals(1f, mStage.getSx(), 0.001f);
        assertEquals(9f / 16f, mStage.getSy(), 0.001f);
        assertEquals(null, mStage.getFocusPoint());
        // a 506 px tall picture, centred: bars of 197 px above and below
        assertEquals(196.9f, topLeft()[1], 0.5f);
    }
}
