package callara.client.android.petstar.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A piece of screen behaviour (dialogs, picking, sharing, location, ...) that a PetstarActivity
 * or PetstarFragment registers with its ModuleManager. The manager passes on the host's
 * lifecycle; each callback does nothing unless the module overrides it.
 */
public abstract class BaseModule {

    public abstract String getModuleName();

    public void onActivityCreate() {
    }

    public void onActivityCreateView(View contentView) {
    }

    public void onActivityRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onActivitySaveInstanceState(Bundle outState) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityFinish() {
    }

    public void onActivityRelease() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
