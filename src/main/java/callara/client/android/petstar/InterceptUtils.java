/*
 * Blocks actions for two kinds of logged-in account and sends the user where needed. A guest
 * account is sent to StartActivity. An account whose need-check and need-update flags are both set
 * gets a two-button dialog whose callback opens AccountInfoActivity. The checks come both as touch
 * listeners and as boolean methods for direct calls. The touch listeners act only on ACTION_DOWN
 * and return true to consume it, which keeps the view from handling the gesture itself. Each check
 * reads the current account from AccountManager and the top activity from ActivitiesHelper every
 * time, not when the listener is created.
 */
package callara.client.android.petstar;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.library.account.Account;
import callara.client.android.library.account.AccountManager;
import callara.client.android.library.utils.PetStringUtil;
import callara.client.android.petstar.ui.login.StartActivity;
import callara.client.android.petstar.ui.person.me.AccountInfoActivity;
import callara.client.android.uilibrary.dialog.DialogUtils;
import callara.client.android.utils.ActivitiesHelper;

public class InterceptUtils {

    /**
     * Static helpers only, so there are no instances.
     */
    private InterceptUtils() {
    }

    public static View.OnTouchListener getInterceptAvatarTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    if (account.isNeedCheckVistor() && account.isNeedUpdateInfo()) {
                        final Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        // Without a visible activity no dialog can be shown, so the touch is let
                        // through and the view behaves normally.
                        if (topActivity == null) {
                            return false;
                        }
                        DialogUtils dialogUtils = new DialogUtils();
                        // The dialog is attached to a fresh lookup of the top activity, while the
                        // button callback uses topActivity captured just above.
                        dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(),
                                PetStringUtil.getString(R.string.pet_text_716),
                                PetStringUtil.getString(R.string.pet_text_550),
                                PetStringUtil.getString(R.string.pet_text_802),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        AccountInfoActivity.launch(topActivity);
                                    }
                                }, null);
                        return true;
                    }
                }
                return false;
            }
        };
    }


    /**
     * A guest's touch is consumed even when there is no top activity to launch from, so the view
     * never reacts for guests.
     */
    public static View.OnTouchListener getInterceptVistorTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    if (account.isVistor()) {
                        Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity != null) {
                            StartActivity.launch(topActivity);
                        }
                        return true;
                    }
                }
                return false;
            }
        };
    }

    public static View.OnTouchListener getInterceptAvatarAndVistorTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Account account = AccountManager.getInstance().getLoginAccount();
                    // The guest check comes first, so a guest never sees the profile dialog, even
                    // when the other flags are also set.
                    if (account.isVistor()) {
                        Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity != null) {
                            StartActivity.launch(topActivity);
                        }
                        return true;
                    } else if (account.isNeedCheckVistor() && account.isNeedUpdateInfo()) {
                        final Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
                        if (topActivity == null) {
                            return false;
                        }
                        DialogUtils dialogUtils = new DialogUtils();
                        dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(),
                                PetStringUtil.getString(R.string.pet_text_716),
                                PetStringUtil.getString(R.string.pet_text_550),
                                PetStringUtil.getString(R.string.pet_text_802),
                                new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        AccountInfoActivity.launch(topActivity);
                                    }
                                }, null);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Same profile check as the touch listener, for use in click handlers. It returns true only
     * when the dialog was shown, and false when there is no top activity or the flags don't both
     * hold.
     */
    public static boolean interceptAvatar() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.isNeedCheckVistor() && account.isNeedUpdateInfo()) {
            DialogUtils dialogUtils = new DialogUtils();
            final Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity == null) {
                return false;
            }
            dialogUtils.showTwoButtonDialog(ActivitiesHelper.getInstance().getTopActivity(),
                    PetStringUtil.getString(R.string.pet_text_716),
                    PetStringUtil.getString(R.string.pet_text_550),
                    PetStringUtil.getString(R.string.pet_text_802),
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            AccountInfoActivity.launch(topActivity);
                        }
                    }, null);
            return true;
        }
        return false;
    }


    /**
     * Returns true for any guest account, even when no activity was available to open
     * StartActivity.
     */
    public static boolean interceptVistor() {
        Account account = AccountManager.getInstance().getLoginAccount();
        if (account.isVistor()) {
            Activity topActivity = ActivitiesHelper.getInstance().getTopActivity();
            if (topActivity != null) {
                StartActivity.launch(topActivity);
            }
            return true;
        }
        return false;
    }
}
