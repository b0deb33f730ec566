package callara.client.android.library.entity;

import java.io.Serializable;

/**
 * A video chat message (type 4): the video and its thumbnail, each local with the remote copy as
 * backup.
 */
public class VideoMessage implements Serializable {
    private static final long serialVersionUID = -2542372937102839585L;

    public String url;
    public String urlBackup;
    public String thumb;
    public String thumbBackup;
}
