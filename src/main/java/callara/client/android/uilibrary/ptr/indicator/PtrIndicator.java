package callara.client.android.uilibrary.ptr.indicator;

/**
 * The library's pull position tracker, set on every PtrFrameLayout of this package.
 */
public class PtrIndicator extends in.srain.cube.views.ptr.indicator.PtrIndicator {
}
