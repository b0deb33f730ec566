package callara.client.android.video.player;

import android.view.Surface;

import callara.client.android.video.player.model.VideoModel;

/**
 * A video player: plays the set VideoModel on a Surface and reports to YCPlayListeners.
 */
public interface IYCPlayer {

    void addYCPlayCallback(YCPlayListener cb);

    void removeYCPlayCallback(YCPlayListener cb);

    void clearYCPlayCallback();

    /**
     * Starts or resumes playback on the surface (null keeps the current one).
     */
    void start(Surface surface);

    void pause();

    void stopAndRelease();

    void seekTo(long time);

    void setVideoModel(VideoModel videoModel);

    VideoModel getVideoModel();

    boolean isPlaying();

    boolean isPausing();

    boolean isPreparing();

    boolean isPrepared();

    int getVideoWidth();

    int getVideoHeight();

    String getPath();

    void setVolume(int volume);

    int getMaxVolume();

    int getCurrentVolume();

    void setMute(boolean isMute);

    void setBrightness(float brightness);

    float getMaxBrightness();

    float getCurrentBrightness();

    long getCurrentPosition();

    long getDuration();
}
