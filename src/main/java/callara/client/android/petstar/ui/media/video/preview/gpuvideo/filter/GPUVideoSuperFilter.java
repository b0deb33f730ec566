/*
 * Base video filter whose fragment shader is adapted to its input: the video_target token becomes
 * samplerExternalOES with the extension header when previewing, or sampler2D otherwise, and
 * getTextureTarget matches that choice. A curve bitmap can be uploaded as a second texture that is
 * bound to unit 3 before each draw.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.OpenGlUtils;

public class GPUVideoSuperFilter extends GPUVideoBaseFilter {
    private boolean mIsPreview;
    private int mFilterInputTextureUniform2;
    private static final String VIDEO_TARGET = "video_target";
    private int mFilterSourceTexture2 = -1;

    public GPUVideoSuperFilter(String vertexShader, String fragmentShader, boolean isPreview) {
        super(vertexShader, preview(fragmentShader, isPreview));
        mIsPreview = isPreview;
    }

    private static String preview(String shader, boolean isPreview) {
        String header = isPreview ? "#extension GL_OES_EGL_image_external:require\n" : "";
        String target = isPreview ? "samplerExternalOES" : "sampler2D";
        return header + shader.replace(VIDEO_TARGET, target);
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    public void setCurveBitmap(final Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, and the upload happens on the GL thread only while
        // no texture exists, so later bitmaps are dropped until onDestroy resets it.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            public void run() {
                if (mFilterSourceTexture2 == -1) {
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    mFilterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, mFilterSourceTexture2);
                }
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (mFilterSourceTexture2 != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
            // Points the inputImageTexture2 sampler at unit 3, where the curve texture is bound.
            GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{mFilterSourceTexture2}, 0);
        // Reset to -1 so a later setCurveBitmap can upload again.
        mFilterSourceTexture2 = -1;
    }

    @Override
    protected int getTextureTarget() {
        return mIsPreview ? GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }
}
