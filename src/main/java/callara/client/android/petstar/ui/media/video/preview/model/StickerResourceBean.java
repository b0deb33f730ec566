/*
 * Describes a sticker asset on disk: a folder, its frame image names, an optional sound file,
 * pixel size and timing, with helpers that build file paths and convert timing to milliseconds.
 */
package callara.client.android.petstar.ui.media.video.preview.model;

import android.text.TextUtils;

import java.io.File;

public class StickerResourceBean {

    public int type;

    public String name;

    public String path;
    //帧率
    public int rate;
    //时长，单位s
    public float duration;

    public int width;

    public int height;

    public String[] frames;

    public String sound;

    /**
     * Milliseconds per frame, e.g. a rate of 25 gives 40; integer division truncates, and a rate
     * of 0 throws ArithmeticException.
     */
    public int getStickerSpaceTime() {
        return 1000 / rate;
    }

    /**
     * Seconds to milliseconds, truncated, e.g. 2.5 gives 2500.
     */
    public int getSickerDuration() {
        return (int)(duration * 1000);
    }

    /**
     * Returns null for an out-of-range index or a null entry; otherwise the result is the folder
     * plus the frame name plus ".png".
     */
    public String getFramePath(int i) {
        if (i < 0 || i >= frames.length) {
            return null;
        }
        if (frames[i] == null) {
            return null;
        }
        return path + File.separator + frames[i] + ".png";
    }

    public String getMusicPath() {
        if (!TextUtils.isEmpty(sound)) {
            return path + File.separator + sound;
        }
        return null;
    }

    /**
     * Type 1 marks a full-screen sticker, which StickerModel draws without the placement
     * transform.
     */
    public boolean isFullScreen() {
        return type == 1;
    }

}
