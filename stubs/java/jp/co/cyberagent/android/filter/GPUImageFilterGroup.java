// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): a chain of the fork's filters, each drawing the previous one's output (through a
// frame buffer per step) and the last one drawing to the screen. Nested groups are flattened.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Chains filters: addFilter skips null, keeps the filter and flattens nested groups into
 * mMergedFilters. onOutputSizeChanged drops the old frame buffers and makes one frame buffer and
 * texture per step but the last. onDraw then draws each step into its frame buffer and feeds that
 * texture to the next step. With three merged filters there are two frame buffers, and the last
 * filter samples through the flip coordinates only when the count is even.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    protected final List<GPUImageFilter> mFilters = new ArrayList<>();
    protected List<GPUImageFilter> mMergedFilters = new ArrayList<>();
    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;

    protected final FloatBuffer mGLCubeBuffer = floatBuffer(GPUImageRenderer.CUBE);
    protected final FloatBuffer mGLTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    protected final FloatBuffer mGLTextureFlipBuffer =
            floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mMergedFilters;
    }

    public void updateMergedFilters() {
        List<GPUImageFilter> merged = new ArrayList<>();
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).updateMergedFilters();
                merged.addAll(((GPUImageFilterGroup) filter).getMergedFilters());
            } else {
                merged.add(filter);
            }
        }
        mMergedFilters = merged;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.ifNeedInit();
        }
    }

    @Override
    public void onDestroy() {
        destroyFrameBuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        destroyFrameBuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        int steps = mMergedFilters.size() - 1;
        if (steps <= 0) {
            return;
        }
        mFrameBuffers = new int[steps];
        mFrameBufferTextures = new int[steps];
        for (int i = 0; i < steps; i++) {
            GLES20.glGenFramebuffers(1, mFrameBuffers, i);
            GLES20.glGenTextures(1, mFrameBufferTextures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mFrameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    /**
     * The first filter draws the input with the given coordinates, each later one the previous
     * step's texture; the last draws to the current target, flipped when an even number of steps
     * went through frame buffers.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        int size = mMergedFilters.size();
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            boolean last = i == size - 1;
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            if (i == 0) {
                filter.onDraw(textureId, cubeBuffer, textureBuffer);
            } else if (last) {
                filter.onDraw(textureId, mGLCubeBuffer, (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
            } else {
                filter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (!last) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                textureId = mFrameBufferTextures[i];
            }
        }
    }

    private void destroyFrameBuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
