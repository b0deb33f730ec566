/*
 * Gives the controllers one pipeline for background work with listener callbacks.
 * runDataController is the core: it creates a Controller and queues onStart. It can first answer
 * from the HTTP cache on the IO queue, then runs the ControllerRunnable's onPreRun, run and
 * onPostRun hooks on the HTTP executor and routes the result or failure to the listener. Each
 * callX helper posts to MainThreadExecutor and checks the listener and cancel state only when the
 * task runs. The upload helpers chain uploads through UploadController, each starting from the
 * previous one's onNext.
 */
package callara.client.android.library.controller.core;

import android.graphics.BitmapFactory;
import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.ImageUrlBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.UploadController;
import callara.client.android.library.store.local.cache.CacheResult;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.utils.executor.AsyncExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.executor.AsyncQueueExecutorWithDB;
import callara.client.android.utils.executor.AsyncQueueExecutorWithIO;
import callara.client.android.utils.executor.MainThreadExecutor;
import callara.client.android.utils.java.UriUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import dravidor.client.android.controller.R;

/**
 * Base of the controllers: runs their work on the app's executors and answers the listeners on
 * the main thread. A cancelled controller gets no callback.
 */
public class BaseControllers {

    /**
     * A request without cache: start, then next and complete, or error.
     */
    protected <T> Controller runCommandController(Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        // errorResId 0 selects the default load_fail string.
        return runDataController(null, account, listener, runnable, 0);
    }

    protected <T> Controller runCommandController(Account account, Listener<T> listener, ControllerRunnable<T> runnable, int errorResId) {
        return runDataController(null, account, listener, runnable, errorResId);
    }

    protected <T> Controller runDataController(ControllerCacheParams cacheParams, Account account, Listener<T> listener, ControllerRunnable<T> runnable) {
        return runDataController(cacheParams, account, listener, runnable, 0);
    }

    /**
     * With cacheParams reading the cache, the cached result (or a cache miss) is delivered first
     * from the IO queue, then the request runs; with them writing the cache, a fresh result is
     * saved under the same key. errorResId, when not 0, is the message of an unexpected failure.
     */
    protected <T> Controller runDataController(final ControllerCacheParams cacheParams, final Account account, Listener<T> listener,
                                               final ControllerRunnable<T> runnable, final int errorResId) {
        // onStart is queued immediately from the calling thread, before any work starts.
        final Controller controller = new Controller(account, listener);
        callStart(controller);
        final Runnable request = new Runnable() {
            @Override
            public void run() {
                // A controller cancelled while its request waited in the executor never runs it.
                if (controller.isCancel()) {
                    return;
                }
                try {
                    // onPreRun and run both execute on the worker thread. An exception from either
                    // skips onPostRun and goes to the catch blocks.
                    runnable.onPreRun(controller);
                    final T result = runnable.run(controller);
                    // onNext is queued ahead of the events onPostRun posts (a screen may close on
                    // one of them) and waits there for onPostRun's work on the result.
                    final CountDownLatch postRun = new CountDownLatch(1);
                    final AtomicBoolean postRunDone = new AtomicBoolean();
                    // The posted task does its waiting on the main thread, so the UI thread is
                    // held for as long as onPostRun runs on the worker.
                    MainThreadExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                postRun.await();
                            } catch (InterruptedException e) {
                                // An interrupted wait drops onNext without any callback.
                                return;
                            }
                            Listener listener = controller.getListener();
                            // If onPostRun threw, postRunDone stays false and onNext is skipped,
                            // and the exception reaches onError instead.
                            if (postRunDone.get() && listener != null && !controller.isCancel()) {
                                listener.onNext(controller, result);
                            }
                        }
                    });
                    try {
                        runnable.onPostRun(controller, result);
                        postRunDone.set(true);
                    } finally {
                        // Counting down in finally frees the main thread even when onPostRun
                        // throws; otherwise the main thread would stay blocked.
                        postRun.countDown();
                    }
                    // Only a non-null result is cached, and it is saved after onPostRun has
                    // handled it.
                    if (cacheParams != null && cacheParams.isWriteCache && result != null) {
                        account.getHttpCacheStoreManager().saveCache(result, cacheParams.name, cacheParams.params);
                    }
                    // onComplete is posted after the onNext task has been posted.
                    callComplete(controller);
                } catch (ClientException e) {
                    // onPreError lets the runnable act before the listener receives the same
                    // exception.
                    runnable.onPreError(controller, e);
                    callError(controller, e);
                } catch (Exception e) {
                    // Any other exception becomes a ClientException with the message from
                    // errorResId, or load_fail when errorResId is 0. The original exception is
                    // kept through setException.
                    ClientException exception = new ClientException(PetStringUtil.getString(errorResId != 0 ? errorResId : R.string.load_fail));
                    exception.setException(e);
                    runnable.onPreError(controller, exception);
                    callError(controller, exception);
                }
            }
        };
        // The cache read runs on the IO queue, and the request is started only from there, after
        // the cache hit or miss has been posted.
        if (cacheParams != null && cacheParams.isReadCache) {
            runToAsyncCommandQueueWithIO(new Runnable() {
                @Override
                public void run() {
                    if (controller.isCancel()) {
                        return;
                    }
                    CacheResult<T> cache = null;
                    // Without a usable result type the cache is not read, which counts as a miss.
                    Type type = getResultType(runnable);
                    try {
                        if (type != null) {
                            cache = account.getHttpCacheStoreManager().getCache(type, cacheParams.name, cacheParams.params);
                        }
                    } catch (Exception e) {
                        // A failing cache read is treated as a miss, not an error.
                        cache = null;
                    }
                    // A cache entry with a null result is also a miss. A hit calls
                    // onPreCacheComplete on the IO thread before the listener gets it.
                    if (cache != null && cache.result != null) {
                        runnable.onPreCacheComplete(controller, cache.result);
                        callCacheComplete(controller, cache.result);
                    } else {
                        callCacheFail(controller);
                    }
                    // The network request follows a hit as well, so listeners get the cached value
                    // first and the fresh one after it.
                    runToAsyncThreadWithHttp(request);
                }
            });
        } else {
            runToAsyncThreadWithHttp(request);
        }
        return controller;
    }

    /**
     * Finds T from the runnable's class. For an anonymous new
     * ControllerRunnable<GetChatBackGroundListBean>() {...}, the generic superclass is
     * ControllerRunnable<GetChatBackGroundListBean>, which gives that class. A class whose
     * superclass is not parameterized gives null.
     */
    private static Type getResultType(ControllerRunnable<?> runnable) {
        Type type = runnable.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type result = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A Class or a ParameterizedType such as List<Foo> is concrete enough to pass to
            // getCache. A type variable or wildcard is not, and gives null.
            if (result instanceof Class || result instanceof ParameterizedType) {
                return result;
            }
        }
        return null;
    }

    protected void runToAsyncThread(Runnable runnable) {
        AsyncExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncThread(Runnable runnable, long delayMillis) {
        AsyncExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable) {
        // Uses the same AsyncExecutor as runToAsyncThread.
        AsyncExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncThreadWithHttp(Runnable runnable, long delayMillis) {
        AsyncExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncCommandQueue(Runnable runnable) {
        AsyncQueueExecutor.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueue(Runnable runnable, long delayMillis) {
        AsyncQueueExecutor.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void runToAsyncCommandQueueWithDB(Runnable runnable) {
        // ChatController sends all of its chat database reads and writes through this executor.
        AsyncQueueExecutorWithDB.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithIO(Runnable runnable) {
        AsyncQueueExecutorWithIO.getInstance().execute(runnable);
    }

    protected void runToAsyncCommandQueueWithIO(Runnable runnable, long delayMillis) {
        AsyncQueueExecutorWithIO.getInstance().executeDelayed(runnable, delayMillis);
    }

    protected void callStart(final Controller controller) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, not when it is posted, so a cancel in
                // between suppresses the callback.
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    listener.onStart(controller);
                }
            }
        });
    }

    protected <T> void callCacheComplete(final Controller controller, final T result) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    listener.onCacheComplete(controller, result);
                }
            }
        });
    }

    protected void callCacheFail(final Controller controller) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    listener.onCacheFail(controller);
                }
            }
        });
    }

    /**
     * Extra arguments, which one caller passes along with its result, reach no listener.
     */
    protected <T> void callNext(final Controller controller, final T result, Object... extras) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    listener.onNext(controller, result);
                }
            }
        });
    }

    protected void callComplete(final Controller controller) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    listener.onComplete(controller);
                }
            }
        });
    }

    protected void callError(final Controller controller, final ClientException exception) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Listener listener = controller.getListener();
                if (listener != null && !controller.isCancel()) {
                    listener.onError(controller, exception);
                }
            }
        });
    }

    protected void callProgress(final Controller controller, final ProgressListener progressListener, final float progress) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Needs both the progress listener and the controller's own listener to be set.
                if (progressListener != null && controller.getListener() != null && !controller.isCancel()) {
                    progressListener.onProgress(controller, progress);
                }
            }
        });
    }

    /**
     * Uploads the images one after another and adds each one's URL to imageUrls, in order; then
     * runs onSuccess, or onFail at the first failed upload. Both run on the main thread.
     */
    protected void uploadImages(Account account, int fileServiceType, List<Uri> uris, List<String> imageUrls,
                                Runnable onSuccess, Runnable onFail) {
        uploadImage(account, fileServiceType, uris, 0, imageUrls, false, onSuccess, onFail);
    }

    /**
     * Like uploadImages, but adds an ImageUrlBean per image, with the size "width,height".
     */
    protected void uploadImagesWithSize(Account account, int fileServiceType, List<Uri> uris, List imageUrls,
                                        Runnable onSuccess, Runnable onFail) {
        uploadImage(account, fileServiceType, uris, 0, imageUrls, true, onSuccess, onFail);
    }

    @SuppressWarnings("unchecked")
    private void uploadImage(final Account account, final int fileServiceType, final List<Uri> uris, final int index,
                             final List imageUrls, final boolean withSize, final Runnable onSuccess, final Runnable onFail) {
        // Null uris, or an index past the end, ends the chain with onSuccess, so an empty list
        // succeeds at once without any upload.
        if (uris == null || index >= uris.size()) {
            MainThreadExecutor.getInstance().execute(onSuccess);
            return;
        }
        Uri uri = uris.get(index);
        // A file-scheme URI gives its path directly, and any other URI is resolved to a path
        // through UriUtils.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : UriUtils.getFromMediaUri(BaseApplication.app, uri);
        // The next upload starts only from this one's onNext, so uploads run one at a time and
        // imageUrls follows the order of uris.
        UploadController.getInstance().uploadFile(account, UploadController.TYPE_IMAGE, fileServiceType, path, new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, UploadFileResultBean result) {
                if (withSize) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decoding bounds only reads the uploaded file's dimensions without loading
                    // its pixels; a 1080 by 1920 image gives the size "1080,1920".
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(result.uploadFile.getAbsolutePath(), options);
                    imageUrls.add(new ImageUrlBean(result.url, options.outWidth + "," + options.outHeight));
                } else {
                    imageUrls.add(result.url);
                }
                uploadImage(account, fileServiceType, uris, index + 1, imageUrls, withSize, onSuccess, onFail);
            }

            @Override
            public void onError(Controller controller, ClientException exception) {
                // onFail runs directly in this callback, and the remaining images are not
                // uploaded. URLs already added stay in imageUrls.
                onFail.run();
            }
        });
    }
}
