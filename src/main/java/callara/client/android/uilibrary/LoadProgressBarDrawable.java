package callara.client.android.uilibrary;

import com.facebook.drawee.drawable.ProgressBarDrawable;

/**
 * Fresco's progress bar shown while a picture loads.
 */
public class LoadProgressBarDrawable extends ProgressBarDrawable {
}
