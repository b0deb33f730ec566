/*
 * Base class for setDisplayerViewTouchCallback on YCTextureView: every callback is empty, so any
 * gesture a subclass does not override is ignored.
 */
package callara.client.android.video.player.view;

/**
 * A YCTextureViewViewTouchListener that does nothing; override the gestures of interest.
 */
public class SampleYCTextureViewViewTouchListener implements YCTextureViewViewTouchListener {

    /**
     * The offset is relative milliseconds, not a target position.
     */
    @Override
    public void onSeekTime(long offsetTime) {
    }

    @Override
    public void onAdjustVolume(int offsetVolume) {
    }

    @Override
    public void onAdjustBright(float offsetBright) {
    }

    @Override
    public void onShowInToolsBarAnim() {
    }

    @Override
    public void onShowOutToolsBarAnim() {
    }
}
