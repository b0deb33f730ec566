package callara.client.android.videocache;

import android.content.Context;
import android.net.Uri;

import callara.client.android.utils.code.MD5;
import callara.client.android.utils.executor.AsyncExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Caches network videos on disk. getProxyUrl gives the cached copy of a video once it is
 * complete; until then it gives the original address and fills the cache in the background, so
 * a video played again comes from disk.
 */
public class HttpProxyCacheServer {

    private final File mCacheDir;
    private final Set<String> mLoading = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        mCacheDir = new File(base, "video-cache");
    }

    /**
     * A file uri of the cached video when it is complete, else the url itself (and the video is
     * cached in the background).
     */
    public String getProxyUrl(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists() && cacheFile.length() > 0) {
            return Uri.fromFile(cacheFile).toString();
        }
        cacheInBackground(url, cacheFile);
        return url;
    }

    /**
     * The file the video of url is cached in (named after the url's MD5, keeping its extension).
     */
    public File getCacheFile(String url) {
        String name = MD5.md5(url);
        String path = Uri.parse(url).getLastPathSegment();
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && path.length() - dot <= 5) {
                name += path.substring(dot);
            }
        }
        return new File(mCacheDir, name);
    }

    private void cacheInBackground(final String url, final File cacheFile) {
        if (!mLoading.add(url)) {
            return;
        }
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(cacheFile.getPath() + ".download");
                HttpURLConnection connection = null;
                try {
                    mCacheDir.mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() / 100 != 2) {
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(tempFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    tempFile.renameTo(cacheFile);
                } catch (Exception e) {
                    tempFile.delete();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    mLoading.remove(url);
                }
            }
        });
    }
}
