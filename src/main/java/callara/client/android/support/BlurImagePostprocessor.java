/*
 * A Fresco postprocessor that draws the source bitmap onto the destination at the origin and then
 * blurs the destination in place with the configured radius. getName and the cache key both embed
 * the radius, so radius 10 and radius 25 results are cached under the different keys "radius=10"
 * and "radius=25".
 */
package callara.client.android.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurImagePostprocessor extends BasePostprocessor {
    private int radius;
    public BlurImagePostprocessor(int radius) {
        super();
        this.radius = radius;
    }

    @Override
    public String getName() {
        return "blurImagePostprocessor(" + this.radius + ")";
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(sourceBitmap, 0f, 0f, paint);
        BitmapBlurUtils.fastblur(destBitmap, this.radius);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new SimpleCacheKey("radius="+this.radius);
    }

    @Override
    public void process(Bitmap bitmap) {

    }
}
