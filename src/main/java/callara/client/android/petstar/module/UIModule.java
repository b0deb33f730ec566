/*
 * Wraps view lookups and colour parsing for a screen module. The root view is stored when the
 * activity creates its view, and the lookup helpers search it by resource id to set visibility or
 * click listeners. Every helper returns silently if its root is null or the id is not found, so
 * calls made before onActivityCreateView have no effect. The lifecycle callbacks other than view
 * creation do nothing. Colour parsing goes through Helper.parseColor with a fallback colour, which
 * by default is a resource colour resolved through the manager's activity.
 */
package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import callara.client.android.petstar.R;
import callara.client.android.uilibrary.utils.OnNotFastClickListener;
import callara.client.android.utils.Helper;

public class UIModule extends BaseModule {

    /**
     * Supplies the activity that parseColor(String) uses to resolve its default colour.
     */
    private ModuleManager mModuleManager;
    /**
     * Root searched by the helpers that take no parent view; it stays null until
     * onActivityCreateView runs.
     */
    private View mContentView;

    public UIModule(ModuleManager moduleManager) {
        this.mModuleManager = moduleManager;
    }

    @Override
    public String getModuleName() {
        return "UIModule";
    }

    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityCreateView(View contentView) {
        // The stored view is what later makes the parentless helpers work; before this they are
        // no-ops.
        this.mContentView = contentView;
    }

    @Override
    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityRelease() {

    }

    @Override
    public void onActivityFinish() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void setViewVisibility(int resId, int visibility) {
        if (mContentView == null) {
            return;
        }

        View view = mContentView.findViewById(resId);

        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Searches a root supplied by the caller instead of the stored content view, so it works
     * before onActivityCreateView as long as the parent is non-null.
     */
    public void setViewVisibility(View parent, int resId, int visibility) {
        if (parent == null) {
            return;
        }

        View view = parent.findViewById(resId);

        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public void setViewOnClickListener(int resId, View.OnClickListener listener) {
        if (mContentView == null) {
            return;
        }

        View view = mContentView.findViewById(resId);

        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setViewOnClickListener(View parent, int resId, View.OnClickListener listener) {
        if (parent == null) {
            return;
        }

        View view = parent.findViewById(resId);

        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * Does the same lookup as setViewOnClickListener but only accepts an OnNotFastClickListener,
     * which is attached as an ordinary click listener, so the listener class alone decides how
     * repeated taps are handled.
     */
    public void setViewInertOnClickListener(int resId, OnNotFastClickListener listener) {
        if (mContentView == null) {
            return;
        }

        View view = mContentView.findViewById(resId);

        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setViewInertOnClickListener(View parent, int resId, OnNotFastClickListener listener) {
        if (parent == null) {
            return;
        }

        View view = parent.findViewById(resId);

        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public int parseColor(String colorString) {
        // Java evaluates the fallback argument first, so the resource colour is read from the
        // manager's activity on every call, even when colorString parses.
        return Helper.parseColor(colorString, ContextCompat.getColor(mModuleManager.getActivity(), R.color.vi));
    }

    /**
     * Uses the caller's fallback directly and never touches the activity.
     */
    public int parseColor(String colorString, int defaultColor) {
        return Helper.parseColor(colorString, defaultColor);
    }
}
