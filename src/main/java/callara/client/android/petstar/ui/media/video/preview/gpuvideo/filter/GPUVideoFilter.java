/*
 * Fixes the video filter chain to the base filter, an optional second filter, the sticker filter
 * and the last filter, in that order, and draws them through framebuffers. setFrame is called for
 * each frame to push the playback position and remaining time into the stages that use them, while
 * sticker changes go to the base filter. addFilter is overridden to do nothing, so the chain
 * cannot change after construction.
 */
package callara.client.android.petstar.ui.media.video.preview.gpuvideo.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLES20;

import callara.client.android.petstar.ui.media.video.preview.gpuvideo.sticker.GpuVideoSticker;

import java.nio.FloatBuffer;
import java.util.List;

import jp.co.cyberagent.android.filter.GPUImageFilter;
import jp.co.cyberagent.android.filter.GPUImageFilterGroup;

public class GPUVideoFilter extends GPUImageFilterGroup {
    private GPUVideoBaseFilter mBaseFilter;
    private GPUVideoStickerFilter mStickerFilter;
    private GPUVideoLastFilter mLastFilter;
    public GPUVideoFilter(Context context, GPUVideoBaseFilter firstFilter, GPUImageFilter secondFilter){
        mBaseFilter = firstFilter;
        super.addFilter(mBaseFilter);
        if (secondFilter != null){
            super.addFilter(secondFilter);
        }
        mStickerFilter = new GPUVideoStickerFilter(context);
        mLastFilter = new GPUVideoLastFilter(context);

        super.addFilter(mStickerFilter);

        super.addFilter(mLastFilter);
    }

    public void setFrame(int current, int duration){
        mBaseFilter.setCurrentPosition(current);
        mBaseFilter.setCurrentPosition(current);
        mStickerFilter.setCurrentPosition(current);
        // Remaining time drives the end fade: with duration 10000 and current 9000 the tail is
        // 1000, which both filters turn into 0.5.
        mStickerFilter.setTail(duration - current);
        mLastFilter.setTail(duration - current);
    }

    public void setStickers(final List<GpuVideoSticker> stickers) {
        mBaseFilter.setStickers(stickers);
    }

    public void addSticker(final GpuVideoSticker sticker) {
        mBaseFilter.addStickers(sticker);
    }

    /**
     * Draws the merged filters in order; every filter but the last renders into
     * its framebuffer, whose texture becomes the next filter's input.
     */
    @SuppressLint("WrongCall")
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        // Pending tasks run before this check, so queued changes still apply on frames that are
        // skipped.
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null) {
            return;
        }
        if (mMergedFilters != null) {
            int size = mMergedFilters.size();
            for (int i = 0; i < size; i++) {
                GPUImageFilter filter = mMergedFilters.get(i);
                boolean isNotLast = i < size - 1;
                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                    GLES20.glClearColor(0, 0, 0, 0);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                }

                // Only the first filter gets the caller's buffers; later ones use the group's own
                // full-screen buffers.
                if (i == 0) {
                    filter.onDraw(textureId, cubeBuffer, textureBuffer);
                } else if (i == size - 1) {
                    // The final stage takes the flipped texture coordinates when the stage count
                    // is even: four stages with a second filter use the flip buffer, three without
                    // it use the normal one.
                    filter.onDraw(textureId, mGLCubeBuffer, (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
                } else {
                    filter.onDraw(textureId, mGLCubeBuffer, mGLTextureBuffer);
                }

                if (isNotLast) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    textureId = mFrameBufferTextures[i];
                }
            }
        }
    }


    @SuppressLint("WrongCall")
    @Override
    public void addFilter(GPUImageFilter aFilter) {}
}
