/*
 * Hosts the sticker views over a video preview. addSticker decodes a sticker's frames, caching
 * them per sticker name, and adds either a VideoStickerFullView or a VideoStickerView with the
 * shared controller bitmaps and listener. The player drives it through setProgress, which calls
 * play or preview on each child and starts or stops PreviewHandler. While the handler runs, it
 * ticks every STICKER_STEP milliseconds and advances the animation of each visible child.
 * choiceSticker marks one child as selected, removeSticker drops matching children, and recycle
 * frees the cached frames and pending ticks.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import callara.client.android.exception.ClientException;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class VideoStickerLayout extends RelativeLayout {

    /**
     * Tick period in milliseconds for PreviewHandler, also passed to each child as the elapsed
     * time per tick.
     */
    public static final int STICKER_STEP = 50;

    /**
     * Frame arrays keyed by sticker name, so stickers with the same name share one decoded array.
     */
    private HashMap<String, Bitmap[]> mBitmapCache;

    private Bitmap mZoomBitmap;

    private Bitmap mDeleteBitmap;

    private Bitmap mFlipBitmap;

    private Bitmap mInputBitmap;

    private PreviewHandler mPreviewHandler;

    private BaseStickerView.OnStickerListener mOnStickerListener;

    public VideoStickerLayout(Context context) {
        super(context);
        init();
    }

    public VideoStickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoStickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBitmapCache = new HashMap<String, Bitmap[]>();
        mPreviewHandler = new PreviewHandler(this);
    }

    /**
     * Decodes each controller bitmap only when it is missing or recycled, so repeated addSticker
     * calls reuse the same bitmaps.
     */
    private void initControllerButtonBitmap() {
        if (mZoomBitmap == null || mZoomBitmap.isRecycled()) {
            mZoomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_zoom);
        }

        if (mDeleteBitmap == null || mDeleteBitmap.isRecycled()) {
            mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_close);
        }

        if (mFlipBitmap == null || mFlipBitmap.isRecycled()) {
            mFlipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_flip);
        }

        if (mInputBitmap == null || mInputBitmap.isRecycled()) {
            mInputBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.controller_input);
        }
    }

    /**
     * 添加贴片
     */
    public void addSticker(StickerModel stickerModel) throws ClientException {
        // Returns quietly, adding nothing, when the model has no sticker data or no frames.
        if (stickerModel == null || stickerModel.stickerBean == null
                || stickerModel.stickerBean.frames == null) {
            return;
        }

        initControllerButtonBitmap();

        BaseStickerView stickerView;
        // Full-screen stickers receive only the delete bitmap; the others get all four controller
        // bitmaps.
        if (stickerModel.stickerBean.isFullScreen()) {
            stickerView = new VideoStickerFullView(getContext());
            VideoStickerFullView fullView = (VideoStickerFullView) stickerView;
            fullView.initControllerButton(mDeleteBitmap);
            fullView.setWaterMark(getStickerBitmap(stickerModel), stickerModel);
            addView(fullView);
            fullView.setOnStickerListener(mOnStickerListener);
        } else {
            // 创建贴图控制控件
            VideoStickerView advanceView = new VideoStickerView(getContext());
            advanceView.initControllerButton(mZoomBitmap, mDeleteBitmap, mFlipBitmap, mInputBitmap);
            advanceView.setWaterMark(getStickerBitmap(stickerModel), stickerModel);
            addView(advanceView);
            advanceView.setOnStickerListener(mOnStickerListener);
        }

    }

    /**
     * 选中贴片
     */
    public void choiceSticker(StickerModel stickerModel) {
        // Children are matched by the model's equals. The match becomes focusable and focused, all
        // others lose focusability, and each child is redrawn so its controls appear or disappear.
        // Starting the preview ticks afterwards keeps the animations running after selection.
        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView choiceView = (BaseStickerView) getChildAt(i);
            if (choiceView.getStickerModel().equals(stickerModel)) {
                choiceView.setFocusable(true);
                choiceView.requestFocus();
            } else {
                choiceView.setFocusable(false);
            }
            choiceView.postInvalidate();
        }

        mPreviewHandler.startPreview();
    }

    /**
     * 删除贴片
     */
    public void removeSticker(StickerModel stickerModel) {
        // Removes the children whose model equals the given one; their frames stay in
        // mBitmapCache.
        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView choiceView = (BaseStickerView) getChildAt(i);
            if (choiceView.getStickerModel().equals(stickerModel)) {
                removeView(choiceView);
            }
        }
    }

    /**
     * Decodes every frame path on a cache miss. If any frame fails to decode, a ClientException is
     * thrown and nothing is stored, so the next call tries again.
     */
    private Bitmap[] getStickerBitmap(StickerModel stickerModel) throws ClientException {
        if (stickerModel.stickerBean == null || stickerModel.stickerBean.frames == null) {
            return null;
        }

        Bitmap[] cache = mBitmapCache.get(stickerModel.stickerBean.name);
        if (cache == null) {
            Bitmap[] bitmaps = new Bitmap[stickerModel.stickerBean.frames.length];
            for (int i = 0; i < stickerModel.stickerBean.frames.length; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(stickerModel.stickerBean.getFramePath(i));
                if (bitmap == null)
                    throw new ClientException("贴图读取失败，对应的图片文件不存在！");
                bitmaps[i] = bitmap;
            }

            mBitmapCache.put(stickerModel.stickerBean.name, bitmaps);
            cache = bitmaps;
        }

        return cache;
    }

    /**
     * The tick loop runs only when the player is neither playing nor paused; during playback the
     * children follow the position through play instead. Each child then either plays, which
     * notifies frame changes, or previews the position.
     */
    public void setProgress(int progress, boolean isPlaying, boolean isPause) {
        if (!isPlaying && !isPause) {
            // 周期执行实时播放产生的刷新贴图控件状态
            mPreviewHandler.startPreview();
        } else {
            // 停止周期执行实时播放产生的刷新贴图控件状态
            mPreviewHandler.stopPreview();
        }

        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView choiceView = (BaseStickerView) getChildAt(i);
            if (isPlaying) {
                choiceView.play(progress);
            } else {
                choiceView.preview(progress);
            }
        }

    }

    /**
     * Recycles every cached frame and clears the cache. Child views keep their arrays, and
     * VideoStickerFullView's onDraw skips arrays holding recycled frames. Removing message 0 stops
     * the tick loop.
     */
    public void recycle() {
        Iterator<String> iterator = mBitmapCache.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Bitmap[] bitmaps = mBitmapCache.get(key);
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        mPreviewHandler.removeMessages(0);
        mBitmapCache.clear();
    }

    /**
     * Only visible children advance, so hidden stickers keep their current frame.
     */
    private void onPreviewUpdate() {
        for (int i = 0; i < getChildCount(); i++) {
            BaseStickerView action = (BaseStickerView) getChildAt(i);
            if (action.getVisibility() == VISIBLE) {
                action.nextFrame(STICKER_STEP);
            }
        }
    }

    public void setOnStickerListener(BaseStickerView.OnStickerListener onStickerListener) {
        mOnStickerListener = onStickerListener;
    }

    /**
     * Holds the layout weakly so queued ticks do not keep it alive. Once the layout is collected,
     * the next tick finds null, does not reschedule, and the loop ends.
     */
    public static class PreviewHandler extends Handler {
        WeakReference<VideoStickerLayout> layoutWeakReference;

        PreviewHandler(VideoStickerLayout layout) {
            layoutWeakReference = new WeakReference<VideoStickerLayout>(layout);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoStickerLayout layout = layoutWeakReference.get();
            if (layout != null) {
                layout.onPreviewUpdate();
                // 周期性的发送消息
                sendEmptyMessageDelayed(0, VideoStickerLayout.STICKER_STEP);
            }
        }

        /**
         * Schedules the first tick only if none is pending, so repeated calls never start a second
         * loop that would double the tick rate.
         */
        void startPreview() {
            if (!hasMessages(0)) {
                sendEmptyMessageDelayed(0, VideoStickerLayout.STICKER_STEP);
            }
        }

        public void stopPreview() {
            removeMessages(0);
        }
    }

}
