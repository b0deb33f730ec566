package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;

/**
 * What the sticker, the mark and the logo share: a program that draws a 2D texture (with its
 * alpha, blended over what is already drawn) on the -1..1 square moved by a 4x4 matrix.
 */
abstract class GpuVideoTexture extends GPUImageFilter {

    private static final String VERTEX_SHADER =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 u_Matrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = u_Matrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float u_alpha;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * u_alpha;\n" +
            "}";

    private final FloatBuffer mCubeBuffer;
    private int mMatrixLocation;
    private int mAlphaLocation;

    GpuVideoTexture() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        float[] cube = GPUImageRenderer.CUBE;
        mCubeBuffer = ByteBuffer.allocateDirect(cube.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mCubeBuffer.put(cube).position(0);
    }

    /**
     * On the GL thread: builds the program once.
     */
    public void init() {
        ifNeedInit();
    }

    @Override
    public void onInit() {
        super.onInit();
        mMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "u_Matrix");
        mAlphaLocation = GLES20.glGetUniformLocation(getProgram(), "u_alpha");
    }

    /**
     * Draws the texture on the square placed by the matrix, faded by alpha (0..1).
     */
    protected void drawTexture(int textureId, float[] matrix, float alpha, FloatBuffer textureBuffer) {
        if (!isInitialized() || textureId == 0 || textureId == -1) {
            return;
        }
        GLES20.glUseProgram(getProgram());
        GLES20.glUniformMatrix4fv(mMatrixLocation, 1, false, matrix, 0);
        GLES20.glUniform1f(mAlphaLocation, alpha);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        onDraw(textureId, mCubeBuffer, textureBuffer, GLES20.GL_TEXTURE_2D);
        GLES20.glDisable(GLES20.GL_BLEND);
    }
}
