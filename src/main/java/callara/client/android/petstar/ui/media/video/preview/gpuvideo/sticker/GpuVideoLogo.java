package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter.GPUVideoLastFilter;

import jp.co.cyberagent.android.OpenGlUtils;

/**
 * The logo shown in the middle of the picture over the video's last GPUVideoLastFilter.TAIL ms,
 * fading in as the end comes nearer.
 */
public class GpuVideoLogo extends GpuVideoTexture {

    /** Width of the logo as a part of the frame's width. */
    private static final float WIDTH = 0.4f;

    private final Context mContext;
    private int mTexture = OpenGlUtils.NO_TEXTURE;
    private final float[] mMatrix = new float[16];
    private float mAlpha;

    public GpuVideoLogo(Context context) {
        mContext = context;
    }

    /**
     * On the GL thread: the program and the logo's texture.
     */
    @Override
    public void init() {
        super.init();
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_end_logo);
        if (bitmap == null) {
            return;
        }
        float scaleY = WIDTH * bitmap.getHeight() / bitmap.getWidth();
        mTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
        bitmap.recycle();
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.scaleM(mMatrix, 0, WIDTH, scaleY, 1);
    }

    /**
     * Milliseconds left to the end: 0 alpha at TAIL or more, full at 0.
     */
    public void setTail(float tail) {
        mAlpha = tail < GPUVideoLastFilter.TAIL ? 1 - tail / GPUVideoLastFilter.TAIL : 0;
    }

    public void onDraw(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (mAlpha > 0) {
            drawTexture(mTexture, mMatrix, mAlpha, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
            mTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
