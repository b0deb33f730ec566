package callara.client.android.petstar.ui.video;

import android.content.Context;
import android.util.AttributeSet;

import callara.client.android.video.player.IYCPlayer;

/**
 * A PausePlayVideoView that picks playback up again when its window shows again, if hiding the
 * window is what paused it (a chat video keeps playing after the user comes back).
 */
public class ResumePlayVideoView extends PausePlayVideoView {

    private boolean mPausedByHide;

    public ResumePlayVideoView(Context context) {
        super(context);
    }

    public ResumePlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResumePlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        IYCPlayer player = getPlayer();
        if (visibility != VISIBLE) {
            mPausedByHide = player != null && player.isPlaying();
        }
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE && mPausedByHide) {
            mPausedByHide = false;
            if (player != null && player.isPausing()) {
                player.start(null);
            }
        }
    }
}
