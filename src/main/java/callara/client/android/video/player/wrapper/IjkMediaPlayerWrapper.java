package callara.client.android.video.player.wrapper;

/**
 * The player of IJKMediaPlayerImpl. The ijkplayer engine (native code) is not served by any
 * package registry, so this plays through the platform MediaPlayer; ijk engine options have no
 * counterpart there and are not applied.
 */
public class IjkMediaPlayerWrapper extends MediaPlayerWrapper {
}
