package callara.client.android.uilibrary.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;

import java.lang.reflect.Method;

/**
 * Pull-to-refresh frame, handed on to the ultra-ptr library. The library is given this package's
 * PtrIndicator, so UI handlers here always receive it. The library keeps its release step
 * private; this class runs it through onRelease(boolean), so a subclass may take a release over
 * (and scroll back with tryScrollBackToTopAbortRefresh instead of refreshing).
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

    private final PtrIndicator mPtrIndicator = new PtrIndicator();

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPtrIndicator(mPtrIndicator);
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isEnabled()
                && getContentView() != null && getHeaderView() != null) {
            // The library's own handling of a let-go, with its release step made overridable.
            mPtrIndicator.onRelease();
            if (mPtrIndicator.hasLeftStartPosition()) {
                onRelease(false);
                if (mPtrIndicator.hasMovedAfterPressedDown()) {
                    callLibrary("sendCancelEvent");
                    return true;
                }
            }
            return dispatchTouchEventSupper(e);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * The finger let go of a pull: refresh if it went far enough, else scroll back.
     */
    protected void onRelease(boolean stayForLoading) {
        callLibrary("onRelease", stayForLoading);
    }

    /**
     * Scrolls the header back to the top without refreshing.
     */
    protected void tryScrollBackToTopAbortRefresh() {
        callLibrary("tryScrollBackToTopAbortRefresh");
    }

    private void callLibrary(String name, Object... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i] instanceof Boolean ? boolean.class : args[i].getClass();
            }
            Method method = in.srain.cube.views.ptr.PtrFrameLayout.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(this, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
