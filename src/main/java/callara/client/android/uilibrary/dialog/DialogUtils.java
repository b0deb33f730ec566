/*
 * Shows, updates and hides one MaterialDialog at a time, keeping it in the single field
 * mMaterialDialog so a later call can replace or close it. Each public show method returns at once
 * on a null activity, then hands a Runnable to MainThreadExecutor. Inside it, a destroyed activity
 * only drops the stored dialog; otherwise dismissDialogSync closes the current dialog, and a
 * DraviDorDialogBuilder builds and shows the new one, which overwrites the field. The overloads
 * differ only in the builder options they pass, and isDialogShowing reads the field only on the
 * main thread.
 */
package callara.client.android.uilibrary.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.utils.AndroidUtils;
import callara.client.android.utils.Helper;
import callara.client.android.utils.executor.MainThreadExecutor;

/**
 * 对话框显示隐藏工具类。
 */
public class DialogUtils {

    /**
     * The one dialog this instance tracks, shared by every method whatever activity is passed in.
     * Each show call overwrites it. It becomes null when an activity is found destroyed or after a
     * successful dismiss, so different activities using one DialogUtils instance replace each
     * other's dialogs.
     */
    private MaterialDialog mMaterialDialog;

    /**
     * Starts with mMaterialDialog null, so until a show Runnable has run, dismissDialog closes
     * nothing. On the main thread with a live activity, isDialogShowing returns false.
     */
    public DialogUtils() {

    }

    /**
     * 显示不确定进度对话框。
     *
     * @param isCancelable 是否可以取消。
     */
    public void showProgressDialog(final Activity activity,
                                   final CharSequence content,
                                   final boolean isCancelable) {
        // A null activity ends the call before anything is scheduled, so no Runnable is queued and
        // the stored dialog is left exactly as it was.
        if (activity == null) {
            return;
        }
        // The builder and dialog work is wrapped in a Runnable given to MainThreadExecutor rather
        // than done directly in the caller, so the dialog may appear only after this method has
        // returned.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The activity is checked again here, when the Runnable runs, because the outer
                // check only ruled out null. For a destroyed activity the stored reference is
                // dropped without calling dismiss, and nothing new is shown.
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                // Closing the current dialog first keeps at most one dialog per instance on
                // screen. Without it the old dialog would stay visible while the field pointed
                // only at the new one, and no later call could close the old one.
                dismissDialogSync(activity);
                // progress(true, 0) asks the library for an indeterminate spinner, so
                // setIndeterminateProgressDialog skips this dialog. cancelable decides whether the
                // back key or a touch outside can close it.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .cancelable(isCancelable)
                        .progress(true, 0)
                        .show();
            }
        });
    }

    /**
     * 显示不确定进度对话框。
     *
     * @param dismissListener 设置对话框隐藏的事件监听者。
     */
    public void showProgressDialog(final Activity activity,
                                   final CharSequence content,
                                   final DialogInterface.OnDismissListener dismissListener) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Same flow as the cancelable overload, but the cancel rules stay at the builder
                // defaults. The dismiss listener runs on every close, including the dismiss done
                // by dismissDialogSync when another show call replaces this spinner.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .dismissListener(dismissListener)
                        .progress(true, 0)
                        .show();
            }
        });
    }

    /**
     * 显示不确定进度对话框。
     *
     * @param canceledOnTouchOutside 是否可以触摸取消。
     * @param dismissListener 设置对话框隐藏的事件监听者。
     */
    public void showProgressDialog(final Activity activity,
                                   final CharSequence content,
                                   final boolean canceledOnTouchOutside,
                                   final DialogInterface.OnDismissListener dismissListener) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Only touch-outside cancelling is set here; whether the back key cancels stays at
                // the builder default. With canceledOnTouchOutside false, a tap outside leaves the
                // spinner up.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .canceledOnTouchOutside(canceledOnTouchOutside)
                        .dismissListener(dismissListener)
                        .progress(true, 0)
                        .show();
            }
        });
    }

    /**
     * 显示带进度值（最大100）的进度对话框。
     *
     * @param isCancelable 是否可以取消。
     */
    public void showIndeterminateProgressDialog(final Activity activity,
                                   final CharSequence content,
                                   final boolean isCancelable) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // progress(false, 100) gives a bar with a value and a maximum of 100, which
                // isIndeterminateProgress reports as false. That makes this the kind of dialog
                // setIndeterminateProgressDialog acts on.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .cancelable(isCancelable)
                        .progress(false, 100)
                        .show();
            }
        });
    }

    /**
     * 显示带进度值（最大100）的进度对话框。
     *
     * @param dismissListener 设置对话框隐藏的事件监听者。
     */
    public void showIndeterminateProgressDialog(final Activity activity,
                                                final CharSequence content,
                                                final DialogInterface.OnDismissListener dismissListener) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Same value bar with a maximum of 100 as the overload above, with a dismiss
                // listener in place of the cancel flag. Cancel rules are left at the builder
                // defaults.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .dismissListener(dismissListener)
                        .progress(false, 100)
                        .show();
            }
        });
    }

    /**
     * 设置带进度值的进度对话框的进度值，数值会被限制在0到最大进度之间。
     */
    public void setIndeterminateProgressDialog(final Activity activity,
                                               final int progress) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A destroyed activity drops the tracked dialog here too, so later progress
                // updates do nothing until a new dialog is shown.
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                // Only a tracked dialog whose isIndeterminateProgress is false gets a new value. A
                // spinner from showProgressDialog is skipped, and a null field, such as after a
                // dismissal, makes the whole call a no-op.
                if (mMaterialDialog != null && !mMaterialDialog.isIndeterminateProgress()) {
                    // The try keeps any exception from getMaxProgress or setProgress from escaping
                    // the Runnable; it is only printed.
                    try {
                        // The value is clamped from both sides. With the maximum of 100 set by
                        // showIndeterminateProgressDialog, 150 becomes min(100, max(0, 150)) =
                        // 100, -5 becomes min(100, 0) = 0, and 42 stays 42.
                        mMaterialDialog.setProgress(Math.min(mMaterialDialog.getMaxProgress(), Math.max(0, progress)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 显示带一个按钮的对话框。
     *
     * @param buttonCallback 确定按钮被按下的回调。
     */
    public void showOneButtonDialog(final Activity activity,
                                    final CharSequence content,
                                    final CharSequence positiveText,
                                    final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Content only, with no title and no cancel option, so back and outside touches
                // follow the builder defaults. buttonCallback is attached to the positive button.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .positiveText(positiveText)
                        .onPositive(buttonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带一个按钮的对话框。
     *
     * @param cancleable 是否可以取消。
     * @param buttonCallback 确定按钮被按下的回调。
     */
    public void showOneButtonDialog(final Activity activity,
                                    final CharSequence content,
                                    final CharSequence positiveText,
                                    final boolean cancleable,
                                    final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Adds the cancelable flag to the content-only one-button dialog. With false, the
                // back key and outside touches no longer cancel it.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .cancelable(cancleable)
                        .positiveText(positiveText)
                        .onPositive(buttonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带一个按钮的对话框。
     *
     * @param buttonCallback 确定按钮被按下的回调。
     */
    public void showOneButtonDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence content,
                                    final CharSequence positiveText,
                                    final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Title and content both appear above the single positive button. Cancel rules are
                // left at the builder defaults.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .content(content)
                        .positiveText(positiveText)
                        .onPositive(buttonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带一个按钮的对话框。该对话框不能取消掉。
     *
     * @param buttonCallback 确定按钮被按下的回调。
     */
    public void showOneButtonNoCancelDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence content,
                                    final CharSequence positiveText,
                                    final MaterialDialog.SingleButtonCallback buttonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // cancelable(false) is fixed here rather than passed in, so the back key and
                // outside touches never cancel this dialog.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .content(content)
                        .cancelable(false)
                        .positiveText(positiveText)
                        .onPositive(buttonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带有两个按钮的对话框。
     *
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoButtonDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence positiveText,
                                    final CharSequence negativeText,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Title-only two-button dialog: no content text is set, and each button gets its
                // own callback.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带有两个按钮的对话框。
     *
     * @param isCancelable 是否可以取消。
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoButtonDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence positiveText,
                                    final CharSequence negativeText,
                                    final boolean isCancelable,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Same title-only pair of buttons, with an explicit cancelable flag. Passing a
                // boolean literal here selects this overload over the int color one.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .cancelable(isCancelable)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带有两个按钮的对话框。
     *
     * @param buttonColorRes 按钮文字的颜色。
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoButtonDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence positiveText,
                                    final CharSequence negativeText,
                                    final int buttonColorRes,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // buttonColorRes is used as a color resource id for both the negative and positive
                // button text, so the two buttons always share one color. An int in this position
                // selects this overload rather than the boolean isCancelable one.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .negativeColorRes(buttonColorRes)
                        .positiveColorRes(buttonColorRes)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带两个按钮的对话框。
     *
     * @param content              对话框内容。
     * @param positiveText         确定按钮显示的文本。
     * @param negativeText         取消按钮显示的文本。
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoBtnDialog(final Activity activity,
                                 final CharSequence content,
                                 final CharSequence positiveText,
                                 final CharSequence negativeText,
                                 final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                 final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Content-only counterpart of the title-only showTwoButtonDialog: the text goes
                // into the body and no title is set.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带两个按钮的对话框。
     *
     * @param content              对话框内容。
     * @param contentGravity       对话框内容位置。
     * @param positiveText         确定按钮显示的文本。
     * @param negativeText         取消按钮显示的文本。
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoBtnDialog(final Activity activity,
                                 final CharSequence content,
                                 final GravityEnum contentGravity,
                                 final CharSequence positiveText,
                                 final CharSequence negativeText,
                                 final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                 final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // contentGravity, a GravityEnum from the dialog library, aligns the content text;
                // for example, GravityEnum.CENTER centers it.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .contentGravity(contentGravity)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示带两个按钮的对话框。
     *
     * @param content              对话框内容。
     * @param positiveText         确定按钮显示的文本。
     * @param negativeText         取消按钮显示的文本。
     * @param dismissListener      监听对话框隐藏。
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoBtnDialog(final Activity activity,
                                 final CharSequence content,
                                 final CharSequence positiveText,
                                 final CharSequence negativeText,
                                 final DialogInterface.OnDismissListener dismissListener,
                                 final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                 final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Besides the two button callbacks, dismissListener gives one hook for every close
                // path, including back, outside touch, replacement by another show call and
                // dismissDialog.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .content(content)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .dismissListener(dismissListener)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示对话框。
     *
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoButtonDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence content,
                                    final CharSequence positiveText,
                                    final CharSequence negativeText,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // The fifth argument decides among the seven-argument showTwoButtonDialog
                // overloads: a CharSequence here means title plus content, a boolean means the
                // cancel flag, and an int means the button color.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .content(content)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 显示对话框。
     *
     * @param isCancelable 是否可以取消。
     * @param positiveButtonCallback 确定按钮被按下的回调。
     * @param negativeButtonCallback 取消按钮被按下的回调。
     */
    public void showTwoButtonDialog(final Activity activity,
                                    final CharSequence title,
                                    final CharSequence content,
                                    final CharSequence positiveText,
                                    final CharSequence negativeText,
                                    final boolean isCancelable,
                                    final MaterialDialog.SingleButtonCallback positiveButtonCallback,
                                    final MaterialDialog.SingleButtonCallback negativeButtonCallback) {
        if (activity == null) {
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Helper.isDestroyedActivity(activity)) {
                    mMaterialDialog = null;
                    return;
                }
                dismissDialogSync(activity);
                // Full form with title, content, both buttons and the cancel flag. Passing false
                // stops back and outside touches from cancelling it.
                mMaterialDialog = new DraviDorDialogBuilder(activity)
                        .title(title)
                        .content(content)
                        .positiveText(positiveText)
                        .negativeText(negativeText)
                        .cancelable(isCancelable)
                        .onPositive(positiveButtonCallback)
                        .onNegative(negativeButtonCallback)
                        .show();
            }
        });
    }

    /**
     * 隐藏对话框。
     */
    public void dismissDialog(final Activity activity) {
        // Unlike the show methods, the destroyed check runs before scheduling, so no Runnable is
        // queued for a destroyed activity. The tracked dialog is then forgotten without dismiss
        // being called.
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
            return;
        }
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Dismissal takes the same Runnable path as the show methods, and
                // dismissDialogSync checks the activity again at the moment it runs.
                dismissDialogSync(activity);
            }
        });
    }

    /**
     * The non-scheduling step shared by dismissDialog and every show Runnable. It acts on the
     * current thread at once, so it is only called from inside those Runnables.
     */
    private void dismissDialogSync(Activity activity) {
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
            return;
        }
        try {
            // Only a dialog that is still showing is dismissed and forgotten. A tracked dialog
            // that is no longer showing stays in the field until a show call replaces it or a
            // destroyed activity clears it.
            if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
                mMaterialDialog.dismiss();
                // The field is cleared only after dismiss returns; if dismiss throws, the catch
                // below leaves the old reference in place.
                mMaterialDialog = null;
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so a show method that called this still goes on
            // to build and show its new dialog.
            e.printStackTrace();
        }
    }

    /**
     * 对话框是否显示。
     * @param activity 如果activity已经销毁了，则不必再管dialog的显示和隐藏。
     * @return 非主线程调用或activity已销毁时返回false。
     */
    public boolean isDialogShowing(Activity activity) {
        // Off the main thread the answer is always false, even when a dialog is up, so a false
        // result from another thread says nothing about the screen.
        if (!AndroidUtils.isMainThread()) {
            return false;
        }
        // A destroyed activity also clears the tracked dialog, so this query can change what later
        // calls such as setIndeterminateProgressDialog find.
        if (Helper.isDestroyedActivity(activity)) {
            mMaterialDialog = null;
            return false;
        }
        // Reads the field directly without a Runnable, so a show call whose Runnable has not run
        // yet is not seen. Right after showProgressDialog returns, this may still report false.
        return mMaterialDialog != null && mMaterialDialog.isShowing();
    }
}
