/*
 * Plays a voice message on a background queue through a process-wide singleton. Each request first
 * stops any current playback. It then plays the local file if present, otherwise moves to a backup
 * URI. An http URI is played from the cache proxy's file when that file checks out. Otherwise the
 * voice is downloaded through MessagingController when the network is up. Paths that cannot play,
 * and caught failures other than a cache-path exception, call the player listener's onStopPlay so
 * the UI can reset.
 */
package callara.client.android.petstar;

import android.net.Uri;

import callara.client.android.audio.AudioPlayer;
import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.controller.MessagingController;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.db.dao.MessageModel;
import callara.client.android.library.entity.VoiceMessage;
import callara.client.android.utils.NetworkUtils;
import callara.client.android.utils.ResourceUtils;
import callara.client.android.utils.executor.AsyncQueueExecutor;
import callara.client.android.utils.java.FileUtils;

import java.io.File;

public class MediaManager extends BaseControllers {

	private MediaManager() {
	}

	/**
	 * Holder-class singleton: the instance is created on first getInstance call, and class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		public static final MediaManager INSTANCE = new MediaManager();
	}

	public static MediaManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Remembers the cache file chosen for the current http playback, so the inner catch can delete
	 * it. It is cleared at the start of each http attempt.
	 */
	private File mVoiceCacheFile;

	public void playVoice(final AudioPlayer audioPlayer, final BaseActivity activity, final MessageModel messageModel,
						  final boolean isSpeakerphoneOn, final int seekTo) {
		AsyncQueueExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					audioPlayer.stopPlaying();
					if (messageModel == null) {
						return;
					}

					VoiceMessage voiceMessageBean = messageModel.getVoiceMessageBean();
					Uri voiceUri = voiceMessageBean.voiceUri;
					// A file URI whose file is missing falls back to the backup URI, which is then
					// handled by the http check below.
					if (ResourceUtils.isFileScheme(voiceUri)) {
						File file = new File(voiceUri.getPath());
						if (file.exists()) {
							audioPlayer.startPlaying(activity, voiceUri, messageModel.get_id(), isSpeakerphoneOn, seekTo);
							return;
						} else {
							voiceUri = voiceMessageBean.voiceUriBackup;
						}
					}

					if (ResourceUtils.isHttpScheme(voiceUri)) {
						mVoiceCacheFile = null;
						String voiceUrl = voiceUri.toString();
						try {
							// Checks the cache proxy for a saved copy of the URL before going to
							// the network.
							File localFile = BaseApplication.appLike.getVideoCacheProxy().getCacheFile(voiceUrl);
							if (FileUtils.checkFile(localFile)) {
								mVoiceCacheFile = localFile;
								audioPlayer.startPlaying(activity, Uri.fromFile(localFile), messageModel.get_id(), isSpeakerphoneOn, seekTo);
							} else {
								if (NetworkUtils.isNetworkAvailable(BaseApplication.app)) {
									MessagingController.getInstance().downloadVoiceMessage(AccountManager.getInstance().getLoginAccount(), messageModel, new Listener<File>() {

										@Override
										public void onNext(Controller controller, File data) {
											audioPlayer.startPlaying(activity, Uri.fromFile(data), messageModel.get_id(), isSpeakerphoneOn, seekTo);
										}

										@Override
										public void onError(Controller controller, ClientException e) {
											if (audioPlayer.getOnAudioPlayerListener() != null) {
												audioPlayer.getOnAudioPlayerListener().onStopPlay();
											}
										}

									});
								} else {
									if (audioPlayer.getOnAudioPlayerListener() != null) {
										audioPlayer.getOnAudioPlayerListener().onStopPlay();
									}
								}
							}
						} catch (Exception e) {
							// If an exception occurs after a cache file was picked, that file is
							// deleted so it is not reused. This catch does not call onStopPlay.
							if (mVoiceCacheFile != null) {
								mVoiceCacheFile.delete();
							}
						}
					} else {
						// A URI that is neither an existing file nor http, including a backup with
						// another scheme, ends playback here.
						if (audioPlayer.getOnAudioPlayerListener() != null) {
							audioPlayer.getOnAudioPlayerListener().onStopPlay();
						}
					}
				} catch (Exception e) {
					// Catches failures outside the cache path, such as a message with no voice
					// bean or a null URI, and reports them as a stop.
					if (audioPlayer.getOnAudioPlayerListener() != null) {
						audioPlayer.getOnAudioPlayerListener().onStopPlay();
					}
				}
			}
		});
	}
}
