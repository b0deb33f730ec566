package callara.client.android.uilibrary.photoview;

import android.widget.ImageView;

/**
 * Pinch zoom and tap listeners on an ImageView, from the PhotoView library.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
