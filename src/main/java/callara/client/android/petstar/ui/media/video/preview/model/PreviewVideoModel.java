package callara.client.android.petstar.ui.media.video.preview.model;

import android.text.TextUtils;

import java.util.List;

/**
 * What the video editor hands to VideoRender: the source video, its filter, background music and
 * stickers.
 */
public class PreviewVideoModel {

    public String videoPath;

    public FilterModel filter;

    public BackgroundMusicModel backgroundMusic;

    public List<StickerModel> stickers;

    public boolean hasBackgroundMusic() {
        return backgroundMusic != null && !TextUtils.isEmpty(backgroundMusic.path);
    }

    public boolean hasSticker() {
        return stickers != null && !stickers.isEmpty();
    }
}
