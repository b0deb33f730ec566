/*
 * Draws the recording progress bar from a VideoModel's parts. Each part's duration is scaled
 * against mMaxDuration to the view width and laid out left to right in list order, with a gap cut
 * from its right end. Parts marked for removal take the darker colour. A white mark shows where
 * the minimum duration falls, until the drawn parts cover that point. Nothing is drawn while the
 * maximum duration is not positive.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import dravidor.client.android.camera.recorder.model.VideoModel;
import dravidor.client.android.camera.recorder.model.VideoPartModel;

/**
 * The bar over the camera while recording: each recorded part as a block (width by its duration
 * of the maximum), a part marked for removal in another colour, small gaps between parts, and a
 * mark where the minimum duration is reached.
 */
public class RecordProgressView extends View {

    private static final int PART_COLOR = 0xFFF2473D;
    private static final int REMOVE_COLOR = 0xFF8B1A14;
    private static final int MIN_MARK_COLOR = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VideoModel mVideoModel;
    private int mMaxDuration;
    private int mMinDuration;
    private float mGap;

    public RecordProgressView(Context context) {
        super(context);
        init();
    }

    public RecordProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The gap is 2 dp in pixels.
        mGap = getResources().getDisplayMetrics().density * 2;
    }

    public void setMaxDuration(int maxDuration) {
        mMaxDuration = maxDuration;
        invalidate();
    }

    public void setMinDuration(int minDuration) {
        mMinDuration = minDuration;
        invalidate();
    }

    /**
     * The recording whose parts are drawn; call invalidate as it grows.
     */
    public void setData(VideoModel videoModel) {
        mVideoModel = videoModel;
        invalidate();
    }

    public void clear() {
        mVideoModel = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A zero maximum would divide by zero below.
        if (mMaxDuration <= 0 || width <= 0) {
            return;
        }
        float left = 0;
        if (mVideoModel != null) {
            // The loop works on a copy, so changes to the model's list while drawing do not affect
            // it.
            List<VideoPartModel> parts = new ArrayList<>(mVideoModel.getAllVideoPart());
            for (VideoPartModel part : parts) {
                // For example, a maximum of 15000 ms, a width of 1080 px and a part of 3000 ms
                // give 216 px.
                float partWidth = part.getDuration() * 1.0f / mMaxDuration * width;
                if (partWidth <= 0) {
                    continue;
                }
                // Clamped so that parts past the maximum duration never draw beyond the view.
                float right = Math.min(width, left + partWidth);
                mPaint.setColor(part.isRemove() ? REMOVE_COLOR : PART_COLOR);
                // The gap comes off the right end; Math.max keeps a part narrower than the gap
                // from getting a negative width.
                canvas.drawRect(left, 0, Math.max(left, right - mGap), height, mPaint);
                left = right;
            }
        }
        if (mMinDuration > 0 && mMinDuration < mMaxDuration) {
            float x = mMinDuration * 1.0f / mMaxDuration * width;
            // The mark is drawn only where it lies past the recorded parts; with 3000 of 15000 ms
            // at 1080 px it sits at x=216 and hides once the parts reach 216.
            if (x > left) {
                mPaint.setColor(MIN_MARK_COLOR);
                canvas.drawRect(x, 0, x + mGap, height, mPaint);
            }
        }
    }
}
