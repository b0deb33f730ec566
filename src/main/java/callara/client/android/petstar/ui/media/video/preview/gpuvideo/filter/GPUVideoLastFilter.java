/*
 * Final stage of the video chain: draws the frame with shaders read from raw resources and, near
 * the end of the video, a logo on top, both driven by a tail value computed from the remaining
 * time.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.content.Context;
import android.opengl.GLES20;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoLogo;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.util.TextResourceReader;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.filter.GPUImageFilter;

public class GPUVideoLastFilter extends GPUImageFilter {
    private int mTailLocation;
    /**
     * Length of the end window; remaining times at or beyond it give a tail of 0.
     */
    public static final float TAIL = 2000f;
    private float mTail;
    private GpuVideoLogo mGpuVideoLogo;

    private Context mContext;

    public GPUVideoLastFilter(Context context) {
        super(TextResourceReader.readTextFileFromResource(context, R.raw.last_vertex_shader_out),
                TextResourceReader.readTextFileFromResource(context, R.raw.last_fragment_shader_out));
        mContext = context;
        mGpuVideoLogo = new GpuVideoLogo(mContext);
    }

    @Override
    public void onInit() {
        super.onInit();
        mTailLocation = GLES20.glGetUniformLocation(mGLProgId, "tail");
        mGpuVideoLogo.init();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int width, int height) {
        super.onDraw(textureId, cubeBuffer, textureBuffer, width, height);
        // The logo is drawn only inside the end window, where mTail is above zero.
        if (mGpuVideoLogo.isInitialized() && mTail > 0) {
            mGpuVideoLogo.onDraw(cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGpuVideoLogo.onDestroy();
    }

    public void setTail(int tail) {
        if (tail < TAIL) {
            // TAIL is a float, so the division is not truncated: 1500 remaining gives 1 - 0.75 =
            // 0.25, rising toward 1 at the end.
            float f = 1 - tail / TAIL;
            setFloat(mTailLocation, f);
            mTail = f;
        } else {
            setFloat(mTailLocation, 0);
            mTail = 0;
        }
        if (mGpuVideoLogo != null) {
            // The logo receives the raw remaining time, not the computed fraction.
            mGpuVideoLogo.setTail((float) tail);
        }
    }
}
