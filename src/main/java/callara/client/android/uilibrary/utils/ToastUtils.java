package callara.client.android.uilibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts, on the main thread. An empty message shows nothing.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(final Context context, final CharSequence message, final int duration) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Callers on a worker thread (e.g. the in-app share's callback) get their toast on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, message, duration);
                }
            });
            return;
        }
        Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                message, duration).show();
    }
}
