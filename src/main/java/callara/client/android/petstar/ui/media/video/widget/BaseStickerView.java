/*
 * An abstract base for sticker views drawn over a video. Subclasses supply their StickerModel and
 * watermark frames, draw according to a playback time, and report touches, frame changes and
 * deletion through the shared OnStickerListener.
 */
package callara.client.android.petstar.ui.media.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

public abstract class BaseStickerView extends View {

    /**
     * Protected so that subclasses can notify the listener; it is null until setOnStickerListener
     * is called.
     */
    protected OnStickerListener mOnStickerListener;

    public BaseStickerView(Context context) {
        super(context);
    }

    public BaseStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setOnStickerListener(OnStickerListener l) {
        mOnStickerListener = l;
    }

    public abstract StickerModel getStickerModel();

    public interface OnStickerListener {

        /**
         * 触摸背景图,表示要摘取背景图
         */
        void onTouch(StickerModel model);

        /**
         * 贴纸显示到了某一帧
         *
         * @param bean
         */
        void onStickerFrameUpdate(StickerModel bean, int stickerFrame);

        void onDelete(StickerModel model);

    }

    /**
     * These time-driven hooks are package-private abstract methods, so only subclasses in this
     * package can implement them.
     */
    abstract void preview(int currentTime);

    abstract void play(int currentTime);

    abstract void nextFrame(int currentTime);

    abstract void nextFrame();

    /**
     * Receives the frame bitmaps that the sticker cycles through, together with the model they
     * belong to.
     */
    public abstract void setWaterMark(Bitmap[] waterMarkFrames,StickerModel stickerModel);

}
