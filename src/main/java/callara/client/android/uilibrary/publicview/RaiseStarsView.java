/*
 * Adds nothing to StarsView; both constructors pass straight through, so it draws the same
 * five-star row and clamps levels the same way.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The star level of a raising course.
 */
public class RaiseStarsView extends StarsView {

    public RaiseStarsView(Context context) {
        super(context);
    }

    public RaiseStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
