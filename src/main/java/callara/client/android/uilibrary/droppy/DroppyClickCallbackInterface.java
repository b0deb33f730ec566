package callara.client.android.uilibrary.droppy;

import android.view.View;

/**
 * Called with the clicked item view and its id: items are numbered from 0 in the order added.
 */
public interface DroppyClickCallbackInterface {

    void call(View v, int id);
}
