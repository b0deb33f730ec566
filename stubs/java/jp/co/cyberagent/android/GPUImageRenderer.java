// Stand-in for a renamed fork of GPUImage (not served by any registry): the fork's renderer, which
// draws one texture through one of the fork's filters, keeps its texture, surface texture and
// sizes open to subclasses (a video renderer feeds an external texture) and takes frames as RGBA
// pixel buffers. The served GPUImageRenderer keeps those private, so this one stands beside it;
// texture loading hands on to the served GPUImage's OpenGlUtils.
package jp.co.cyberagent.android;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Draws one texture through a filter: onDrawFrame runs the tasks queued by runOnDraw, updates the
 * surface texture if a subclass set one, then draws mGLTextureId. setFilter, setImageBuffer and
 * deleteImage only queue work, so their GL calls run on the render thread before the next frame.
 * adjustImageScaling fits the image in the output with its aspect kept: a 200x100 image in a
 * 400x400 output gives ratio 2, scaleX 1 and scaleY 0.5.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    public static final int NO_IMAGE = -1;

    protected GPUImageFilter mFilter;
    protected int mGLTextureId = NO_IMAGE;
    protected SurfaceTexture mSurfaceTexture;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected int mImageWidth;
    protected int mImageHeight;

    private final FloatBuffer mGLCubeBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    private final FloatBuffer mGLTextureBuffer;
    private final Queue<Runnable> mRunOnDraw = new LinkedList<>();

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
        mGLCubeBuffer.put(jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE).position(0);
        float[] texture = TextureRotationUtil.TEXTURE_NO_ROTATION;
        mGLTextureBuffer = ByteBuffer.allocateDirect(texture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mGLTextureBuffer.put(texture).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mFilter.ifNeedInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
        }
        mFilter.onDraw(mGLTextureId, mGLCubeBuffer, mGLTextureBuffer);
    }

    public void setFilter(final GPUImageFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter old = mFilter;
                mFilter = filter;
                if (old != null) {
                    old.destroy();
                }
                mFilter.ifNeedInit();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }

    /**
     * The next frame draws these pixels (RGBA, width x height).
     */
    public void setImageBuffer(final IntBuffer buffer, final int width, final int height) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mGLTextureId = jp.co.cyberagent.android.gpuimage.util.OpenGlUtils.loadTexture(buffer, width, height, mGLTextureId);
                if (width != mImageWidth || height != mImageHeight) {
                    mImageWidth = width;
                    mImageHeight = height;
                    adjustImageScaling();
                }
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{mGLTextureId}, 0);
                mGLTextureId = NO_IMAGE;
            }
        });
    }

    /**
     * Fits the image inside the output, keeping its aspect ratio (bars on the short sides).
     */
    protected void adjustImageScaling() {
        float scaleX = 1f;
        float scaleY = 1f;
        if (mOutputWidth > 0 && mOutputHeight > 0 && mImageWidth > 0 && mImageHeight > 0) {
            float ratio = Math.min(mOutputWidth / (float) mImageWidth, mOutputHeight / (float) mImageHeight);
            scaleX = mImageWidth * ratio / mOutputWidth;
            scaleY = mImageHeight * ratio / mOutputHeight;
        }
        float[] cube = jp.co.cyberagent.android.gpuimage.GPUImageRenderer.CUBE;
        float[] scaled = new float[cube.length];
        for (int i = 0; i < cube.length; i += 2) {
            scaled[i] = cube[i] * scaleX;
            scaled[i + 1] = cube[i + 1] * scaleY;
        }
        mGLCubeBuffer.clear();
        mGLCubeBuffer.put(scaled).position(0);
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }
}
