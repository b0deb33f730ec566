/*
 * Describes an inline image for SimplifySpanBuild: a bitmap, the context whose resources build its
 * drawable, a display size and a vertical gravity. Its text is one space, which the builder
 * appends and covers with the ImageSpan.
 */
package callara.client.android.uilibrary.simplifyspan.unit;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A bitmap shown inline at a given size.
 */
public class SpecialImageUnit extends BaseSpecialUnit {

    /**
     * Vertical alignment of the image in its line.
     */
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_CENTER = 2;
    public static final int GRAVITY_BOTTOM = 3;

    private final Context context;
    private final Bitmap bitmap;
    private final int width;
    private final int height;

    /**
     * The bitmap at its own size.
     */
    public SpecialImageUnit(Context context, Bitmap bitmap) {
        // The bitmap is read here, so a null bitmap throws in this constructor; the four-argument
        // one accepts null, and the builder then skips the image.
        this(context, bitmap, bitmap.getWidth(), bitmap.getHeight());
    }

    public SpecialImageUnit(Context context, Bitmap bitmap, int width, int height) {
        // With a template, the builder looks for this space, so the image replaces the template's
        // first space.
        super(" ");
        this.context = context;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public SpecialImageUnit setGravity(int gravity) {
        // Only GRAVITY_BOTTOM changes the builder's alignment; any other value gives baseline
        // alignment.
        this.gravity = gravity;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGravity() {
        return gravity;
    }
}
