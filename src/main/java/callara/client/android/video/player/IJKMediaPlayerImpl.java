/*
 * Backs the player with IjkMediaPlayerWrapper: each fresh start gets a new wrapper, the data
 * source is the model's path with its header list, and the model's options are passed on one by
 * one.
 */
package callara.client.android.video.player;

import android.app.Activity;

import callara.client.android.video.player.model.VideoModel;
import callara.client.android.video.player.wrapper.IjkMediaPlayerWrapper;

import java.util.List;

public class IJKMediaPlayerImpl extends AbsPlayer<IjkMediaPlayerWrapper> {

    public IJKMediaPlayerImpl(Activity activity) {
        super(activity);
    }

    @Override
    protected IjkMediaPlayerWrapper newMediaPlayerInstance() {
        return new IjkMediaPlayerWrapper();
    }

    @Override
    protected void setDataSource(IjkMediaPlayerWrapper mp, VideoModel videoModel) throws Exception {
        mp.setDataSource(videoModel.getPath(), videoModel.getHeadList());
    }

    @Override
    protected void setOption(IjkMediaPlayerWrapper mp, VideoModel videoModel) throws Exception {
        List<VideoModel.VideoOptionModel> optionModelList = videoModel.getOptionModelList();
        if (optionModelList != null && optionModelList.size() > 0) {
            for (VideoModel.VideoOptionModel option : optionModelList) {
                // value type 0 is an int option, anything else a string option
                if (option.getValueType() == 0) {
                    mp.setOption(option.getCategory(), option.getName(), option.getValueInt());
                } else {
                    mp.setOption(option.getCategory(), option.getName(), option.getValueString());
                }
            }
        }
    }
}
