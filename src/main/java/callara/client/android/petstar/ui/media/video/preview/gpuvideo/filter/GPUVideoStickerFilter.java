/*
 * Chain stage drawn with shaders from raw resources, whose tail uniform follows the same
 * end-window formula as the last filter.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.content.Context;
import android.opengl.GLES20;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.TextResourceReader;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUVideoStickerFilter extends GPUImageFilter {

    private int mTailLocation;

    public GPUVideoStickerFilter(Context context) {
        super(TextResourceReader.readTextFileFromResource(context, R.raw.last_vertex_shader_in),
                TextResourceReader.readTextFileFromResource(context, R.raw.last_fragment_shader_in));
    }

    public void setTail(int tail) {
        if (tail < GPUVideoLastFilter.TAIL) {
            // Same fraction as the last filter: 500 remaining gives 1 - 0.25 = 0.75; at or beyond
            // TAIL it is 0.
            setFloat(mTailLocation, 1 - tail / GPUVideoLastFilter.TAIL);
        } else {
            setFloat(mTailLocation, 0);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        mTailLocation = GLES20.glGetUniformLocation(mGLProgId, "tail");
    }

    /**
     * Set by GPUVideoFilter.setFrame on every frame.
     */
    protected int mCurrentPosition;
    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Clears the bound target to white with zero alpha before drawing, replacing the group's
        // transparent black clear.
        GLES20.glClearColor(1.0f,1.0f,1.0f,0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        super.onDraw(textureId, cubeBuffer,textureBuffer);
    }
}
