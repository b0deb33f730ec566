package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of a video filter, drawn (on the GL thread) over each frame at the position the
 * listener reports.
 */
public class GPUVideoStickerManager {

    private final StickerRenderListener mListener;
    private final List<GpuVideoSticker> mStickers = new ArrayList<>();

    public GPUVideoStickerManager(StickerRenderListener listener) {
        mListener = listener;
    }

    public void setStickers(List<GpuVideoSticker> stickers) {
        mStickers.clear();
        mStickers.addAll(stickers);
    }

    public void addSticker(GpuVideoSticker sticker) {
        mStickers.add(sticker);
    }

    /**
     * On the GL thread: loads every sticker's program, frames and placement.
     */
    public void init() {
        for (GpuVideoSticker sticker : mStickers) {
            sticker.init();
        }
    }

    public void onDraw(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        int position = mListener.onStickerRenderPosition();
        for (GpuVideoSticker sticker : mStickers) {
            sticker.onDraw(cubeBuffer, textureBuffer, position);
        }
    }

    public interface StickerRenderListener {
        /** The video time (ms) of the frame being drawn. */
        int onStickerRenderPosition();
    }
}
