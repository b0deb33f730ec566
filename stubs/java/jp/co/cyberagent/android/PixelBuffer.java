// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android, not served by any registry):
// an off-screen drawing surface, handed on to the served GPUImage's PixelBuffer. Like it, it must
// be used on the thread that made it.
package jp.co.cyberagent.android;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

public class PixelBuffer {
    private final jp.co.cyberagent.android.gpuimage.PixelBuffer mPixelBuffer;

    public PixelBuffer(int width, int height) {
        mPixelBuffer = new jp.co.cyberagent.android.gpuimage.PixelBuffer(width, height);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        mPixelBuffer.setRenderer(renderer);
    }

    /**
     * Draws a frame with the renderer and puts it, upright, into the buffer as RGBA pixels (one
     * int each, in memory order R, G, B, A).
     */
    public void convertRgbaData(IntBuffer buffer) {
        Bitmap frame = mPixelBuffer.getBitmap();
        buffer.position(0);
        frame.copyPixelsToBuffer(buffer);
        buffer.position(0);
        frame.recycle();
    }

    public void destroy() {
        mPixelBuffer.destroy();
    }
}
