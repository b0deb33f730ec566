package callara.client.android.video.player.view;

/**
 * Gestures on a YCTextureView.
 */
public interface YCTextureViewViewTouchListener {

    /** A horizontal drag: milliseconds to seek, negative backwards. */
    void onSeekTime(long offsetTime);

    /** A vertical drag on the right half: volume steps, negative down. */
    void onAdjustVolume(int offsetVolume);

    /** A vertical drag on the left half: brightness change (0..1 scale), negative down. */
    void onAdjustBright(float offsetBright);

    /** A touch began: show the tool bars. */
    void onShowInToolsBarAnim();

    /** The touch ended: hide the tool bars later. */
    void onShowOutToolsBarAnim();
}
