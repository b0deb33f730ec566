/*
 * Wraps the FileDownloader library so that each URL has at most one task in its running-task map,
 * and a second download call for a URL already there is ignored. One FileDownloadListener instance
 * is attached to every task it creates. That listener keeps the map up to date and fans each
 * library callback out to two groups: permanent listeners added through addListener, and at most
 * one per-URL listener passed to download, which is dropped once that task ends. Tasks tagged with
 * a DownloadEvent also have the event posted on the common event bus, after an optional unzip of
 * the downloaded file. Static helpers map an image or video URL to a local save file.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.events.DownloadEvent;
import callara.client.android.support.EventBusUtil;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.code.MD5;
import callara.client.android.utils.java.UriUtils;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadController {

    /**
     * Mirrors the library's callback signatures one to one, so listeners receive exactly the
     * arguments the library passed to the shared listener.
     */
    public static interface DownloadListener {
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        public void completed(BaseDownloadTask task);

        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        public void error(BaseDownloadTask task, Throwable e);

        public void warn(BaseDownloadTask task);

        public void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes);

        public void blockComplete(BaseDownloadTask task);
    }

    /**
     * No-op adapter, so callers subclass it and override only the callbacks they need.
     */
    public static class BaseDownloadListener implements DownloadListener {

        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void completed(BaseDownloadTask task) {

        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {

        }

        @Override
        public void warn(BaseDownloadTask task) {

        }

        @Override
        public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

        }

        @Override
        public void blockComplete(BaseDownloadTask task) {

        }
    }

    /**
     * Permanent listeners, kept until removed; every callback reaches them before the per-URL
     * listener.
     */
    private final List<DownloadListener> mFileDownloadListenerAgents = new LinkedList<>();

    /**
     * Per-URL listeners keyed by download URL, so each URL holds one listener and a later put for
     * the same URL replaces it; entries are removed after the completed, paused, error or warn
     * callback.
     */
    private final Map<String, DownloadListener> mAutoDeleteFileDownloadListenerAgents = new
            ConcurrentHashMap<>();

    /**
     * URL to task for every download started here; an entry is added before start and removed on a
     * terminal callback, and while it exists download ignores that URL.
     */
    private final Map<String, BaseDownloadTask> mDownloadingTasks = new ConcurrentHashMap<>();

    private DownloadController() {
    }

    /**
     * Holder idiom: the instance is built when the holder class is first initialised, which the
     * JVM does once and thread-safely on the first getInstance call.
     */
    public static DownloadController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final DownloadController INSTANCE = new DownloadController();
    }

    /**
     * Dispatches over a snapshot copy so a listener may add or remove listeners during the loop
     * without breaking the iteration; the contains check then skips any listener removed earlier
     * in the same pass, e.g. if A removes B, B is still in the copy but is not called. Null
     * entries are skipped. Every call* method below follows this same pattern.
     */
    private void callPending(Collection<DownloadListener> collection, BaseDownloadTask task, int soFarBytes, int totalBytes) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.pending(task, soFarBytes, totalBytes);
        }
    }

    private void callConnected(Collection<DownloadListener> collection, BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }
    }

    private void callProgress(Collection<DownloadListener> collection, BaseDownloadTask task, int soFarBytes, int totalBytes) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.progress(task, soFarBytes, totalBytes);
        }
    }

    private void callBlockComplete(Collection<DownloadListener> collection, BaseDownloadTask task) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.blockComplete(task);
        }
    }

    private void callComplete(Collection<DownloadListener> collection, BaseDownloadTask task) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.completed(task);
        }
    }

    private void callPause(Collection<DownloadListener> collection, BaseDownloadTask task, int soFarBytes, int totalBytes) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.paused(task, soFarBytes, totalBytes);
        }
    }

    private void callError(Collection<DownloadListener> collection, BaseDownloadTask task, Throwable e) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.error(task, e);
        }
    }

    /**
     * Retry notifications carry the library's retry count and bytes so far unchanged.
     */
    private void callRetry(Collection<DownloadListener> collection, BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.retry(task, e, retryingTimes, soFarBytes);
        }
    }

    private void callWarn(Collection<DownloadListener> collection, BaseDownloadTask task) {
        List<DownloadListener> listenerAgentList = new LinkedList<>(collection);
        for (DownloadListener listener : listenerAgentList) {
            if (listener == null) {
                continue;
            }

            if (!collection.contains(listener)) {
                continue;
            }

            listener.warn(task);
        }
    }

    /**
     * Shared by all tasks; each callback notifies the permanent list first and the per-URL map
     * second.
     */
    private FileDownloadListener mFileDownloadListener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Pending changes no state; only notifies.
            callPending(mFileDownloadListenerAgents, task, soFarBytes, totalBytes);
            callPending(mAutoDeleteFileDownloadListenerAgents.values(), task, soFarBytes, totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            // Delegates to the library's base implementation before forwarding.
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            callConnected(mFileDownloadListenerAgents, task, etag, isContinue, soFarBytes, totalBytes);
            callConnected(mAutoDeleteFileDownloadListenerAgents.values(), task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            callProgress(mFileDownloadListenerAgents, task, soFarBytes, totalBytes);
            callProgress(mAutoDeleteFileDownloadListenerAgents.values(), task, soFarBytes, totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            // This runs before completed(). Without an unzip folder the URL is freed here and
            // completed() removes it again, which does nothing when the key is already absent.
            if (!(task.getTag() instanceof DownloadEvent)
                    || ((DownloadEvent) task.getTag()).unZipFolder == null) {
                mDownloadingTasks.remove(task.getUrl());
            }
            callBlockComplete(mFileDownloadListenerAgents, task);
            callBlockComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
        }

        @Override
        protected void completed(final BaseDownloadTask task) {
            // Tasks started without a tag, or with a tag of another type, take the final else
            // branch and post nothing on the event bus.
            if (task.getTag() != null && task.getTag() instanceof DownloadEvent) {
                final DownloadEvent downloadEvent = (DownloadEvent) task.getTag();
                // Stores the finished task on the event so bus subscribers can read its URL and
                // path.
                downloadEvent.downloadTask = task;
                if (downloadEvent.unZipFolder != null) {
                    // The unzip result arrives later through the callback, so the URL stays in the
                    // running-task map until then; a download call for the same URL is ignored
                    // while unzipping.
                    Account account = AccountManager.getInstance().getLoginAccount();
                    BusinessControllers.getInstance().unZipFolder(account, Uri
                            .fromFile(new File(task.getPath())), Uri.fromFile(downloadEvent.unZipFolder), new Listener<Boolean>() {
                        @Override
                        public void onComplete(Controller controller) {
                            mDownloadingTasks.remove(task.getUrl());
                            callComplete(mFileDownloadListenerAgents, task);
                            callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                            // The per-URL listener is removed only after it has received
                            // completed.
                            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
                            // Listeners receive completed in both unzip outcomes; only the posted
                            // event's isError flag tells success from unzip failure.
                            downloadEvent.isError = false;
                            EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
                        }

                        @Override
                        public void onError(Controller controller, ClientException clientException) {
                            mDownloadingTasks.remove(task.getUrl());
                            callComplete(mFileDownloadListenerAgents, task);
                            callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
                            // Unzip failure sets isError on the event, and the failed unzip is
                            // reported as completed to every listener.
                            downloadEvent.isError = true;
                            EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
                        }
                    });
                } else {
                    // Without an unzip folder the event is posted at once with isError false.
                    mDownloadingTasks.remove(task.getUrl());
                    callComplete(mFileDownloadListenerAgents, task);
                    callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                    mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
                    downloadEvent.isError = false;
                    EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
                }
            } else {
                // No event to post; only the map and listeners are updated.
                mDownloadingTasks.remove(task.getUrl());
                callComplete(mFileDownloadListenerAgents, task);
                callComplete(mAutoDeleteFileDownloadListenerAgents.values(), task);
                mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Pausing frees the URL so a later download call can create a new task; the per-URL
            // listener is dropped too, so a resumed download needs a listener passed again.
            mDownloadingTasks.remove(task.getUrl());
            callPause(mFileDownloadListenerAgents, task, soFarBytes, totalBytes);
            callPause(mAutoDeleteFileDownloadListenerAgents.values(), task, soFarBytes, totalBytes);
            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // On error the event is posted before any listener is notified, and the URL is freed
            // first so a listener may restart the download from inside error.
            mDownloadingTasks.remove(task.getUrl());
            if (task.getTag() != null && task.getTag() instanceof DownloadEvent) {
                DownloadEvent downloadEvent = (DownloadEvent) task.getTag();
                downloadEvent.downloadTask = task;
                downloadEvent.isError = true;
                EventBusUtil.getInstance().getCommonEventBus().post(downloadEvent);
            }
            callError(mFileDownloadListenerAgents, task, e);
            callError(mAutoDeleteFileDownloadListenerAgents.values(), task, e);
            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
            // A retry keeps the task's map entry and its per-URL listener because the same task
            // keeps running.
            super.retry(task, ex, retryingTimes, soFarBytes);
            callRetry(mFileDownloadListenerAgents, task, ex, retryingTimes, soFarBytes);
            callRetry(mAutoDeleteFileDownloadListenerAgents.values(), task, ex, retryingTimes, soFarBytes);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // Treated like a terminal callback: the URL is freed and its per-URL listener dropped
            // after notification.
            mDownloadingTasks.remove(task.getUrl());
            callWarn(mFileDownloadListenerAgents, task);
            callWarn(mAutoDeleteFileDownloadListenerAgents.values(), task);
            mAutoDeleteFileDownloadListenerAgents.remove(task.getUrl());
        }
    };

    /**
     * Null and duplicate listeners, compared with equals, are ignored, so each listener is called
     * once per callback.
     */
    public void addListener(DownloadListener listener) {
        if (listener == null) {
            return;
        }

        if (mFileDownloadListenerAgents.contains(listener)) {
            return;
        }

        mFileDownloadListenerAgents.add(listener);
    }

    /**
     * Removal is a no-op for null or unknown listeners.
     */
    public void removeListener(DownloadListener listener) {
        if (listener == null) {
            return;
        }

        if (!mFileDownloadListenerAgents.contains(listener)) {
            return;
        }

        mFileDownloadListenerAgents.remove(listener);
    }

    /**
     * Clears only the permanent list; per-URL listeners stay until their tasks end.
     */
    public void removeAllListener() {
        mFileDownloadListenerAgents.clear();
    }

    /**
     * The null guard is needed because ConcurrentHashMap.get throws on a null key; any other URL
     * returns its task or null.
     */
    public BaseDownloadTask getRunningDownloadTask(String url) {
        if (url == null) {
            return null;
        }

        return mDownloadingTasks.get(url);
    }

    /**
     * Null arguments and a URL already running are silently ignored, even when saveFile differs,
     * because tasks are keyed by URL rather than path.
     */
    public void download(String url, File saveFile) {
        if (url == null || saveFile == null) {
            return;
        }

        if (mDownloadingTasks.containsKey(url)) {
            return;
        }

        BaseDownloadTask task = FileDownloader.getImpl().create(url).
                setPath(saveFile.getAbsolutePath()).setListener(mFileDownloadListener);
        // Asks the library for at most 20 progress callbacks over the whole download.
        task.setCallbackProgressTimes(20);
        // Registered before start so that callbacks arriving from the library find the entry.
        mDownloadingTasks.put(url, task);
        task.start();
    }


    public void download(String url, File saveFile, Object tag) {
        if (url == null || saveFile == null) {
            return;
        }

        if (mDownloadingTasks.containsKey(url)) {
            return;
        }

        BaseDownloadTask task = FileDownloader.getImpl().create(url).
                setPath(saveFile.getAbsolutePath()).setListener(mFileDownloadListener);
        task.setCallbackProgressTimes(20);
        // The tag is read back in blockComplete, completed and error; only a DownloadEvent tag
        // triggers the unzip and the event bus post.
        task.setTag(tag);
        mDownloadingTasks.put(url, task);
        task.start();
    }

    public void download(String url, File saveFile, DownloadListener downloadListener) {
        if (url == null || saveFile == null) {
            return;
        }

        if (mDownloadingTasks.containsKey(url)) {
            return;
        }

        BaseDownloadTask task = FileDownloader.getImpl().create(url).
                setPath(saveFile.getAbsolutePath()).setListener(mFileDownloadListener);
        task.setCallbackProgressTimes(20);
        mDownloadingTasks.put(url, task);
        // The listener is stored before start so it also receives the pending callback.
        mAutoDeleteFileDownloadListenerAgents.put(url, downloadListener);
        task.start();
    }

    /**
     * For http URLs the name is the MD5 of the full URL plus ".jpg" in the account's image cache
     * dir, so the same URL always maps to the same file; file URIs return their own path, and any
     * other scheme returns null. The account is used only in the http branch.
     */
    public static File generateDownloadImageSaveFile(Account account, String imageUrl) {
        Uri imageUri = UriUtils.parseUri(imageUrl);
        if (ResourceUtils.isHttpScheme(imageUri)) {
            String fileName = MD5.md5(imageUrl) + ".jpg";
            return new File(account.getFileStoreManager().getImageProcessCacheDir(), fileName);
        } else if (ResourceUtils.isFileScheme(imageUri)) {
            return new File(imageUri.getPath());
        }
        return null;
    }

    /**
     * Same mapping as for images, but with ".mp4" in the account's HTTP media cache dir; a null
     * result means the scheme is neither http nor file.
     */
    public static File generateVideoMessageDownloadSaveFile(Account account, String videoUrl) {
        Uri videoUri = UriUtils.parseUri(videoUrl);
        if (ResourceUtils.isHttpScheme(videoUri)) {
            String fileName = MD5.md5(videoUrl) + ".mp4";
            return new File(account.getFileStoreManager().getHttpMediaCacheDir(), fileName);
        } else if (ResourceUtils.isFileScheme(videoUri)) {
            return new File(videoUri.getPath());
        }
        return null;
    }
}
