package callara.client.android.library.bean;

/**
 * A background music of the video editor.
 */
public class VideoMusicBean {

    public long id;
    public String name;
    public String icon;
    /**
     * Download url, or for bundled music the file name in the local music dir.
     */
    public String url;
    public int isNew;
    /**
     * 1: bundled with the app
     */
    public int isLocal;
    /**
     * 1: the "no music" entry
     */
    public int isDefault;

    public boolean isNew() {
        return isNew == 1;
    }

    public boolean isLocalMusic() {
        return isLocal == 1;
    }

    public boolean isDefault() {
        return isDefault == 1;
    }
}
