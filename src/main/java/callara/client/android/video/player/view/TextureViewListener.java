/*
 * Bridges the surface lifecycle of a TextureView to the IYCPlayer given at construction; with a
 * null player every callback does nothing.
 */
package callara.client.android.video.player.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import callara.client.android.video.player.IYCPlayer;

/**
 * Hands a TextureView's surface to the player: playback starts (or resumes) once the surface
 * exists and pauses when it goes away.
 */
class TextureViewListener implements TextureView.SurfaceTextureListener {

    private final IYCPlayer mPlayer;

    TextureViewListener(IYCPlayer player) {
        mPlayer = player;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (mPlayer != null) {
            // A new Surface wraps each fresh texture, because the earlier one went away with the
            // old texture; start also resumes a paused player.
            mPlayer.start(new Surface(surfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Only a playing or preparing player is paused; a stopped or already paused one is left as
        // it is.
        if (mPlayer != null && (mPlayer.isPlaying() || mPlayer.isPreparing())) {
            mPlayer.pause();
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
