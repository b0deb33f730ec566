/*
 * Exposes the materialish-progress library's wheel under this package; both constructors pass
 * straight to the library, which draws and spins it unchanged.
 */
package callara.client.android.uilibrary.materialishprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Spinning progress wheel of the materialish-progress library.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
