package callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import callara.client.android.library.BaseApplication;
import callara.client.android.petstar.R;

import jp.co.cyberagent.android.OpenGlUtils;

/**
 * The watermark drawn in the lower right corner of every frame.
 */
public class GpuVideoMark extends GpuVideoTexture {

    /** Width of the mark as a part of the frame's width (the frame spans 2 in GL units). */
    private static final float WIDTH = 0.2f;

    private int mTexture = OpenGlUtils.NO_TEXTURE;
    private final float[] mMatrix = new float[16];

    /**
     * On the GL thread: the program and the mark's texture.
     */
    @Override
    public void init() {
        super.init();
        Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.app.getResources(), R.drawable.video_water_mark);
        if (bitmap == null) {
            return;
        }
        float scaleY = WIDTH * bitmap.getHeight() / bitmap.getWidth();
        mTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE);
        bitmap.recycle();
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, 1 - WIDTH - 0.05f, -1 + scaleY + 0.05f, 0);
        Matrix.scaleM(mMatrix, 0, WIDTH, scaleY, 1);
    }

    public void onDraw(FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        drawTexture(mTexture, mMatrix, 1f, textureBuffer);
    }
}
