/*
 * Holds the feature modules of one screen, bound to either a PetstarActivity or a PetstarFragment.
 * A module only receives lifecycle events after registerModule has added its class name; each
 * dispatch walks a fixed list of six class names in order and calls the registered ones. getModule
 * creates each module lazily and caches one instance per type, and modules call back into
 * getActivity to reach the current activity.
 */
package callara.client.android.petstar.module;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import callara.client.android.library.utils.ExceptionLogUtils;
import callara.client.android.petstar.PetstarActivity;
import callara.client.android.petstar.PetstarFragment;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    /**
     * Tag under which lookups of unregistered modules are logged.
     */
    private static final String SAFETAG = "Safe";

    /**
     * Only one of these two is set, depending on the constructor; the other stays null.
     */
    private PetstarActivity mActivity;
    private PetstarFragment mFragment;

    /**
     * Fixed dispatch order for every lifecycle event, Location first and Skin last; the order of
     * registerModule calls has no effect.
     */
    private final List<String> mModuleClazzNames = new ArrayList<String>();
    /**
     * A list, so duplicates are possible, but dispatch iterates the fixed list and only tests
     * membership, so a module registered twice still gets each event once.
     */
    private final List<String> mRegistedModuleClazzNames = new ArrayList<String>();

    private LocationModule mLocationModule;
    private ThirdShareModule mThirdShareModule;
    private PickerModule mPickerModule;
    private DialogModule mDialogModule;
    private UIModule mUIModule;
    private SkinModule mSkinModule;

    /**
     * Both constructors fill the same order list; only the stored host differs.
     */
    public ModuleManager(PetstarFragment fragment) {
        mFragment = fragment;

        mModuleClazzNames.add(LocationModule.class.getName());
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(DialogModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
        mModuleClazzNames.add(SkinModule.class.getName());
    }

    public ModuleManager(PetstarActivity activity) {
        mActivity = activity;

        mModuleClazzNames.add(LocationModule.class.getName());
        mModuleClazzNames.add(ThirdShareModule.class.getName());
        mModuleClazzNames.add(PickerModule.class.getName());
        mModuleClazzNames.add(DialogModule.class.getName());
        mModuleClazzNames.add(UIModule.class.getName());
        mModuleClazzNames.add(SkinModule.class.getName());
    }

    /**
     * A class outside the fixed list is stored but never dispatched to, and getModule returns null
     * for it.
     */
    public void registerModule(Class<? extends BaseModule> clazz) {
        mRegistedModuleClazzNames.add(clazz.getName());
    }

    /**
     * Hands view inflation to SkinModule only once it exists, which happens after getSkinModule or
     * a dispatched event creates it; before that null is returned.
     */
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (mSkinModule != null) {
            return mSkinModule.onCreateView(parent, name, context, attrs);
        }

        return null;
    }

    /**
     * Each dispatch goes through getModule, so the first event for a registered module is what
     * creates it.
     */
    public void onActivityCreateView(View view) {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityCreateView(view);
            }
        }
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityRestoreInstanceState(savedInstanceState);
            }
        }
    }

    public void onActivityCreate() {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityCreate();
            }
        }
    }

    public void onActivityResume() {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityResume();
            }
        }
    }

    public void onActivityPause() {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityPause();
            }
        }
    }

    public void onActivityFinish() {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityFinish();
            }
        }
    }

    public void onActivitySaveInstanceState(Bundle outState) {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivitySaveInstanceState(outState);
            }
        }
    }

    public void onActivityRelease() {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityRelease();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String clazzName : mModuleClazzNames) {
            if (mRegistedModuleClazzNames.contains(clazzName)) {
                getModule(clazzName).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * An unregistered name is logged as a caught exception but not refused: the module is still
     * created and returned. Unknown names fall through to null.
     */
    public BaseModule getModule(String clazzName) {
        if (!mRegistedModuleClazzNames.contains(clazzName)) {
            ExceptionLogUtils.postCatchedException(SAFETAG, "getModule " + clazzName + " not register");
        }

        if (LocationModule.class.getName().equals(clazzName)) {
            if (mLocationModule == null) {
                // The host, preferring the activity when set, must implement
                // LocationModuleCallback or this cast throws ClassCastException when the module is
                // first created.
                mLocationModule = new LocationModule(this, (LocationModule.LocationModuleCallback) (mActivity == null ? mFragment : mActivity));
            }

            return mLocationModule;
        } else if (DialogModule.class.getName().equals(clazzName)) {
            if (mDialogModule == null) {
                mDialogModule = new DialogModule(this);
            }

            return mDialogModule;
        } else if (PickerModule.class.getName().equals(clazzName)) {
            if (mPickerModule == null) {
                // PickerModule receives the host itself, activity if set, otherwise the fragment.
                mPickerModule = new PickerModule(this, mActivity == null ? mFragment : mActivity);
            }

            return mPickerModule;
        } else if (ThirdShareModule.class.getName().equals(clazzName)) {
            if (mThirdShareModule == null) {
                mThirdShareModule = new ThirdShareModule(this);
            }

            return mThirdShareModule;
        } else if (UIModule.class.getName().equals(clazzName)) {
            if (mUIModule == null) {
                mUIModule = new UIModule(this);
            }

            return mUIModule;
        } else if (SkinModule.class.getName().equals(clazzName)) {
            if (mSkinModule == null) {
                mSkinModule = new SkinModule(this);
            }

            return mSkinModule;
        }

        return null;
    }

    /**
     * Typed accessors cast the getModule result; they work for unregistered modules too, only
     * adding the log entry.
     */
    public DialogModule getDialogModule() {
        return (DialogModule) getModule(DialogModule.class.getName());
    }

    public LocationModule getLocationModule() {
        return (LocationModule) getModule(LocationModule.class.getName());
    }

    public ThirdShareModule getThirdShareModule() {
        return (ThirdShareModule) getModule(ThirdShareModule.class.getName());
    }

    public PickerModule getPickerModule() {
        return (PickerModule) getModule(PickerModule.class.getName());
    }

    public UIModule getUIModule() {
        return (UIModule) getModule(UIModule.class.getName());
    }

    public SkinModule getSkinModule() {
        return (SkinModule) getModule(SkinModule.class.getName());
    }

    public PetstarActivity getActivity() {
        // For a fragment-bound manager the activity is asked from the fragment on each call rather
        // than cached, so it follows the fragment's current attachment.
        return mActivity == null ? (PetstarActivity) mFragment.getActivity() : mActivity;
    }
}
