package callara.client.android.petstar.ui.news;

/**
 * Told when the picture of a picture-news page is tapped.
 */
public interface OnClickPictureListener {
    void onClick();
}
