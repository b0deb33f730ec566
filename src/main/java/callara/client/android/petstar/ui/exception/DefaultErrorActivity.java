/*
 * Error screen that takes everything it shows from extras on its launching intent, read through
 * CustomActivityOnCrash. On creation it first builds a crash record from the stack trace, full
 * error details, account uid and installation id. It appends that record to the statistics list
 * kept in SystemPreferencesStore. Only then does it wire the UI: a restart-or-close button, an
 * optional details dialog that can copy the text to the clipboard, and an image whose drawable id
 * also comes from the intent.
 */
package callara.client.android.petstar.ui.exception;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.StatisticsBean;
import callara.client.android.library.bean.StatisticsListBean;
import callara.client.android.library.statistics.CrashStatistics;
import callara.client.android.library.store.local.sharepre.SystemPreferencesStore;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.R;
import callara.client.android.uilibrary.dialog.DraviDorDialogBuilder;
import callara.client.android.uilibrary.utils.OnClickListener;
import callara.client.android.utils.LogUtils;

import java.util.ArrayList;

public final class DefaultErrorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customactivityoncrash);
        String error = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());
        String allerror = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        CrashStatistics statistics = new CrashStatistics();
        // The title is a short prefix of the stack trace; a 200-character trace gives min(30, 199)
        // = 30, so its first 30 characters. A null or empty trace gives an empty string, so the
        // record fields are never null.
        statistics.title = TextUtils.isEmpty(error) ? "" : error.substring(0, Math.min(30, error.length() - 1));
        statistics.describ = TextUtils.isEmpty(error) ? "" : error;
        // describ holds only the stack trace, while trace holds the fuller text from
        // getAllErrorDetailsFromIntent, the same text the details dialog shows.
        statistics.trace = TextUtils.isEmpty(allerror) ? "" : allerror;
        statistics.time = System.currentTimeMillis();
        statistics.uid = CustomActivityOnCrash.getAccountUidFromIntent(getIntent());

        StatisticsBean statisticsBean = new StatisticsBean();
        // Code, platform and app version are fixed literals, so every record written by this
        // screen carries the same three values. Only the ids, time and text differ between
        // records.
        statisticsBean.code = 10003L;
        statisticsBean.ycid = BaseApplication.appLike.getStatisticsId();
        statisticsBean.uid = statistics.uid;
        statisticsBean.plat = 1;
        statisticsBean.packetId = BaseApplication.appLike.getPackageChannel().channelCode;
        statisticsBean.appVersion = 442;
        statisticsBean.time = statistics.time;
        // The uid and time are copied from the CrashStatistics object so both records describe the
        // same moment and account.
        statisticsBean.openUuid = CustomActivityOnCrash.getInstallationIdFromIntent(getIntent());
        statisticsBean.describ = statistics.describ;
        statisticsBean.trace = statistics.trace;
        statisticsBean.title = statistics.title;
        // This is a read, modify and save cycle: load the stored list, create the list or its
        // datas when missing, append one record, then write the whole list back. Nothing here
        // removes entries, so repeated crashes add one record each.
        StatisticsListBean statisticsListBean = SystemPreferencesStore.getInstance().getStatistics(getApplicationContext());
        if (statisticsListBean == null) {
            statisticsListBean = new StatisticsListBean();
        }
        if (statisticsListBean.datas == null) {
            statisticsListBean.datas = new ArrayList<>(1);
        }
        LogUtils.d("statistics", PetStringUtil.getString(R.string.pet_text_177));
        statisticsListBean.datas.add(statisticsBean);
        SystemPreferencesStore.getInstance().saveStatistics(getApplicationContext(), statisticsListBean);

        //Close/restart button logic:
        //If a class is set, use restart.
        //Else, use close and just finish the app.
        Button restartButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_restart_button);

        // Whether a restart class was passed decides the button's role: restart into that class,
        // or close the app.
        final Class<? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());

        if (restartActivityClass != null) {
            // Only the restart branch changes the label; the close branch keeps the text from the
            // layout.
            restartButton.setText(R.string.customactivityoncrash_error_activity_restart_app);
            restartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    Intent intent = new Intent(DefaultErrorActivity.this, restartActivityClass);
                    // The intent only names the target class; restartApplicationWithIntent decides
                    // how it is launched.
                    CustomActivityOnCrash.restartApplicationWithIntent(DefaultErrorActivity.this, intent);
                }
            });
        } else {
            restartButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    CustomActivityOnCrash.closeApplication(DefaultErrorActivity.this);
                }
            });
        }

        Button moreInfoButton = (Button) findViewById(R.id.customactivityoncrash_error_activity_more_info_button);

        //If the error details should not be shown, the button to show them will not be visible
        if (CustomActivityOnCrash.isShowErrorDetailsFromIntent(getIntent())) {
            // The dialog is built on each click, so its content is read from the intent again at
            // that moment. It is the same text copyErrorToClipboard copies.
            moreInfoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onSafeClick(View v) {
                    new DraviDorDialogBuilder(DefaultErrorActivity.this)
                            .title(R.string.customactivityoncrash_error_activity_error_details)
                            .content(CustomActivityOnCrash.getAllErrorDetailsFromIntent(DefaultErrorActivity.this, getIntent()))
                            .positiveText(R.string.pet_text_492)
                            .negativeText(R.string.pet_text_475)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    copyErrorToClipboard();
                                    Toast.makeText(DefaultErrorActivity.this, R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
                                }
                            }).show();
                }
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
        }

        int defaultErrorActivityDrawableId = CustomActivityOnCrash.getDefaultErrorActivityDrawableIdFromIntent(getIntent());
        ImageView errorImageView = (ImageView) findViewById(R.id.customactivityoncrash_error_activity_image);
        // On API 21 and later the drawable is resolved with this activity's theme. Older versions
        // go through ContextCompat with the application context instead.
        if (Build.VERSION.SDK_INT >= 21) {
            errorImageView.setImageDrawable(getResources().getDrawable(defaultErrorActivityDrawableId, getTheme()));
        } else {
            errorImageView.setImageDrawable(ContextCompat.getDrawable(BaseApplication.app, defaultErrorActivityDrawableId));
        }
    }

    /**
     * Copies the error details into the clipboard.
     */
    private void copyErrorToClipboard() {
        //Get the error details, which are the same ones seen in the "more info" part of the screen.
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, getIntent());

        // ClipData and the content ClipboardManager exist from Honeycomb (API 11). Older devices
        // fall back to the text-only android.text.ClipboardManager, which takes the string
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.customactivityoncrash_error_activity_error_details_clipboard_label), errorInformation);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(errorInformation);
        }
    }
}
