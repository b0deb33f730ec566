/*
 * First stage of the video filter chain: samples the external OES texture a decoder writes into
 * and, after drawing the frame, overlays stickers and a mark on top. The playback position is
 * pushed in through setCurrentPosition, sent to the shader as u_frame and handed to the sticker
 * manager through the render listener callback. onInit must run before drawing, since it creates
 * the sticker manager and the mark that onDraw uses. Sticker changes are queued to the GL thread.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.opengl.GLES20;
import android.opengl.Matrix;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GPUVideoStickerManager;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoMark;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;

import java.nio.FloatBuffer;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUVideoBaseFilter extends GPUImageFilter implements GPUVideoStickerManager.StickerRenderListener {
    /**
     * Same value as the Android GL_TEXTURE_EXTERNAL_OES target, the texture type a SurfaceTexture
     * is bound to.
     */
    protected static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    public static final String BASE_VIDEO_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform samplerExternalOES inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";

    protected int mCurrentPosition;
    protected GPUVideoStickerManager mStickerController;

    private final float[] projectionMatrix = new float[16];
    private int uMatrixLocation;
    private int uFrameLocation;


    public GPUVideoBaseFilter() {
        super("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                BASE_VIDEO_FRAGMENT_SHADER);
    }

    public GPUVideoBaseFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The default shaders declare neither uniform; then the locations are -1 and GL ignores
        // the writes in onDraw, so only shaders that declare them use them.
        uMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Matrix");
        uFrameLocation = GLES20.glGetUniformLocation(mGLProgId, "u_frame");

        mStickerController = new GPUVideoStickerManager(this);
        mVideoLogo = new GpuVideoMark();
        mVideoLogo.init();
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }


    private GpuVideoMark mVideoLogo;



    /**
     * A null list is ignored; otherwise the list is replaced and the manager re-initialized on the
     * GL thread at the next draw.
     */
    public void setStickers(final List<GpuVideoSticker> stickers) {
        if (stickers != null) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    if (mStickerController != null) {
                        mStickerController.setStickers(stickers);
                        mStickerController.init();
                    }
                }
            });
        }
    }

    public void addStickers(final GpuVideoSticker sticker) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mStickerController != null) {
                    mStickerController.addSticker(sticker);
                    mStickerController.init();
                }
            }
        });
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Recomputed with the same bounds every frame and uploaded as u_Matrix next to the
        // position as u_frame.
        Matrix.orthoM(projectionMatrix, 0, -1, 1, -1, 1, -1, 1);
        setUniformMatrix4f(uMatrixLocation, projectionMatrix);
        setFloat(uFrameLocation, mCurrentPosition);
        // Draws the video frame first, so stickers and then the mark are drawn over it.
        onDraw(textureId, cubeBuffer, textureBuffer, getTextureTarget());

        if (mStickerController != null) {
            mStickerController.onDraw(cubeBuffer, textureBuffer);
        }
        if (mVideoLogo.isInitialized()) {
            mVideoLogo.onDraw(cubeBuffer, textureBuffer);
        }

    }



    @Override
    public int onStickerRenderPosition() {
        return mCurrentPosition;
    }

    /**
     * Subclasses override this to sample a regular 2D texture instead of the external one.
     */
    protected int getTextureTarget() {
        return GL_TEXTURE_EXTERNAL_OES;
    }

}
