// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android, not served by any registry):
// texture helpers, handed on to the served GPUImage's OpenGlUtils, plus a texture for another
// target (such as an external video texture).
package jp.co.cyberagent.android;

import android.graphics.Bitmap;
import android.opengl.GLES20;

public class OpenGlUtils {
    public static final int NO_TEXTURE = jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.NO_TEXTURE;

    private OpenGlUtils() {
    }

    public static int loadTexture(Bitmap bitmap, int usedTextureId) {
        return jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(bitmap, usedTextureId);
    }

    /**
     * A new texture bound on the given target, linearly filtered and clamped at the edges.
     */
    public static int loadTextureWithTag(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }
}
