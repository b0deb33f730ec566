/*
 * Thin subclass of IconFaceTextView that only forwards the three standard view constructors, so it
 * can be created in code or inflated from XML.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.petstar.ui.face.pet.IconFaceTextView;

public class PetstarTextView extends IconFaceTextView {

    public PetstarTextView(Context context) {
        super(context);
    }

    public PetstarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetstarTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
