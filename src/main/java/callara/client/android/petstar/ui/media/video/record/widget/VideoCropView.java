/*
 * Lets the user pick a time range of a video by combining a CropView frame with a horizontally
 * scrolling thumbnail list. The frame always spans mCropFrameDuration seconds of video. A selected
 * time is the list's scroll offset converted to seconds, plus the frame's left or right offset
 * scaled by that span. Both list scrolling and CropView's own callbacks end in onCrop or onCropUp,
 * which refresh the start, length and end labels and forward to the outer listener. The fields are
 * bound in onFinishInflate, and offsets are meaningful only after loadData has set the span.
 */
package callara.client.android.petstar.ui.media.video.record.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callara.client.android.library.BaseActivity;
import callara.client.android.library.utils.PetTimeUtils;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.crop.widget.CropView;
import callara.client.android.petstar.ui.media.video.crop.widget.VideoPriViewList;

public class VideoCropView extends RelativeLayout implements CropView.OnCropListener {

    /**
     * Minimum selectable length in seconds; loadData hands it to CropView as a fraction of the
     * span, e.g. 3 / 60 = 0.05.
     */
    public static final int MIN_SPACE = 3;//最少3秒

    private CropView mCropView;

    private RecyclerView mRecyclerView;

    private VideoPriViewList mPreviewList;

    private CropView.OnCropListener mOnCropListener;

    private TextView mLeftText;
    private TextView mMidText;
    private TextView mRightText;

    /**
     * Seconds of video covered by the full crop frame, set by loadData; it stays 0 until then, so
     * every offset comes out as 0.
     */
    private int mCropFrameDuration;//最多60秒

    public VideoCropView(Context context) {
        super(context);

    }

    public VideoCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Selected length in seconds, e.g. a left offset of 5.0 and a right offset of 15.0 give 10.0.
     */
    public float calculateDuration() {
        return getRightOffset() - getLeftOffset();
    }

    public void startCropAnim(CropView.OnCropVideoPlayListener listener) {
        mCropView.startCropAnim(listener, calculateDuration());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The children are looked up by id from the inflated XML, so every method that uses them
        // depends on inflation having finished.
        mCropView = (CropView) findViewById(R.id.crop_view);
        mCropView.setOnCropListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.content_view);
        mPreviewList = new VideoPriViewList(mRecyclerView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);

        mLeftText = (TextView) findViewById(R.id.left);
        mMidText = (TextView) findViewById(R.id.middle);
        mRightText = (TextView) findViewById(R.id.right);

    }

    public void setOnCropListener(CropView.OnCropListener listener) {
        this.mOnCropListener = listener;
    }

    public float getLeftOffset() {
        // If CropView reports 0.25 and the span is 60 s, with the list scrolled to 30 s, the start
        // is 30 + 15 = 45 s.
        return getPreviewListOffset() + mCropView.getLeftOffset() * mCropFrameDuration;
    }

    public float getRightOffset() {
        return getPreviewListOffset() + mCropView.getRightOffset() * mCropFrameDuration;
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Only the end of a scroll is reported as a crop release, so the outer listener gets
            // one release per drag or fling rather than one per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mOnCropListener != null) {
                    onCropUp();
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Vertical-only scroll steps are ignored because the thumbnail strip moves
            // horizontally.
            if (dx != 0) {
                onCrop();
            }
        }

    };

    private float getPreviewListOffset() {
        // Converts scrolled pixels to seconds using the frame width as the span: 300 px × 60 s /
        // 600 px = 30 s.
        return mPreviewList.getScrollOffset() * (float) mCropFrameDuration / mCropView.getCropFrameWidth();
    }

    /**
     * 加载缩略图数据
     *
     * @param videoPath
     * @param duration  视频时长毫秒
     */
    public void loadData(String videoPath, int duration) {
        // Integer division truncates, so 9999 ms becomes 9 s; anything under 1000 ms gives 0, and
        // the float division on the next lines then yields Infinity.
        int videoDuration = duration / 1000;//视频时长秒
        // The span is capped at 60 s: a 90 s video gives 60, while a 25 s video gives 25 and a
        // minimum fraction of 3 / 25 = 0.12.
        mCropFrameDuration = Math.min(60, videoDuration);//最多60秒
        mCropView.setMinSpacePercent((float) MIN_SPACE / mCropFrameDuration);//最少3秒

        // The labels are reset to a selection from 0 to the full span, matching a frame that
        // starts at the left edge of an unscrolled list.
        mLeftText.setText(PetTimeUtils.getVideoTimeString(0));
        mMidText.setText(Math.min(60, videoDuration) + "s");
        mRightText.setText(PetTimeUtils.getVideoTimeString(Math.min(60, videoDuration) * 1000));

        // The cast requires the view to live in a BaseActivity; any other Context throws
        // ClassCastException here.
        BaseActivity baseActivity = (BaseActivity) getContext();
        mPreviewList.loadData(baseActivity, videoPath, videoDuration);
    }

    public void pauseAnim() {
        mCropView.pauseAnim();
    }

    public void stopAnim() {
        mCropView.stopAnim();
    }

    public void release() {
        // The null checks let release run even if inflation never bound the children.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnScrollListener(mOnScrollListener);
        }
        if (mPreviewList != null) {
            mPreviewList.release();
        }
    }

    @Override
    public void onCrop() {
        // Both offsets are computed fresh from the current scroll and frame positions.
        float leftOffset = getLeftOffset();
        float rightOffset = getRightOffset();

        // The length label is rounded, so 12.6 s shows "13s", while the start and end labels are
        // converted to ms and truncated by the long cast.
        String middleText = String.valueOf(Math.round(rightOffset - leftOffset)) + "s";

        mLeftText.setText(PetTimeUtils.getVideoTimeString((long) (leftOffset * 1000)));
        mMidText.setText(middleText);
        mRightText.setText(PetTimeUtils.getVideoTimeString((long) (rightOffset * 1000)));

        mOnCropListener.onCrop();

    }

    @Override
    public void onCropUp() {
        // The release of the frame and the idle state of the list both arrive here unchanged.
        mOnCropListener.onCropUp();
    }
}
