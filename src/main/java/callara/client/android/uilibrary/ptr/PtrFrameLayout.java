package callara.client.android.uilibrary.ptr;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh frame, handed on to the ultra-ptr library. The library is given this package's
 * PtrIndicator, so UI handlers here always receive it.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPtrIndicator(new PtrIndicator());
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        super.setPtrHandler(ptrHandler);
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        super.addPtrUIHandler(ptrUIHandler);
    }

    public void removePtrUIHandler(PtrUIHandler ptrUIHandler) {
        super.removePtrUIHandler(ptrUIHandler);
    }
}
