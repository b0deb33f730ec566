/*
 * Each callback except onInfo receives the player that raised it, so one listener added through
 * IYCPlayer.addYCPlayCallback can serve several players and tell them apart.
 */
package callara.client.android.video.player;

/**
 * Callbacks of an AbsPlayer through preparation, playback, seeking and errors.
 */
public interface YCPlayListener {

    void onVideoModelError(AbsPlayer player);

    void onStartPrepare(AbsPlayer player);

    void onPrepared(AbsPlayer player);

    /**
     * Preparation failures arrive as an exception, while playback failures in onPlayError arrive
     * as the integer what and extra codes.
     */
    void onPrepareError(AbsPlayer player, Exception e);

    void onBufferingUpdate(AbsPlayer player, int percent);

    void onVideoSizeChanged(AbsPlayer player, int width, int height);

    void onStartPlaying(AbsPlayer player);

    void onPausePlaying(AbsPlayer player);

    void onStopPlaying(AbsPlayer player);

    void onPlayError(AbsPlayer player, int what, int extra);

    void onCompletion(AbsPlayer player);

    void onStartSeek(AbsPlayer player);

    void onSeekComplete(AbsPlayer player);

    /**
     * No player is passed here, so a listener shared by several players cannot tell which one sent
     * these codes.
     */
    void onInfo(int what, int extra);
}
