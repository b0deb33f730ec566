/*
 * Holds one renderer for its whole life and forwards filter, size and image changes to it. After
 * each change it asks the attached surface to redraw, which is needed for the change to appear in
 * render-when-dirty mode.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo;

import android.content.Context;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.filter.GPUImageFilter;

/**
 * Binds a GPUVideoRenderer to a GLSurfaceView (GLES 2, render on request) and passes the filter,
 * the video's size and the surface-texture listener on to it.
 */
public class GPUVideo {

    private final GPUVideoRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    private GPUImageFilter mFilter;

    /**
     * Starts with a plain GPUImageFilter, so the renderer has a filter before any setFilter call.
     */
    public GPUVideo(Context context) {
        mFilter = new GPUImageFilter();
        mRenderer = new GPUVideoRenderer(mFilter);
    }

    /**
     * GLSurfaceView needs the GLES version set before setRenderer, and setRenderMode only after
     * it, so these calls must stay in this order.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void setSurfaceCreateListener(GPUVideoRenderer.SurfaceCreateListener listener) {
        mRenderer.setSurfaceCreateListener(listener);
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(mFilter);
        requestRender();
    }

    public void setVideoSize(int width, int height) {
        mRenderer.setInputSize(width, height);
        requestRender();
    }

    public void deleteImage() {
        mRenderer.deleteImage();
        requestRender();
    }

    /**
     * Changes made before setGLSurfaceView only update the renderer; no redraw is requested until
     * a view is attached.
     */
    private void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }
}
