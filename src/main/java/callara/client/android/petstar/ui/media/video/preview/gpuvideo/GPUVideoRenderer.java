/*
 * Renders filtered video by giving the GPUImage renderer an external OES texture wrapped in a
 * SurfaceTexture, which a video decoder can draw into. The texture and SurfaceTexture are created
 * on the GL thread at the first draw after construction and handed to the registered listener,
 * while setInputSize feeds the video size into the inherited scaling.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo;

import android.graphics.SurfaceTexture;

import jp.co.cyberagent.android.OpenGlUtils;
import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.GPUImageRenderer;

public class GPUVideoRenderer extends GPUImageRenderer {
    private SurfaceCreateListener mSurfaceCreateListener;
    private int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    public GPUVideoRenderer(GPUImageFilter filter) {
        super(filter);
        setUpSurfaceTexture();
    }

    public void setSurfaceCreateListener(SurfaceCreateListener listener){
        mSurfaceCreateListener = listener;
    }

    /**
     * Queued with runOnDraw so the GL calls happen on the render thread; the listener set when
     * that draw runs is the one notified.
     */
    public void setUpSurfaceTexture() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {

                mGLTextureId = OpenGlUtils.loadTextureWithTag(GL_TEXTURE_EXTERNAL_OES);
                mSurfaceTexture = new SurfaceTexture(mGLTextureId);
                if (mSurfaceCreateListener != null){
                    mSurfaceCreateListener.onSurfaceCreate(mSurfaceTexture);
                }
            }
        });
    }

    public void setInputSize(int width, int height){
        mImageWidth = width;
        mImageHeight = height;
        adjustImageScaling();
    }

    public interface SurfaceCreateListener{
        void onSurfaceCreate(SurfaceTexture surfaceTexture);
    }
}
