package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import java.nio.FloatBuffer;

import callara.client.android.petstar.ui.media.video.preview.model.StickerModel;

/**
 * One sticker of the video: while the play position is inside its time, its current frame is drawn
 * where the user placed it.
 */
public class GpuVideoSticker extends GpuVideoTexture {

    private final StickerModel mModel;

    public GpuVideoSticker(StickerModel model) {
        mModel = model;
    }

    /**
     * On the GL thread: the program, the frame textures (kept if already loaded) and the placement.
     */
    @Override
    public void init() {
        super.init();
        mModel.initSticker(mModel.stickerTextures);
        mModel.initOpenGLMatrix();
    }

    public void onDraw(FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int position) {
        if (mModel.stickerTextures != null && mModel.isActive(position)) {
            drawTexture(mModel.getCurrentSticker(position), mModel.getTranslateMatrix(), 1f, textureBuffer);
        }
    }
}
