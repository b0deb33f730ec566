/*
 * Decides whether recording may use hardware video encoding from the Android version alone, with a
 * helper that looks for an H.264 encoder in the device codec list.
 */
package dravidor.client.android.camera.recorder.encoder;

import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import callara.client.android.utils.AndroidUtils;

public class EncoderUtils {

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	public static boolean isSupportHardwareEncoder(){
		if (AndroidUtils.hasLollipop()) {
			// the H264 lookup is still run, but Lollipop and above always count as supported
			if (isSupportH264()) {
				return true;
			}
			return true;
		}
		return false;
	}

	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static boolean isSupportH264(){
		MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
		// A missing encoder gives no name, and TextUtils.isEmpty treats null as empty, so the
		// helper then returns false.
		String   name = mediaCodecList.findEncoderForFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,480,480));
		return !TextUtils.isEmpty(name);
	}

}
