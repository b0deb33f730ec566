package callara.client.android.petstar.ui.person;

import callara.client.android.library.bean.Poster;

/**
 * A screen holding a paged photo list that the photo viewer pages through: one photo per
 * position, each an image of a poster.
 */
public interface UserPhotoObserverAble {

    int getPhotoCount();

    Poster getPoster(int position);

    int getImageIndex(int position);

    void nextPageData();

    void registerObserver(UserPhotoObserver observer);

    void unRegister();
}
