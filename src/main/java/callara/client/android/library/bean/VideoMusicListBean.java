/*
 * Holds the background music list, read from the bgms field.
 */
package callara.client.android.library.bean;

import java.util.List;

/**
 * The background musics.
 */
public class VideoMusicListBean {

    public List<VideoMusicBean> bgms;
}
