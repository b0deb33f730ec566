/*
 * Uploads a local file to cloud storage through the Qiniu UploadManager, using a token, storage
 * key and result URL fetched from the account's HTTP business store. uploadFile returns a
 * Controller at once and does the work on an HTTP worker thread. Images are compressed first, and
 * other types are sent as they are. When a positive uploadFileId is given, progress goes to the
 * caller in throttled steps and is mirrored into a shared map that getUploadFileProgress reads.
 * That entry is removed when the upload ends, whether it succeeds or fails.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.GetUploadTokenBean;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.controller.core.ProgressListener;
import callara.client.android.library.exception.HttpExceptionFilter;
import callara.client.android.library.store.remote.HttpBusinessStore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import dravidor.client.android.imagecompress.ImageCompress;

public class UploadController extends BaseControllers {

	public static final int SERVICE_TYPE_COMMON = 0;
	public static final int SERVICE_TYPE_MESSAGE = 1;
	public static final int SERVICE_TYPE_SHARE = 2;

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIOCE = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_LOG = 9;

	/**
	 * Last known upload fraction per uploadFileId, written from the uploader's progress callback
	 * and readable from any thread. Only ids above zero are stored, and each entry is removed on
	 * success or on error.
	 */
	private final Map<Long, Float> mFileUploadProgress = new ConcurrentHashMap<Long, Float>();

	private UploadController() {
	}

	private static class SingletonHolder {
		public static final UploadController INSTANCE = new UploadController();
	}

	public static UploadController getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Returns -1 when the id has no entry: it was never tracked, has not yet passed 0.05, or has
	 * already finished or failed.
	 */
	public float getUploadFileProgress(long uploadFileId) {
		Float progress = mFileUploadProgress.get(uploadFileId);
		if (progress == null) {
			return -1f;
		}
		return progress.floatValue();
	}

	public Controller uploadFile(final Account account, final int type, final int fileServiceType, final String filePath,
			Listener<UploadFileResultBean> listener) {
		// Id 0 and a null progress listener switch off all progress reporting and map tracking for
		// this upload.
		return uploadFile(account, type, fileServiceType, filePath, 0, listener, null);
	}

	public Controller uploadFile(final Account account, final int type, final int fileServiceType, final String filePath, final long uploadFileId,
			Listener<UploadFileResultBean> listener, ProgressListener progressListener) {
		final Controller controller = new Controller(account, listener, progressListener);
		callStart(controller);
		final ProgressListener proxyProgressListener = new ProgressListener() {

			private float progressThreshold = 0f;

			@Override
			public void onProgress(Controller controller, float progress) {
				// Drops updates less than 0.02 above the last value passed on, but always lets 1.0
				// through. For example, after 0.40 is delivered, the next value delivered is the
				// first one at or above about 0.42.
				if (progress >= progressThreshold || progress == 1.0f) {
					progressThreshold = progress + 0.02f;
					callProgress(controller, progressListener, progress);
				}
			}
		};
		if (uploadFileId > 0) {
			// Synthetic early steps (0.01, then 0.03 after compression, then 0.05 after the token
			// fetch) show movement before real upload progress exists.
			callProgress(controller, proxyProgressListener, 0.01f);
		}
		runToAsyncThreadWithHttp(new Runnable() {
			@Override
			public void run() {
				try {
					final File file;
					// Images are replaced by a compressed copy. A failed compression throws
					// ClientException and ends in callError.
					if (type == TYPE_IMAGE) {
						file = getSampleImageFile(account, filePath);
					} else {
						file = new File(filePath);
					}
					if (uploadFileId > 0) {
						callProgress(controller, proxyProgressListener, 0.03f);
					}
					// fileId from the token response becomes the storage key, and its url is what
					// the listener receives on success.
					final GetUploadTokenBean getUploadTokenBean = account.getHttpStoreManager().getStore(HttpBusinessStore.class)
							.getUploadToken(controller.getTag(), type, fileServiceType);
					if (uploadFileId > 0) {
						callProgress(controller, proxyProgressListener, 0.05f);
					}
					// With the system property petstar.server set (a test server), uploads go to that host.
					String server = System.getProperty("petstar.server");
					Configuration config = new Configuration.Builder().retryMax(1)
							.zone(server == null ? null : new FixedZone(new String[]{Uri.parse(server).getAuthority()})).build();
					UploadManager uploadManager = new UploadManager(config);
					UploadOptions options;
					if (uploadFileId > 0) {
						options = new UploadOptions(null, null, true, new UpProgressHandler() {
							@Override
							public void progress(String key, double percent) {
								// Uploader fractions are forwarded only above 0.05, so they never
								// fall below the synthetic steps already reported.
								if (percent > 0.05f) {
									if (uploadFileId > 0) {
										mFileUploadProgress.put(uploadFileId, (float) percent);
									}
									callProgress(controller, proxyProgressListener, (float) percent);
								}
							}
						}, null);
					} else {
						options = new UploadOptions(null, null, true, null, null);
					}
					uploadManager.put(file, getUploadTokenBean.fileId, getUploadTokenBean.token,
							new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									// The upload counts as failed when the response is not OK, or
									// when the returned hash equals a fixed constant (compared
									// case-insensitively). Both cases report the default HTTP
									// exception.
									if (!info.isOK() || "Fto5o-5ea0sNMlW_75VgGJCv2AcJ".toLowerCase().equals(response.optString("hash").toLowerCase())) {
										if (uploadFileId > 0) {
											mFileUploadProgress.remove(uploadFileId);
										}
										callError(controller, HttpExceptionFilter.getInstance().getDefaultHttpException());
									} else {
										if (uploadFileId > 0) {
											mFileUploadProgress.remove(uploadFileId);
										}
										// Success hands back the file that was actually sent (the
										// compressed copy for images) together with the URL from
										// the token response.
										UploadFileResultBean resultBean = new UploadFileResultBean();
										resultBean.uploadFile = file;
										resultBean.url = getUploadTokenBean.url;
										callNext(controller, resultBean);
										callComplete(controller);
									}
								}
							}, options);
				} catch (ClientException e) {
					// ClientExceptions from compression or the token request are passed on
					// unchanged. Anything else is wrapped in a new ClientException below.
					if (uploadFileId > 0) {
						mFileUploadProgress.remove(uploadFileId);
					}
					callError(controller, e);
				} catch (Exception e) {
					if (uploadFileId > 0) {
						mFileUploadProgress.remove(uploadFileId);
					}
					callError(controller, new ClientException(e));
				}
			}
		});
		return controller;
	}

	/**
	 * Compresses at level 3 into the account's image-processing cache dir and returns the new
	 * file. launchSync blocks the calling worker thread, and a null result becomes a
	 * ClientException.
	 */
	private File getSampleImageFile(Account account, String filePath) throws ClientException {
		File imageFile = new File(filePath);
		ImageCompress imageCompress = ImageCompress.get(account.getFileStoreManager().getImageProcessCacheDir());
		File sampleFile = imageCompress.load(imageFile).putGear(3).launchSync();
		if (sampleFile != null) {
			return sampleFile;
		}
		throw new ClientException();
	}
}
