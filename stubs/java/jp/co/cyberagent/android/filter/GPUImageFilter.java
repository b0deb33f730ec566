// Stand-in for a renamed fork of GPUImage (jp.co.cyberagent.android.filter, not served by any
// registry): the fork's filter base, handing on to the served GPUImage filter. It adds what the
// fork's callers use: the program id as a field, drawing with a given texture target or at a given
// size, and filters that hand all their work to a served GPUImage filter.
package jp.co.cyberagent.android.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.OpenGlUtils;

public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
    private final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter mDelegate;

    /** The linked program, set once onInit has run. */
    protected int mGLProgId;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        mDelegate = null;
    }

    /**
     * A filter that is the given served filter: it draws nothing of its own.
     */
    protected GPUImageFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter delegate) {
        super();
        mDelegate = delegate;
    }

    protected jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter getDelegate() {
        return mDelegate;
    }

    @Override
    public void onInit() {
        if (mDelegate != null) {
            mDelegate.ifNeedInit();
            return;
        }
        super.onInit();
        mGLProgId = getProgram();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (mDelegate != null) {
            mDelegate.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDelegate != null) {
            mDelegate.destroy();
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (mDelegate != null) {
            mDelegate.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        onDraw(textureId, cubeBuffer, textureBuffer, getOutputWidth(), getOutputHeight());
    }

    /**
     * Draws into a viewport of the given size, sampling a 2D texture.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        onDraw(textureId, cubeBuffer, textureBuffer, GLES20.GL_TEXTURE_2D);
    }

    /**
     * Draws the texture, bound on the given target (GL_TEXTURE_2D, or an external texture), through
     * this filter's program.
     */
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int textureTarget) {
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        if (!isInitialized()) {
            return;
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribPosition(), 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(getAttribPosition());
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(getAttribTextureCoordinate(), 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(getAttribTextureCoordinate());
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(textureTarget, textureId);
            GLES20.glUniform1i(getUniformTexture(), 0);
        }
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(getAttribPosition());
        GLES20.glDisableVertexAttribArray(getAttribTextureCoordinate());
        GLES20.glBindTexture(textureTarget, 0);
    }
}
