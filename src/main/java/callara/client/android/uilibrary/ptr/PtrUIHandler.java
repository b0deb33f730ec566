/*
 * Adapts the library's header UI callbacks to this package's frame and indicator types. Each
 * default method overrides a library callback, casts the frame (and, for position changes, the
 * indicator) to the package subtype, and calls the matching typed method. Implementers therefore
 * write only the five typed methods. The casts hold only when the library passes this package's
 * PtrFrameLayout and PtrIndicator; any other instance throws ClassCastException.
 */
package callara.client.android.uilibrary.ptr;

import callara.client.android.uilibrary.ptr.indicator.PtrIndicator;

/**
 * Header UI callbacks typed with this package's frame and indicator; the library's calls are
 * passed on to them.
 */
public interface PtrUIHandler extends in.srain.cube.views.ptr.PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);

    @Override
    default void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        onUIReset((PtrFrameLayout) frame);
    }

    @Override
    default void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        onUIRefreshPrepare((PtrFrameLayout) frame);
    }

    @Override
    default void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        onUIRefreshBegin((PtrFrameLayout) frame);
    }

    @Override
    default void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        onUIRefreshComplete((PtrFrameLayout) frame);
    }

    @Override
    default void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch, byte status,
            in.srain.cube.views.ptr.indicator.PtrIndicator ptrIndicator) {
        // The touch flag and status byte pass through unchanged; only the frame and the indicator
        // are narrowed.
        onUIPositionChange((PtrFrameLayout) frame, isUnderTouch, status, (PtrIndicator) ptrIndicator);
    }
}
