/*
 * Carries one image File; the field named bitmap holds that File.
 */
package callara.client.android.petstar.ui.media.photo.event;

import java.io.File;

public class CreateImageEvent {
    public final File bitmap;

    public CreateImageEvent(File bitmap) {
        this.bitmap = bitmap;
    }
}
