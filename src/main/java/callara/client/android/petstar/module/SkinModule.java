/*
 * Records skin attributes while the activity's views are inflated, binds them to the real views
 * once the root view exists, and reapplies them each time SkinManager reports a skin change.
 * onCreateView must run during inflation, before onActivityCreateView, which binds the recorded
 * attributes and stops further recording. The module registers with SkinManager when it is
 * constructed and unregisters in onActivityFinish, where its lists are also released.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.petstar.ui.skin.ISkinChangedListener;
import callara.client.android.petstar.ui.skin.SkinAttr;
import callara.client.android.petstar.ui.skin.SkinAttrSupport;
import callara.client.android.petstar.ui.skin.SkinManager;
import callara.client.android.petstar.ui.skin.SkinView;

import java.util.ArrayList;
import java.util.List;

public class SkinModule extends BaseModule implements ISkinChangedListener {
	private static final String TAG = "SkinModule";

	/**
	 * While true, onCreateView keeps collecting attributes. It becomes false after
	 * onActivityCreateView, so views inflated later are not recorded.
	 */
	public boolean isNeedRecordChangeView = true;

	/**
	 * Each entry holds the skin attributes of one inflated view; createSkinView finds that view by
	 * the first attribute's viewId.
	 */
	private ArrayList<ArrayList<SkinAttr>> mSkinViewAttrList = new ArrayList<ArrayList<SkinAttr>>();
	private List<SkinView> skinViews = new ArrayList<SkinView>();

	private OnSkinChangedListener mOnSkinChangeListener;

	public SkinModule(ModuleManager moduleManager) {
		SkinManager.getInstance().addChangedListener(this);
	}

	/**
	 * Always returns null, so the view is still created by normal inflation; any error is printed
	 * and does not stop inflation.
	 */
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		try {
			if (!isNeedRecordChangeView) {
				return null;
			}
			ArrayList<SkinAttr> skinAttrs = SkinAttrSupport.getSkinAttrs(attrs, context);
			if (skinAttrs != null && !skinAttrs.isEmpty()) {
				mSkinViewAttrList.add(skinAttrs);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getModuleName() {
		return TAG;
	}
	
	@Override
	public void onActivityCreate() {
	}
	
	@Override
	public void onActivityCreateView(View rootView) {
		createSkinView(rootView);
		isNeedRecordChangeView = false;
	}
	
	@Override
	public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityPause() {
	}
	
	@Override
	public void onActivityFinish() {
		SkinManager.getInstance().removeChangedListener(this);

		if (mSkinViewAttrList != null) {
			mSkinViewAttrList.clear();
			mSkinViewAttrList = null;
		}
		if (skinViews != null) {
			skinViews.clear();
			skinViews = null;
		}

		mOnSkinChangeListener = null;
	}

	@Override
	public void onActivitySaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onActivityRelease() {
	}

	public void createSkinView(View rootView) {
		if (mSkinViewAttrList == null) return;
		for (List<SkinAttr> attrs : mSkinViewAttrList) {
			// Views that findViewById cannot locate under rootView are skipped.
			int viewId = attrs.get(0).viewId;
			View view = rootView.findViewById(viewId);
			if (view != null) {
				injectSkin(view, attrs);
			}
		}
	}
	
	private void injectSkin(View view, List<SkinAttr> attrs) {
		SkinView skinView = new SkinView(view, attrs);
		if (skinViews == null) {
			skinViews = new ArrayList<>();
		}
		// A SkinView the list already contains is not added again, so binding twice does not apply
		// twice.
		if (skinViews.contains(skinView)) {
			return;
		}
		skinViews.add(skinView);
		// Applied at once only if SkinManager reports that a skin change is needed; otherwise it
		// waits for onSkinChanged.
		if (SkinManager.getInstance().needChangeSkin()) {
			skinView.apply();
		}
	}

	@Override
	public void onSkinChanged() {
		if (skinViews != null) {
			for (SkinView skinView : skinViews) {
				skinView.apply();
			}
		}
		if (mOnSkinChangeListener != null) {
			mOnSkinChangeListener.onSkinChanged();
		}
	}

	public static interface OnSkinChangedListener {
		void onSkinChanged();
	}
}
