package callara.client.android.library.events;

import java.io.File;

/**
 * A face package download, unzipped into the given face cache dir.
 */
public class FaceDownloadEvent extends DownloadEvent {

    public FaceDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
