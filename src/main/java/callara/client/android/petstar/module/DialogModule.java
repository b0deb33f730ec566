/*
 * Shows, updates and dismisses dialogs for the current screen by forwarding each request to a
 * single DialogUtils instance. The activity is fetched from the ModuleManager on every call, so
 * the module itself holds no activity reference. Every lifecycle hook is empty except
 * onActivityFinish, which dismisses any dialog through the same DialogUtils instance. Callers
 * normally reach it through ModuleManager.getDialogModule, which creates it lazily and keeps one
 * per manager.
 */
package callara.client.android.petstar.module;

import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;

import callara.client.android.uilibrary.dialog.DialogUtils;

public class DialogModule extends BaseModule {

    /**
     * Owning manager, asked on each call for the activity, so a fragment-hosted manager uses
     * whatever activity the fragment is attached to at that moment.
     */
    private ModuleManager mModuleManager;

    /**
     * One DialogUtils per module, created with it; every show, set, dismiss and query method goes
     * through this same instance, so any dialog state it keeps is shared across them.
     */
    private DialogUtils mDialogUtils = new DialogUtils();

    /**
     * Called from ModuleManager.getModule, which passes itself; no activity is touched here, so
     * construction is valid before the view exists.
     */
    public DialogModule(ModuleManager moduleManager) {
        mModuleManager = moduleManager;
    }

    @Override
    public String getModuleName() {
        // Only a label; ModuleManager looks modules up by fully qualified class name, not by this
        // string.
        return "DialogModule";
    }

    @Override
    public void onActivityFinish() {
        // Reached from ModuleManager.onActivityFinish only when DialogModule was registered there;
        // otherwise a dialog shown earlier is not dismissed by this path.
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    /**
     * The three progress overloads differ only in taking a cancelable flag, a dismiss listener or
     * both; each passes its arguments through unchanged.
     */
    public void showProgressDialog(CharSequence content, boolean cancelable) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, cancelable);
    }

    public void showProgressDialog(CharSequence content, OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, dismissListener);
    }

    public void showProgressDialog(CharSequence content, boolean cancelable, OnDismissListener dismissListener) {
        mDialogUtils.showProgressDialog(mModuleManager.getActivity(), content, cancelable, dismissListener);
    }

    /**
     * Indeterminate variant of the progress dialog, with the same cancelable or dismiss-listener
     * choice as the overloads above.
     */
    public void showIndeterminateProgressDialog(CharSequence content, boolean cancelable) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(), content, cancelable);
    }

    public void showIndeterminateProgressDialog(CharSequence content, OnDismissListener dismissListener) {
        mDialogUtils.showIndeterminateProgressDialog(mModuleManager.getActivity(), content, dismissListener);
    }

    /**
     * dotNum is forwarded as is; no range or sign check happens here.
     */
    public void setIndeterminateProgressDialog(int dotNum) {
        mDialogUtils.setIndeterminateProgressDialog(mModuleManager.getActivity(), dotNum);
    }

    /**
     * One-button overloads: content only, content with a cancelable flag, or a title before the
     * content; the callback is handed to DialogUtils untouched.
     */
    public void showOneButtonDialog(CharSequence content, CharSequence button, SingleButtonCallback callback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), content, button, callback);
    }

    public void showOneButtonDialog(CharSequence content, CharSequence button, boolean cancelable, SingleButtonCallback callback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), content, button, cancelable, callback);
    }

    /**
     * Same parameter types as the first overload plus one leading CharSequence, so with four
     * arguments the first one is the title, not the content.
     */
    public void showOneButtonDialog(CharSequence title, CharSequence content, CharSequence button, SingleButtonCallback callback) {
        mDialogUtils.showOneButtonDialog(mModuleManager.getActivity(), title, content, button, callback);
    }

    /**
     * Separate DialogUtils entry point; any cancel behaviour comes from that method, not from a
     * flag here.
     */
    public void showOneButtonNoCancelDialog(CharSequence title, CharSequence content, CharSequence button, SingleButtonCallback callback) {
        mDialogUtils.showOneButtonNoCancelDialog(mModuleManager.getActivity(), title, content, button, callback);
    }

    /**
     * The showTwoButtonDialog overloads are chosen by argument types: an int fourth argument
     * selects the titleRes version, a CharSequence fourth argument selects the title-first version
     * in which every text argument shifts one place.
     */
    public void showTwoButtonDialog(CharSequence content, CharSequence positiveLabel, CharSequence negativeLabel, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), content, positiveLabel, negativeLabel, positiveCallback, negativeCallback);
    }

    public void showTwoButtonDialog(CharSequence content, CharSequence positiveLabel, CharSequence negativeLabel, boolean cancelable, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), content, positiveLabel, negativeLabel, cancelable, positiveCallback, negativeCallback);
    }

    public void showTwoButtonDialog(CharSequence content, CharSequence positiveLabel, CharSequence negativeLabel, int titleRes, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), content, positiveLabel, negativeLabel, titleRes, positiveCallback, negativeCallback);
    }

    /**
     * Here the first argument is the title and the second the content, unlike the content-first
     * overloads above.
     */
    public void showTwoButtonDialog(CharSequence title, CharSequence content, CharSequence positiveLabel, CharSequence negativeLabel, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, content, positiveLabel, negativeLabel, positiveCallback, negativeCallback);
    }

    /**
     * showTwoBtnDialog is a separate family mapped to DialogUtils.showTwoBtnDialog, not an alias
     * of showTwoButtonDialog.
     */
    public void showTwoBtnDialog(CharSequence content, CharSequence positiveLabel, CharSequence negativeLabel, SingleButtonCallback positiveCallback, SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), content, positiveLabel, negativeLabel, positiveCallback, negativeCallback);
    }

    /**
     * Takes a positive label but no negative label, plus a gravity for the dialog; both callbacks
     * are still passed.
     */
    public void showTwoBtnDialog(CharSequence title, GravityEnum gravity, CharSequence content, CharSequence positiveLabel, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), title, gravity, content, positiveLabel, positiveCallback, negativeCallback);
    }

    /**
     * Like the gravity overload this has no negative label; the dismiss listener is passed
     * alongside the two callbacks.
     */
    public void showTwoBtnDialog(CharSequence title, CharSequence content, CharSequence positiveLabel, OnDismissListener onDismissListener, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoBtnDialog(mModuleManager.getActivity(), title, content, positiveLabel, onDismissListener, positiveCallback, negativeCallback);
    }

    /**
     * Fullest two-button form: title, content, both labels and a cancelable flag.
     */
    public void showTwoButtonDialog(CharSequence title, CharSequence content, CharSequence positiveLabel, CharSequence negativeLabel, boolean cancelable, SingleButtonCallback positiveCallback,
            SingleButtonCallback negativeCallback) {
        mDialogUtils.showTwoButtonDialog(mModuleManager.getActivity(), title, content, positiveLabel, negativeLabel, cancelable, positiveCallback, negativeCallback);
    }

    /**
     * Same call as the finish hook, for callers that need to close the dialog while the screen
     * stays open.
     */
    public void dismissDialog() {
        mDialogUtils.dismissDialog(mModuleManager.getActivity());
    }

    /**
     * Answer comes from DialogUtils for the activity resolved now, so it reflects the instance
     * shared by all show methods above.
     */
    public boolean isDialogShowing() {
        return mDialogUtils.isDialogShowing(mModuleManager.getActivity());
    }

    /**
     * The remaining hooks are empty: the module keeps no state to create, restore, save or
     * release.
     */
    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityCreateView(View view) {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }
}
