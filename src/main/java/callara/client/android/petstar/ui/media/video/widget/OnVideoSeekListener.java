package callara.client.android.petstar.ui.media.video.widget;

import android.view.View;

/**
 * A seek on the video's progress bar or thumbnail strip: the view it came from, the position (ms)
 * and whether the user is still dragging.
 */
public interface OnVideoSeekListener {
    void onVideoSeek(View view, int curPosition, boolean isTrack);
}
