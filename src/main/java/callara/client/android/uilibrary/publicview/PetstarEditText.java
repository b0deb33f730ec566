/*
 * Thin subclass of IconFaceEditText that only forwards the three standard view constructors, so it
 * can be created in code or inflated from XML.
 */
package callara.client.android.uilibrary.publicview;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.petstar.ui.face.pet.IconFaceEditText;

public class PetstarEditText extends IconFaceEditText {

    public PetstarEditText(Context context) {
        super(context);
    }

    public PetstarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PetstarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
