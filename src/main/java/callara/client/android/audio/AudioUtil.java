/*
 * Caches audio streams on disk under a file named by the MD5 of its URL, and requests or gives up
 * transient audio focus. saveToDiskCache and getToDiskCache derive the same name, so a stream
 * saved for a URL is found again by that URL.
 */
package callara.client.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import de.greenrobot.common.io.IoUtils;

import callara.client.android.exception.ClientException;
import callara.client.android.utils.code.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AudioUtil {
    private AudioUtil() {
    }

    /**
     * Overwrites any existing file for the URL. The input stream is closed on every path, and
     * after an IOException the partial file is deleted once the output is closed.
     */
    public static Uri saveToDiskCache(File cacheDirectory, String url, InputStream inputStream) throws ClientException {
        String fileName = MD5.md5(url);
        File saveFile = new File(cacheDirectory, fileName);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(saveFile);
            IoUtils.copyAllBytes(inputStream, fileOutputStream);
            Uri uri = Uri.fromFile(saveFile);
            return uri;
        } catch (IOException cause) {
            IoUtils.safeClose(fileOutputStream);
            saveFile.delete();
            throw new ClientException(cause);
        } finally {
            IoUtils.safeClose(inputStream);
            IoUtils.safeClose(fileOutputStream);
        }
    }

    /**
     * Returns null when nothing is cached; only the file's existence is checked.
     */
    public static Uri getToDiskCache(File cacheDirectory, String url) {
        String fileName = MD5.md5(url);
        File saveFile = new File(cacheDirectory, fileName);
        if (saveFile.exists()) {
            return Uri.fromFile(saveFile);
        }
        return null;
    }

    //请求音频焦点
    public static void requestFocus(Context context) {
        // Passes no focus listener, so the caller is not told when focus is lost, and the request
        // result is ignored.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    //放弃音频焦点，如果需要继续，要重新请求
    public static void abandonAudioFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Abandons with the same null listener that requestFocus registered.
        am.abandonAudioFocus(null);
    }
}
