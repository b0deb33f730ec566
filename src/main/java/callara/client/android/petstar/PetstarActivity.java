/*
 * Base activity that owns a ModuleManager, registers six modules with it in onSafeCreate and
 * forwards each later lifecycle event to it: view inflation, content views, post-create, resume,
 * pause, saved state, activity results, finish and release. It is also a LayoutInflaterFactory, so
 * modules are shown views as they are inflated. Typed getters hand out the registered modules, and
 * helpers release adapters and dismiss dialogs, each ignoring nulls. The picker and location
 * callbacks are empty defaults that subclasses override as needed. The manager exists only after
 * onSafeCreate, which is why most forwards check it for null.
 */
package callara.client.android.petstar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseActivity;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.DialogModule;
import callara.client.android.petstar.module.LocationModule;
import callara.client.android.petstar.module.ModuleManager;
import callara.client.android.petstar.module.PickerModule;
import callara.client.android.petstar.module.SkinModule;
import callara.client.android.petstar.module.ThirdShareModule;
import callara.client.android.petstar.module.UIModule;
import callara.client.android.uilibrary.adapter.CommonAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvAdapter;
import callara.client.android.uilibrary.adapter.CommonRcvStickyHeaderAdapter;

import java.util.List;

public abstract class PetstarActivity extends BaseActivity implements PickerModule.PickerMediaModuleCallback, LocationModule.LocationModuleCallback, LayoutInflaterFactory {
    /**
     * Null until onSafeCreate runs; the guarded forwards below rely on that check when events
     * arrive before creation or after a failed create.
     */
    private ModuleManager mModuleManager;

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        mModuleManager = new ModuleManager(this);
        mModuleManager.registerModule(DialogModule.class);
        mModuleManager.registerModule(UIModule.class);
        mModuleManager.registerModule(PickerModule.class);
        mModuleManager.registerModule(SkinModule.class);
        mModuleManager.registerModule(LocationModule.class);
        mModuleManager.registerModule(ThirdShareModule.class);
        // Restore is forwarded only after all registrations so each module is in place to receive
        // saved state; savedInstanceState is null on a fresh start.
        mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Inflation can happen before onSafeCreate, so modules are notified only once the manager
        // exists and the view has attributes; the manager's result is ignored and the returned
        // view always comes from super.
        if (attrs !=null && mModuleManager != null) {
            mModuleManager.onCreateView(parent, name, context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // After inflating a layout resource, its root is the first child of the
        // android.R.id.content frame, and that root is what modules receive; if the frame is
        // missing, not a ViewGroup, or empty, modules get no view.
        ModuleManager moduleManager= mModuleManager;
        View content = moduleManager.getActivity().findViewById(android.R.id.content);
        if(content != null && content instanceof ViewGroup) {
            View contentView = ((ViewGroup) content).getChildAt(0);
            if (contentView != null) {
                moduleManager.onActivityCreateView(contentView);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // A view passed directly is already the root, so it goes to modules unchanged.
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        mModuleManager.onActivityCreateView(view);
    }

    @Override
    protected void onSafePostCreate() {
        super.onSafePostCreate();
        // Modules get their create event after the view hooks above, so they can rely on the
        // content view being set.
        mModuleManager.onActivityCreate();
    }

    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        mModuleManager.onActivityResume();
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        if (mModuleManager != null) {
            mModuleManager.onActivityPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mModuleManager != null) {
            mModuleManager.onActivitySaveInstanceState(outState);
        }
    }

    @Override
    protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
        super.onSafeActivityResult(requestCode, resultCode, data);
        if (mModuleManager != null) {
            mModuleManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Modules are told of finishing after super.finish() has started it.
        super.finish();
        if (mModuleManager != null) {
            mModuleManager.onActivityFinish();
        }
    }

    @Override
    protected void onSafeRelease() {
        super.onSafeRelease();
        if (mModuleManager != null) {
            mModuleManager.onActivityRelease();
        }
    }

    /**
     * Each overload releases the adapter only when it is non-null, so callers can pass fields that
     * were never set.
     */
    public void releaseCommonAdapter(CommonAdapter adapter) {
        if (adapter != null) {
            adapter.release();
        }
    }

    public void releaseCommonAdapter(CommonRcvAdapter adapter) {
        if (adapter != null) {
            adapter.release();
        }
    }

    public void releaseCommonAdapter(CommonRcvStickyHeaderAdapter adapter) {
        if (adapter != null) {
            adapter.release();
        }
    }

    public DialogModule getDialogModule() {
        return mModuleManager.getDialogModule();
    }

    public LocationModule getLocationModule() {
        return mModuleManager.getLocationModule();
    }

    public ThirdShareModule getThirdShareModule() {
        return mModuleManager.getThirdShareModule();
    }

    public PickerModule getPickerModule() {
        return mModuleManager.getPickerModule();
    }

    public UIModule getUIModule() {
        return mModuleManager.getUIModule();
    }

    public SkinModule getSkinModule() {
        return mModuleManager.getSkinModule();
    }

    /**
     * Only a dialog that is still showing is dismissed; any Throwable from dismissal is printed
     * and swallowed so the caller carries on.
     */
    public void dissmissDialog(MaterialDialog dialog){
        if(null != dialog && dialog.isShowing()) {
            try { // 可能出现 View not attached to window manager崩溃
                dialog.dismiss();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Picker and location callbacks do nothing by default; subclasses override only those they
     * need.
     */
    @Override
    public void onPickerImage(Uri uri) {

    }

    @Override
    public void onPickerVideo(String path) {

    }

    @Override
    public void onPickerImages(List<Uri> list) {

    }

    /**
     * Two overloads exist, one receiving a full ClientLocation and one only a ClientLatLng, each
     * with a flag for whether the location changed.
     */
    @Override
    public void onGetClientLocation(ClientLocation location, boolean isChange) {

    }

    @Override
    public void onGetClientLocation(ClientLatLng location, boolean isChange) {

    }

    @Override
    public void onGetClientLocationError(ClientException e) {

    }

    @Override
    public void onGPSChangeEnable() {

    }

    @Override
    public void onCheckGpsDisEnable() {

    }

    @Override
    public void onCheckGpsEnable() {

    }
}
