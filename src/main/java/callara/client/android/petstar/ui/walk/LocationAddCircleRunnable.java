package callara.client.android.petstar.ui.walk;

import dravidor.client.android.map.circle.ICircle;

/**
 * Drives the pulsing ring around a location: steps 0 to 32, one step every 50 ms, over and over
 * until removeCircle; halfway through each pulse it tells the caller to start the second ring.
 * Callbacks come on the executor thread.
 */
public class LocationAddCircleRunnable implements Runnable {

    private static final int STEPS = 32;
    private static final long STEP_MILLIS = 50;

    private final ICircle mCircle;
    private volatile boolean mRemoved;
    private OnAddCircleCallback mOnAddCircleCallback;

    public interface OnAddCircleCallback {
        void onNext(ICircle circle, int count, boolean isAddCircle2);
    }

    public LocationAddCircleRunnable(ICircle circle) {
        mCircle = circle;
    }

    public void setOnAddCircleCallback(OnAddCircleCallback onAddCircleCallback) {
        mOnAddCircleCallback = onAddCircleCallback;
    }

    @Override
    public void run() {
        while (!mRemoved && mCircle != null) {
            for (int count = 0; count <= STEPS && !mRemoved; count++) {
                if (mOnAddCircleCallback != null) {
                    mOnAddCircleCallback.onNext(mCircle, count, count == STEPS / 2);
                }
                try {
                    Thread.sleep(STEP_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Stops the pulse and takes the ring off the map. Called on the UI thread.
     */
    public void removeCircle() {
        mRemoved = true;
        if (mCircle != null) {
            mCircle.remove();
        }
    }
}
