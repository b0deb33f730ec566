package callara.client.android.petstar.ui.media.video.preview.model;

/**
 * The background music chosen for a video: the track and the local file it was downloaded to.
 */
public class BackgroundMusicModel {

    public long id;

    public String name;

    public String icon;

    /**
     * Local file of the track.
     */
    public String path;
}
