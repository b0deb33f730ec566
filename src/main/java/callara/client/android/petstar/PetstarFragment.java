/*
 * Fragment counterpart of the module host: it builds a ModuleManager around this fragment in
 * onSafeCreate, registers the same modules, and forwards fragment lifecycle events to the
 * activity-named hooks of the manager. The created view is handed over in onSafeViewCreated and
 * saved state is restored in onSafeActivityCreated, later than the activity does it, and
 * onSafeDestroy maps to the finish event. Subclasses may add their own modules through
 * registerModule. No forward checks for null, so every lifecycle hook assumes onSafeCreate has
 * already run.
 */
package callara.client.android.petstar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import callara.client.android.exception.ClientException;
import callara.client.android.library.BaseFragment;
import callara.client.android.library.location.ClientLatLng;
import callara.client.android.library.location.ClientLocation;
import callara.client.android.petstar.module.BaseModule;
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

public abstract class PetstarFragment extends BaseFragment   implements PickerModule.PickerMediaModuleCallback, LocationModule.LocationModuleCallback{
	
	/**
	 * Created in onSafeCreate and used unguarded by every later hook.
	 */
	private ModuleManager mModuleManager;

	@Override
	public void onSafeCreate(@Nullable Bundle savedInstanceState) {
		super.onSafeCreate(savedInstanceState);
		// The manager is built around the fragment itself, not its activity.
		mModuleManager = new ModuleManager(this);
		mModuleManager.registerModule(DialogModule.class);
		mModuleManager.registerModule(UIModule.class);
		mModuleManager.registerModule(PickerModule.class);
		mModuleManager.registerModule(SkinModule.class);
		mModuleManager.registerModule(LocationModule.class);
		mModuleManager.registerModule(ThirdShareModule.class);
	}
	
	@Override
	public void onSafeViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Modules receive the view before super runs, so they have it by the time subclass
		// view-setup code executes.
		mModuleManager.onActivityCreateView(view);
		super.onSafeViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSafeActivityCreated(@Nullable Bundle savedInstanceState) {
		// State is restored here rather than at create time, so modules have already seen the view
		// when their saved state arrives.
		mModuleManager.onActivityRestoreInstanceState(savedInstanceState);
		super.onSafeActivityCreated(savedInstanceState);
	}

	/**
	 * Lets subclasses add modules beyond the six registered in onSafeCreate; it must be called
	 * after onSafeCreate, since the manager is created there.
	 */
	protected void registerModule(Class<? extends BaseModule> moduleClass) {
		mModuleManager.registerModule(moduleClass);
	}
	
	@Override
	protected void onSafePostCreate() {
		super.onSafePostCreate();
		mModuleManager.onActivityCreate();
	}


	@Override
	public void onSafeResume() {
		super.onSafeResume();
		mModuleManager.onActivityResume();
	}

	@Override
	public void onSafePause() {
		super.onSafePause();
		mModuleManager.onActivityPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mModuleManager.onActivitySaveInstanceState(outState);
	}

	@Override
	protected void onSafeActivityResult(int requestCode, int resultCode, Intent data) {
		super.onSafeActivityResult(requestCode, resultCode, data);
		mModuleManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSafeDestroy() {
		super.onSafeDestroy();
		// For a fragment, destruction is the point that stands in for the activity's finish event.
		mModuleManager.onActivityFinish();
	}

	@Override
	protected void onSafeRelease() {
		super.onSafeRelease();
		mModuleManager.onActivityRelease();
	}
	
	/**
	 * Each overload releases the adapter only when it is non-null.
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
		return  mModuleManager.getThirdShareModule();
	}

	public PickerModule getPickerModule() {
    	return mModuleManager.getPickerModule();
    }

    public UIModule getUIModule() {
    	return mModuleManager.getUIModule();
    }

	/**
	 * Only a showing dialog is dismissed, and any Throwable from dismissal is printed and
	 * swallowed.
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
	 * Picker and location callbacks are empty defaults for subclasses to override.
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
