package callara.client.android.library.events;

import com.liulishuo.filedownloader.BaseDownloadTask;
import java.io.File;

/**
 * Tag of a download task. DownloadController fills in the task and the outcome and posts it on the
 * common bus; a non-null unZipFolder has the downloaded zip unzipped there first.
 */
public class DownloadEvent {

    public BaseDownloadTask downloadTask;
    public boolean isError;
    public File unZipFolder;
}
