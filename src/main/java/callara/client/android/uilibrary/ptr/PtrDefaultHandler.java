package callara.client.android.uilibrary.ptr;

/**
 * The library's default handler; callers use its static checkContentCanBePulledDown.
 */
public abstract class PtrDefaultHandler extends in.srain.cube.views.ptr.PtrDefaultHandler {
}
