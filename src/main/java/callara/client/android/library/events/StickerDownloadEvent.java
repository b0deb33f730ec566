package callara.client.android.library.events;

import java.io.File;

/**
 * A sticker zip download, unzipped into the given sticker cache dir.
 */
public class StickerDownloadEvent extends DownloadEvent {

    public StickerDownloadEvent(File unZipFolder) {
        this.unZipFolder = unZipFolder;
    }
}
