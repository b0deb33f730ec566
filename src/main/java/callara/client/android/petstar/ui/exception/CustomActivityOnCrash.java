/*
 * install swaps in a process-wide uncaught exception handler that packs the crash into Intent
 * extras and hands them to an error screen. The readers below decode those same extras, each with
 * its own default. So the EXTRA_ keys tie the writer in install to the getters, and a key renamed
 * in one place must be renamed in the other. restartApplicationWithIntent and closeApplication are
 * the two ways out of the error screen, and both end the current process.
 */
package callara.client.android.petstar.ui.exception;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.petstar.R;
import callara.client.android.petstar.ui.login.LauncherActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * On an uncaught exception in the main process, opens DefaultErrorActivity (in a new task) with
 * the stack trace, the account and the installation, then ends the crashed process.
 */
public final class CustomActivityOnCrash {
    /**
     * A reader falls back to a default when its key is absent: null for the stack trace and
     * installation id, 0 for the uid, true for showing details, and the bundled image for the
     * drawable.
     */
    private static final String EXTRA_STACK_TRACE = "crash_stack_trace";
    private static final String EXTRA_RESTART_ACTIVITY_CLASS = "crash_restart_activity_class";
    private static final String EXTRA_SHOW_ERROR_DETAILS = "crash_show_error_details";
    private static final String EXTRA_IMAGE_DRAWABLE_ID = "crash_image_drawable_id";
    private static final String EXTRA_ACCOUNT_UID = "crash_account_uid";
    private static final String EXTRA_INSTALLATION_ID = "crash_installation_id";

    /**
     * Not meant to be instantiated, since every member is static.
     */
    private CustomActivityOnCrash() {
    }

    public static void install(final Application application) {
        // The handler that was in place before install is captured here. It still gets the crash
        // if the error screen cannot be started.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    StringWriter sw = new StringWriter();
                    // printStackTrace writes the whole trace, including each cause chain, into the
                    // string.
                    throwable.printStackTrace(new PrintWriter(sw));
                    Account account = AccountManager.getInstance().getLoginAccount();
                    Intent intent = new Intent(application, DefaultErrorActivity.class);
                    intent.putExtra(EXTRA_STACK_TRACE, sw.toString());
                    intent.putExtra(EXTRA_RESTART_ACTIVITY_CLASS, LauncherActivity.class);
                    intent.putExtra(EXTRA_SHOW_ERROR_DETAILS, true);
                    intent.putExtra(EXTRA_IMAGE_DRAWABLE_ID, R.drawable.customactivityoncrash_error_image);
                    // With no login account the uid is sent as 0, the same value
                    // getAccountUidFromIntent returns when the extra is missing.
                    intent.putExtra(EXTRA_ACCOUNT_UID, account == null ? 0L : account.getUid());
                    intent.putExtra(EXTRA_INSTALLATION_ID, BaseApplication.appLike.getInstallationId());
                    // NEW_TASK is required when starting from an application context. CLEAR_TASK
                    // drops the crashed task's back stack, so the error screen stands alone.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    application.startActivity(intent);
                } catch (Throwable t) {
                    // The error screen could not be shown: let the platform handle the crash.
                    if (previous != null) previous.uncaughtException(thread, throwable);
                    // The previous handler now owns the crash, so this handler does not kill the
                    // process itself.
                    return;
                }
                // Reached only after startActivity returned without throwing. The start request is
                // already with the system, so the crashed process is ended at once instead of
                // running on in a broken state.
                Process.killProcess(Process.myPid());
            }
        });
    }

    public static String getStackTraceFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    public static long getAccountUidFromIntent(Intent intent) {
        return intent.getLongExtra(EXTRA_ACCOUNT_UID, 0L);
    }

    public static String getInstallationIdFromIntent(Intent intent) {
        return intent.getStringExtra(EXTRA_INSTALLATION_ID);
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClassFromIntent(Intent intent) {
        // The Class was stored as a Serializable extra in install and is cast back here. If the
        // extra is absent, the result is null.
        return (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_RESTART_ACTIVITY_CLASS);
    }

    public static boolean isShowErrorDetailsFromIntent(Intent intent) {
        return intent.getBooleanExtra(EXTRA_SHOW_ERROR_DETAILS, true);
    }

    public static int getDefaultErrorActivityDrawableIdFromIntent(Intent intent) {
        return intent.getIntExtra(EXTRA_IMAGE_DRAWABLE_ID, R.drawable.customactivityoncrash_error_image);
    }

    /**
     * Device, version, time and the stack trace, as shown and copied from the details dialog.
     */
    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        // Locale.US keeps the digits fixed whatever the device locale is. The date is taken when
        // the details are built, not when the crash happened.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The installation id is not part of this text. The User line reads 0 when no account was
        // logged in.
        return "Build version: " + BaseApplication.appLike.getBuildCode() + "\n"
                + "Current date: " + format.format(new Date()) + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")\n"
                + "User: " + getAccountUidFromIntent(intent) + "\n\n"
                + "Stack trace:\n" + getStackTraceFromIntent(intent);
    }

    public static void restartApplicationWithIntent(Activity activity, Intent intent) {
        // addFlags changes the caller's Intent in place. The flags make the relaunch start a fresh
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        // finish comes before the process is killed, so the relaunch request is already issued
        // before nothing of the old process remains.
        Process.killProcess(Process.myPid());
    }

    public static void closeApplication(Activity activity) {
        activity.finish();
        // Finishing and then killing the process ends the app without starting any activity.
        Process.killProcess(Process.myPid());
    }
}
