package callara.client.android.uilibrary.photoview;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and tap listeners on an ImageView, from the PhotoView library.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * The library's photo tap, plus a tap on the view outside the displayed photo.
     */
    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
        void onOutsidePhotoTap();
    }

    public void setOnPhotoTapListener(final OnPhotoTapListener listener) {
        super.setOnPhotoTapListener(listener);
        // The library hands a tap it doesn't give to the photo listener to the view tap listener.
        setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                RectF displayRect = getDisplayRect();
                if (displayRect == null || !displayRect.contains(x, y)) {
                    listener.onOutsidePhotoTap();
                }
            }
        });
    }
}
