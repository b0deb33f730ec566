/*
 * Holds one sticker placed on the video: its asset description, its start time in milliseconds,
 * the GL texture ids of its frames and an Android Matrix with the on-screen placement.
 * initOpenGLMatrix turns that placement into a 4x4 OpenGL matrix. It maps the sticker's corners
 * through the placement, recovers scale, rotation and center, and then applies translate, rotate
 * and scale in units normalized by the output width. initSticker fills the texture ids, and
 * isActive and getCurrentSticker then pick the texture for a playback time.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;

import callara.client.android.library.BaseApplication;
import callara.client.android.utils.ScreenUtils;

import jp.co.cyberagent.android.OpenGlUtils;

public class StickerModel {

    public StickerResourceBean stickerBean;

    /**
     * Offset in milliseconds into the video where the sticker begins; used by isActive, by frame
     * selection and as the audio delay in VideoRender.
     */
    public int startTime;

    // 贴纸
    public int[] stickerTextures;

    /**
     * Output width in pixels, taken from the screen width; it is the divisor for both the
     * horizontal and the vertical normalization below.
     */
    private int mOutPutWidth = ScreenUtils.getScreenWidth(BaseApplication.app);

    /**
     * 变换矩阵，用于将OPENGL空间的坐标转换为OPENGL空间
     */
    private final float[] projectionMatrix = new float[16];

    /**
     * Placement of the sticker in pixel space; it must be set before initOpenGLMatrix runs, since
     * that method only reads it.
     */
    public Matrix matrix = new Matrix();

    public StickerModel(@NonNull StickerResourceBean bean, int startTime) {
        this.stickerBean = bean;
        this.startTime = startTime;
    }

    public void initOpenGLMatrix() {
        // Full-screen stickers keep the plain -1..1 orthographic projection and ignore the
        // placement matrix.
        if (stickerBean.isFullScreen()) {
            android.opengl.Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1, 1);
            return;
        }
        android.opengl.Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -1.0f, 1.0f, -1, 1);
        float contentWidth = stickerBean.width;
        float contentHeight = stickerBean.height;

        float[] src = new float[] {
                0, 0,//左上角
                contentWidth, 0,//右上角
                contentWidth, contentHeight,//右下角
                0, contentHeight //左下角
        };
        float[] dst = new float[src.length];
        // Maps the untransformed sticker rectangle's four corners through the placement so the
        // transformed quad can be measured.
        matrix.mapPoints(dst, src);

        float[] lefttop = new float[] {dst[0], dst[1]};
        float[] righttop = new float[] {dst[2], dst[3]};
        float[] rightbottom = new float[] {dst[4], dst[5]};
        float[] leftbottom = new float[] {dst[6], dst[7]};

        float[] leftcenter = new float[] {(lefttop[0] + leftbottom[0]) / 2, (lefttop[1] + leftbottom[1]) / 2};
        float[] rightcenter = new float[] {(righttop[0] + rightbottom[0]) / 2, (righttop[1] + rightbottom[1]) / 2};

        // Scale is the length of the line between the left and right edge midpoints over the
        // unscaled width, e.g. a 200 px wide sticker whose midline now measures 300 px gives 1.5.
        float scale = (float) Math.sqrt((leftcenter[0] - rightcenter[0]) * (leftcenter[0] - rightcenter[0]) + (leftcenter[1] - rightcenter[1]) * (leftcenter[1] - rightcenter[1])) / contentWidth;

        // Vertical rise of the midline divided by its length gives the sine of the rotation angle.
        float angleSin = (rightcenter[1] - leftcenter[1]) / scale / contentWidth;
        float angleCos = (rightcenter[0] - leftcenter[0]) / scale / contentHeight;
        float degrees = getRotate(angleSin, angleCos);

        // The center is the midpoint of the top-left to bottom-right diagonal, which stays correct
        // under rotation.
        float[] center = new float[] {(lefttop[0] + rightbottom[0]) / 2, (lefttop[1] + rightbottom[1]) / 2};
        // x and y are the top-left corner of an unrotated, unscaled box sharing that center.
        int x = Math.round(center[0] - contentWidth / 2);
        int y = Math.round(center[1] - contentHeight / 2);

        // 算出居中时的原始坐标
        float originX = (mOutPutWidth - contentWidth) / 2;
        float originY = (mOutPutWidth - contentHeight) / 2;

        // Pixel offset from the centered position becomes an OpenGL offset, e.g. with a width of
        // 1080 an offset of 270 px gives 0.5.
        float translateX = (x - originX) * 2 / mOutPutWidth;//归一化到-1～1
        float translateY = (y - originY) * 2 / mOutPutWidth;//归一化到-1～1
        // Translate, then rotate, then scale are post-multiplied, so vertices are scaled first,
        // then rotated about the origin, then moved.
        android.opengl.Matrix.translateM(projectionMatrix, 0, translateX, -translateY, 0);//y轴方向相反，需要调整
        android.opengl.Matrix.rotateM(projectionMatrix, 0, -degrees, 0, 0, 1);
        // The -1..1 quad is shrunk to the sticker's scaled size relative to the output width, e.g.
        // 200 * 1.5 / 1080 is about 0.28.
        android.opengl.Matrix.scaleM(projectionMatrix, 0, (contentWidth * scale) / mOutPutWidth, (contentHeight * scale) / mOutPutWidth, 1);
    }

    /**
     * asin yields -90..90 degrees; a negative cosine maps to 180 - angle, and a negative sine with
     * positive cosine adds 360, so results lie in 0..360, e.g. sin 0.5 with cos -0.87 gives 30 and
     * then 150.
     */
    private float getRotate(float angleSin, float angleCos) {
        float degrees = (float) Math.toDegrees(Math.asin(angleSin));

        if (angleCos < 0) {
            degrees = 180 - degrees;
        } else if (angleSin < 0 && angleCos > 0) {
            degrees = 360 + degrees;
        }
        return degrees;
    }

    /**
     * Given texture ids are reused as they are; otherwise each frame file is decoded and uploaded,
     * and a frame whose bitmap fails to decode keeps id 0.
     */
    public void initSticker(int[] textures) {
        if (textures != null) {
            stickerTextures = textures;
        } else {
            stickerTextures = new int[stickerBean.frames.length];
            for (int i = 0 ; i < stickerTextures.length ; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(stickerBean.getFramePath(i));
                if (bitmap != null) {
                    stickerTextures[i] = OpenGlUtils.loadTexture(bitmap, -1);
                }
            }
        }
    }

    public float[] getTranslateMatrix() {
        return projectionMatrix;
    }

    /**
     * Both bounds are exclusive, so a time exactly equal to startTime or to startTime plus the
     * duration is not active.
     */
    public boolean isActive(int timeMs) {
        return timeMs > startTime && timeMs < (startTime + stickerBean.getSickerDuration());
    }

    //获取当前贴纸因该显示的texture
    public int getCurrentSticker(int timeMs) {
        float frameDuration = timeMs - startTime;
        // Each frame is shown for 100 ms regardless of the asset's rate, e.g. 350 ms after the
        // start gives index 3.
        int index = (int)Math.floor(frameDuration * 1.0f / 100);
        return stickerTextures[index];
    }

    public int getSickerDuration() {
        return stickerBean.getSickerDuration();
    }

    public int getStartTime() {
        return startTime;
    }
}
