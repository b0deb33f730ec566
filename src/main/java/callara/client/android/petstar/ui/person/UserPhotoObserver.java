package callara.client.android.petstar.ui.person;

/**
 * The photo viewer, told by the screen that holds the photo list when that list grows.
 */
public interface UserPhotoObserver {

    void notifyPageCountChange();
}
