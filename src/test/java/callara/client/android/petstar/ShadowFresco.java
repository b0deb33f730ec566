package callara.client.android.petstar;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has none of Fresco's native libraries (NativeMemoryChunk.nativeAllocate is missing,
 * so no image fetch ever ends) and its BitmapFactory ignores inBitmap (which Fresco's decoder
 * requires): on this host the image pipeline keeps its bytes in Java buffers and decodes each
 * image with a plain BitmapFactory call. A released bitmap is left to the garbage collector, not
 * recycled: Robolectric's (legacy graphics) Bitmap.createBitmap(src) hands back src itself, where
 * Android copies the mutable bitmaps Fresco decodes, so the app's copies are the decoded bitmaps.
 */
@Implements(value = Fresco.class, isInAndroidSdk = false)
public class ShadowFresco {
    @Implementation
    protected static void initialize(Context context) {
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), bitmap -> { }, quality,
                        image.getRotationAngle()))
                .build());
    }
}
