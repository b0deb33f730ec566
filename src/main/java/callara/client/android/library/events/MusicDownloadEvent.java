package callara.client.android.library.events;

import java.io.File;

/**
 * A music download; with a null folder nothing is unzipped.
 */
public class MusicDownloadEvent extends DownloadEvent {

    public MusicDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
