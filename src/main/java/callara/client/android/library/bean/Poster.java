package callara.client.android.library.bean;

/**
 * A post shown in the photo viewer: its first image, text, time and id.
 */
public interface Poster {

    String getImageUrl();

    int getImageCount();

    String getContent();

    long getCreateTime();

    long getId();
}
